/*
 * Carries a console job event with message statistics: a service id and a list of maps under msgs.
 * Incoming events hand the JSON to the superclass and copy the two values only when
 * mAsyncResultCode is 1, leaving both null otherwise. The count-like key constants t, q, n, d and
 * e are not read by this class's own code.
 */
package com.miledor.minerva.appserver.protocol.cs.server.tracking;

import com.miledor.minerva.appserver.protocol.ConsoleJobEvent;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;

import java.util.ArrayList;
import java.util.Map;

public class AsyncResMsgStats extends ConsoleJobEvent {

	public static final String JSON_KEY_SERVICE_ID = "sId";

	public static final String JSON_KEY_MSGS = "msgs";

	public static final String JSON_KEY_MSG_ID = "mId";

	public static final String JSON_KEY_TOTAL = "t";

	public static final String JSON_KEY_QUED = "q";

	public static final String JSON_KEY_NOTI_DELIVER = "n";

	public static final String JSON_KEY_DELIVERED = "d";

	public static final String JSON_KEY_EXPIRED = "e";

	private String mServiceId;

	/**
	 * The list object from mParams itself; changes through getMsgs also show in the payload.
	 */
	private ArrayList<Map<String, Object>> mMsgs;

	public AsyncResMsgStats() {
		super(MinervaProtocol.ASYNC_RES_CS_TRACKING_MSG_STATS_CMD_ID);
	}

	public AsyncResMsgStats(Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
		// Only a result code of 1 fills the fields. A missing key gives null, and a non-ArrayList
		// value under msgs makes the cast throw.
		if (mAsyncResultCode == 1) {
			this.mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
			this.mMsgs = (ArrayList<Map<String, Object>>) mParams.get(JSON_KEY_MSGS);
		}
	}

	public AsyncResMsgStats(String reqJSON, boolean isRead) {
		super(reqJSON);
		if (mAsyncResultCode == 1) {
			this.mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
			this.mMsgs = (ArrayList<Map<String, Object>>) mParams.get(JSON_KEY_MSGS);
		}
	}

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();

		// Fixed log label with no field values.
		strBuf.append("[메시지 전달 트래킹 상세 결과] ");

		return strBuf.toString();
	}

	public String getServiceId() {
		return mServiceId;
	}

	public void setServiceId(String mServiceId) {
		this.mParams.put(JSON_KEY_SERVICE_ID, mServiceId);

		this.mServiceId = mServiceId;
	}

	public ArrayList<Map<String, Object>> getMsgs() {
		return mMsgs;
	}

	/**
	 * Puts the same list reference into mParams and the field.
	 */
	public void setMsgs(ArrayList<Map<String, Object>> mMsgs) {
		this.mParams.put(JSON_KEY_MSGS, mMsgs);

		this.mMsgs = mMsgs;
	}

}
