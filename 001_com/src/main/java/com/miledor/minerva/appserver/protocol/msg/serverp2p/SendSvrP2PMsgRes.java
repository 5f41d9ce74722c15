/*
 * Models the reply to a server P2P send. It can be built from a result code alone, from a request
 * plus a result code, or by parsing a map or JSON string; parsing reads the message id from mId.
 * setMsgId keeps mParams and the field equal.
 */
package com.miledor.minerva.appserver.protocol.msg.serverp2p;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;
import com.miledor.minerva.appserver.protocol.Response;

import java.util.Map;

public class SendSvrP2PMsgRes extends Response {

	public static final String JSON_KEY_MSG_ID = "mId";

	private String mMsgId;

	public SendSvrP2PMsgRes(int resultCode) {
		super(resultCode);

		// Only this constructor sets the command id itself and records it under cId in
		// mResultJson. The request-based constructor leaves that to super and does not set mMsgId.
		this.mCmdId = MinervaProtocol.MSG_SEND_SVR_P2P_CMD_ID;
		mResultJson.put("cId", this.mCmdId);
	}

	public SendSvrP2PMsgRes(Request req, int resultCode) {
		super(req, resultCode);
	}

	public SendSvrP2PMsgRes(Map<String, Object> resJSON, boolean isRead) {
		super(resJSON);
		this.mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
	}

	public SendSvrP2PMsgRes(String resJSON, boolean isRead) {
		super(resJSON);
		this.mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
	}

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("[p2p 요청 완료]");
		return strBuf.toString();
	}

	public String getMsgId() {
		return mMsgId;
	}

	public void setMsgId(String msgId) {
		mParams.put(JSON_KEY_MSG_ID, msgId);
		this.mMsgId = msgId;
	}
}
