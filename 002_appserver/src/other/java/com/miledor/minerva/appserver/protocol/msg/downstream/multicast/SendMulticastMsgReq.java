/*
 * Describes a request to send one payload to a listed set of devices of a service. It carries the
 * service and server registration IDs, the target device registration IDs, the data string, a
 * message-queue flag, and an optional push title, body and sound. An empty instance starts under
 * the multicast command ID and is filled through setters. A received one is built from a JSON map
 * or string and copied into fields. Each setter writes mParams and the matching field together, so
 * the map and the getters stay equal.
 */
package com.miledor.minerva.appserver.protocol.msg.downstream.multicast;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.ArrayList;
import java.util.Map;

public class SendMulticastMsgReq extends Request {
	// 서비스 ID
	public static final String JSON_KEY_SERVICE_ID = "sId";

	// 서버 등록 ID
	public static final String JSON_KEY_SERVER_REG_ID = "sRId";

	// 전송 대상의 장치 등록 ID
	public static final String JSON_KEY_DEVICE_REG_IDS = "dRIds";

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

	// 전송 대상의 장치 등록 ID
	private ArrayList<String> mDeviceRegIds;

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

	public SendMulticastMsgReq() {
		super(MinervaProtocol.MSG_SEND_MULTICAST_CMD_ID);
	}

	@SuppressWarnings("unchecked")
	public SendMulticastMsgReq(Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);

		// The cast to ArrayList is unchecked. The list object from the map is stored as is, and
		// its elements are not checked as strings until they are read. A missing dRIds key leaves
		// the field null.
		mDeviceRegIds = (ArrayList<String>) mParams.get(JSON_KEY_DEVICE_REG_IDS);
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
		mData = (String) mParams.get(JSON_KEY_DATA);
		// q is mandatory and must be an Integer. If it is absent, unboxing throws
		// NullPointerException, and a Long throws ClassCastException.
		mSupportMsgQ = ((Integer) mParams.get(JSON_KEY_SUPPORT_MSG_Q)).intValue();

		// The push title, body and sound are optional. An absent key leaves the field null.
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
	 * This constructor mirrors the map constructor key for key.
	 */
	public SendMulticastMsgReq(String reqJSON, boolean isRead) {
		super(reqJSON);

		mDeviceRegIds = (ArrayList<String>) mParams.get(JSON_KEY_DEVICE_REG_IDS);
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
		strBuf.append("[multicast 요청] serviceId:");
		// The device list must be set, or size() throws NullPointerException. For example, s1, r1
		// and three IDs give "[multicast 요청] serviceId:s1, server:r1, 3 target device".
		strBuf.append(mServiceId).append(", server:").append(mServerRegId).append(", ")
				.append(mDeviceRegIds.size()).append(" target device");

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

	/**
	 * Returns the stored list itself, which is the same object that mParams holds. Changes made
	 * through it therefore also change the request's parameters.
	 */
	public ArrayList<String> getDeviceRegIds() {
		return mDeviceRegIds;
	}

	public void setDeviceRegIds(ArrayList<String> deviceRegIds) {
		// The same list reference goes into the map and the field, and no copy is made.
		mParams.put(JSON_KEY_DEVICE_REG_IDS, deviceRegIds);
		mDeviceRegIds = deviceRegIds;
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
	 * The parameter shadows the field, so this. is needed. The int is autoboxed to Integer, which
	 * is the type the constructors cast q to.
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

	public void setNotiSound(String mNotiSound) {
		// The key is stored even when the value is null, so containsKey sees it when the map is
		// read back.
		mParams.put(JSON_KEY_NOTI_SOUND, mNotiSound);
		this.mNotiSound = mNotiSound;
	}

}
