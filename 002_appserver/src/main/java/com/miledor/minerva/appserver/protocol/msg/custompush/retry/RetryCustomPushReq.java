/*
 * Holds a request to resend a custom push, identified by service ID, server registration ID and
 * message ID, plus an integer option. An outgoing request starts empty under the retry command ID
 * and is filled through the setters. A received one is built from a JSON map or string, and its
 * values are copied into typed fields. Each setter writes the parameter map under its short key
 * and the cached field together, so the getters and the map always agree.
 */
package com.miledor.minerva.appserver.protocol.msg.custompush.retry;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.Map;

public class RetryCustomPushReq extends Request {
	// 서비스 ID
	public static final String JSON_KEY_SERVICE_ID = "sId";

	// 서버 등록 ID
	public static final String JSON_KEY_SERVER_REG_ID = "sRId";

	// 메시지 ID
	public static final String JSON_KEY_MSG_ID = "mId";

	// 옵션
	public static final String JSON_KEY_OPTION = "op";

	// 서비스 ID
	private String mServiceId;

	// 서버 등록 ID
	private String mServerRegId;

	// 메시지 ID
	private String mMsgId;

	// 옵션
	private int mOption;

	public RetryCustomPushReq() {
		super(MinervaProtocol.MSG_RETRY_CUSTOM_PUSH_CMD_ID);
	}

	@SuppressWarnings("unchecked")
	public RetryCustomPushReq(Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);

		// The fields are read from mParams once the superclass constructor returns. A missing
		// string key leaves its field null.
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
		mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
		// The option must be stored as an Integer. If op is missing, unboxing throws
		// NullPointerException, and a Long or other number type throws ClassCastException.
		mOption = ((Integer) mParams.get(JSON_KEY_OPTION)).intValue();
	}

	public RetryCustomPushReq(String reqJSON, boolean isRead) {
		super(reqJSON);

		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
		mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
		mOption = ((Integer) mParams.get(JSON_KEY_OPTION)).intValue();
	}

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		// Only the message ID goes into the log text. For example, mId "m1" gives "[커스텀푸시 재발신]
		// mMsgId:m1".
		strBuf.append("[커스텀푸시 재발신] mMsgId:").append(mMsgId);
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

	public String getMsgId() {
		return mMsgId;
	}

	public void setMsgId(String msgId) {
		mParams.put(JSON_KEY_MSG_ID, msgId);
		mMsgId = msgId;
	}

	public int getOption() {
		return mOption;
	}

	public void setOption(int option) {
		// The int is autoboxed to Integer, which is the type the reading constructors cast op back
		// to.
		mParams.put(JSON_KEY_OPTION, option);
		mOption = option;
	}
}
