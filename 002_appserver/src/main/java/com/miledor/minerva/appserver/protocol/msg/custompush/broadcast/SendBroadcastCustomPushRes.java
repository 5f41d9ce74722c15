/*
 * Broadcast push result holding a result code and the message id under mId. The int constructor
 * builds an outgoing reply and sets cId in the result JSON at once. The map and string
 * constructors rebuild a reply from received JSON and read mId from the parameters the superclass
 * parsed.
 */
package com.miledor.minerva.appserver.protocol.msg.custompush.broadcast;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;
import com.miledor.minerva.appserver.protocol.Response;

import java.util.Map;

/**
 * broadcast 메시지 요청에 대한 응답.
 *  
 */
public class SendBroadcastCustomPushRes extends Response {
	public static final String JSON_KEY_MSG_ID = "mId";

	private String mMsgId;

	public SendBroadcastCustomPushRes(int resultCode) {
		super(resultCode);

		mCmdId = MinervaProtocol.MSG_SEND_BROADCAST_CUSTOM_PUSH_CMD_ID;
		mResultJson.put("cId", mCmdId);// 처음에 셋팅해버린다.
	}

	public SendBroadcastCustomPushRes(Request req, int resultCode) {
		super(req, resultCode);
	}

	public SendBroadcastCustomPushRes(Map<String, Object> resJSON, boolean isRead) {
		super(resJSON);

		mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
	}

	public SendBroadcastCustomPushRes(String resJSON, boolean isRead) {
		super(resJSON);

		mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
	}

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("broadcast 요청 완료");
		return strBuf.toString();
	}

	public String getMsgId() {
		return mMsgId;
	}

	public void setMsgId(String msgId) {
		// Writing mParams as well as the field keeps the parameter map and getMsgId in step.
		mParams.put(JSON_KEY_MSG_ID, msgId);
		this.mMsgId = msgId;
	}

}
