/*
 * Base for responses carried as a JSON object with cId, rc, st, syncT and pm keys. Received
 * responses are read from text or a parsed map and keep their original text for toJsonString.
 * Outgoing responses are built either from a result code alone or from the request being answered,
 * and syncT is stamped with the current time. Setters update both the field and the map, so a
 * later serialization reflects them.
 */
package com.miledor.minerva.appserver.protocol;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/** Abstract class base for Response
 *  
 * 
 */
public abstract class Response extends Packet {

	// JSON String key 정의
	// {"st":1, "cId":30000, "rc" :1, "pm":{ param map }} 
	public static final String JSON_KEY_CMD = "cId";
	
	public static final String JSON_KEY_RESULT_CODE = "rc";
	
	public static final String JSON_KEY_SRC_TIME = "st";
	public static final String JSON_KEY_SYNC_TIME = "syncT";
	
	public static final String JSON_KEY_RESULT_PARAM = "pm";
	
	protected int mCmdId;
	protected int mResultCode;
	protected long mSrcTime;
	protected long mSyncTime;
	
	protected Map<String, Object> mParams;
	protected Map<String, Object> mResultJson;

	// 수신 데이터인 경우.
	protected boolean mIsRecive = false;
	protected String mRecvJson;

	public Response(String resJSON) {
		try {
			mResultJson  = mapper.readValue(resJSON, new TypeReference<Map<String,Object>>() {});
			// All four of cId, rc, st and syncT must be present, since the Integer casts and
			// longValue calls throw NullPointerException on a missing key; a parse failure is
			// printed and swallowed, leaving every field at its default.
			mCmdId = (Integer)mResultJson.get(JSON_KEY_CMD);
			mResultCode = (Integer)mResultJson.get(JSON_KEY_RESULT_CODE);
			Number n = (Number)mResultJson.get(JSON_KEY_SRC_TIME);
			mSrcTime = n.longValue();
			n = (Number)mResultJson.get(JSON_KEY_SYNC_TIME);
			mSyncTime = n.longValue();
			mParams = (Map<String,Object>)mResultJson.get(JSON_KEY_RESULT_PARAM);
			mIsRecive = true;
			mRecvJson = resJSON;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public Response(Map<String, Object> resJSON) {
		try {
			mResultJson  = resJSON;
			mCmdId = (Integer)mResultJson.get(JSON_KEY_CMD);
			mResultCode = (Integer)mResultJson.get(JSON_KEY_RESULT_CODE);
			Number n = (Number)mResultJson.get(JSON_KEY_SRC_TIME);
			mSrcTime = n.longValue();
			n = (Number)mResultJson.get(JSON_KEY_SYNC_TIME);
			mSyncTime = n.longValue();
			mParams = (Map<String,Object>)mResultJson.get(JSON_KEY_RESULT_PARAM);
			mIsRecive = true;
			mRecvJson = mapper.writeValueAsString(mResultJson);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Without a request, the map has no cId or st, so the output holds only rc, syncT and pm, and
	 * getCmdId and getSrcTime return 0.
	 */
	public Response(int resultCode) {				
		mParams = new LinkedHashMap<String, Object>();
		mResultJson = new LinkedHashMap<String, Object>();
		
		mResultCode = resultCode;		
		mSyncTime = System.currentTimeMillis();
		
		mResultJson.put(JSON_KEY_RESULT_CODE, mResultCode);
		mResultJson.put(JSON_KEY_SYNC_TIME, mSyncTime);		
		mResultJson.put(JSON_KEY_RESULT_PARAM, mParams);
	}
	
	public Response() {
		this(1);
	}
	
	public Response(Request req, int resultCode) {				
		mParams = new LinkedHashMap<String, Object>();
		mResultJson = new LinkedHashMap<String, Object>();
		
		mResultCode = resultCode;		
		mSyncTime = System.currentTimeMillis();
		// Command id and source time are copied from the request; for a request with cId 331 and
		// st 1000 and a result code of 1, the output is
		// {"rc":1,"syncT":now,"st":1000,"cId":331,"pm":{}}.
		mSrcTime = req.getSrcTime();
		mCmdId = req.getCmdId();
		
		mResultJson.put(JSON_KEY_RESULT_CODE, mResultCode);
		mResultJson.put(JSON_KEY_SYNC_TIME, mSyncTime);
		mResultJson.put(JSON_KEY_SRC_TIME, mSrcTime);
		mResultJson.put(JSON_KEY_CMD, mCmdId);
		mResultJson.put(JSON_KEY_RESULT_PARAM, mParams);
	}
	
	public Response(Request req) {
		// Same as the two-argument form with result code 1, the code the no-argument constructor
		// also uses.
		this(req, 1);
	}
	
	public String toJsonString() {
		String jsonStr = null;

		// A received response returns its original text, so setter changes made after receipt are
		// not included.
		if (mIsRecive) {
			jsonStr = mRecvJson;
		} else {
			try {
				jsonStr = mapper.writeValueAsString(mResultJson);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return jsonStr;
	}
	
	public int getCmdId() {
		return mCmdId;
	}
	
	public int getResultCode() {
		return mResultCode;
	}
	public void setResultCode(int resultCode) {
		mResultJson.put(JSON_KEY_RESULT_CODE, resultCode);
		this.mResultCode = resultCode;
	}

	public long getSrcTime() {
		return mSrcTime;
	}
	public void setSrcTime(long srcTime) {
		mResultJson.put(JSON_KEY_SRC_TIME, srcTime);
		this.mSrcTime = srcTime;
	}
	
	public long getSyncTime() {
		return mSyncTime;
	}
	public void setSyncTime(long syncTime) {
		mResultJson.put(JSON_KEY_SYNC_TIME, syncTime);
		this.mSyncTime = syncTime;
	}

}
