/*
 * Models the reply to a server p2p delivery, carrying the service ID, the replying server's
 * registration ID and the IDs of the messages it received. It can be built from a result code
 * alone or from a request and a result code. It can also be parsed from a map or JSON string, in
 * which case sId, sRId and mIds are copied from mParams into fields. Each setter updates both
 * mParams and its field.
 */
package com.miledor.minerva.appserver.protocol.msg.serverp2p;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;
import com.miledor.minerva.appserver.protocol.Response;

import java.util.ArrayList;
import java.util.Map;

/**
 * 서버 p2p 메시지 전달 응답
	{
		cId:542,
		rId:1462941200475,
		params : { 
			sId:"service1",
			sRId:"server1",
			mIds:["msg1","msg2"] // 수신한 메시지 ID 목록
		}
	}
 */

public class DeliverSvrP2PMsgRes extends Response {
	
	public final static String JSON_KEY_SERVICE_ID = "sId";
	public final static String JSON_KEY_SERVER_ID = "sRId";
	public final static String JSON_KEY_MSG_IDS = "mIds";
	
	private String mServiceId;
	private String mServerRegId;
	private ArrayList<String> mMsgIds;
	
	public DeliverSvrP2PMsgRes (int resultCode) {
		super(resultCode);
		// With no request to draw from, the command ID is set here and also put under cId in
		// mResultJson, so the result JSON names the command.
		mCmdId = MinervaProtocol.MSG_DELIVER_SVR_P2P_CMD_ID;
		mResultJson.put("cId", mCmdId);
	}
	
	public DeliverSvrP2PMsgRes (Request req, int resultCode) {
		// Leaves the command ID and cId to the superclass, which receives the request.
		super(req, resultCode);
	}
	
	@SuppressWarnings("unchecked")
	public DeliverSvrP2PMsgRes (Map<String, Object> resJSON, boolean isRead) {
		super(resJSON);
		
		mServiceId = (String)mParams.get(JSON_KEY_SERVICE_ID);
		mServerRegId = (String)mParams.get(JSON_KEY_SERVER_ID);
		// mIds must be a list when present or the cast fails; absent keys leave the fields null,
		// which describe() counts as zero.
		mMsgIds = (ArrayList<String>)mParams.get(JSON_KEY_MSG_IDS);
	}
	
	@SuppressWarnings("unchecked")
	public DeliverSvrP2PMsgRes (String resJSON, boolean isRead) {
		super(resJSON);
		
		mServiceId = (String)mParams.get(JSON_KEY_SERVICE_ID);
		mServerRegId = (String)mParams.get(JSON_KEY_SERVER_ID);
		mMsgIds = (ArrayList<String>)mParams.get(JSON_KEY_MSG_IDS);
	}
	
	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		// A response without mIds counts none.
		strBuf.append("[서버 p2p 메시지전달  완료] " + (mMsgIds == null ? 0 : mMsgIds.size()) + "개 메시지 전달 ");
		
		return strBuf.toString();
	}
	
	public String getServiceId() {
		return mServiceId;
	}

	public void setServiceId(String mServiceId) {
		mParams.put(JSON_KEY_SERVICE_ID, mServiceId);
		this.mServiceId = mServiceId;
	}

	public ArrayList<String> getMsgIds() {
		return mMsgIds;
	}

	public void setMsgIds(ArrayList<String> mMsgIds) {
		mParams.put(JSON_KEY_MSG_IDS, mMsgIds);
		this.mMsgIds = mMsgIds;
	}


	public String getServerRegId() {
		return mServerRegId;
	}


	public void setServerRegId(String serverRegId) {
		mParams.put(JSON_KEY_SERVER_ID, serverRegId);
		mServerRegId = serverRegId;
	}
	
}
