/*
 * Answers a custom push retry with a result code and, when read from JSON, the message ID stored
 * under mId. The code-only constructor fixes the command to the retry command. The request-based
 * constructor leaves command setup to the superclass.
 */
package com.miledor.minerva.appserver.protocol.msg.custompush.retry;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;
import com.miledor.minerva.appserver.protocol.Response;

import java.util.Map;

public class RetryCustomPushRes extends Response {
	// 메시지 ID
	public static final String JSON_KEY_MSG_ID = "mId";

	// 메시지 ID
	private String mMsgId;

	public RetryCustomPushRes(int resultCode) {
		super(resultCode);
		// Both the field and the cId entry of mResultJson are set, so anything reading either one
		// sees the retry command.
		mCmdId = MinervaProtocol.MSG_RETRY_CUSTOM_PUSH_CMD_ID;
		mResultJson.put("cId", mCmdId);
	}

	public RetryCustomPushRes(Request req, int resultCode) {
		super(req, resultCode);
	}

	@SuppressWarnings("unchecked")
	public RetryCustomPushRes(Map<String, Object> resJSON, boolean isRead) {
		super(resJSON);

		mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
	}

	public RetryCustomPushRes(String resJSON, boolean isRead) {
		super(resJSON);
		mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
	}

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		// The description is fixed text and leaves out the message ID.
		strBuf.append("[메시지 재발신 요청 완료] ");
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
