/*
 * Request to push a data map to one device group, identified by sId, sRId and gId, with an es
 * setting. An outgoing request starts from the no-argument constructor, which tags it with the
 * group command id. It is then filled by setters that write each value into mParams and its field
 * together. An incoming request comes through the map or string constructor: the superclass parses
 * it, and the fields are then read back from mParams by key.
 */
package com.miledor.minerva.appserver.protocol.msg.custompush.group;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.Map;

/**
 * 서비스아이디가 sId, 서버등록아이디가 sRId, 디바이스그룹아이디가 gId인 그룹에 메시지를 발송하라는 요청.
 * 
 */
public class SendGroupCustomPushReq extends Request {
	public static final String JSON_KEY_SERVICE_ID = "sId";
	public static final String JSON_KEY_SERVER_REG_ID = "sRId";
	public static final String JSON_KEY_DEVICE_GROUP_ID = "gId";
	public static final String JSON_KEY_ENCRYPT_SET = "es";

	public static final String JSON_KEY_DATA = "data";

	private String mServiceId;
	private String mServerRegId;
	// 디바이스 그룹 아이디
	private String mDeviceGroupId;
	private int mEncryptSet;

	private Map<String, Object> mData;

	public SendGroupCustomPushReq() {
		super(MinervaProtocol.MSG_SEND_GROUP_CUSTOM_PUSH_CMD_ID);
	}

	public SendGroupCustomPushReq(Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);

		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
		// gId selects the target group; when it is absent, the field is simply null.
		mDeviceGroupId = (String) mParams.get(JSON_KEY_DEVICE_GROUP_ID);
		// es is required: without it the Integer read yields null, which cannot unbox into the int
		// field.
		mEncryptSet = (Integer) mParams.get(JSON_KEY_ENCRYPT_SET);

		mData = (Map<String, Object>) mParams.get(JSON_KEY_DATA);

	}

	public SendGroupCustomPushReq(String reqJSON, boolean isRead) {
		super(reqJSON);

		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
		mDeviceGroupId = (String) mParams.get(JSON_KEY_DEVICE_GROUP_ID);
		mEncryptSet = (Integer) mParams.get(JSON_KEY_ENCRYPT_SET);

		mData = (Map<String, Object>) mParams.get(JSON_KEY_DATA);

	}

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();

		// Only the service id is shown, e.g. [group message 발신] serviceId:s1; server and group ids
		// are left out.
		strBuf.append("[group message 발신]");
		strBuf.append(" serviceId:");
		strBuf.append(mServiceId);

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

	public String getDeviceGroupId() {
		return mDeviceGroupId;
	}

	/**
	 * The parameter has the same name as the field, so this. is needed to assign the field.
	 */
	public void setDeviceGroupId(String mDeviceGroupId) {
		mParams.put(JSON_KEY_DEVICE_GROUP_ID, mDeviceGroupId);
		this.mDeviceGroupId = mDeviceGroupId;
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
