/*
 * Request that carries upstream messages for a service: a service id under sId and a list of
 * message objects under msgs. The parsing constructors read both from mParams once the superclass
 * constructor has run. Each setter writes the map and the field together, so the getters and the
 * parameters carried by the request agree.
 */
package com.miledor.minerva.appserver.protocol.msg.upstream;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.ArrayList;
import java.util.Map;

public class DeliverUpstreamMsgReq extends Request{

	public static final String JSON_KEY_SERVICE_ID = "sId";
	public static final String JSON_KEY_MSGS = "msgs";//object array
	
	public static final String JSON_KEY_DEVICE_ID = "dRId";
	public static final String JSON_KEY_MSG_ID = "mId";
	public static final String JSON_KEY_MSG_DATA = "data";
	public static final String JSON_KEY_SERVER_TIME = "svrT";
	
	private String mServiceId;
	private ArrayList<Object> mMsgs;
	
	public DeliverUpstreamMsgReq() {
		super(MinervaProtocol.MSG_DELIVER_UPSTREAM_CMD_ID);
	}

	@SuppressWarnings("unchecked")
	public DeliverUpstreamMsgReq(Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
		
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		// The cast is unchecked: whatever list sits under msgs is taken as is, and a missing msgs
		// key leaves mMsgs null.
		mMsgs = (ArrayList<Object>) mParams.get(JSON_KEY_MSGS);
	}

	@SuppressWarnings("unchecked")
	public DeliverUpstreamMsgReq(String reqJSON, boolean isRead) {
		super(reqJSON);
		
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mMsgs = (ArrayList<Object>) mParams.get(JSON_KEY_MSGS);
	}
	
	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		
		// The count comes from the message list, so describe needs mMsgs to have been set by
		// parsing or by setMsgs first.
		strBuf.append("업스트림 메시지전달 요청]" + mMsgs.size() +"개 메시지 전달 ");
		
		return strBuf.toString();
	}

	public ArrayList<Object> getMsgs() {
		return mMsgs;
	}

	public void setMsgs(ArrayList<Object> msgs) {
		this.mParams.put(JSON_KEY_MSGS, msgs);
		this.mMsgs = msgs;
	}

	public String getServiceId() {
		return mServiceId;
	}

	public void setServiceId(String mServiceId) {
		this.mParams.put(JSON_KEY_SERVICE_ID, mServiceId);
		this.mServiceId = mServiceId;
	}
}
