/*
 * Request for one step of a file download, naming the service, the device registration id, the
 * file, a channel index, a source type, a state, the current and total sequence numbers, and an
 * optional total channel count. Both parsing constructors read the same keys from mParams in the
 * same order. Setters write the map and the field together, so the outgoing parameters match the
 * getters.
 */
package com.miledor.minerva.appserver.protocol.storage.download;

import com.miledor.minerva.appserver.protocol.Request;

import java.util.Map;

public class FileDownloadReq extends Request{

	public static final String JSON_KEY_SERVICE_ID = "sId";
	public static final String JSON_KEY_REG_ID = "rId";
	public static final String JSON_KEY_FILE_ID = "fId";
	public static final String JSON_KEY_CH_IDX = "chIdx";
	
	public static final String JSON_KEY_SRC_TYPE = "st";
	//state
	public static final String JSON_KEY_STATE = "stt";
	public static final String JSON_TOTAL_CH_CNT = "tch";
	public static final String JSON_KEY_TOTAL_SEQUENCE = "ts";
	public static final String JSON_KEY_SEQUENCE = "s";

	
	private String mServiceId;
	private String mRegId;
	private String mFileId;
	private int mChIdx;
	
	private int mSrcType;
	private int mState;
	
	private int mTotalChannelCnt;//전체 채널 개수
	private int mTotalSequence;
	private int mSequence;
	
	public FileDownloadReq() {
		// The no-argument form starts with command id 902, and its values are then filled in
		// through the setters.
		super(902);
	}

	@SuppressWarnings("unchecked")
	public FileDownloadReq(Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
		
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mRegId = (String) mParams.get(JSON_KEY_REG_ID);
		mFileId = (String) mParams.get(JSON_KEY_FILE_ID);
		// chIdx, stt, st, s and ts are required: each is unboxed into an int field, so a missing
		// key throws a NullPointerException instead of defaulting to zero.
		mChIdx = (Integer) mParams.get(JSON_KEY_CH_IDX);
		
		mState = (Integer) mParams.get(JSON_KEY_STATE);
		mSrcType = (Integer) mParams.get(JSON_KEY_SRC_TYPE);
		// tch is the only optional integer here; when it is absent, mTotalChannelCnt keeps its
		// default of 0, so getTotalChannelCnt returns 0 for requests that did not send it.
		if(mParams.get(JSON_TOTAL_CH_CNT) != null) {
			mTotalChannelCnt = (Integer) mParams.get(JSON_TOTAL_CH_CNT);
		}
		
		mSequence = (Integer) mParams.get(JSON_KEY_SEQUENCE);
		
		mTotalSequence = (Integer) mParams.get(JSON_KEY_TOTAL_SEQUENCE);
	}

	public FileDownloadReq(String reqJSON, boolean isRead) {
		super(reqJSON);
		
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mRegId = (String) mParams.get(JSON_KEY_REG_ID);
		mFileId = (String) mParams.get(JSON_KEY_FILE_ID);
		mChIdx = (Integer) mParams.get(JSON_KEY_CH_IDX);
		
		mState = (Integer) mParams.get(JSON_KEY_STATE);
		mSrcType = (Integer) mParams.get(JSON_KEY_SRC_TYPE);
		// Same optional handling as the map constructor: a request without tch parses with a
		// channel count of 0.
		if(mParams.get(JSON_TOTAL_CH_CNT) != null) {
			mTotalChannelCnt = (Integer) mParams.get(JSON_TOTAL_CH_CNT);
		}
		
		mSequence = (Integer) mParams.get(JSON_KEY_SEQUENCE);
		
		mTotalSequence = (Integer) mParams.get(JSON_KEY_TOTAL_SEQUENCE);
	}
	
	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		
		// Only the device registration id and the source type appear in the summary; the file id,
		// channel and sequence are left out.
		strBuf.append("[파일업로드]  device:" + mRegId + ", type:" + mSrcType);
		
		return strBuf.toString();
	}
	
	public String getServiceId() {
		return mServiceId;
	}

	public void setServiceId(String serviceId) {
		this.mParams.put(JSON_KEY_SERVICE_ID, serviceId);
		this.mServiceId = serviceId;
	}
	
	public String getRegId() {
		return mRegId;
	}

	public void setRegId(String regId) {
		this.mParams.put(JSON_KEY_REG_ID, regId);
		this.mRegId = regId;
	}

	public int getSrcType() {
		return mSrcType;
	}

	public void setSrcType(int srcType) {
		this.mParams.put(JSON_KEY_SRC_TYPE, srcType);
		this.mSrcType = srcType;
	}
	
	public int getState() {
		return mState;
	}

	public void setState(int State) {
		this.mParams.put(JSON_KEY_STATE, State);
		this.mState = State;
	}

	public String getFileId() {
		return mFileId;
	}

	public void setFileId(String mFileId) {
		this.mParams.put(JSON_KEY_FILE_ID, mFileId);
		this.mFileId = mFileId;
	}
	
	public int getSequence() {
		return mSequence;
	}

	public void setSequence(int mSequence) {
		this.mParams.put(JSON_KEY_SEQUENCE, mSequence);
		this.mSequence = mSequence;
	}
	
	public int getTotalSequence() {
		return mTotalSequence;
	}

	public void setTotalSequence(int mTotalSequence) {
		this.mParams.put(JSON_KEY_TOTAL_SEQUENCE, mTotalSequence);
		this.mTotalSequence = mTotalSequence;
	}

	public int getChIdx() {
		return mChIdx;
	}

	public void setChIdx(int mChIdx) {
		this.mParams.put(JSON_KEY_CH_IDX, mChIdx);
		this.mChIdx = mChIdx;
	}

	public int getTotalChannelCnt() {
		return mTotalChannelCnt;
	}

	public void setTotalChannelCnt(int mTotalChannelCnt) {
		// Setting a count writes the tch key, so a request that was parsed without that key gains
		// it in mParams.
		this.mParams.put(JSON_TOTAL_CH_CNT, mTotalChannelCnt);
		this.mTotalChannelCnt = mTotalChannelCnt;
	}
}
