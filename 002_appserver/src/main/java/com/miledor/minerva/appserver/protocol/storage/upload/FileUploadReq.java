/*
 * Request with command id FILE_UPLOAD_CMD_ID that carries one sequence of an upload's file data
 * and its position, holding each value in a field and in the inherited mParams map. The two
 * parsing constructors read every key with no presence check. A message lacking any int key
 * therefore throws instead of falling back to a default. The data string passes through setData,
 * which also writes it back into mParams. To build an outgoing request, use the no-argument
 * constructor and then the setters, each of which updates the map entry and the field together.
 */
package com.miledor.minerva.appserver.protocol.storage.upload;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.Map;

// 파일 업로드 요청 명령
public class FileUploadReq extends Request {
	
	/**
	 * Keys overlap with the other upload messages (sId, rId, fId, s, ts). "st" here means source
	 * type, while AsyncResFileUploaded uses the same "st" key for the upload state.
	 */
	public static final String JSON_KEY_SERVICE_ID = "sId";                   	//서비스 ID   
	public static final String JSON_KEY_REG_ID = "rId";                		//디바이스 등록 ID 
	public static final String JSON_KEY_FILE_ID = "fId";                		//업로드 할 파일 ID 
	public static final String JSON_KEY_CH_IDX = "chIdx";                       //현재 chunk index
	public static final String JSON_KEY_UPLOAD_TYPE = "ut"; 				    //업로드 하는 파일 타입
	public static final String JSON_KEY_SRC_TYPE = "st";                        //파일 데이터 소스 타입
	/**
	 * Named without the KEY infix but used like the other keys, in both constructors and
	 * setTotalChannelCnt.
	 */
	public static final String JSON_TOTAL_CH_CNT = "tch";                       //총 전송해야 할 총 chunk 수 
	public static final String JSON_KEY_TOTAL_SEQUENCE = "ts";                   //배달되어야할 총 sequence의 수 
	public static final String JSON_KEY_SEQUENCE = "s";                         //배달된 sequence 번호 
	public static final String JSON_KEY_DATA = "data";                          //전송된 파일 데이타
	                         
	
	/**
     *  클라이언트의 파일 업로드 요청
     */	
	public FileUploadReq(){
		super(MinervaProtocol.FILE_UPLOAD_CMD_ID);
	}
	
	public FileUploadReq(Map<String, Object> reqJSON, boolean isRead)
	{
		super(reqJSON);
		mServiceId = (String)mParams.get(JSON_KEY_SERVICE_ID);
		mRegId = (String)mParams.get(JSON_KEY_REG_ID);
		mFileId = (String)mParams.get(JSON_KEY_FILE_ID);
		// Unboxing cast: a missing key throws NullPointerException and a non-Integer number throws
		// ClassCastException. This applies to each int field read in this constructor.
		mChIdx = (int)mParams.get(JSON_KEY_CH_IDX);
		mUploadType = (int)mParams.get(JSON_KEY_UPLOAD_TYPE);
		mSrcType = (int)mParams.get(JSON_KEY_SRC_TYPE);
		mTotalChannelCnt = (int)mParams.get(JSON_TOTAL_CH_CNT);
		// Reading through the setter stores the data string back into mParams under the same key;
		// a missing key leaves mData null.
		setData((String)mParams.get(JSON_KEY_DATA));
		mSequence = (int)mParams.get(JSON_KEY_SEQUENCE);
		mTotalSequence = (int)mParams.get(JSON_KEY_TOTAL_SEQUENCE);
	}
	
	/**
	 * Same reads as the map constructor, run after the superclass has taken the JSON string.
	 */
	public FileUploadReq(String reqJSON, boolean isRead)
	{
		super(reqJSON);
		mServiceId = (String)mParams.get(JSON_KEY_SERVICE_ID);
		mRegId = (String)mParams.get(JSON_KEY_REG_ID);
		mFileId = (String)mParams.get(JSON_KEY_FILE_ID);
		mChIdx = (int)mParams.get(JSON_KEY_CH_IDX);
		mUploadType = (int)mParams.get(JSON_KEY_UPLOAD_TYPE);
		mSrcType = (int)mParams.get(JSON_KEY_SRC_TYPE);
		mTotalChannelCnt = (int)mParams.get(JSON_TOTAL_CH_CNT);
		setData((String)mParams.get(JSON_KEY_DATA));
		mSequence = (int)mParams.get(JSON_KEY_SEQUENCE);
		mTotalSequence = (int)mParams.get(JSON_KEY_TOTAL_SEQUENCE);
		
	}
	
	
	@Override
	public String describe() 
	{
		StringBuffer strBuf = new StringBuffer();
		// The log line shows only the device registration id and source type, not file id or
		// sequence.
		strBuf.append("[파일업로드]  device:").append(mRegId).append(", type:").append(mSrcType);
		return strBuf.toString();
	}


	private String mServiceId;
	private String mRegId;
	private String mFileId;
	private int mChIdx;
	private int mUploadType;
	private int mSrcType;
	private int mTotalChannelCnt;
	private int mTotalSequence;
	private int mSequence;
	/**
	 * The file data is kept as the string received under "data"; no decoding happens in this
	 * class.
	 */
	private String mData;
	
	
	public String getServiceId() {
		return mServiceId;
	}

	/**
	 * Each setter puts the value into mParams before the field, so a request built from setters
	 * reads back the same values.
	 */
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
	
	public int getUploadType() {
		return mUploadType;
	}

	public void setUploadType(int uploadType) {
		mParams.put(JSON_KEY_UPLOAD_TYPE, uploadType);
		mUploadType = uploadType;
	}

	

	public String getFileId() {
		return mFileId;
	}

	public void setFileId(String mFileId) {
		mParams.put(JSON_KEY_FILE_ID, mFileId);
		this.mFileId = mFileId;
	}

	public String getData() {
		return mData;
	}

	public void setData(String mData) {
		mParams.put(JSON_KEY_DATA, mData);
		this.mData = mData;
	}

	
	public int getSequence() {
		return mSequence;
	}

	public void setSequence(int mSequence) {
		mParams.put(JSON_KEY_SEQUENCE, mSequence);
		this.mSequence = mSequence;
	}

	public int getTotalSequence() {
		return mTotalSequence;
	}

	public void setTotalSequence(int mTotalSequence) {
		mParams.put(JSON_KEY_TOTAL_SEQUENCE, mTotalSequence);
		this.mTotalSequence = mTotalSequence;
	}

	
	public int getChIdx() {
		return mChIdx;
	}

	public void setChIdx(int mChIdx) {
		mParams.put(JSON_KEY_CH_IDX, mChIdx);
		this.mChIdx = mChIdx;
	}

	public int getTotalChannelCnt() {
		return mTotalChannelCnt;
	}

	public void setTotalChannelCnt(int mTotalChannelCnt) {
		mParams.put(JSON_TOTAL_CH_CNT, mTotalChannelCnt);
		this.mTotalChannelCnt = mTotalChannelCnt;
	}
	
}
