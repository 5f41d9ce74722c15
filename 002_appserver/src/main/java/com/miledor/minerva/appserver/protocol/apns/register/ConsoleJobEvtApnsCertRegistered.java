/*
 * Holds an APNS certificate registration event twice over: as typed fields and as entries in the
 * inherited mParams map. An event is either built empty with the registration event command id and
 * filled through setters, or rebuilt from a map or JSON string. In the rebuilt case the
 * constructor copies each entry out of mParams into its field. Every setter writes the map entry
 * first and then the field, so a getter and the map agree after any setter call. The auth type
 * decides whether the key id and team id entries are read at all.
 */
package com.miledor.minerva.appserver.protocol.apns.register;

import com.miledor.minerva.appserver.Result;
import com.miledor.minerva.appserver.protocol.ConsoleJobEvent;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;

import java.util.HashMap;

public class ConsoleJobEvtApnsCertRegistered extends ConsoleJobEvent {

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
	/**
	 * No constructor shown here gives this a value except the parsing ones, so an event built
	 * empty keeps 0 until setState is called.
	 */
	private int mState;
	
	private String mKeyId;
	private String mTeamId;
	
	public ConsoleJobEvtApnsCertRegistered() {
		super(MinervaProtocol.MONITOR_EVT_APNS_CERT_REG_CMD_ID);
	}
	
	/**
	 * Rebuilds the event from an already parsed map. The "at", "ct" and "s" entries are cast to
	 * Integer and unboxed to int, so each must be present and hold an Integer. A missing entry
	 * throws NullPointerException and another number type throws ClassCastException. String
	 * entries may be absent and then leave their field null.
	 */
	public ConsoleJobEvtApnsCertRegistered(HashMap<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
		
		mEmail = (String) mParams.get(JSON_KEY_EMAIL);
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mAuthType = (Integer) mParams.get(JSON_KEY_AUTH_TYPE);
		mCertType = (Integer) mParams.get(JSON_KEY_CERT_TYPE);
		mBundleId = (String) mParams.get(JSON_KEY_BUNDLE_ID);
		mCertName = (String) mParams.get(JSON_KEY_CERT_NAME);
		mState = (Integer) mParams.get(JSON_KEY_STATE);
		
		// Only auth type 1 reads "kId" and "tId". For type 2 and any other value both fields stay
		// null, even if the map holds those entries.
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
	 * Same field reading and the same required Integer entries as the map constructor, starting
	 * from raw JSON text handed to the base class.
	 */
	public ConsoleJobEvtApnsCertRegistered(String reqJSON, boolean isRead) {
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
		// The result part is the message Result gives for the async result code kept by the base
		// class. Service id and certificate name print as "null" if they were never set.
		strBuf.append("[APNS 등록  완료]").append("  service id: ").append(mServiceId)
			  .append(", 인증서:").append(mCertName)
			  .append(", 결과:").append(Result.getResultMessage(getAsyncResultCode()));
		return strBuf.toString();
	}
	
	public String getEmail() { return mEmail; }
	/**
	 * Updating mParams as well as the field keeps the map consistent with the getters; the other
	 * setters follow the same pattern.
	 */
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
