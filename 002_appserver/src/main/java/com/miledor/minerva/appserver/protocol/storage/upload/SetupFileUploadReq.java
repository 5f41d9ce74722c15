/*
 * Request with command id FILE_UPLOAD_INIT_CMD_ID that opens a file upload, carrying device
 * registration id, service id, source type, file name and file size. There are four ways to get an
 * instance: parse it from a map, parse it from a JSON string, build it empty and fill it through
 * setters, or build it in one step with the five-argument constructor. Each of these paths leaves
 * every value in both a field and the inherited mParams map. File size is a long throughout, so
 * sizes beyond the int range survive both parsing and building.
 */
package com.miledor.minerva.appserver.protocol.storage.upload;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.Map;

// 파일 업로드 설정 요청 명령
public class SetupFileUploadReq extends Request {
	
	public static final String JSON_KEY_SERVICE_ID = "sId";                   	//서비스 ID   
	public static final String JSON_KEY_REG_ID = "rId";                		    //디바이스 등록 ID                
	public static final String JSON_KEY_SRC_TYPE = "st";                        //파일 데이터 소스 타입
	public static final String JSON_KEY_FILE_NAME = "fn";                       //파일명(확장자 포함)
	public static final String JSON_KEY_FILE_SIZE = "fs";                       //파일 크기
	
	
	/**
     *   클라이언트의 파일 업로드 요청 설정
     */	
	public SetupFileUploadReq(){
		super(MinervaProtocol.FILE_UPLOAD_INIT_CMD_ID);
	}
	
	public SetupFileUploadReq(Map<String, Object> reqJSON, boolean isRead)
	{
		super(reqJSON);
		mRegId = (String)mParams.get(JSON_KEY_REG_ID);
		// Unlike file size, source type is not widened through Number: it must be an Integer, and
		// a missing key throws NullPointerException.
		mSrcType = (int)mParams.get(JSON_KEY_SRC_TYPE);
		mServiceId = (String)mParams.get(JSON_KEY_SERVICE_ID);
		mFileName = (String)mParams.get(JSON_KEY_FILE_NAME);
		// Read as Number, since a size that fits in an int is parsed as Integer.
		mFileSize = ((Number)mParams.get(JSON_KEY_FILE_SIZE)).longValue();
	}
	
	/**
	 * Same reads as the map constructor, after the superclass has taken the JSON string, including
	 * the Number-based size read.
	 */
	public SetupFileUploadReq(String reqJSON, boolean isRead)
	{
		super(reqJSON);
		mRegId = (String)mParams.get(JSON_KEY_REG_ID);
		mSrcType = (int)mParams.get(JSON_KEY_SRC_TYPE);
		mServiceId = (String)mParams.get(JSON_KEY_SERVICE_ID);
		mFileName = (String)mParams.get(JSON_KEY_FILE_NAME);
		mFileSize = ((Number)mParams.get(JSON_KEY_FILE_SIZE)).longValue();
		
	}
	
	/**
	 * Sets the fields and then mirrors each into mParams. The result matches calling all five
	 * setters after the no-argument constructor.
	 */
	public SetupFileUploadReq(String regId, String serviceId, int srcType, String fileName, long fileSize)
	{
		super(MinervaProtocol.FILE_UPLOAD_INIT_CMD_ID);
		mRegId = regId;
		mServiceId = serviceId;
		mSrcType = srcType;
		mFileName = fileName;
		mFileSize = fileSize;
		mParams.put(JSON_KEY_REG_ID, regId);
		mParams.put(JSON_KEY_SRC_TYPE, srcType);
		mParams.put(JSON_KEY_SERVICE_ID, serviceId);
		mParams.put(JSON_KEY_FILE_NAME, fileName);
		// The size is stored boxed as a Long even when small; the parsing constructors accept
		// either Integer or Long because they read it through Number.
		mParams.put(JSON_KEY_FILE_SIZE, fileSize);
	}

	@Override
	public String describe() 
	{
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("[업로드 파일 채널 설정 요청]  device:").append(mRegId).append(", type:").append(mSrcType);
		return strBuf.toString();
	}


	private String mServiceId;
	private String mRegId;
	private int mSrcType;
	private String mFileName;
	private long mFileSize;

	public String getServiceId() {
		return mServiceId;
	}

	public void setServiceId(String serviceId) {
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

	
	public int getSrcType() {
		return mSrcType;
	}

	public void setSrcType(int srcType) {
		mParams.put(JSON_KEY_SRC_TYPE, srcType);
		mSrcType = srcType;
	}
	public String getFileName() {
		return mFileName;
	}

	public void setFileName(String mFileName) {
		mParams.put(JSON_KEY_FILE_NAME, mFileName);
		this.mFileName = mFileName;
	}

	public long getFileSize() {
		return mFileSize;
	}

	/**
	 * Also stores a boxed Long, matching the five-argument constructor.
	 */
	public void setFileSize(long mFileSize) {
		mParams.put(JSON_KEY_FILE_SIZE, mFileSize);
		this.mFileSize = mFileSize;
	}
	

}
