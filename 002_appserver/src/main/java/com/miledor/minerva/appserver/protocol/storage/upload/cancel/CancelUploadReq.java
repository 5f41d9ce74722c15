/*
 * Models a file-upload cancel request that carries service, registration and file identifiers.
 * Each value is kept both in a typed field and in the inherited parameter map. The parsing
 * constructors copy the three values out of the map after the superclass constructor has run. Each
 * setter writes the map and then the field, so the two always match.
 */
package com.miledor.minerva.appserver.protocol.storage.upload.cancel;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.Map;

public class CancelUploadReq extends Request {

	// Parameter
	private String mServiceId;
	private String mRegId;
	private String mFileId;

	public static final String JSON_KEY_SERVICE_ID = "sId";
	public static final String JSON_KEY_REG_ID = "rId";
	public static final String JSON_KEY_FILE_ID = "fId";

	public CancelUploadReq() {
		super(MinervaProtocol.FILE_UPLOAD_CANCEL_CMD_ID);
	}

	/**
	 * Request JSON map -> Request class
	 * 
	 * @param reqJSON
	 */
	public CancelUploadReq(Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
		// Each value is cast to String, so a non-string JSON value throws ClassCastException here,
		// and a missing key leaves the field null.
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mRegId = (String) mParams.get(JSON_KEY_REG_ID);
		mFileId = (String) mParams.get(JSON_KEY_FILE_ID);
	}

	/**
	 * Request JSON String -> Request class
	 * 
	 * @param reqJSON
	 */
	public CancelUploadReq(String reqJSON, boolean isRead) {
		super(reqJSON);
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mRegId = (String) mParams.get(JSON_KEY_REG_ID);
		mFileId = (String) mParams.get(JSON_KEY_FILE_ID);
	}

	/**
	 * 패킷 정보를 문자열로 표현한다.
	 * 
	 * @return 로그를 찍을 때 필요하다.
	 */
	@Override
	public String describe() {

		StringBuffer strBuf = new StringBuffer();
		strBuf.append("[파일업로드 취소]");
		return strBuf.toString();
	}

	public String getServiceId() {
		return mServiceId;
	}

	public void setServiceId(String serviceId) {
		// The map is updated together with the field so that both hold the same service
		// identifier.
		mParams.put(JSON_KEY_SERVICE_ID, serviceId);
		mServiceId = serviceId;
	}

	public String getRegId() {
		return mRegId;
	}

	public void setRegId(String regId) {
		mParams.put(JSON_KEY_REG_ID, regId);
		mRegId = regId;
	}

	public String getFileId() {
		return mFileId;
	}

	public void setFileId(String mFileId) {
		mParams.put(JSON_KEY_FILE_ID, mFileId);
		this.mFileId = mFileId;
	}

}
