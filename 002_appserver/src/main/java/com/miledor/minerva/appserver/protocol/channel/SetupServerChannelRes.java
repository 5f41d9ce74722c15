/*
 * Wraps the reply to a setup-server-channel request, whose only payload value is the keep-alive
 * number under key hb. Outgoing replies are built from a result code, with the command id also
 * recorded in mResultJson. Incoming replies hand the JSON to the superclass, after which hb is
 * copied out of mParams only when mParams exists and holds that key.
 */
package com.miledor.minerva.appserver.protocol.channel;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;
import com.miledor.minerva.appserver.protocol.Response;

import java.util.Map;

public class SetupServerChannelRes extends Response {

	public static final String JSON_KEY_RESULT_KEEP_ALIVE = "hb";

	private int mKeepAlive;

	// Outgoing
	public SetupServerChannelRes(int resultCode) {
		super(resultCode);

		// The command id is set here and also written under cId in mResultJson, so the outgoing
		// result names the command it answers.
		this.mCmdId = MinervaProtocol.CH_SETUP_SERVER_CHANNEL_CMD_ID;
		mResultJson.put("cId", mCmdId);
	}

	// Outgoing Error
	public SetupServerChannelRes(Request req, int resultCode) {
		super(req, resultCode);
	}

	// Incoming
	public SetupServerChannelRes(Map<String, Object> resJSON, boolean isRead) {
		super(resJSON);

		// An error response without the "hb" key leaves mKeepAlive at 0.
		if (mParams != null && mParams.containsKey(JSON_KEY_RESULT_KEEP_ALIVE))
			this.mKeepAlive = ((Integer) mParams.get(JSON_KEY_RESULT_KEEP_ALIVE)).intValue();
	}

	// Incoming
	public SetupServerChannelRes(String resJSON, boolean isRead) {
		super(resJSON);

		// Same guarded read as the Map constructor: a missing mParams or a missing hb leaves
		// mKeepAlive at 0 instead of throwing.
		if (mParams != null && mParams.containsKey(JSON_KEY_RESULT_KEEP_ALIVE))
			this.mKeepAlive = ((Integer) mParams.get(JSON_KEY_RESULT_KEEP_ALIVE)).intValue();
	}

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();

		strBuf.append("[서버채널 설정 요청]");

		return strBuf.toString();
	}

	public int getKeepAlive() {
		return mKeepAlive;
	}

	/**
	 * Writes hb into mParams and then the field, so a later getKeepAlive matches what is sent.
	 */
	public void setKeepAlive(int keepAlive) {
		mParams.put(JSON_KEY_RESULT_KEEP_ALIVE, keepAlive);

		this.mKeepAlive = keepAlive;
	}

}
