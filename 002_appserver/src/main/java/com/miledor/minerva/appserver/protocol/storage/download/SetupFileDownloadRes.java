/*
 * Response to the download setup request, returning the file id, the chunk size and the total
 * sequence count. It uses command id 901, the same as the setup request. The parsing constructors
 * read cs, fId and ts from mParams, and the setters keep the map and the fields in step.
 */
package com.miledor.minerva.appserver.protocol.storage.download;

import com.miledor.minerva.appserver.protocol.Request;
import com.miledor.minerva.appserver.protocol.Response;

import java.util.Map;

public class SetupFileDownloadRes extends Response {

	public static final String JSON_KEY_FILE_ID = "fId";
	public static final String JSON_KEY_CHUNK_SIZE = "cs";
	public static final String JSON_KEY_TOTAL_SEQUENCE = "ts";
	
	private String mFileId;
	private int mChunkSize;
	private int mTotalSequence;

	public SetupFileDownloadRes(int resultCode) {
		super(resultCode);
		// The command id is written before the cId entry is added, so mResultJson carries 901
		// instead of the base constructor's value.
		super.mCmdId = 901;
		mResultJson.put("cId", mCmdId);
	}

	public SetupFileDownloadRes(Request req, int resultCode) {
		super(req, resultCode);
	}

	@SuppressWarnings("unchecked")
	public SetupFileDownloadRes(Map<String, Object> resJSON, boolean isRead) {
		super(resJSON);
		
		// Chunk size and total sequence are both required ints; a response missing either key
		// fails on unboxing rather than defaulting to 0.
		mChunkSize = (Integer) mParams.get(JSON_KEY_CHUNK_SIZE);
		mFileId = (String) mParams.get(JSON_KEY_FILE_ID);
		mTotalSequence = (Integer) mParams.get(JSON_KEY_TOTAL_SEQUENCE);
	}

	public SetupFileDownloadRes(String resJSON, boolean isRead) {
		super(resJSON);
		
		mChunkSize = (Integer) mParams.get(JSON_KEY_CHUNK_SIZE);
		mFileId =  (String) mParams.get(JSON_KEY_FILE_ID);
		mTotalSequence = (Integer) mParams.get(JSON_KEY_TOTAL_SEQUENCE);
	}

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		
		strBuf.append("[업로드 채널 설정 요청 완료]");
		
		return strBuf.toString();
	}
	
	public int getChunkSize() {
		return mChunkSize;
	}

	public void setChunkSize(int chunkSize) {
		this.mParams.put(JSON_KEY_CHUNK_SIZE, chunkSize);
		this.mChunkSize = chunkSize;
	}
	
	public String getFileId() {
		return mFileId;
	}

	public void setFileId(String fileId) {
		this.mParams.put(JSON_KEY_FILE_ID, fileId);
		this.mFileId = fileId;
	}
	
	public int getTotalSequence() {
		return mTotalSequence;
	}

	public void setTotalSequence(int mTotalSequence) {
		this.mParams.put(JSON_KEY_TOTAL_SEQUENCE, mTotalSequence);
		this.mTotalSequence = mTotalSequence;
	}
}
