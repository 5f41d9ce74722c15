/*
 * Represents a group-message send request as both a parameter map and typed fields. The
 * no-argument constructor starts an empty request tagged with the group-send command id. The two
 * parsing constructors take an already decoded map or a JSON string, let super build mParams, and
 * then copy each known key into its field. Each setter writes the new value into mParams and into
 * the field together, so the map and the getters agree. describe gives a one-line log summary.
 */
package com.miledor.minerva.appserver.protocol.msg.group.downstream;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.HashMap;

public class SendGroupMsgReq extends Request {

	// Common Field
	public static final String JSON_KEY_SERVICE_ID = "sId";
	public static final String JSON_KEY_MSG_ID = "mId";
	public static final String JSON_KEY_SERVER_REG_ID = "sRId";

	// Group-specific Field
	public static final String JSON_KEY_DEVICE_GROUP_ID = "gId";
	public static final String JSON_KEY_DATA = "data";
	public static final String JSON_KEY_SUPPORT_MSG_Q = "q";
	public static final String JSON_KEY_NOTI_TITLE = "nt";
	public static final String JSON_KEY_NOTI_BODY = "nb";
	public static final String JSON_KEY_NOTI_SOUND = "ns";

	/**
	 * Each field mirrors the mParams entry under the matching JSON_KEY_ constant, and the setters
	 * keep both in step.
	 */
	private String mServiceId;
	private String mMsgId;
	private String mServerRegId;
	private String mDeviceGroupId;
	private String mData;
	/**
	 * Read with an (int) cast, so the q entry must be present and hold an Integer. A missing entry
	 * fails with NullPointerException on unboxing, and any other number type fails with
	 * ClassCastException.
	 */
	private int mSupportMsgQ;
	/**
	 * The three notification fields are optional: they stay null unless their key is in the
	 * incoming map or a setter is called.
	 */
	private String mNotiTitle;
	private String mNotiBody;
	private String mNotiSound;

	public SendGroupMsgReq() {
		super(MinervaProtocol.MSG_SEND_GROUP_CMD_ID);
	}

	/**
	 * Both parsing constructors do the same reads in the same order; only the input form handed to
	 * super differs.
	 */
	public SendGroupMsgReq(HashMap<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
		this.mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		this.mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
		this.mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
		this.mDeviceGroupId = (String) mParams.get(JSON_KEY_DEVICE_GROUP_ID);
		this.mData = (String) mParams.get(JSON_KEY_DATA);
		this.mSupportMsgQ = (int) mParams.get(JSON_KEY_SUPPORT_MSG_Q);
		// containsKey guards leave the optional fields null when the sender omitted them, instead
		// of casting an absent entry.
		if (mParams.containsKey(JSON_KEY_NOTI_TITLE)) {
			this.mNotiTitle = (String) mParams.get(JSON_KEY_NOTI_TITLE);
		}
		if (mParams.containsKey(JSON_KEY_NOTI_BODY)) {
			this.mNotiBody = (String) mParams.get(JSON_KEY_NOTI_BODY);
		}
		if (mParams.containsKey(JSON_KEY_NOTI_SOUND)) {
			this.mNotiSound = (String) mParams.get(JSON_KEY_NOTI_SOUND);
		}
	}

	/**
	 * Same reads as the map constructor, done after super parses the JSON string.
	 */
	public SendGroupMsgReq(String reqJSON, boolean isRead) {
		super(reqJSON);
		this.mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		this.mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
		this.mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
		this.mDeviceGroupId = (String) mParams.get(JSON_KEY_DEVICE_GROUP_ID);
		this.mData = (String) mParams.get(JSON_KEY_DATA);
		this.mSupportMsgQ = (int) mParams.get(JSON_KEY_SUPPORT_MSG_Q);
		if (mParams.containsKey(JSON_KEY_NOTI_TITLE)) {
			this.mNotiTitle = (String) mParams.get(JSON_KEY_NOTI_TITLE);
		}
		if (mParams.containsKey(JSON_KEY_NOTI_BODY)) {
			this.mNotiBody = (String) mParams.get(JSON_KEY_NOTI_BODY);
		}
		if (mParams.containsKey(JSON_KEY_NOTI_SOUND)) {
			this.mNotiSound = (String) mParams.get(JSON_KEY_NOTI_SOUND);
		}
	}

	@Override
	public String describe() {

		// Only the service id appears in the summary; the message and group ids are left out of
		// the log line.
		StringBuffer strBuf = new StringBuffer();
		strBuf.append(new StringBuilder("[group message 발신] serviceId:").append(mServiceId).toString());
		return strBuf.toString();
	}

	public String getServiceId() {
		return mServiceId;
	}

	public void setServiceId(String serviceId) {
		// Writing mParams as well as the field keeps the map, which the parsing constructors read
		// from, in step with what the getter returns.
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

	public String getDeviceGroupId() {
		return mDeviceGroupId;
	}

	public void setDeviceGroupId(String mDeviceGroupId) {
		mParams.put(JSON_KEY_DEVICE_GROUP_ID, mDeviceGroupId);
		this.mDeviceGroupId = mDeviceGroupId;
	}

	public String getData() {
		return mData;
	}

	public void setData(String data) {
		mParams.put(JSON_KEY_DATA, data);
		this.mData = data;
	}

	public int getSupportMsgQ() {
		return mSupportMsgQ;
	}

	/**
	 * Stored as a boxed Integer in mParams, which matches the (int) cast the parsing constructors
	 * apply to q.
	 */
	public void setSupportMsgQ(int mSupportMsgQ) {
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

	/**
	 * Setting any notification field to null still puts the key into mParams, so a later
	 * containsKey check on that map would succeed and read null.
	 */
	public void setNotiSound(String mNotiSound) {
		mParams.put(JSON_KEY_NOTI_SOUND, mNotiSound);
		this.mNotiSound = mNotiSound;
	}
}
