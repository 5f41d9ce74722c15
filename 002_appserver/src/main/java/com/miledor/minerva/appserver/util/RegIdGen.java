package com.miledor.minerva.appserver.util;

import com.miledor.minerva.appserver.protocol.ConsoleJobEvent;
import com.miledor.minerva.appserver.protocol.Request;
import com.miledor.minerva.appserver.protocol.Response;

import java.util.UUID;

public class RegIdGen {

	/**
	 * A request and its response yield the same id when command id and source time match. Digits
	 * are concatenated without a separator, so different pairs can collide.
	 */
	public static String getRequestId(Request req) {

		return "" + req.getCmdId() + req.getSrcTime();
	}

	/**
	 * The id under which the request's result is reported; the request itself is left as it is.
	 */
	public static String setRequestId(Request req) {

		return getRequestId(req);
	}

	public static String getRequestId(Response res) {

		return "" + res.getCmdId() + res.getSrcTime();
	}

	public static String getAsyncRequestId(ConsoleJobEvent asyncRes) {

		// the event's command id is offset by 11000 from the request it belongs to
		return "" + (asyncRes.getCmdId() - 11000) + asyncRes.getSrcTime();
	}

	public static String getCertAsyncRequestId(ConsoleJobEvent asyncRes) {

		// a certificate event's command id is offset by 5000 from its request, for example 1204 and 6204
		return "" + (asyncRes.getCmdId() - 5000) + asyncRes.getSrcTime();
	}

	/**
	 * Random UUID, not derived from any message.
	 */
	public static String generateUniqueId() {
		return UUID.randomUUID().toString();

	}
}
