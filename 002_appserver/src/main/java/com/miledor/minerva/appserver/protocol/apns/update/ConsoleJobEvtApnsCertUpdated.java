/*
 * Describes an APNS certificate update event, keeping typed fields and the inherited mParams map
 * in step. It can be built empty with the update event command id, copied from an internal
 * registration request, or parsed from a map or JSON string. The copy path goes through the
 * setters, so every copied value also lands in mParams. The parse path reads mParams directly
 * instead. Key id and team id are carried only for auth type 1.
 */
package com.miledor.minerva.appserver.protocol.apns.update;

import com.miledor.minerva.appserver.Result;
import com.miledor.minerva.appserver.protocol.ConsoleJobEvent;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.apns.register.InternalApnsCertRegReq;

import java.util.HashMap;

public class ConsoleJobEvtApnsCertUpdated extends ConsoleJobEvent {

	public static final String JSON_KEY_EMAIL = "em";
	public static final String JSON_KEY_SERVICE_ID = "sId";
	public static final String JSON_KEY_AUTH_TYPE = "at";
	public static final String JSON_KEY_CERT_TYPE = "ct";
	public static final String JSON_KEY_BUNDLE_ID = "bId";
	public static final String JSON_KEY_CERT_NAME = "cn";
	public static final String JSON_KEY_STATE = "s";
	
	// Key 인증서 전용
	public static final String JSON_KEY_KEY_ID = "kId";
	public static final String JSON_KEY_TEAM_ID = "tId";
	
	private String mEmail;
	private String mServiceId;
	private int mAuthType;
	private int mCertType;
	private String mBundleId;
	private String mCertName;
	private int mState;
	
	private String mKeyId;
	private String mTeamId;
	
	public ConsoleJobEvtApnsCertUpdated() {
		super(MinervaProtocol.MONITOR_EVT_APNS_CERT_UPDATE_CMD_ID);
	}
	
	/**
	 * Copies source time, email, service id, auth type, cert type, bundle id and certificate name
	 * from the request. The request's MAC address, source, registration id, data and password are
	 * not copied. mState stays 0, since the request has no state to copy.
	 */
	public ConsoleJobEvtApnsCertUpdated(InternalApnsCertRegReq req) {
		super(MinervaProtocol.MONITOR_EVT_APNS_CERT_UPDATE_CMD_ID);
		setSrcTime(req.getSrcTime());
		setEmail(req.getEmail());
		setServiceId(req.getServiceId());
		setAuthType(req.getAuthType());
		setCertType(req.getCertType());
		setBundleId(req.getBundleId());
		setCertName(req.getCertName());
		
		// This switch runs after setAuthType above, so mAuthType already holds the request's
		// value. Moving the switch earlier would see 0 and skip the key fields even for a type 1
		// request.
		switch(mAuthType) {
			case 1 :
				setKeyId(req.getKeyId());
				setTeamId(req.getTeamId());
				break;
			case 2 :
				break;
		}
	}
	
	/**
	 * Rebuilds the event from a parsed map. "at", "ct" and "s" must exist as Integer entries or
	 * the unboxing throws; absent string entries leave null fields.
	 */
	public ConsoleJobEvtApnsCertUpdated(HashMap<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
		
		mEmail = (String) mParams.get(JSON_KEY_EMAIL);
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mAuthType = (Integer) mParams.get(JSON_KEY_AUTH_TYPE);
		mCertType = (Integer) mParams.get(JSON_KEY_CERT_TYPE);
		mBundleId = (String) mParams.get(JSON_KEY_BUNDLE_ID);
		mCertName = (String) mParams.get(JSON_KEY_CERT_NAME);
		mState = (Integer) mParams.get(JSON_KEY_STATE);
		
		// Only type 1 reads key id and team id; type 2 and other values leave both null.
		switch(mAuthType) {
			case 1 :
				mKeyId = (String) mParams.get(JSON_KEY_KEY_ID);
				mTeamId = (String) mParams.get(JSON_KEY_TEAM_ID);
				break;
			
			case 2 :
				break;
		}
	}

	/**
	 * Same field reading as the map constructor, from JSON text given to the base class.
	 */
	public ConsoleJobEvtApnsCertUpdated(String reqJSON, boolean isRead) {
		super(reqJSON);
		
		mEmail = (String) mParams.get(JSON_KEY_EMAIL);
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mAuthType = (Integer) mParams.get(JSON_KEY_AUTH_TYPE);
		mCertType = (Integer) mParams.get(JSON_KEY_CERT_TYPE);
		mBundleId = (String) mParams.get(JSON_KEY_BUNDLE_ID);
		mCertName = (String) mParams.get(JSON_KEY_CERT_NAME);
		mState = (Integer) mParams.get(JSON_KEY_STATE);
		
		switch(mAuthType) {
			case 1 :
				mKeyId = (String) mParams.get(JSON_KEY_KEY_ID);
				mTeamId = (String) mParams.get(JSON_KEY_TEAM_ID);
				break;
			
			case 2 :
				break;
		}
	}
	
	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		// The result message comes from Result, looked up with the async result code held by the
		// base class.
		strBuf.append("[APNS 인증서 갱신  완료]").append("  service id: ").append(mServiceId)
			  .append(", 인증서:").append(mCertName)
			  .append(", 결과:").append(Result.getResultMessage(getAsyncResultCode()));
		return strBuf.toString();
	}
	
	public String getEmail() { return mEmail; }
	public void setEmail(String mEmail) {
		mParams.put(JSON_KEY_EMAIL, mEmail);
		this.mEmail = mEmail;
	}
	
	public String getServiceId() { return mServiceId; }
	public void setServiceId(String mServiceId) {
		mParams.put(JSON_KEY_SERVICE_ID, mServiceId);
		this.mServiceId = mServiceId;
	}
	
	public int getAuthType() { return mAuthType; }
	public void setAuthType(int authType) {
		mParams.put(JSON_KEY_AUTH_TYPE, authType);
		mAuthType = authType;
	}
	
	public int getCertType() { return mCertType; }
	public void setCertType(int mCertType) {
		mParams.put(JSON_KEY_CERT_TYPE, mCertType);
		this.mCertType = mCertType;
	}
	
	public String getBundleId() { return mBundleId; }
	public void setBundleId(String BundleId) {
		mParams.put(JSON_KEY_BUNDLE_ID, BundleId);
		mBundleId = BundleId;
	}
	
	public String getCertName() { return mCertName; }
	public void setCertName(String certName) {
		mParams.put(JSON_KEY_CERT_NAME, certName);
		mCertName = certName;
	}

	public int getState() { return mState; }
	/**
	 * State gets a value only here or through parsing; neither the empty constructor nor the copy
	 * constructor sets it.
	 */
	public void setState(int mState) {
		mParams.put(JSON_KEY_STATE, mState);
		this.mState = mState;
	}
	
	public String getKeyId() { return mKeyId; }
	public void setKeyId(String KeyId) {
		mParams.put(JSON_KEY_KEY_ID, KeyId);
		mKeyId = KeyId;
	}
	
	public String getTeamId() { return mTeamId; }
	public void setTeamId(String TeamId) {
		mParams.put(JSON_KEY_TEAM_ID, TeamId);
		mTeamId = TeamId;
	}
}
