/*
 * Holds a broadcast downstream request, which has no device list. It carries service, message and
 * server registration IDs, a string payload, a message-queue support flag, and an optional
 * notification title, body and sound. Values are kept both in typed fields and in the inherited
 * mParams map. Setters update both copies, and the parsing constructors copy mParams into the
 * fields. A request built with the no-argument constructor gains mParams keys only as its setters
 * are called.
 */
package com.miledor.minerva.appserver.protocol.msg.downstream.broadcast;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.HashMap;

public class SendBroadcastMsgReq extends Request {

	public static final String JSON_KEY_SERVICE_ID = "sId";
	public static final String JSON_KEY_MSG_ID = "mId";
	public static final String JSON_KEY_SERVER_REG_ID = "sRId";
	public static final String JSON_KEY_DATA = "data";
	public static final String JSON_KEY_SUPPORT_MSG_Q = "q";
	public static final String JSON_KEY_NOTI_TITLE = "nt";
	public static final String JSON_KEY_NOTI_BODY = "nb";
	public static final String JSON_KEY_NOTI_SOUND = "ns";
	
	private String mServiceId;
	private String mMsgId;
	private String mServerRegId;
	private String mData;
	private int mSupportMsgQ;
	private String mNotiTitle;
	private String mNotiBody;
	private String mNotiSound;

	public SendBroadcastMsgReq() {
		// mSupportMsgQ starts at 0 here, but mParams has no q key until setSupportMsgQ is called.
		super(MinervaProtocol.MSG_SEND_BROADCAST_CMD_ID);	// 503: minerva downstream client broadcast service protocol
	}

	/**
	 * Fills the fields from mParams after super(reqJSON). A data value that is not a String throws
	 * ClassCastException.
	 */
	public SendBroadcastMsgReq(HashMap<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);

		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
		mData = (String) mParams.get(JSON_KEY_DATA);
		// q is required: an absent key unboxes null and throws NullPointerException.
		mSupportMsgQ = (Integer) mParams.get(JSON_KEY_SUPPORT_MSG_Q);
		// The three notification fields are optional and stay null when their keys are missing.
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
	 * Does the same extraction as the map constructor, starting from a JSON string.
	 */
	public SendBroadcastMsgReq(String reqJSON, boolean isRead) {
		super(reqJSON);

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
		strBuf.append("[broadcast 요청]")
			  .append(" serviceId:").append(mServiceId)
			  .append(", server:").append(mServerRegId);
		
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

	public String getData() {
		return mData;
	}

	/**
	 * The payload is stored as a string, so structured content must be encoded before it is passed
	 * in.
	 */
	public void setData(String data) {
		mParams.put(JSON_KEY_DATA, data);
		this.mData = data;
	}

	public int getSupportMsgQ() {
		return mSupportMsgQ;
	}

	/**
	 * The parameter shadows the field name, so the field assignment needs the this qualifier.
	 */
	public void setSupportMsgQ(int mSupportMsgQ) {
		mParams.put(JSON_KEY_SUPPORT_MSG_Q, mSupportMsgQ);
		this.mSupportMsgQ = mSupportMsgQ;
	}

	public String getNotiTitle() {
		return mNotiTitle;
	}

	/**
	 * Writing null here still creates an nt key in mParams, whereas the parsing path leaves the
	 * key absent.
	 */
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
		mParams.put(JSON_KEY_NOTI_SOUND, mNotiSound);
		this.mNotiSound = mNotiSound;
	}

}
