/*
 * Adds an async result code and two times to a console event, kept in its param map under arc,
 * syncT and ast. The parsing constructors read them from the received params. The setters write
 * both the field and the param map, so an outgoing event carries them when serialized.
 */
package com.miledor.minerva.appserver.protocol;

import java.util.Map;

/**
 * Base class for Console Job Event , message reporting system status
 * 
 */

public abstract class ConsoleJobEvent extends ConsoleEvent {

	// JSON String key 정의
	// {"st":1, "cId":3, "pm":{"arc":2,"ast":1}}
	public static final String JSON_KEY_ASYNC_RESULT_CODE = "arc";
	public static final String JSON_KEY_SYNC_TIME = "syncT";
	public static final String JSON_KEY_ASYNC_TIME = "ast";

	protected int mAsyncResultCode;
	protected long mSyncTime;
	protected long mAsyncTime;

	public ConsoleJobEvent(Map<String, Object> reqJSON) {
		super(reqJSON);

		// The result code is cast to Integer, while the times are read as Number and so may arrive
		// as Integer or Long; a missing key, or a null param map, throws NullPointerException
		// here.
		mAsyncResultCode = (Integer) mParams.get(JSON_KEY_ASYNC_RESULT_CODE);
		Number n = (Number) mParams.get(JSON_KEY_SYNC_TIME);
		mSyncTime = n.longValue();
		n = (Number) mParams.get(JSON_KEY_ASYNC_TIME);
		mAsyncTime = n.longValue();
	}

	public ConsoleJobEvent(String reqJSON) {
		super(reqJSON);

		mAsyncResultCode = (Integer) mParams.get(JSON_KEY_ASYNC_RESULT_CODE);
		Number n = (Number) mParams.get(JSON_KEY_SYNC_TIME);
		mSyncTime = n.longValue();
		n = (Number) mParams.get(JSON_KEY_ASYNC_TIME);
		mAsyncTime = n.longValue();
	}

	/**
	 * Outgoing events start with all three values at zero and absent from the params until the
	 * setters are called.
	 */
	public ConsoleJobEvent(int cId) {
		super(cId);
	}

	public int getAsyncResultCode() {
		return mAsyncResultCode;
	}

	public void setAsyncResultCode(int mAsyncResultCode) {
		mParams.put(JSON_KEY_ASYNC_RESULT_CODE, mAsyncResultCode);
		this.mAsyncResultCode = mAsyncResultCode;
	}

	public void setSyncTime(long SyncTime) {
		mParams.put(JSON_KEY_SYNC_TIME, SyncTime);
		this.mSyncTime = SyncTime;
	}

	public long getSyncTime() {
		return mSyncTime;
	}

	public void setAsyncTime(long AsyncTime) {
		mParams.put(JSON_KEY_ASYNC_TIME, AsyncTime);
		this.mAsyncTime = AsyncTime;
	}

	public long getAsyncTime() {
		return mAsyncTime;
	}

}
