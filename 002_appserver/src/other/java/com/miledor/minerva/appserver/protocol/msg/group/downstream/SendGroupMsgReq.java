/*
 * Request to send a message to a device group on behalf of a service. It carries the service id,
 * the server registration id, the group id, the message data as a string and a message-queue flag,
 * plus an optional notification title, body and sound. Both parsing constructors read the required
 * keys directly and the optional ones only when present. Every setter updates mParams and the
 * field together, so the request's parameters and its getters stay consistent.
 */
package com.miledor.minerva.appserver.protocol.msg.group.downstream;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.Map;

public class SendGroupMsgReq extends Request{

	public static final String JSON_KEY_SERVICE_ID = "sId";
	public static final String JSON_KEY_SERVER_REG_ID = "sRId";

	public static final String JSON_KEY_DEVICE_GROUP_ID = "gId";

	public static final String JSON_KEY_DATA = "data";

	/**
	 * The q value is held as an int rather than a boolean, so it is read and written as an
	 * integer.
	 */
	public static final String JSON_KEY_SUPPORT_MSG_Q = "q";
	//optional
	public static final String JSON_KEY_NOTI_TITLE = "nt";
	public static final String JSON_KEY_NOTI_BODY = "nb";
	public static final String JSON_KEY_NOTI_SOUND = "ns";
	
	private String mServiceId;
	private String mServerRegId;
	
	private String mDeviceGroupId;
	
	private String mData;
	
	private int mSupportMsgQ;
	//optional
	private String mNotiTitle;
	private String mNotiBody;
	private String mNotiSound;
	
	public SendGroupMsgReq() {
		super(MinervaProtocol.MSG_SEND_GROUP_CMD_ID);
	}

	@SuppressWarnings("unchecked")
	public SendGroupMsgReq(Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
		
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
		
		mDeviceGroupId = (String) mParams.get(JSON_KEY_DEVICE_GROUP_ID);
		
		mData = (String) mParams.get(JSON_KEY_DATA);
		
		// q is required: the value is unboxed into an int, so a missing key throws instead of
		// giving 0.
		mSupportMsgQ = (Integer) mParams.get(JSON_KEY_SUPPORT_MSG_Q);
		
		// The notification keys are optional, and when one is absent its field stays null; a key
		// that is present with a null value also gives null.
		if(mParams.containsKey(JSON_KEY_NOTI_TITLE)) {
			mNotiTitle = (String) mParams.get(JSON_KEY_NOTI_TITLE);
		}
		
		if(mParams.containsKey(JSON_KEY_NOTI_BODY)) {
			mNotiBody = (String) mParams.get(JSON_KEY_NOTI_BODY);
		}
		
		if(mParams.containsKey(JSON_KEY_NOTI_SOUND)) {
			mNotiSound = (String) mParams.get(JSON_KEY_NOTI_SOUND);
		}
	}

	public SendGroupMsgReq(String reqJSON, boolean isRead) {
		super(reqJSON);
		
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
		
		mDeviceGroupId = (String) mParams.get(JSON_KEY_DEVICE_GROUP_ID);
		
		mData = (String) mParams.get(JSON_KEY_DATA);
		
		// As in the map constructor, q must be present; only nt, nb and ns may be left out.
		mSupportMsgQ = (Integer) mParams.get(JSON_KEY_SUPPORT_MSG_Q);
		
		if(mParams.containsKey(JSON_KEY_NOTI_TITLE)) {
			mNotiTitle = (String) mParams.get(JSON_KEY_NOTI_TITLE);
		}
		
		if(mParams.containsKey(JSON_KEY_NOTI_BODY)) {
			mNotiBody = (String) mParams.get(JSON_KEY_NOTI_BODY);
		}
		
		if(mParams.containsKey(JSON_KEY_NOTI_SOUND)) {
			mNotiSound = (String) mParams.get(JSON_KEY_NOTI_SOUND);
		}
	}
	
	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		
		// The summary names only the service; the group and the data are left out of the log text.
		strBuf.append("[group message 발신] serviceId:" + mServiceId);
		
		return strBuf.toString();
	}

	public String getServiceId() {
		return mServiceId;
	}

	public void setServiceId(String serviceId) {
		this.mParams.put(JSON_KEY_SERVICE_ID, serviceId);
		this.mServiceId = serviceId;
	}
	
	public String getServerRegId() {
		return mServerRegId;
	}

	public void setServerRegId(String serverRegId) {
		this.mParams.put(JSON_KEY_SERVER_REG_ID, serverRegId);
		this.mServerRegId = serverRegId;
	}

	public String getDeviceGroupId() {
		return mDeviceGroupId;
	}

	public void setDeviceGroupId(String mDeviceGroupId) {
		this.mParams.put(JSON_KEY_DEVICE_GROUP_ID, mDeviceGroupId);
		this.mDeviceGroupId = mDeviceGroupId;
	}

	public String getData() {
		return mData;
	}

	public void setData(String data) {
		this.mParams.put(JSON_KEY_DATA, data);
		this.mData = data;
	}

	public int getSupportMsgQ() {
		return mSupportMsgQ;
	}

	public void setSupportMsgQ(int mSupportMsgQ) {
		this.mParams.put(JSON_KEY_SUPPORT_MSG_Q, mSupportMsgQ);
		this.mSupportMsgQ = mSupportMsgQ;
	}

	public String getNotiTitle() {
		return mNotiTitle;
	}

	/**
	 * Setting a notification value always adds its key to mParams, even when the value is null,
	 * unlike a parsed request that never had the key.
	 */
	public void setNotiTitle(String mNotiTitle) {
		this.mParams.put(JSON_KEY_NOTI_TITLE, mNotiTitle);
		this.mNotiTitle = mNotiTitle;
	}

	public String getNotiBody() {
		return mNotiBody;
	}

	public void setNotiBody(String mNotiBody) {
		this.mParams.put(JSON_KEY_NOTI_BODY, mNotiBody);
		this.mNotiBody = mNotiBody;
	}

	public String getNotiSound() {
		return mNotiSound;
	}

	public void setNotiSound(String mNotiSound) {
		this.mParams.put(JSON_KEY_NOTI_SOUND, mNotiSound);
		this.mNotiSound = mNotiSound;
	}
}
