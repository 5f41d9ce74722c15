/*
 * Wraps a console event as a JSON object with a command id under cId, a source time under st and a
 * param map under pm. Received events come in as a parsed map or as text and keep their original
 * text. The int constructor builds an outgoing event stamped with the current time. toJsonString
 * returns the kept text for received events and serializes the map for outgoing ones.
 */
package com.miledor.minerva.appserver.protocol;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base class for Event , message reporting system status
 * 
 */
public abstract class ConsoleEvent extends Packet {

	// JSON String key 정의
	// {"st":1, "cId":10000, "pm":{ param map }}
	public static final String JSON_KEY_CMD = "cId";
	public static final String JSON_KEY_SRC_TIME = "st";

	public static final String JSON_KEY_PARAM = "pm";

	protected int mCmdId;
	protected long mSrcTime;

	protected Map<String, Object> mParams;
	protected Map<String, Object> mJson;

	// 수신 데이터인 경우.
	protected boolean mIsRecive = false;
	protected String mRecvJson;

	public ConsoleEvent(Map<String, Object> json) {
		try {
			mJson = json;
			mCmdId = (Integer) mJson.get(JSON_KEY_CMD);
			Number n = (Number) mJson.get(JSON_KEY_SRC_TIME);
			mSrcTime = n.longValue();
			mParams = (Map<String, Object>) mJson.get(JSON_KEY_PARAM);
			mIsRecive = true;
			mRecvJson = mapper.writeValueAsString(mJson);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public ConsoleEvent(String jsonStr) {
		try {
			// If parsing fails, the exception is printed and swallowed and every field keeps its
			// default, so mJson and mParams stay null.
			mJson = mapper.readValue(jsonStr,
					new TypeReference<Map<String, Object>>() {
					});
			mCmdId = (Integer) mJson.get(JSON_KEY_CMD);
			Number n = (Number) mJson.get(JSON_KEY_SRC_TIME);
			mSrcTime = n.longValue();
			mParams = (Map<String, Object>) mJson.get(JSON_KEY_PARAM);
			mIsRecive = true;
			mRecvJson = jsonStr;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public ConsoleEvent(int cId) {
		mCmdId = cId;
		mParams = new LinkedHashMap<String, Object>();
		// mParams is put into mJson as the same map object, so values added through getReqParam
		// later appear in the output; LinkedHashMap keeps insertion order, giving
		// {"st":...,"cId":...,"pm":{...}}.
		mJson = new LinkedHashMap<String, Object>();
		mSrcTime = System.currentTimeMillis();

		mJson.put(JSON_KEY_SRC_TIME, mSrcTime);
		mJson.put(JSON_KEY_CMD, mCmdId);
		mJson.put(JSON_KEY_PARAM, mParams);
	}

	public String toJsonString() {
		String jsonStr = null;

		// A received event returns its kept text, so changes made by setters after receipt are not
		// in it; a serialization failure returns null.
		if (mIsRecive) {
			jsonStr = mRecvJson;

		} else {
			try {
				jsonStr = mapper.writeValueAsString(mJson);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return jsonStr;
	}

	public int getCmdId() {
		return mCmdId;
	}

	public long getSrcTime() {
		return mSrcTime;
	}

	public void setSrcTime(long srcTime) {
		mJson.put(JSON_KEY_SRC_TIME, srcTime);
		this.mSrcTime = srcTime;
	}

	public Map<String, Object> getReqParam() {
		return mParams;
	}
}
