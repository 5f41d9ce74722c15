package com.miledor.minerva.appserver.protocol;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Wire form of a response: fields are mirrored into mResultJson so that serialising it produces
 * the keys named by the JSON_KEY constants.
 */
public abstract class Response extends Packet {
	/**
	 * JSON 용 키
	 */
	public final static String JSON_KEY_CMD = "cId";
	public final static String JSON_KEY_RESULT_CODE = "rc";
	public final static String JSON_KEY_SRC_TIME = "st";
	public final static String JSON_KEY_REQ_IDX = "rIdx";
	public final static String JSON_KEY_SYNC_TIME = "syncT";
	public final static String JSON_KEY_RESULT_PARAM = "pm";

	
	/**
	 * 커맨드 ID
	 */
	protected int mCmdId;

	
	/**
	 * 서버 입장에서 본 클라이언트로부터 요청받은 결과 코드
	 */
	protected int mResultCode;
	

	/**
	 * 소스 장비로 부터 응답 이후 시간
	 */
	protected long mSrcTime;

	/**
	 * Request 패킷 인덱스
	 */
	protected int mReqIdx;
	
	
	/**
	 * 서버의 현재 시간 - Response 발송 시간
	 */
	protected long mSyncTime;

	
	/**
	 * 파라미터
	 */
	protected Map<String, Object> mParams;
	 
	
	/**
	 * JSON Map
	 */
	protected Map<String, Object> mResultJson;

	
	/**
	 * 수신인지 송신인지 여부
	 */
	protected boolean mIsRecive = false;

	
	/**
	 * 수신한 JSON 문자열
	 */
	protected String mRecvJson;


