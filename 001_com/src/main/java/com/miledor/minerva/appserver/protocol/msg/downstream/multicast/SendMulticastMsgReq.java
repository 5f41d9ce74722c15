/*
 * Holds a downstream multicast request aimed at a list of device registration IDs. It also carries
 * service, message and server IDs, a string payload, a message-queue support flag, and an optional
 * notification title, body and sound. Each value sits in a typed field and in the inherited
 * mParams map. Setters write both copies; the parsing constructors read mParams into the fields.
 * describe builds its summary from the fields, and the device list must be present when it is
 * called.
 */
package com.miledor.minerva.appserver.protocol.msg.downstream.multicast;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.ArrayList;
import java.util.HashMap;

public class SendMulticastMsgReq extends Request {

	public static final String JSON_KEY_SERVICE_ID = "sId";
	public static final String JSON_KEY_MSG_ID = "mId";
	public static final String JSON_KEY_SERVER_REG_ID = "sRId";
	public static final String JSON_KEY_DEVICE_REG_IDS = "dRIds";
	public static final String JSON_KEY_DATA = "data";
	public static final String JSON_KEY_SUPPORT_MSG_Q = "q";
	public static final String JSON_KEY_NOTI_TITLE = "nt";
	public static final String JSON_KEY_NOTI_BODY = "nb";
	public static final String JSON_KEY_NOTI_SOUND = "ns";
	
	private String mServiceId;
	private String mMsgId;
	private String mServerRegId;
	private ArrayList<String> mDeviceRegIds;
	private String mData;
	private int mSupportMsgQ;
	private String mNotiTitle;
	private String mNotiBody;
	private String mNotiSound;

	public SendMulticastMsgReq() {
		// The device list stays null until setDeviceRegIds is called, so calling describe before
		// then throws NullPointerException.
		super(MinervaProtocol.MSG_SEND_MULTICAST_CMD_ID);	// 502: minerva downstream client multicast service protocol number
	}

	/**
	 * Reads every field from mParams after super(reqJSON). The list cast is unchecked, so a list
	 * holding non-strings fails only later, when an element is used as a String.
	 */
	@SuppressWarnings("unchecked")
	public SendMulticastMsgReq(HashMap<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);

		mDeviceRegIds = (ArrayList<String>) mParams.get(JSON_KEY_DEVICE_REG_IDS);
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);		
		mData = (String) mParams.get(JSON_KEY_DATA);
		// q has no presence check: an absent key unboxes null and throws NullPointerException, so
		// incoming requests must include it.
		mSupportMsgQ = (Integer) mParams.get(JSON_KEY_SUPPORT_MSG_Q);
		// The title, body and sound are optional; each stays null when its key is missing.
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
	
	/**
	 * Does the same extraction as the map constructor, for input given as a JSON string.
	 */
	@SuppressWarnings("unchecked")
	public SendMulticastMsgReq(String reqJSON, boolean isRead) {
		super(reqJSON);

		mDeviceRegIds = (ArrayList<String>) mParams.get(JSON_KEY_DEVICE_REG_IDS);
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);		
		mData = (String) mParams.get(JSON_KEY_DATA);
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
		strBuf.append("[multicast 요청]")
			  .append(" serviceId:").append(mServiceId)
			  .append(", server:").append(mServerRegId)  
			  .append(", ").append(mDeviceRegIds.size()).append(" target device");
		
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
		// Returns the list object that mParams also holds, so adding or removing IDs through it
		// changes the request's targets as well.
		return mDeviceRegIds;
	}

	public void setDeviceRegIds(ArrayList<String> deviceRegIds) {
		// The caller's list is stored as is in both mParams and the field, so later changes the
		// caller makes to it show up in this request.
		mParams.put(JSON_KEY_DEVICE_REG_IDS, deviceRegIds);
		this.mDeviceRegIds = deviceRegIds;
	}

	public String getData() {
		return mData;
	}

	/**
	 * The payload is a plain string here, unlike the map payload of the custom-push multicast
	 * request.
	 */
	public void setData(String data) {
		mParams.put(JSON_KEY_DATA, data);
		this.mData = data;
	}

	public int getSupportMsgQ() {
		return mSupportMsgQ;
	}

	public void setSupportMsgQ(int mSupportMsgQ) {
		// The parameter shadows the field name, so the field assignment needs the this qualifier.
		mParams.put(JSON_KEY_SUPPORT_MSG_Q, mSupportMsgQ);
		this.mSupportMsgQ = mSupportMsgQ;
	}

	public String getNotiTitle() {
		return mNotiTitle;
	}

	public void setNotiTitle(String mNotiTitle) {
		mParams.put(JSON_KEY_NOTI_TITLE, mNotiTitle);
		this.mNotiTitle = mNotiTitle;
	}

	public String getNotiBody() {
		return mNotiBody;
	}

	public void setNotiBody(String mNotiBody) {
		mParams.put(JSON_KEY_NOTI_BODY, mNotiBody);
		this.mNotiBody = mNotiBody;
	}

	public String getNotiSound() {
		return mNotiSound;
	}

	public void setNotiSound(String mNotiSound) {
		// Stores the value under ns in mParams as well as in the field, so the field and the
		// serialised parameters agree.
		mParams.put(JSON_KEY_NOTI_SOUND, mNotiSound);
		this.mNotiSound = mNotiSound;
	}

}
