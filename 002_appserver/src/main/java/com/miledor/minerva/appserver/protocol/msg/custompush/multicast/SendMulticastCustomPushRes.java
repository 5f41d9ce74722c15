/*
 * Multicast push result carrying a result code and the mId message id. An outgoing reply comes
 * from the int constructor, which records cId in the result JSON immediately. An incoming one
 * comes from the map or string constructor, which lets the superclass parse and then reads mId
 * from its parameters.
 */
package com.miledor.minerva.appserver.protocol.msg.custompush.multicast;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;
import com.miledor.minerva.appserver.protocol.Response;

import java.util.Map;

/**
 * multicast 메시지 요청에 대한 응답.
 * 
 */
public class SendMulticastCustomPushRes extends Response {
	public static final String JSON_KEY_MSG_ID = "mId";

	private String mMsgId;

	public SendMulticastCustomPushRes(int resultCode) {
		super(resultCode);

		mCmdId = MinervaProtocol.MSG_SEND_MULTICAST_CUSTOM_PUSH_CMD_ID;
		mResultJson.put("cId", mCmdId);// 처음에 셋팅해버린다.
	}

	public SendMulticastCustomPushRes(Request req, int resultCode) {
		super(req, resultCode);
	}

	public SendMulticastCustomPushRes(Map<String, Object> resJSON, boolean isRead) {
		super(resJSON);

		mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
	}

	public SendMulticastCustomPushRes(String resJSON, boolean isRead) {
		super(resJSON);

		mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
	}

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		// Only fixed text is returned; the message id is not part of the description.
		strBuf.append("[multicast 요청 완료] ");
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
