/*
 * Carries a console job event reporting that an FCM certificate registration finished. It keeps
 * the email, service ID, server key and state both as fields and as entries in the inherited
 * parameter map. An event is either built empty with the registration command ID and filled
 * through the setters, or parsed from a JSON string or map whose parameters the superclass exposes
 * through mParams.
 */
package com.miledor.minerva.appserver.protocol.fcm.register;

import com.miledor.minerva.appserver.Result;
import com.miledor.minerva.appserver.protocol.ConsoleJobEvent;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;

import java.util.HashMap;

/**
 * Console의 FCM 인증서 등록 완료 이벤트.
 *
 */
public class ConsoleJobEvtFcmCertRegistered extends ConsoleJobEvent {

	public static final String JSON_KEY_EMAIL 		= "em"; // 인증서를 등록한 사용자의 e-mail
	public static final String JSON_KEY_SERVICE_ID 		= "sId"; // 인증서를 등록한 서비스 ID
	public static final String JSON_KEY_SERVER_KEY  = "sk";
	public static final String JSON_KEY_STATE = "s"; //인증서 등록 상태.

	private String mEmail;
	private String mServiceId;
	private String mServerKey;
	private int mState;

	/**
	 * Builds an outgoing event whose fields stay unset until the setters put them into the
	 * parameter map.
	 */
	public ConsoleJobEvtFcmCertRegistered() {
		super(MinervaProtocol.MONITOR_EVT_FCM_CERT_REG_CMD_ID);
	}

	public ConsoleJobEvtFcmCertRegistered(HashMap<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
		mEmail = (String) mParams.get(JSON_KEY_EMAIL);
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mServerKey = (String) mParams.get(JSON_KEY_SERVER_KEY);
		// Unboxing makes a missing or null state throw NullPointerException, while the missing
		// string fields just become null.
		mState = (Integer) mParams.get(JSON_KEY_STATE);
	}

	/**
	 * Takes the same extraction steps as the map constructor, starting from JSON text.
	 */
	public ConsoleJobEvtFcmCertRegistered(String reqJSON, boolean isRead) {
		super(reqJSON);
		mEmail = (String) mParams.get(JSON_KEY_EMAIL);
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mServerKey = (String) mParams.get(JSON_KEY_SERVER_KEY);
		mState = (Integer) mParams.get(JSON_KEY_STATE);
	}

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		// The result text comes from the inherited async result code, not from mState.
		strBuf.append("[FCM 등록  완료] ").append(" service id: ").append(mServiceId).append(", 결과:").append(Result.getResultMessage(getAsyncResultCode()));
		return strBuf.toString();
	}

	public String getEmail() {
		return mEmail;
	}

	/**
	 * Each setter writes the parameter map and the field together, so the serialized parameters
	 * and the getters stay in step.
	 */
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
