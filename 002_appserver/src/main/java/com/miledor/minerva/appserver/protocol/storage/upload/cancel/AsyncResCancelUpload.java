package com.miledor.minerva.appserver.protocol.storage.upload.cancel;

import com.miledor.minerva.appserver.protocol.ConsoleJobEvent;

import java.util.Map;

/**
 * Asynchronous result event for an upload cancel, built with code 11903.
 */
public class AsyncResCancelUpload extends ConsoleJobEvent {

	// Parameter
	private String mFileId;

	public static final String JSON_KEY_FILE_ID = "fId";

	public AsyncResCancelUpload() {
		super(11903);
	}

	/**
	 * Request JSON map -> Request class
	 * 
	 * @param reqJSON
	 */
	public AsyncResCancelUpload(Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
		// The file id is read only when the result code is 1; for any other code getFileId returns
		// null unless setFileId is called.
		if (mAsyncResultCode == 1) {
			mFileId = (String) mParams.get(JSON_KEY_FILE_ID);
		}
	}

	/**
	 * Request JSON String -> Request class
	 * 
	 * @param reqJSON
	 */
	public AsyncResCancelUpload(String reqJSON, boolean isRead) {
		super(reqJSON);
		if (mAsyncResultCode == 1) {
			mFileId = (String) mParams.get(JSON_KEY_FILE_ID);
		}
	}

	/**
	 * 패킷 정보를 문자열로 표현한다.
	 * 
	 * @return 로그를 찍을 때 필요하다.
	 */
	@Override
	public String describe() {

		StringBuffer strBuf = new StringBuffer();
		strBuf.append("[파일업로드 결과]");
		return strBuf.toString();
	}

	public String getFileId() {
		return mFileId;
	}

	/**
	 * Writes both the outgoing params map and the field so serialization and the getter stay in
	 * step.
	 */
	public void setFileId(String mFileId) {
		mParams.put(JSON_KEY_FILE_ID, mFileId);
		this.mFileId = mFileId;
	}

}
