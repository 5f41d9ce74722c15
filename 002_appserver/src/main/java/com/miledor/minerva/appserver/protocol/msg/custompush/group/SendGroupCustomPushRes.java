/*
 * Group push result holding a result code and the message id under mId. The int constructor
 * prepares an outgoing reply and puts cId into the result JSON right away. The map and string
 * constructors parse received JSON and copy mId out of the superclass parameters, and setMsgId
 * updates both places.
 */
package com.miledor.minerva.appserver.protocol.msg.custompush.group;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;
import com.miledor.minerva.appserver.protocol.Response;

import java.util.Map;

/**
 * group 메시지 요청에 대한 응답.
 *  
 */
public class SendGroupCustomPushRes extends Response {
	public static final String JSON_KEY_MSG_ID = "mId";

	private String mMsgId;

	public SendGroupCustomPushRes(int resultCode) {
		super(resultCode);

		mCmdId = MinervaProtocol.MSG_SEND_GROUP_CUSTOM_PUSH_CMD_ID;
		mResultJson.put("cId", mCmdId);// 처음에 셋팅해버린다.
	}

	public SendGroupCustomPushRes(Request req, int resultCode) {
		super(req, resultCode);
	}

	public SendGroupCustomPushRes(Map<String, Object> resJSON, boolean isRead) {
		super(resJSON);

		mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
	}

	public SendGroupCustomPushRes(String resJSON, boolean isRead) {
		super(resJSON);

		// A reply without mId leaves mMsgId null rather than failing.
		mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
	}

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();

		strBuf.append("[그룹 메시지 요청 완료] ");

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
