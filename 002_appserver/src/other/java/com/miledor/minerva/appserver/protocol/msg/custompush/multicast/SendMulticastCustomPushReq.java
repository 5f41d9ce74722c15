/*
 * Request to push a data map to a chosen set of devices under one service and server: only those
 * whose device registration ids appear in dRIds, keyed alongside sId, sRId and es. The no-argument
 * constructor begins an outgoing request with the multicast command id. Each setter writes its
 * value to mParams and to the field so the two agree. The map and string constructors handle
 * incoming JSON, reading dRIds first and then the other fields from what the superclass parsed.
 */
package com.miledor.minerva.appserver.protocol.msg.custompush.multicast;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.ArrayList;
import java.util.Map;

/**
 * 서비스아이디가 sId, 서버등록아이디가 sRId인 서버에 등록된 기기들 중, 디바이스 등록 아이디가 dRIds에 포함된 기기들에만
 * 발송하라는 요청.
 * 
 */
public class SendMulticastCustomPushReq extends Request {
	public static final String JSON_KEY_SERVICE_ID = "sId";
	public static final String JSON_KEY_SERVER_REG_ID = "sRId";
	public static final String JSON_KEY_DEVICE_REG_IDS = "dRIds";
	public static final String JSON_KEY_ENCRYPT_SET = "es";

	public static final String JSON_KEY_DATA = "data";

	private String mServiceId;
	private String mServerRegId;
	// 대상 기기들의 디바이스 등록 아이디 목록
	private ArrayList<String> mDeviceRegIds;
	private int mEncryptSet;

	private Map<String, Object> mData;

	public SendMulticastCustomPushReq() {
		super(MinervaProtocol.MSG_SEND_MULTICAST_CUSTOM_PUSH_CMD_ID);
	}

	public SendMulticastCustomPushReq(Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);

		// dRIds must decode as an ArrayList of strings for this cast to hold; when it is absent,
		// the field is null.
		mDeviceRegIds = (ArrayList<String>) mParams.get(JSON_KEY_DEVICE_REG_IDS);
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
		// es must be present, since a null Integer cannot unbox into the int field.
		mEncryptSet = (Integer) mParams.get(JSON_KEY_ENCRYPT_SET);

		mData = (Map<String, Object>) mParams.get(JSON_KEY_DATA);
	}

	public SendMulticastCustomPushReq(String reqJSON, boolean isRead) {
		super(reqJSON);

		mDeviceRegIds = (ArrayList<String>) mParams.get(JSON_KEY_DEVICE_REG_IDS);
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
		mEncryptSet = (Integer) mParams.get(JSON_KEY_ENCRYPT_SET);

		mData = (Map<String, Object>) mParams.get(JSON_KEY_DATA);
	}

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("[multicast 요청]");
		strBuf.append(" serviceId:");
		strBuf.append(mServiceId);
		strBuf.append(", server:");
		strBuf.append(mServerRegId);
		strBuf.append(", ");
		// A request with no dRIds counts none.
		strBuf.append(mDeviceRegIds == null ? 0 : mDeviceRegIds.size());
		strBuf.append(" target device");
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

	public ArrayList<String> getDeviceRegIds() {
		return mDeviceRegIds;
	}

	public void setDeviceRegIds(ArrayList<String> deviceRegIds) {
		// The field keeps the caller's list itself, so later edits to that list show through
		// getDeviceRegIds.
		mParams.put(JSON_KEY_DEVICE_REG_IDS, deviceRegIds);
		this.mDeviceRegIds = deviceRegIds;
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
