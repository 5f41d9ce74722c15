/*
 * Carries an internal request to register an FCM certificate for a service, with the requester's
 * MAC address, email, service ID, server key and request source, plus a registration ID for one
 * source. Both parsing constructors take the same steps on a JSON string or a map. The superclass
 * fills mParams, then each field is read from it, with the source defaulting to console when
 * absent and the registration ID read only when the source is the app server. The setters keep
 * mParams and the fields matching when an outgoing request is built.
 */
package com.miledor.minerva.appserver.protocol.fcm.register;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.Map;

/**
 * Internal FCM등록 요청
 *
 */
public class InternalFcmCertRegReq extends Request {

	public static final String JSON_KEY_MAC_ADDR = "ma";			// MAC 주소
	public static final String JSON_KEY_EMAIL 		= "em"; // 요청자 e-mail
	public static final String JSON_KEY_SERVICE_ID 		= "sId"; // 서비스 ID
 	public static final String JSON_KEY_REQ_SRC 	= "rs";	// 요청 출처
	public static final String JSON_KEY_REG_ID = "rId"; // 등록 ID
	public static final String JSON_KEY_SERVER_KEY  = "sk";

	private String mMacAddr;
	private String mEmail;
	private String mServiceId;
	private int mReqSrc; // 요청 출처
	private String mRegId;
	private String mServerKey;

	/**
	 * Starts an empty outgoing request. Here mReqSrc keeps the int default rather than the console
	 * default applied by the parsing constructors, so callers set it explicitly.
	 */
	public InternalFcmCertRegReq() {
		super(MinervaProtocol.INTERNAL_FCM_CERT_REG_CMD_ID);
	}

	public InternalFcmCertRegReq(String reqJSON, boolean isRead) {
		super(reqJSON);

		mMacAddr = (String) mParams.get(JSON_KEY_MAC_ADDR);

		mEmail = (String) mParams.get(JSON_KEY_EMAIL);
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);

		// 요청 출처가 없으면 1
		mReqSrc = MinervaProtocol.REQ_SRC_CONSOLE;
		if (mParams.containsKey(JSON_KEY_REQ_SRC)){
			// The source must be stored as an Integer; any other type fails the cast with
			// ClassCastException.
			mReqSrc = (Integer) mParams.get(JSON_KEY_REQ_SRC);
		}

		// 등록 ID는 요청 출처가 2일 때만 읽는다
		if ( mReqSrc == MinervaProtocol.REQ_SRC_APP_SERVER) {
			mRegId = (String)mParams.get(JSON_KEY_REG_ID);
		}

		mServerKey = (String) mParams.get(JSON_KEY_SERVER_KEY);
	}

	public InternalFcmCertRegReq(Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);

		mMacAddr = (String) mParams.get(JSON_KEY_MAC_ADDR);
		mEmail = (String) mParams.get(JSON_KEY_EMAIL);
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);

		mReqSrc = MinervaProtocol.REQ_SRC_CONSOLE;
		if (mParams.containsKey(JSON_KEY_REQ_SRC)){
			mReqSrc = (Integer) mParams.get(JSON_KEY_REQ_SRC);
		}

		// For any other source, an rId present in the parameters is ignored and getRegId returns
		// null.
		if ( mReqSrc == MinervaProtocol.REQ_SRC_APP_SERVER) {
			mRegId = (String)mParams.get(JSON_KEY_REG_ID);
		}
		mServerKey = (String) mParams.get(JSON_KEY_SERVER_KEY);
	}

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("[internal FCM 인증서 등록 요청] ").append("서비스:").append(mServiceId).append(", 요청자:").append(mEmail);
		return strBuf.toString();
	}

	public String getMacAddr() {
		return mMacAddr;
	}


	public void setMacAddr(String ma) {
		mParams.put(JSON_KEY_MAC_ADDR, ma);
		this.mMacAddr = ma;
	}


	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String mEmail) {
		mParams.put(JSON_KEY_EMAIL, mEmail);
		this.mEmail = mEmail;
	}

	public String getServiceId() {
		return mServiceId;
	}

	public void setServiceId(String mServiceId) {
		mParams.put(JSON_KEY_SERVICE_ID, mServiceId);
		this.mServiceId = mServiceId;
	}

	public int getReqSrc() {
		return mReqSrc;
	}

	public void setReqSrc(int reqSrc) {
		mParams.put(JSON_KEY_REQ_SRC, reqSrc);
		this.mReqSrc = reqSrc;
	}

	public String getRegId() {
		return mRegId;
	}

	/**
	 * Stores the ID whatever mReqSrc is, but parsing this request back reads it only when the
	 * source is the app server.
	 */
	public void setRegId(String regId) {
		mParams.put(JSON_KEY_REG_ID, regId);
		this.mRegId = regId;
	}

	public String getServerKey() {
		return mServerKey;
	}

	public void setServerKey(String serverKey) {
		mParams.put(JSON_KEY_SERVER_KEY, serverKey);
		this.mServerKey = serverKey;
	}

}
