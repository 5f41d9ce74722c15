/*
 * Response to an upstream delivery request, reporting the service id, a server registration id and
 * a list of message id strings. Like the request, it is created from a result code or a request,
 * or parsed from a map or JSON string. The parsing forms then read sId, sRId and mIds from
 * mParams, and each setter updates the map and the matching field together.
 */
package com.miledor.minerva.appserver.protocol.msg.upstream;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;
import com.miledor.minerva.appserver.protocol.Response;

import java.util.ArrayList;
import java.util.Map;

public class DeliverUpstreamMsgRes extends Response{

	public static final String JSON_KEY_SERVICE_ID = "sId";
	public static final String JSON_KEY_SERVER_ID = "sRId";
	public static final String JSON_KEY_MSG_IDS = "mIds";//string array
	
	private String mServiceId;
	private String mServerRegId;
	
	private ArrayList<String> mMsgIds;
	
	public DeliverUpstreamMsgRes(int resultCode) {
		super(resultCode);
		// mCmdId must be set before it is put under cId; otherwise mResultJson would hold the base
		// constructor's value.
		super.mCmdId = MinervaProtocol.MSG_DELIVER_UPSTREAM_CMD_ID;
		mResultJson.put("cId", mCmdId);
	}
	
	public DeliverUpstreamMsgRes(Request req, int resultCode) {
		super(req, resultCode);
	}

	@SuppressWarnings("unchecked")
	public DeliverUpstreamMsgRes(Map<String, Object> resJSON, boolean isRead) {
		super(resJSON);
		
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_ID);
		// Unchecked cast: the list is taken as parsed, and an absent mIds key leaves it null,
		// which describe tolerates.
		mMsgIds = (ArrayList<String>) mParams.get(JSON_KEY_MSG_IDS);
	}

	@SuppressWarnings("unchecked")
	public DeliverUpstreamMsgRes(String resJSON, boolean isRead) {
		super(resJSON);
		
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_ID);
		mMsgIds = (ArrayList<String>) mParams.get(JSON_KEY_MSG_IDS);
	}

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		
		// A response whose mMsgIds was never set or parsed counts none.
		strBuf.append("[업스트림 메시지전달  완료] " +(mMsgIds == null ? 0 : mMsgIds.size()) +"개 메시지 전달 ");
		
		return strBuf.toString();
	}
	
	public String getServiceId() {
		return mServiceId;
	}

	public void setServiceId(String mServiceId) {
		this.mParams.put(JSON_KEY_SERVICE_ID, mServiceId);
		this.mServiceId = mServiceId;
	}
	
	public ArrayList<String> getMsgIds() {
		return mMsgIds;
	}

	/**
	 * The same list object is stored in both the map and the field, so later changes to that list
	 * show up through both.
	 */
	public void setMsgIds(ArrayList<String> mMsgIds) {
		this.mParams.put(JSON_KEY_MSG_IDS, mMsgIds);
		this.mMsgIds = mMsgIds;
	}

	public String getServerRegId() {
		return mServerRegId;
	}

	public void setServerRegId(String mServerRegId) {
		this.mParams.put(JSON_KEY_SERVER_ID, mServerRegId);
		this.mServerRegId = mServerRegId;
	}
}
