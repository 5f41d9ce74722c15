/*
 * Carries a server-to-server message request. The no-argument constructor starts an empty request
 * with the server P2P command id. The parsing constructors read service id, message id, one server
 * reg id, a list of server reg ids, data and pmi from mParams after super has built it. Each
 * setter writes mParams and the field together so both stay equal. describe logs the service id
 * and the single server reg id.
 */
package com.miledor.minerva.appserver.protocol.msg.serverp2p;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.ArrayList;
import java.util.Map;

public class SendSvrP2PMsgReq extends Request {
	public static final String JSON_KEY_SERVICE_ID = "sId";
	public static final String JSON_KEY_MSG_ID = "mId";
	public static final String JSON_KEY_SERVER_REG_ID = "sRId";
	public static final String JSON_KEY_SERVER_REG_IDS = "sRIds";
	public static final String JSON_KEY_DATA = "data";
	public static final String JSON_KEY_PMI = "pmi";


	private String mServiceId;
	private String mMsgId;
	private String mServerRegId;
	/**
	 * Holds the list stored under sRIds. Its getter and setter are named getDeviceRegIds and
	 * setDeviceRegIds, but they use this same field and key.
	 */
	private ArrayList<String> mServerRegIds;
	private String mData;
	private String mPmi;

	public SendSvrP2PMsgReq() {
		super(MinervaProtocol.MSG_SEND_SVR_P2P_CMD_ID);
	}

	public SendSvrP2PMsgReq(Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
		this.mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		this.mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
		this.mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
		// Unchecked cast: the sRIds entry must be an ArrayList or a ClassCastException is thrown.
		// Its element type is not checked here, so a non-String element only fails later, when it
		// is read as a String.
		this.mServerRegIds = (ArrayList<String>) mParams.get(JSON_KEY_SERVER_REG_IDS);
		this.mData = (String) mParams.get(JSON_KEY_DATA);
		this.mPmi = (String) mParams.get(JSON_KEY_PMI);
	}

	/**
	 * Same field reads as the map constructor, done after super parses the JSON string.
	 */
	public SendSvrP2PMsgReq(String reqJSON, boolean isRead) {
		super(reqJSON);
		this.mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		this.mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
		this.mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
		this.mServerRegIds = (ArrayList<String>) mParams.get(JSON_KEY_SERVER_REG_IDS);
		this.mData = (String) mParams.get(JSON_KEY_DATA);
		this.mPmi = (String) mParams.get(JSON_KEY_PMI);
	}

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(new StringBuilder("[server p2p 요청] serviceId:")
				.append(mServiceId).append(", server:")
				.append(mServerRegId).toString());
		return strBuf.toString();
	}

	public String getServiceId() {
		return mServiceId;
	}

	public void setServiceId(String serviceId) {
		mParams.put(JSON_KEY_SERVICE_ID, serviceId);
		this.mServiceId = serviceId;
	}

	public String getMsgId() {
		return mMsgId;
	}

	public void setMsgId(String msgId) {
		mParams.put(JSON_KEY_MSG_ID, msgId);
		this.mMsgId = msgId;
	}

	public String getServerRegId() {
		return mServerRegId;
	}

	public void setServerRegId(String serverRegId) {
		mParams.put(JSON_KEY_SERVER_REG_ID, serverRegId);
		this.mServerRegId = serverRegId;
	}

	public ArrayList<String> getDeviceRegIds() {
		return mServerRegIds;
	}

	/**
	 * The caller's list is stored by reference in both mParams and the field, so later changes to
	 * that list show through getDeviceRegIds.
	 */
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
