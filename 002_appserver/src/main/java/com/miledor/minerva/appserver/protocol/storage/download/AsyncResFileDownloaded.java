/*
 * Console job event reporting one downloaded piece of a file: the file id, a sequence number and
 * the piece's data as a string. The payload fields are read only when the base's mAsyncResultCode
 * equals 1. For any other code they stay null and zero, so callers should check the result code
 * before trusting the getters.
 */
package com.miledor.minerva.appserver.protocol.storage.download;

import com.miledor.minerva.appserver.protocol.ConsoleJobEvent;

import java.util.Map;

public class AsyncResFileDownloaded extends ConsoleJobEvent{

	public static final String JSON_KEY_FILE_ID = "fId";
	public static final String JSON_KEY_SEQUENCE = "s";
	public static final String JSON_KEY_DATA = "data";

	private String mFileId;
	private int mSequence;
	private String mData;
	
	public AsyncResFileDownloaded() {
		super(11902);
	}

	@SuppressWarnings("unchecked")
	public AsyncResFileDownloaded(Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
		
		if(mAsyncResultCode == 1) {
			mFileId = (String) mParams.get(JSON_KEY_FILE_ID);
			// The sequence must be present as an integer here, because a missing value fails when
			// the cast result is unboxed into the int field.
			mSequence = (Integer) mParams.get(JSON_KEY_SEQUENCE);
			mData = (String) mParams.get(JSON_KEY_DATA);
		}
	}

	public AsyncResFileDownloaded(String reqJSON, boolean isRead) {
		super(reqJSON);
		
		if(mAsyncResultCode == 1) {
			mFileId =  (String) mParams.get(JSON_KEY_FILE_ID);
			mSequence = (Integer) mParams.get(JSON_KEY_SEQUENCE);
			mData = (String) mParams.get(JSON_KEY_DATA);
		}
	}
	
	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		
		strBuf.append("[파일업로드 결과]");
		
		return strBuf.toString();
	}
	
	public String getFileId() {
		return mFileId;
	}

	public void setFileId(String mFileId) {
		this.mParams.put(JSON_KEY_FILE_ID, mFileId);
		this.mFileId = mFileId;
	}
	
	public String getData() {
		return mData;
	}

	public void setData(String mData) {
		this.mParams.put(JSON_KEY_DATA, mData);
		this.mData = mData;
	}

	public int getSequence() {
		return mSequence;
	}

	public void setSequence(int mSequence) {
		this.mParams.put(JSON_KEY_SEQUENCE, mSequence);
		this.mSequence = mSequence;
	}
}
