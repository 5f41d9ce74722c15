/*
 * Response to the upload setup request, carrying a file id, a chunk size and a total sequence
 * count under the keys below. The result-code constructor sets FILE_UPLOAD_INIT_CMD_ID both in
 * mCmdId and under "cId" in mResultJson. The request-based constructor leaves both to the
 * superclass. The parsing constructors read all three keys without checking the result code.
 */
package com.miledor.minerva.appserver.protocol.storage.upload;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;
import com.miledor.minerva.appserver.protocol.Response;

import java.util.Map;

// 파일 업로드 요청 설정결과 
public class SetupFileUploadRes extends Response {
	
	
	public static final String JSON_KEY_CHUNK_SIZE = "cs";       			//파일을 전송할 CHUNK 사이즈 
	public static final String JSON_KEY_FILE_ID = "fId";       				//업로드된 파일의 고유 ID 
	public static final String JSON_KEY_TOTAL_SEQUENCE = "ts";	            //업로드 할 총 sequence
	
	private String mFileId;
	private int mChunkSize;
	private int mTotalSequence;
	
	public SetupFileUploadRes(int resultCode) {
		super(resultCode);
		mCmdId = MinervaProtocol.FILE_UPLOAD_INIT_CMD_ID;
		// Stores the command id under "cId" in the result map; the Request-based constructor does
		// not do this here.
		mResultJson.put("cId", mCmdId);
	}

	public SetupFileUploadRes(Request req, int resultCode) {
		super(req, resultCode);
		
	}
	
	public SetupFileUploadRes(Map<String, Object> resJSON, boolean isRead)
	{
		super(resJSON);
		// Runs whatever the result code is; a missing chunk size or total sequence throws
		// NullPointerException on unboxing.
		mChunkSize = (int)mParams.get(JSON_KEY_CHUNK_SIZE);
		mFileId = (String)mParams.get(JSON_KEY_FILE_ID);
		mTotalSequence = (int)mParams.get(JSON_KEY_TOTAL_SEQUENCE);
	}
	
	public SetupFileUploadRes(String resJSON, boolean isRead)
	{
		super(resJSON);
		mChunkSize = (int)mParams.get(JSON_KEY_CHUNK_SIZE);
		mFileId = (String)mParams.get(JSON_KEY_FILE_ID);
		mTotalSequence = (int)mParams.get(JSON_KEY_TOTAL_SEQUENCE);
	}

	@Override
	public String describe() 
	{
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("[업로드 채널 설정 요청 완료]");
		return strBuf.toString();
	}

	public int getChunkSize() {
		return mChunkSize;
	}

	/**
	 * Setters write to mParams, not mResultJson, and then update the field.
	 */
	public void setChunkSize(int chunkSize) {
		mParams.put(JSON_KEY_CHUNK_SIZE, chunkSize);
		mChunkSize = chunkSize;
	}

	public String getFileId() {
		return mFileId;
	}

	public void setFileId(String fileId) {
		mParams.put(JSON_KEY_FILE_ID, fileId);
		mFileId = fileId;
	}

	public int getTotalSequence() {
		return mTotalSequence;
	}

	public void setTotalSequence(int mTotalSequence) {
		mParams.put(JSON_KEY_TOTAL_SEQUENCE, mTotalSequence);
		this.mTotalSequence = mTotalSequence;
	}
	
}
