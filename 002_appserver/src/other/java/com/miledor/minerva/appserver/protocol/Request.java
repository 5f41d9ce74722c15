/*
 * Base for requests carried as a JSON object with cId, st and pm keys. Received requests come in
 * as a parsed map or as text, and toJsonString returns their original text. Outgoing requests are
 * built from a command id with the current time and an empty param map, and are serialized when
 * toJsonString is called.
 */
package com.miledor.minerva.appserver.protocol;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * abstract class for request 
 * 
 */
public abstract class Request extends Packet {

	// JSON String key 정의
	// {"st":1, "cId":10000, "pm":{ param map }}
	public static final String JSON_KEY_CMD = "cId";
	public static final String JSON_KEY_SRC_TIME = "st";

	public static final String JSON_KEY_PARAM = "pm";

	protected int mCmdId;
	protected long mSrcTime;

	protected Map<String, Object> mParams;
	protected Map<String, Object> mReqJson;

	// 수신 데이터인 경우.
	protected boolean mIsRecive = false;
	protected String mRecvJson;
	
	public Request(Map<String, Object> reqJSON) {
		try {
			mReqJson = reqJSON;
			// cId must be an Integer and st may be any Number; a missing key throws
			// NullPointerException, and mReqJson holds the caller's map itself, not a copy.
			mCmdId = (Integer)mReqJson.get(JSON_KEY_CMD);
			Number n = (Number)mReqJson.get(JSON_KEY_SRC_TIME);
			mSrcTime = n.longValue();
			mParams = (Map<String,Object>)mReqJson.get(JSON_KEY_PARAM);
			mIsRecive = true;
			// Unlike the text constructor, a failure here is only printed, leaving mRecvJson null
			// so toJsonString returns null.
			mRecvJson = mapper.writeValueAsString(mReqJson);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public Request(String reqJSON) {
		try {
			// A parse failure is thrown to the caller as an IllegalArgumentException.
			mReqJson  = mapper.readValue(reqJSON, new TypeReference<Map<String,Object>>() {});
			mCmdId = (Integer)mReqJson.get(JSON_KEY_CMD);
			Number n = (Number)mReqJson.get(JSON_KEY_SRC_TIME);
			mSrcTime = n.longValue();
			mParams = (Map<String,Object>)mReqJson.get(JSON_KEY_PARAM);
			mIsRecive = true;
			mRecvJson = reqJSON;
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public Request(int cId) {
		mCmdId = cId;
		mSrcTime = System.currentTimeMillis();
		mParams = new LinkedHashMap<String, Object>();
		// The param map is inserted as the same object, so later puts through getReqParam show up
		// in the output; insertion order gives {"cId":...,"st":...,"pm":{...}}.
		mReqJson = new LinkedHashMap<String, Object>();
		mReqJson.put(JSON_KEY_CMD, mCmdId);
		mReqJson.put(JSON_KEY_SRC_TIME, mSrcTime);		
		mReqJson.put(JSON_KEY_PARAM, mParams);
	}
	
	public String toJsonString() {
		String jsonStr = null;

		// A received request returns its original text, even after setSrcTime has changed the map.
		if (mIsRecive) {
			jsonStr = mRecvJson;
		} else {
			try {
				jsonStr = mapper.writeValueAsString(mReqJson);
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
		mReqJson.put(JSON_KEY_SRC_TIME, srcTime);
		this.mSrcTime = srcTime;
	}

	public Map<String, Object> getReqParam() {
		return mParams;
	}

}
