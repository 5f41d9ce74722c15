/*
 * Carries an internal request to register an APNS certificate, as typed fields mirrored in the
 * inherited mParams map. It is either created empty with the internal registration command id and
 * filled by setters, or parsed from a JSON string or map. When parsed, the constructor pulls every
 * field out of mParams. The request source decides whether a registration id is read. The auth
 * type decides between reading key id with team id or reading a password.
 */
package com.miledor.minerva.appserver.protocol.apns.register;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.Map;

public class InternalApnsCertRegReq extends Request {

	public static final String JSON_KEY_MAC_ADDR = "ma";
	public static final String JSON_KEY_EMAIL = "em";
	public static final String JSON_KEY_SERVICE_ID = "sId";
	public static final String JSON_KEY_REQ_SRC = "rs";
	public static final String JSON_KEY_REG_ID = "rId";
	public static final String JSON_KEY_AUTH_TYPE = "at";
	public static final String JSON_KEY_CERT_TYPE = "ct";
	public static final String JSON_KEY_BUNDLE_ID = "bId";
	public static final String JSON_KEY_CERT_NAME = "cn";
	public static final String JSON_KEY_DATA = "data";

	// Key 인증서 전용
	public static final String JSON_KEY_KEY_ID = "kId";
	public static final String JSON_KEY_TEAM_ID = "tId";

	// 인증 타입 2 전용
	public static final String JSON_KEY_PASSWORD = "pw";
	
	private String mMacAddr;
	private String mEmail;
	private String mServiceId;
	/**
	 * During parsing this defaults to REQ_SRC_CONSOLE when the map has no "rs" entry.
	 */
	private int mReqSrc;
	private String mRegId;
	private int mAuthType;
	private int mCertType;
	private String mBundleId;
	private String mCertName;
	private String mData;
	
	private String mKeyId;
	private String mTeamId;
	
	/**
	 * Filled by parsing only for auth type 2; for other types it stays null unless setPassword is
	 * called.
	 */
	private String mPassword;
	
	public InternalApnsCertRegReq() {
		super(MinervaProtocol.INTERNAL_APNS_CERT_REG_CMD_ID);
	}
	
	/**
	 * Parses raw JSON text through the base constructor, then fills the fields from mParams. "at"
	 * and "ct" are unboxed from Integer, so they must be present, while "rs" is optional.
	 */
	public InternalApnsCertRegReq(String reqJSON, boolean isRead) {
		super(reqJSON);
		
		mMacAddr = (String) mParams.get(JSON_KEY_MAC_ADDR);
		mEmail = (String) mParams.get(JSON_KEY_EMAIL);
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		
		// Starting from the console source means a request without "rs" counts as coming from the
		// console. Example: a map with "rId" but no "rs" leaves mReqSrc at REQ_SRC_CONSOLE and
		// mRegId null.
		mReqSrc = MinervaProtocol.REQ_SRC_CONSOLE;
		if(mParams.containsKey(JSON_KEY_REQ_SRC)) {
			mReqSrc = (Integer) mParams.get(JSON_KEY_REQ_SRC);
		}
		// The registration id is kept only for app-server requests; for any other source it stays
		// null whatever the map holds.
		if(mReqSrc == MinervaProtocol.REQ_SRC_APP_SERVER) {
			mRegId = (String) mParams.get(JSON_KEY_REG_ID);
		}
		
		mAuthType = (Integer) mParams.get(JSON_KEY_AUTH_TYPE);
		mCertType = (Integer) mParams.get(JSON_KEY_CERT_TYPE);
		mBundleId = (String) mParams.get(JSON_KEY_BUNDLE_ID);
		mCertName = (String) mParams.get(JSON_KEY_CERT_NAME);
		mData = (String) mParams.get(JSON_KEY_DATA);
		
		// Type 1 reads key id and team id, and type 2 reads only the password. Any other value
		// reads none of the three.
		switch(mAuthType) {
			case 1 :
				mKeyId = (String) mParams.get(JSON_KEY_KEY_ID);
				mTeamId = (String) mParams.get(JSON_KEY_TEAM_ID);
				break;
			
			case 2 :
				mPassword = (String) mParams.get(JSON_KEY_PASSWORD);
				break;
		}
	}

	/**
	 * Same parsing as the string constructor, starting from a map; a change to the reading order
	 * or keys in one needs the same change in the other.
	 */
	public InternalApnsCertRegReq(Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
		
		mMacAddr = (String) mParams.get(JSON_KEY_MAC_ADDR);
		mEmail = (String) mParams.get(JSON_KEY_EMAIL);
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		
		mReqSrc = MinervaProtocol.REQ_SRC_CONSOLE;
		if(mParams.containsKey(JSON_KEY_REQ_SRC)) {
			mReqSrc = (Integer) mParams.get(JSON_KEY_REQ_SRC);
		}
		if(mReqSrc == MinervaProtocol.REQ_SRC_APP_SERVER) {
			mRegId = (String) mParams.get(JSON_KEY_REG_ID);
		}

		mAuthType = (Integer) mParams.get(JSON_KEY_AUTH_TYPE);
		mCertType = (Integer) mParams.get(JSON_KEY_CERT_TYPE);
		mBundleId = (String) mParams.get(JSON_KEY_BUNDLE_ID);
		mCertName = (String) mParams.get(JSON_KEY_CERT_NAME);
		mData = (String) mParams.get(JSON_KEY_DATA);
		
		switch(mAuthType) {
			case 1 :
				mKeyId = (String) mParams.get(JSON_KEY_KEY_ID);
				mTeamId = (String) mParams.get(JSON_KEY_TEAM_ID);
				break;
			
			case 2 :
				mPassword = (String) mParams.get(JSON_KEY_PASSWORD);
				break;
		}
	}

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		// The summary prints only the certificate name and the requester email; service id, auth
		// type and source are left out.
		strBuf.append("[internal APNS 인증서 등록 요청] 서비스:").append(mCertName).append(", 요청자:").append(mEmail);
		return strBuf.toString();
	}	
	
	public String getMacAddr() { return mMacAddr; }
	public void setMacAddr(String ma) {
		mParams.put(JSON_KEY_MAC_ADDR, ma);
		mMacAddr = ma;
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
	
	public int getReqSrc() { return mReqSrc; }
	/**
	 * Setting the source neither loads nor clears mRegId, so an app-server request also needs
	 * setRegId.
	 */
	public void setReqSrc(int reqSrc) {
		mParams.put(JSON_KEY_REQ_SRC, reqSrc);
		mReqSrc = reqSrc;
	}
	
	public String getRegId() { return mRegId; }
	public void setRegId(String regId) {
		mParams.put(JSON_KEY_REG_ID, regId);
		mRegId = regId;
	}
	
	public int getAuthType() { return mAuthType; }
	/**
	 * Changing the auth type after parsing does not reload key id, team id or password; those need
	 * their own setters.
	 */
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
	
	public String getData() { return mData; }
	public void setData(String mData) {
		mParams.put(JSON_KEY_DATA, mData);
		this.mData = mData;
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
	
	public String getPassword() { return mPassword; }
	public void setPassword(String mPassword) {
		mParams.put(JSON_KEY_PASSWORD, mPassword);
		this.mPassword = mPassword;
	}

}
