/*
 * Describes a request to send one payload to every target of a service. It carries service and
 * server registration IDs, the data string, a message-queue flag, and an optional push title, body
 * and sound. An empty instance is created under the broadcast command ID and filled through
 * setters. A received one is built from a JSON map or string and copied into fields. Every setter
 * puts the value into mParams under its short key and stores it in the field, so the map and the
 * getters stay equal.
 */
package com.miledor.minerva.appserver.protocol.msg.downstream.broadcast;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.Map;

public class SendBroadcastMsgReq extends Request {
	// 서비스 ID
	public static final String JSON_KEY_SERVICE_ID = "sId";

	// 서버 등록 ID
	public static final String JSON_KEY_SERVER_REG_ID = "sRId";

	// 전송 데이터
	public static final String JSON_KEY_DATA = "data";

	// 메시지 큐 지원 여부
	public static final String JSON_KEY_SUPPORT_MSG_Q = "q";

	// 제목 (푸시용)
	public static final String JSON_KEY_NOTI_TITLE = "nt";

	// 본문 (푸시용)
	public static final String JSON_KEY_NOTI_BODY = "nb";

	// 음색지정 (푸시용)
	public static final String JSON_KEY_NOTI_SOUND = "ns";

	// 서비스 ID
	private String mServiceId;

	// 서버 등록 ID
	private String mServerRegId;

	// 전송 데이터
	private String mData;

	// 메시지 큐 지원 여부
	private int mSupportMsgQ;

	// 제목 (푸시용)
	private String mNotiTitle;

	// 본문 (푸시용)
	private String mNotiBody;

	// 음색지정 (푸시용)
	private String mNotiSound;

	public SendBroadcastMsgReq() {
		super(MinervaProtocol.MSG_SEND_BROADCAST_CMD_ID);
	}

	@SuppressWarnings("unchecked")
	public SendBroadcastMsgReq(Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);

		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
		mData = (String) mParams.get(JSON_KEY_DATA);
		// q is required and must be an Integer. If it is missing, unboxing throws
		// NullPointerException, and any other number type throws ClassCastException.
		mSupportMsgQ = ((Integer)mParams.get(JSON_KEY_SUPPORT_MSG_Q)).intValue();

		// The three push fields are optional. If a key is absent, its field stays null. A key that
		// is present with a null value also yields null.
		if (mParams.containsKey(JSON_KEY_NOTI_TITLE) == true) {
			mNotiTitle = (String) mParams.get(JSON_KEY_NOTI_TITLE);
		}

		if (mParams.containsKey(JSON_KEY_NOTI_BODY) == true) {
			mNotiBody = (String) mParams.get(JSON_KEY_NOTI_BODY);
		}

		if (mParams.containsKey(JSON_KEY_NOTI_SOUND) == true) {
			mNotiSound = (String) mParams.get(JSON_KEY_NOTI_SOUND);
		}
	}

	/**
	 * Reads the same keys, in the same order and with the same rules, as the map constructor.
	 */
	public SendBroadcastMsgReq(String reqJSON, boolean isRead) {
		super(reqJSON);

		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
		mData = (String) mParams.get(JSON_KEY_DATA);
		mSupportMsgQ = ((Integer) mParams.get(JSON_KEY_SUPPORT_MSG_Q)).intValue();

		if (mParams.containsKey(JSON_KEY_NOTI_TITLE) == true) {
			mNotiTitle = (String) mParams.get(JSON_KEY_NOTI_TITLE);
		}

		if (mParams.containsKey(JSON_KEY_NOTI_BODY) == true) {
			mNotiBody = (String) mParams.get(JSON_KEY_NOTI_BODY);
		}

		if (mParams.containsKey(JSON_KEY_NOTI_SOUND) == true) {
			mNotiSound = (String) mParams.get(JSON_KEY_NOTI_SOUND);
		}
	}

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("[broadcast 요청] serviceId:");
		// For example, serviceId "s1" and server "r1" give "[broadcast 요청] serviceId:s1,
		// server:r1". Unset IDs appear as "null".
		strBuf.append(mServiceId).append(", server:").append(mServerRegId);

		return strBuf.toString();
	}

	public String getServiceId() {
		return mServiceId;
	}

	public void setServiceId(String serviceId) {
		mParams.put(JSON_KEY_SERVICE_ID, serviceId);
		mServiceId = serviceId;
	}

	public String getServerRegId() {
		return mServerRegId;
	}

	public void setServerRegId(String serverRegId) {
		mParams.put(JSON_KEY_SERVER_REG_ID, serverRegId);
		mServerRegId = serverRegId;
	}

	public String getData() {
		return mData;
	}

	public void setData(String data) {
		mParams.put(JSON_KEY_DATA, data);
		mData = data;
	}

	public int getSupportMsgQ() {
		return mSupportMsgQ;
	}

	/**
	 * The parameter shadows the field, so this. is needed to assign the field instead of the
	 * argument.
	 */
	public void setSupportMsgQ(int mSupportMsgQ) {
		mParams.put(JSON_KEY_SUPPORT_MSG_Q, mSupportMsgQ);
		this.mSupportMsgQ = mSupportMsgQ;
	}

	public String getNotiTitle() {
		return mNotiTitle;
	}

	/**
	 * The key is always put, even for null. A request rebuilt from this map then finds the key
	 * through containsKey and reads null.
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
