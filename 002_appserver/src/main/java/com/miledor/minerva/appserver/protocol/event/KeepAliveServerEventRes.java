/*
 * Represents the reply to a server heartbeat: an EventRes carrying a result code and an optional
 * integer under JSON_KEY_RESULT_KEEP_ALIVE. The no-argument and result-code constructors set the
 * heartbeat command id and also write it under "cId" in mResultJson. The Event-based constructor
 * leaves the command id to the superclass.
 */
package com.miledor.minerva.appserver.protocol.event;

import com.miledor.minerva.appserver.Result;
import com.miledor.minerva.appserver.protocol.Event;
import com.miledor.minerva.appserver.protocol.EventRes;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;

import java.util.Map;

public class KeepAliveServerEventRes extends EventRes {
	public static final String JSON_KEY_RESULT_KEEP_ALIVE = "hb";
	
	private int mKeepAlive;

	public KeepAliveServerEventRes() {
		// 1: success result code, 2: keep alive to server event id
		super(Result.RESULT_OK);
		mCmdId = MinervaProtocol.EVT_HEARTBEAT_SERVER_CMD_ID;
		mResultJson.put("cId", mCmdId);
	}

	public KeepAliveServerEventRes(int resultCode) {
		super(resultCode);
		mCmdId = MinervaProtocol.EVT_HEARTBEAT_SERVER_CMD_ID;
		mResultJson.put("cId", mCmdId);
	}
	
	/**
	 * No "cId" entry is added to mResultJson here, unlike the other two building constructors.
	 */
	public KeepAliveServerEventRes(Event evt, int resultCode) {
		super(evt, resultCode);
	}

	@SuppressWarnings("unchecked")
	public KeepAliveServerEventRes(String resJSON, boolean isRead) {
		super(resJSON);
		// The value is read only when the key exists, so a reply without it leaves getKeepAlive
		// returning 0.
		if( mParams.containsKey(JSON_KEY_RESULT_KEEP_ALIVE) ){
			mKeepAlive = (Integer)mParams.get(JSON_KEY_RESULT_KEEP_ALIVE);
		}
	}

	@SuppressWarnings("unchecked")
	public KeepAliveServerEventRes(Map<String, Object> resJSON, boolean isRead) {
		super(resJSON);
		if( mParams.containsKey(JSON_KEY_RESULT_KEEP_ALIVE) ){
			mKeepAlive = (Integer)mParams.get(JSON_KEY_RESULT_KEEP_ALIVE);
		}
	}

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("[keep alive server res]");
		return strBuf.toString();
	}

	public int getKeepAlive() {
		return mKeepAlive;
	}

	@SuppressWarnings("unchecked")
	public void setKeepAlive(int keepAlive) {
		this.mKeepAlive = keepAlive;
		mParams.put(JSON_KEY_RESULT_KEEP_ALIVE, mKeepAlive);
	}


}
