/*
 * Carries the monitor event reported when an FCM certificate update finishes: email, service id,
 * server key and a state code. It is built either from an InternalFcmCertRegReq when sending, or
 * from a parsed JSON map or string when receiving. Each setter writes its value into the inherited
 * mParams map under the short key and into the field, so both stay in step. The parsing
 * constructors go the other way and read the fields back out of mParams.
 */
package com.miledor.minerva.appserver.protocol.fcm.update;

import com.miledor.minerva.appserver.Result;
import com.miledor.minerva.appserver.protocol.ConsoleJobEvent;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.fcm.register.InternalFcmCertRegReq;

import java.util.HashMap;

public class ConsoleJobEvtFcmCertUpdated extends ConsoleJobEvent {
	public static final String JSON_KEY_EMAIL = "em";
	public static final String JSON_KEY_SERVICE_ID= "sId";
	public static final String JSON_KEY_SERVER_KEY= "sk";
	public static final String JSON_KEY_STATE= "s";

	private String	mEmail;
	private String	mServiceId;
	private String	mServerKey;
	private int		mState;
	
	public ConsoleJobEvtFcmCertUpdated() {
		super(MinervaProtocol.MONITOR_EVT_FCM_CERT_UPDATE_CMD_ID);
	}
	
	/**
	 * Copies the source time, email, service id and server key from the registration request.
	 * State is not set, so mState stays 0 and mParams gets no state key.
	 */
	public ConsoleJobEvtFcmCertUpdated(InternalFcmCertRegReq req) {
		super(MinervaProtocol.MONITOR_EVT_FCM_CERT_UPDATE_CMD_ID);
		setSrcTime(req.getSrcTime());
		setEmail(req.getEmail());
		setServiceId(req.getServiceId());
		setServerKey(req.getServerKey());
	}
	
	public ConsoleJobEvtFcmCertUpdated(HashMap<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
		mEmail = (String) mParams.get(JSON_KEY_EMAIL);
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mServerKey = (String) mParams.get(JSON_KEY_SERVER_KEY);
		// The Integer cast is unboxed into an int, so a message without the state key throws
		// NullPointerException here rather than leaving state at 0.
		mState = (Integer) mParams.get(JSON_KEY_STATE);
	}
	
	public ConsoleJobEvtFcmCertUpdated(String reqJSON, boolean isRead) {
		super(reqJSON);
		mEmail = (String) mParams.get(JSON_KEY_EMAIL);
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mServerKey = (String) mParams.get(JSON_KEY_SERVER_KEY);
		mState = (Integer) mParams.get(JSON_KEY_STATE);
	}
	
	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("[FCM 인증서 갱신 " + " 완료] ");
		strBuf.append(" service id: " + mServiceId);
		// The result text comes from the async result code held by the base event, not from
		// mState.
		strBuf.append(", 결과:" + Result.getResultMessage(getAsyncResultCode()));
		return strBuf.toString();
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
	
	public String getServerKey() {
		return mServerKey;
	}

	public void setServerKey(String serverKey) {
		mParams.put(JSON_KEY_SERVER_KEY, serverKey);
		this.mServerKey = serverKey;
	}

	public int getState() {
		return mState;
	}

	public void setState(int mState) {
		mParams.put(JSON_KEY_STATE, mState);
		this.mState = mState;
	}

}
