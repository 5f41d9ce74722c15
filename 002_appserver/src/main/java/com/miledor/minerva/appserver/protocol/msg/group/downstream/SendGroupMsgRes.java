/*
 * Response to a group message send request, carrying the new message's id under the mId key; it is
 * built from a result code or a request, or parsed from a map or JSON string, and the id field is
 * kept in step with the parameter map.
 */
package com.miledor.minerva.appserver.protocol.msg.group.downstream;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;
import com.miledor.minerva.appserver.protocol.Response;

import java.util.Map;

public class SendGroupMsgRes extends Response{

	public static final String JSON_KEY_MSG_ID = "mId";
	
	private String mMsgId;
	
	public SendGroupMsgRes(int resultCode) {
		super(resultCode);
		// The command id is assigned before it is copied into mResultJson, so the cId entry
		// records this command rather than whatever value the base constructor left.
		super.mCmdId = MinervaProtocol.MSG_SEND_GROUP_CMD_ID;
		mResultJson.put("cId", mCmdId);
	}
	
	public SendGroupMsgRes(Request req, int resultCode) {
		super(req, resultCode);
	}

	@SuppressWarnings("unchecked")
	public SendGroupMsgRes(Map<String, Object> resJSON, boolean isRead) {
		super(resJSON);
		
		mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
	}

	public SendGroupMsgRes(String resJSON, boolean isRead) {
		super(resJSON);
		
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
		this.mParams.put(JSON_KEY_MSG_ID, msgId);
		this.mMsgId = msgId;
	}
}
