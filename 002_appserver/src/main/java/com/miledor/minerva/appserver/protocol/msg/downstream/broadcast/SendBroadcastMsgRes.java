/*
 * Answers a broadcast send with a result code and, when parsed from JSON, the message ID under
 * mId. Building it from a code alone sets the broadcast command ID in both mCmdId and the result
 * JSON. Building it from a request passes that request to the superclass.
 */
package com.miledor.minerva.appserver.protocol.msg.downstream.broadcast;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;
import com.miledor.minerva.appserver.protocol.Response;

import java.util.Map;

public class SendBroadcastMsgRes extends Response {
	// 메시지 ID
	public static final String JSON_KEY_MSG_ID = "mId";

	// 메시지 ID
	private String mMsgId;

	public SendBroadcastMsgRes(int resultCode) {
		super(resultCode);
		// cId is written into mResultJson by hand here because this constructor has no request to
		// take the command from.
		mCmdId = MinervaProtocol.MSG_SEND_BROADCAST_CMD_ID;
		mResultJson.put("cId", mCmdId);
	}

	public SendBroadcastMsgRes(Request req, int resultCode) {
		super(req, resultCode);
	}

	@SuppressWarnings("unchecked")
	public SendBroadcastMsgRes(Map<String, Object> resJSON, boolean isRead) {
		super(resJSON);

		mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
	}

	public SendBroadcastMsgRes(String resJSON, boolean isRead) {
		super(resJSON);
		mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
	}

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		// The log text is constant, so no field needs to be set before it is called.
		strBuf.append("broadcast 요청 완료");
		return strBuf.toString();
	}

	public String getMsgId() {
		return mMsgId;
	}

	public void setMsgId(String msgId) {
		mParams.put(JSON_KEY_MSG_ID, msgId);
		mMsgId = msgId;
	}
}
