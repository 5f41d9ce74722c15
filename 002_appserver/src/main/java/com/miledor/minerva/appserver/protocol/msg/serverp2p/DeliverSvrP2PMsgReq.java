/*
 * Models a server p2p delivery request: its params carry a service ID and a list of messages. An
 * outgoing request starts from the no-argument constructor and is filled through the setters. An
 * incoming one is parsed from a map or JSON string by the superclass, then sId and msgs are copied
 * from mParams into fields.
 */
package com.miledor.minerva.appserver.protocol.msg.serverp2p;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.ArrayList;
import java.util.Map;

/**
 * 서버 p2p 메시지 전달 요청
	{
		cId:542,
		rId:1462941200475,
		params:{
			sId:"service1",
			msgs:[
				{"mId":"msg1", "s":"abcde", "data":"hello", "svrT":1431249859},
				{"mId":"msg2", "s":"xyzef", "data":"hi", "svrT":1431249859}
			]
		}
	}
 */

public class DeliverSvrP2PMsgReq extends Request {
	
	public final static String JSON_KEY_SERVICE_ID = "sId";
	
	public final static String JSON_KEY_MSGS = "msgs";
	public final static String JSON_KEY_SENDER = "s";
	public final static String JSON_KEY_MSG_ID = "mId";
	public final static String JSON_KEY_MSG_DATA = "data";
	public final static String JSON_KEY_SERVER_TIME = "svrT";
	
	private String mServiceId;
	private ArrayList<Object> mMsgs;
	
	public DeliverSvrP2PMsgReq () {
		super(MinervaProtocol.MSG_DELIVER_SVR_P2P_CMD_ID);
	}
	
	@SuppressWarnings("unchecked")
	public DeliverSvrP2PMsgReq (Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
		
		// An absent key yields null, and a value of another type fails the cast with
		// ClassCastException.
		mServiceId = (String)mParams.get(JSON_KEY_SERVICE_ID);
		mMsgs = (ArrayList<Object>)mParams.get(JSON_KEY_MSGS);
	}
	
	@SuppressWarnings("unchecked")
	public DeliverSvrP2PMsgReq (String reqJSON, boolean isRead) {
		super(reqJSON);
		
		mServiceId = (String)mParams.get(JSON_KEY_SERVICE_ID);
		mMsgs = (ArrayList<Object>)mParams.get(JSON_KEY_MSGS);
	}
	
	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		// Expects msgs to be present, since the count comes straight from mMsgs.size(); two
		// entries give 2.
		strBuf.append("업스트림 메시지전달 요청]" + mMsgs.size() + "개 메시지 전달 ");
		
		return strBuf.toString();
	}

	public ArrayList<Object> getMsgs() {
		return mMsgs;
	}

	public void setMsgs(ArrayList<Object> msgs) {
		// Writes the params map and the field together so the getter and the params stay in step.
		mParams.put(JSON_KEY_MSGS, msgs);
		this.mMsgs = msgs;
	}
	
	public String getServiceId() {
		return mServiceId;
	}

	public void setServiceId(String mServiceId) {
		mParams.put(JSON_KEY_SERVICE_ID, mServiceId);
		this.mServiceId = mServiceId;
	}		
}
