/*
 * Models a request in which one server, named by its registration ID, sends a data string to a
 * list of other servers within a service, tagged with a pmi value. An outgoing request starts from
 * the no-argument constructor and is filled through setters that write each value into mParams and
 * its field together. An incoming one is parsed by the superclass from a map or JSON string, after
 * which the five params are copied into fields. The response type with the same command ID also
 * carries a pmi key.
 */
package com.miledor.minerva.appserver.protocol.msg.serverp2p;

import com.miledor.minerva.appserver.protocol.Request;

import java.util.ArrayList;
import java.util.Map;

/**
 * { 
	cId:541, // 서버 p2p 요청.
	rId:1462941200475,
	params:{
		sId:"abcdef", // 서비스 ID
		sRId:"server1", // 보내는 서버의 등록 ID
		sRIds:["ffge324", "dKL23Kjd2"], // 보내려는 server들.
		data:"hello",
		pmi:"pmi0"
	} 
 }
 */
public class SendSvrP2PMsgReq extends Request {
	
	public final static String JSON_KEY_SERVICE_ID = "sId";
	public final static String JSON_KEY_SERVER_REG_ID = "sRId";
	public final static String JSON_KEY_SERVER_REG_IDS = "sRIds";
	public final static String JSON_KEY_DATA = "data";
	public final static String JSON_KEY_PMI = "pmi";

	
	private String mServiceId;
	private String mServerRegId;
	private ArrayList<String> mServerRegIds;
	private String mData;
	private String mPmi;
	
	public SendSvrP2PMsgReq () {
		// Command ID 541, the same number SendSvrP2PMsgRes puts under cId.
		super(541);
	}
	
	@SuppressWarnings("unchecked")
	public SendSvrP2PMsgReq (Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
		
		mServiceId = (String)mParams.get(JSON_KEY_SERVICE_ID);
		mServerRegId = (String)mParams.get(JSON_KEY_SERVER_REG_ID);
		
		// sRIds must be a list of strings if present; a missing key leaves the field null.
		mServerRegIds = (ArrayList<String>)mParams.get(JSON_KEY_SERVER_REG_IDS);
		mData = (String)mParams.get(JSON_KEY_DATA);
		mPmi = (String)mParams.get(JSON_KEY_PMI);
	}
	
	@SuppressWarnings("unchecked")
	public SendSvrP2PMsgReq (String reqJSON, boolean isRead) {
		super(reqJSON);
		
		mServiceId = (String)mParams.get(JSON_KEY_SERVICE_ID);
		mServerRegId = (String)mParams.get(JSON_KEY_SERVER_REG_ID);
		
		mServerRegIds = (ArrayList<String>)mParams.get(JSON_KEY_SERVER_REG_IDS);
		mData = (String)mParams.get(JSON_KEY_DATA);
		mPmi = (String)mParams.get(JSON_KEY_PMI);
	}
	
	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		// Only the service and the sending server appear here; targets, data and pmi are left out,
		// and a null value prints as "null".
		strBuf.append("[server p2p 요청] serviceId:" + mServiceId + ", server:" + mServerRegId);
		
		return strBuf.toString();
	}

	public String getServiceId() {
		return mServiceId;
	}

	public void setServiceId(String serviceId) {
		mParams.put(JSON_KEY_SERVICE_ID, serviceId);
		this.mServiceId = serviceId;
	}

	public String getServerRegId() {
		return mServerRegId;
	}

	public void setServerRegId(String serverRegId) {
		mParams.put(JSON_KEY_SERVER_REG_ID, serverRegId);
		
		this.mServerRegId = serverRegId;
	}

	/**
	 * Returns the target server registration IDs held under sRIds, not the sender's ID.
	 */
	public ArrayList<String> getDeviceRegIds() {
		return mServerRegIds;
	}

	public void setDeviceRegIds(ArrayList<String> serverRegIds) {
		mParams.put(JSON_KEY_SERVER_REG_IDS, serverRegIds);
		this.mServerRegIds = serverRegIds;
	}

	public String getData() {
		return mData;
	}

	public void setData(String data) {
		mParams.put(JSON_KEY_DATA, data);
		this.mData = data;
	}

	public String getPmi() {
		return mPmi;
	}

	public void setPmi(String pmi) {
		mParams.put(JSON_KEY_PMI, pmi);
		this.mPmi = pmi;
	}
}
