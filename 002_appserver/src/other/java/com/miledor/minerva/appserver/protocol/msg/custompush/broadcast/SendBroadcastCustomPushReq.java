/*
 * Request to push a data map to every device registered under one service and server, keyed by sId
 * and sRId with an es setting. The no-argument constructor starts an outgoing request tagged with
 * the broadcast command id, after which the setters fill both mParams and the matching fields. The
 * map and string constructors decode an incoming request: the superclass parses it, then each
 * field is copied from mParams by its key.
 */
package com.miledor.minerva.appserver.protocol.msg.custompush.broadcast;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.Map;

/**
 * 서비스아이디가 sId, 서버등록아이디가 sRId인 서버에 등록된 전체 기기에 푸시를 발송하라는 요청.
 * 
 */
public class SendBroadcastCustomPushReq extends Request {
	public static final String JSON_KEY_SERVICE_ID = "sId";
	public static final String JSON_KEY_SERVER_REG_ID = "sRId";
	public static final String JSON_KEY_ENCRYPT_SET = "es";

	public static final String JSON_KEY_DATA = "data";

	private String mServiceId;
	private String mServerRegId;
	private int mEncryptSet;

	private Map<String, Object> mData;

	public SendBroadcastCustomPushReq() {
		super(MinervaProtocol.MSG_SEND_BROADCAST_CUSTOM_PUSH_CMD_ID);
	}

	public SendBroadcastCustomPushReq(Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);

		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);

		// es must decode as an Integer and be present, since a missing value cannot unbox into the
		// int field.
		mEncryptSet = (Integer) mParams.get(JSON_KEY_ENCRYPT_SET);

		// data is kept as the nested map from the parameters, or null when the key is absent.
		mData = (Map<String, Object>) mParams.get(JSON_KEY_DATA);
	}

	public SendBroadcastCustomPushReq(String reqJSON, boolean isRead) {
		super(reqJSON);

		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);

		mEncryptSet = (Integer) mParams.get(JSON_KEY_ENCRYPT_SET);

		mData = (Map<String, Object>) mParams.get(JSON_KEY_DATA);
	}

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("[broadcast 요청]");
		strBuf.append(" serviceId:");
		// Example output: [broadcast 요청] serviceId:s1, server:r1; a null id prints as null.
		strBuf.append(mServiceId);
		strBuf.append(", server:");
		strBuf.append(mServerRegId);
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

	public int getEncryptSet() {
		return mEncryptSet;
	}

	public void setEncryptSet(int encrypt) {
		mParams.put(JSON_KEY_ENCRYPT_SET, encrypt);
		this.mEncryptSet = encrypt;
	}

	public Map<String, Object> getData() {
		return mData;
	}

	public void setData(Map<String, Object> data) {
		mParams.put(JSON_KEY_DATA, data);
		this.mData = data;
	}

}
