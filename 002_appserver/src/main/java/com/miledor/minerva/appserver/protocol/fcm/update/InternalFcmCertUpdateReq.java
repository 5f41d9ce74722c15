/*
 * Carries an internal request to update a service's FCM certificate. The request holds a MAC
 * address, the requester's email, a service id, the new server key and an optional recipient
 * registration id. The no-argument constructor tags it with the internal FCM update command id
 * when building a request. The two parsing constructors, one for a JSON string and one for a map,
 * fill the fields from the mParams that the base Request has parsed. Each setter writes its value
 * both to mParams under its short key and to the field.
 */
package com.miledor.minerva.appserver.protocol.fcm.update;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.Map;

public class InternalFcmCertUpdateReq extends Request {
	public static final String JSON_KEY_MAC_ADDR= "ma";
	public static final String JSON_KEY_EMAIL = "em";
	public static final String JSON_KEY_SERVICE_ID= "sId";
	public static final String JSON_KEY_REQ_SRC = "rs";
	public static final String JSON_KEY_REG_ID = "rId";
	public static final String JSON_KEY_SERVER_KEY= "sk";
	
	private String	mMacAddr;
	private String	mEmail;
	private String	mServiceId;
	private int 	mReqSrc;
	private String  mRegId;
	private String	mServerKey;
	
	public InternalFcmCertUpdateReq() {
		super(MinervaProtocol.INTERNAL_FCM_CERT_UPDATE_CMD_ID);
	}
	
	public InternalFcmCertUpdateReq(String reqJSON, boolean isRead) {
		super(reqJSON);
		mMacAddr = (String) mParams.get(JSON_KEY_MAC_ADDR);
		mEmail = (String) mParams.get(JSON_KEY_EMAIL);
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		
		// 요청 출처 필드가 없으면 기본값 1로 취급함.
		mReqSrc = MinervaProtocol.REQ_SRC_CONSOLE;
		// Only a present key overrides the default. A present key holding a non-Integer fails the
		// cast with ClassCastException, and one holding null fails on unboxing.
		if (mParams.containsKey(JSON_KEY_REQ_SRC)) {
			mReqSrc = (Integer) mParams.get(JSON_KEY_REQ_SRC);
		}
		
		// regId is read only for app-server requests. For any other source mRegId stays null even
		// if the map has the key.
		if (mReqSrc == MinervaProtocol.REQ_SRC_APP_SERVER) {
			// 요청 출처가 2이면 수신자 regId를 읽음.
			mRegId = (String) mParams.get(JSON_KEY_REG_ID);
		}
		
		mServerKey = (String) mParams.get(JSON_KEY_SERVER_KEY);
	}
	
	/**
	 * Follows the same steps as the string constructor, so a change to the parsing rules must be
	 * made in both.
	 */
	public InternalFcmCertUpdateReq(Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
		mMacAddr = (String) mParams.get(JSON_KEY_MAC_ADDR);
		mEmail = (String) mParams.get(JSON_KEY_EMAIL);
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		
		// 요청 출처 필드가 없으면 기본값 1로 취급함.
		mReqSrc = MinervaProtocol.REQ_SRC_CONSOLE;
		if (mParams.containsKey(JSON_KEY_REQ_SRC)) {
			mReqSrc = (Integer) mParams.get(JSON_KEY_REQ_SRC);
		}
		
		if (mReqSrc == MinervaProtocol.REQ_SRC_APP_SERVER) {
			// 요청 출처가 2이면 수신자 regId를 읽음.
			mRegId = (String) mParams.get(JSON_KEY_REG_ID);
		}
		
		mServerKey = (String) mParams.get(JSON_KEY_SERVER_KEY);
	}
	
	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("[internal APNS 인증서 갱신 요청] 서비스:" + mServiceId + ", 요청자:" + mEmail);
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
	
	/**
	 * Setting the source afterwards neither loads nor clears mRegId, and setRegId stores its value
	 * whatever the source is.
	 */
	public void setReqSrc(int reqSrc) {
		mParams.put(JSON_KEY_REQ_SRC, reqSrc);
		this.mReqSrc = reqSrc;
	}
	
	public String getRegId() {
		return mRegId;
	}
	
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
