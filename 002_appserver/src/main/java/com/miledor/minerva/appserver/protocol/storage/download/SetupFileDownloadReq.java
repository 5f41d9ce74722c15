/*
 * Request that sets up a file download, identifying the device registration id, the service, the
 * source type and the file. It can be built empty, from all four values at once, or parsed from a
 * map or JSON string. In every form the fields and the matching entries in mParams hold the same
 * values.
 */
package com.miledor.minerva.appserver.protocol.storage.download;

import com.miledor.minerva.appserver.protocol.Request;

import java.util.Map;

public class SetupFileDownloadReq extends Request{

	public static final String JSON_KEY_SERVICE_ID = "sId";
	public static final String JSON_KEY_REG_ID = "rId";
	public static final String JSON_KEY_SRC_TYPE = "st";
	public static final String JSON_KEY_FILE_ID = "fId";
	
	private String mServiceId;
	private String mRegId;
	private int mSrcType;
	private String mFileId;
	
	public SetupFileDownloadReq() {
		super(901);
	}

	@SuppressWarnings("unchecked")
	public SetupFileDownloadReq(Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
		
		mRegId = (String) mParams.get(JSON_KEY_REG_ID);
		// The source type is required: it is unboxed into an int, so an absent st key fails
		// instead of giving 0.
		mSrcType = (Integer) mParams.get(JSON_KEY_SRC_TYPE);
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mFileId = (String) mParams.get(JSON_KEY_FILE_ID);
	}

	public SetupFileDownloadReq(String reqJSON, boolean isRead) {
		super(reqJSON);
		
		mRegId = (String) mParams.get(JSON_KEY_REG_ID);
		mSrcType = (Integer) mParams.get(JSON_KEY_SRC_TYPE);
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mFileId = (String) mParams.get(JSON_KEY_FILE_ID);
	}
	
	/**
	 * Builds a complete request in one call, with the same result as the no-argument constructor
	 * followed by the four setters.
	 */
	public SetupFileDownloadReq(String regId, String serviceId, int srcType, String fileId) {
		
		super(901);
		
		this.mRegId = regId;
		this.mServiceId = serviceId;
		this.mSrcType = srcType;
		this.mFileId = fileId;
		
		// Each value is also put into mParams so the parameters carried by the request match the
		// fields; setting only the fields would leave the map without them.
		this.mParams.put(JSON_KEY_REG_ID, regId);
		this.mParams.put(JSON_KEY_SRC_TYPE, srcType);
		this.mParams.put(JSON_KEY_SERVICE_ID, serviceId);
		this.mParams.put(JSON_KEY_FILE_ID, fileId);
	}
	
	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		
		strBuf.append("[다운로드 파일 채널 설정 요청]  device:" + mRegId + ", type:" + mSrcType);
		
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
	
	public String getFileId() {
		return mFileId;
	}

	public void setFileId(String fileId) {
		this.mParams.put(JSON_KEY_FILE_ID, fileId);
		this.mFileId = fileId;
	}
}