	/**
	 * 수신시
	 * @param resJSON
	 */
	public Response(String resJSON) {
		try {
			mResultJson = mMapper.readValue(resJSON, new TypeReference<Map<String, Object>>() {});
			// Each cast to int unboxes an Integer, so a missing key throws NullPointerException
			// and a value that parsed as Long or Double throws ClassCastException; neither is
			// caught here.
			mCmdId = (int) mResultJson.get(JSON_KEY_CMD);
			mResultCode = (int) mResultJson.get(JSON_KEY_RESULT_CODE);
			Number n = (Number) mResultJson.get(JSON_KEY_SRC_TIME);
			mSrcTime = n.longValue();
			// The request index is optional on receipt; when absent, mReqIdx stays 0.
			if (mResultJson.containsKey(JSON_KEY_REQ_IDX) == true) {
				mReqIdx = (int) mResultJson.get(JSON_KEY_REQ_IDX);
			}
			n = (Number) mResultJson.get(JSON_KEY_SYNC_TIME);
			mSyncTime = n.longValue();
			// The params map is read as it is, so it is null when the sender omitted "pm".
			mParams = (Map) mResultJson.get(JSON_KEY_RESULT_PARAM);
			
			mIsRecive = true;
			
			// The raw string is kept so that toJsonString() returns exactly what was received
			// instead of re-serialising it.
			mRecvJson = resJSON;

		} catch (IOException e) {
			// On a parse failure the exception is only printed, the object is left with default
			// fields and mIsRecive false, and toJsonString() then serialises a null map.
			e.printStackTrace();
		}
	}

	 
	/**
	 * 수신시
	 * @param resJSON
	 */
	public Response(Map<String, Object> resJSON) {
		try {
			// The caller's map is used directly, not copied, so later setters write into it.
			mResultJson = (Map<String, Object>) resJSON;
			mCmdId = (int) mResultJson.get(JSON_KEY_CMD);
			mResultCode = (int) mResultJson.get(JSON_KEY_RESULT_CODE);
			Number n = (Number) mResultJson.get(JSON_KEY_SRC_TIME);
			mSrcTime = n.longValue();

			// The sync time is read before the request index, but it is only dereferenced below,
			// so a missing "syncT" still fails with NullPointerException.
			n = (Number) mResultJson.get(JSON_KEY_SYNC_TIME);
			if (mResultJson.containsKey(JSON_KEY_REQ_IDX) == true) {
				mReqIdx = (int) mResultJson.get(JSON_KEY_REQ_IDX);
			}

			mSyncTime = n.longValue();
			
			mParams = (Map) mResultJson.get(JSON_KEY_RESULT_PARAM);
			
			mIsRecive = true;
			
			// Re-serialising fixes mRecvJson at construction, so toJsonString() ignores any setter
			// calls made afterwards.
			mRecvJson = mMapper.writeValueAsString(mResultJson);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * 송신시  
	 */
	public Response(int resultCode) {		
		super();

		mParams = new HashMap<String, Object>();
		mResultJson = new HashMap<String, Object>();
		
		mResultCode = resultCode;
		// The sync time is the server clock at the moment the response object is built, not when
		// it is sent.
		mSyncTime = System.currentTimeMillis();
		
		mResultJson.put(JSON_KEY_RESULT_CODE, mResultCode);
		mResultJson.put(JSON_KEY_SYNC_TIME, mSyncTime);
		// mParams is stored by reference, so entries added to it later still appear in the
		// serialised output.
		mResultJson.put(JSON_KEY_RESULT_PARAM, mParams);

	}
	
	
	public Response() {
		// Result code 1 is the default.
		this(1);
	}

	
	/**
	 * 송신시 
	 * @param req
	 * @param resultCode
	 */
	public Response(Request req, int resultCode) {
		super();
		
		mParams = new HashMap<String, Object>();
		mResultJson = new HashMap<String, Object>();
		
		mResultCode = resultCode;
		mSyncTime = System.currentTimeMillis();
		
		mSrcTime = req.getSrcTime();
		mReqIdx = req.getReqIdx();
		mCmdId = req.getCmdId();
		
		mResultJson.put(JSON_KEY_RESULT_CODE, mResultCode);
		mResultJson.put(JSON_KEY_SYNC_TIME, mSyncTime);
		mResultJson.put(JSON_KEY_SRC_TIME, mSrcTime);
		mResultJson.put(JSON_KEY_REQ_IDX, mReqIdx);
		mResultJson.put(JSON_KEY_CMD, mCmdId);
		mResultJson.put(JSON_KEY_RESULT_PARAM, mParams);

	}

	
	/**
	 * 송신시  
	 * @param req
	 */
	public Response(Request req) {
		this(req, 1);
	}
	
	
	/**
	 * JSON 스트링으로 가져 오기
	 * @return
	 */
	public String toJsonString() {
		String jsonStr = null;
		// A received response always returns its stored text, even after setters have changed
		// mResultJson.
		if (mIsRecive == true) {
			jsonStr = mRecvJson;
		} else {
			try {
				jsonStr = mMapper.writeValueAsString(mResultJson);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return jsonStr;
	}


	/**
	 * 커맨드 ID
	 * @return
	 */
	public int getCmdId() {
		return mCmdId;
	}


	/**
	 * 서버 입장에서 본 클라이언트로부터 요청받은 결과 코드
	 * @return
	 */
	public int getResultCode() {
		return mResultCode;
	}


	/**
	 * 결과 코드 설정
	 * @param resultCode
	 */
	public void setResultCode(int resultCode) {
		// Setters update the JSON map and the field together so that both views stay in sync.
		mResultJson.put(JSON_KEY_RESULT_CODE, resultCode);
		mResultCode = resultCode;
	}

	
	/**
	 * Response 소스 시간
	 * @return
	 */
	public long getSrcTime() {
		return mSrcTime;
	}


	/**
	 * Response 소스 시간
	 * @param srcTime
	 */
	public void setSrcTime(long srcTime) {
		mResultJson.put(JSON_KEY_SRC_TIME, srcTime);
		mSrcTime = srcTime;
	}


	/**
	 * Request 패킷 인덱스
	 * @return
	 */
	public int getReqIdx() {
		return mReqIdx;
	}


	/**
	 * Response 대상의 Request 패킷 인덱스
	 * @param reqIDx
	 */
	public void setReqIdx(int reqIDx) {
		mResultJson.put(JSON_KEY_REQ_IDX, reqIDx);
		mReqIdx = reqIDx;
	}


	/**
	 * 서버의 Sync 맞춘 현재 시간
	 * @return
	 */
	public long getSyncTime() {
		return mSyncTime;
	}


	/**
	 * 서버의 Sync 맞춘 현재 시간
	 * @param syncTime
	 */
	public void setSyncTime(long syncTime) {
		mResultJson.put(JSON_KEY_SYNC_TIME, syncTime);
		mSyncTime = syncTime;
	}

}
