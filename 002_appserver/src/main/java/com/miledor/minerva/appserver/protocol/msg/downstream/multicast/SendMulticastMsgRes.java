/*
 * Answers a multicast send with a result code and, when parsed from JSON, the message ID under
 * mId. The code-only constructor stamps the multicast command ID into mCmdId and into the result
 * JSON under cId. The request-based one hands both values to the superclass.
 */
package com.miledor.minerva.appserver.protocol.msg.downstream.multicast;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;
import com.miledor.minerva.appserver.protocol.Response;

import java.util.Map;

public class SendMulticastMsgRes extends Response {
	// 메시지 ID
	public static final String JSON_KEY_MSG_ID = "mId";

	// 메시지 ID
	private String mMsgId;

	public SendMulticastMsgRes(int resultCode) {
		super(resultCode);
		// The multicast command ID is set here and also copied into mResultJson on the next line,
		// so the two stay equal.
		mCmdId = MinervaProtocol.MSG_SEND_MULTICAST_CMD_ID;
		mResultJson.put("cId", mCmdId);
	}

	public SendMulticastMsgRes(Request req, int resultCode) {
		super(req, resultCode);
	}

	@SuppressWarnings("unchecked")
	public SendMulticastMsgRes(Map<String, Object> resJSON, boolean isRead) {
		super(resJSON);

		mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
	}

	public SendMulticastMsgRes(String resJSON, boolean isRead) {
		super(resJSON);
		mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
	}

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		// Fixed text only, so it does not depend on mMsgId having been read.
		strBuf.append("[multicast 요청 완료] ");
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
