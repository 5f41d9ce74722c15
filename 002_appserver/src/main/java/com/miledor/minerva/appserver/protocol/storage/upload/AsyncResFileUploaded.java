/*
 * Carries the asynchronous result of a file upload job as a console job event with code 11902,
 * holding its values both in fields and in the inherited mParams map. The two parsing constructors
 * read anything only when the inherited mAsyncResultCode is 1. They then read the file id and
 * state and choose further fields by state: the two progress states fill sequence, percent and
 * remaining chunks, and the missed state fills the list of missed sequences. Each setter writes
 * the map entry and the field together, so getters and the map stay equal.
 */
package com.miledor.minerva.appserver.protocol.storage.upload;

import com.miledor.minerva.appserver.protocol.ConsoleJobEvent;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;

import java.util.ArrayList;
import java.util.Map;

public class AsyncResFileUploaded extends ConsoleJobEvent {
	
	/**
	 * Short wire keys read by both parsing constructors and written by the setters; changing one
	 * changes the map format.
	 */
	public static final String JSON_KEY_FILE_ID = "fId";
	public static final String JSON_KEY_STATE = "st";
	public static final String JSON_KEY_SEQUENCE = "s";
	public static final String JSON_KEY_REMAIN_CHUNK = "rc";
	public static final String JSON_KEY_PERCENT = "p";
	public static final String JSON_KEY_MISSED_SEQUENCE = "ms";
	
	private String mFileId;
	private int mSequence;
	private int mState;
	private int mPercent;
	/**
	 * Stays null unless the state is UPLOAD_STATE_MISSED or setMissedSequences is called.
	 */
	private ArrayList<Integer> mMissedSequences;
	private int mRemainChunk;
	
	public AsyncResFileUploaded(){
		super(11902);
	}
	
	public AsyncResFileUploaded(Map<String, Object> reqJSON, boolean isRead)
	{
		super(reqJSON);
		// With any other result code every field keeps its default: null id and list, zero state
		// and counters.
		if(mAsyncResultCode == 1)
		{
			mFileId = (String)mParams.get(JSON_KEY_FILE_ID);
		    // The int cast unboxes an Integer, so a missing key throws NullPointerException and a
		    // Long or Double value throws ClassCastException; the same holds for every int read
		    // below.
		    mState = (int)mParams.get(JSON_KEY_STATE);
		    // There is no default branch, so a state outside the three listed leaves sequence,
		    // percent and remaining chunks at 0 and the missed list null.
		    switch(mState) 
			{
		    // 진행 정보를 담는 상태
		    case MinervaProtocol.UPLOAD_STATE_PROGRESS:
		    case MinervaProtocol.UPLOAD_STATE_MISSED_PROGRESS:
		    	mSequence = (int)mParams.get(JSON_KEY_SEQUENCE);
				mPercent = (int)mParams.get(JSON_KEY_PERCENT);
				mRemainChunk = (int)mParams.get(JSON_KEY_REMAIN_CHUNK);
				break;
			// 누락된 sequence 목록을 담는 상태
			case MinervaProtocol.UPLOAD_STATE_MISSED:
				// Unchecked cast; the list is kept by reference and getMissedSequences returns
				// that same object.
				mMissedSequences = (ArrayList<Integer>)mParams.get(JSON_KEY_MISSED_SEQUENCE);
			}
		}
	}
	
	/**
	 * Same parsing as the map constructor, after the superclass has taken the JSON string.
	 */
	public AsyncResFileUploaded(String reqJSON, boolean isRead)
	{
		super(reqJSON);
		if(mAsyncResultCode == 1)
		{
			mFileId = (String)mParams.get(JSON_KEY_FILE_ID);
		    mState = (int)mParams.get(JSON_KEY_STATE);
		    switch(mState) 
			{
		    // 진행 정보를 담는 상태
		    case MinervaProtocol.UPLOAD_STATE_PROGRESS:
		    case MinervaProtocol.UPLOAD_STATE_MISSED_PROGRESS:
		    	mPercent = (int)mParams.get(JSON_KEY_PERCENT);
			    mSequence = (int)mParams.get(JSON_KEY_SEQUENCE);
			    mRemainChunk = (int)mParams.get(JSON_KEY_REMAIN_CHUNK);
		    	break;
			// 누락된 sequence 목록을 담는 상태
			case MinervaProtocol.UPLOAD_STATE_MISSED:
				mMissedSequences = (ArrayList<Integer>)mParams.get(JSON_KEY_MISSED_SEQUENCE);
			}
		}
	}

	@Override
	public String describe() 
	{
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("[파일업로드 결과]");
		return strBuf.toString();
	}


	public String getFileId() {
		return mFileId;
	}

	/**
	 * Like every setter here, the map entry is written before the field so both hold the same
	 * value.
	 */
	public void setFileId(String mFileId) {
		mParams.put(JSON_KEY_FILE_ID, mFileId);
		this.mFileId = mFileId;
	}

	public int getSequence() {
		return mSequence;
	}

	public void setSequence(int mSequence) {
		mParams.put(JSON_KEY_SEQUENCE, mSequence);
		this.mSequence = mSequence;
	}

	public int getState() {
		return mState;
	}

	public void setState(int state) {
		mParams.put(JSON_KEY_STATE, state);
		mState = state;
	}

	public int getPercent() {
		return mPercent;
	}

	public void setPercent(int mPercent) {
		mParams.put(JSON_KEY_PERCENT, mPercent);
		this.mPercent = mPercent;
	}

	public ArrayList<Integer> getMissedSequences() {
		return mMissedSequences;
	}

	public void setMissedSequences(ArrayList<Integer> mMissedSequences) {
		mParams.put(JSON_KEY_MISSED_SEQUENCE, mMissedSequences);
		this.mMissedSequences = mMissedSequences;
	}	
	
	public int getRemainChunk() {
		return mRemainChunk;
	}

	public void setRemainChunk(int mRemainChunk) {
		mParams.put(JSON_KEY_REMAIN_CHUNK, mRemainChunk);
		this.mRemainChunk = mRemainChunk;
	}
	
}
