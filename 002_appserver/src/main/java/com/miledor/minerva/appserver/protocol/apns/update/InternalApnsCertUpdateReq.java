/*
 * Carries an internal request to update an APNS certificate, holding typed fields mirrored in the
 * inherited mParams map. It is created empty with the internal update command id and filled by
 * setters, or parsed from a JSON string or map. Parsing applies three gates in order. The request
 * source gates the registration id, the data flag gates the data payload, and the auth type picks
 * key id with team id or the password. Every setter writes mParams and then the field.
 */
package com.miledor.minerva.appserver.protocol.apns.update;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.Map;

public class InternalApnsCertUpdateReq extends Request {

	public static final String JSON_KEY_MAC_ADDR = "ma";
	public static final String JSON_KEY_EMAIL = "em";
	public static final String JSON_KEY_SERVICE_ID = "sId";
	public static final String JSON_KEY_REQ_SRC = "rs";
	public static final String JSON_KEY_REG_ID = "rId";
	public static final String JSON_KEY_AUTH_TYPE = "at";
	public static final String JSON_KEY_CERT_TYPE = "ct";
	public static final String JSON_KEY_BUNDLE_ID = "bId";
	public static final String JSON_KEY_CERT_NAME = "cn";
	/**
	 * The data flag entry decides during parsing whether the "data" entry is read at all.
	 */
	public static final String JSON_KEY_DATA_FLAG = "df";
	public static final String JSON_KEY_DATA = "data";

	// Key 인증서 전용
	public static final String JSON_KEY_KEY_ID = "kId";
	public static final String JSON_KEY_TEAM_ID = "tId";

	// 인증 타입 2 전용
	public static final String JSON_KEY_PASSWORD = "pw";
	
	private String mMacAddr;
	private String mEmail;
	private String mServiceId;
	private int mReqSrc;
	private String mRegId;
	private int mAuthType;
	private int mCertType;
	private String mBundleId;
	private String mCertName;
	/**
	 * This field is required when parsing, and only the value 1 makes the constructor read "data".
	 */
	private int mDataFlag;
	private String mData;
	
	private String mKeyId;
	private String mTeamId;
	
	private String mPassword;
	
	public InternalApnsCertUpdateReq() {
		super(MinervaProtocol.INTERNAL_APNS_CERT_UPDATE_CMD_ID);
	}
	
	/**
	 * Parses raw JSON text. "at", "ct" and "df" must be present Integer entries, since each is
	 * unboxed to int, while "rs" may be absent.
	 */
	public InternalApnsCertUpdateReq(String reqJSON, boolean isRead) {
		super(reqJSON);
		
		mMacAddr = (String) mParams.get(JSON_KEY_MAC_ADDR);
		mEmail = (String) mParams.get(JSON_KEY_EMAIL);
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		
		// Without "rs" the request counts as coming from the console, so any "rId" entry is then
		// ignored.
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
		mDataFlag = (Integer) mParams.get(JSON_KEY_DATA_FLAG);
		
		// Data is read only when the flag is exactly 1. Example: df = 0 with a "data" entry
		// present leaves mData null, and df = 2 does the same.
		if(mDataFlag == 1) {
			mData = (String) mParams.get(JSON_KEY_DATA);
		}
		// Type 1 reads key id and team id and type 2 the password; any other value reads none of
		// them.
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
	 * Map-based twin of the string constructor; keep both reading the same keys with the same
	 * checks.
	 */
	public InternalApnsCertUpdateReq(Map<String, Object> reqJSON, boolean isRead) {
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
		mDataFlag = (Integer) mParams.get(JSON_KEY_DATA_FLAG);
		
		// Same data-flag gate as the string constructor: a flag other than 1 leaves mData null.
		if(mDataFlag == 1) {
			mData = (String) mParams.get(JSON_KEY_DATA);
		}
		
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
		strBuf.append("[internal APNS 인증서 갱신 요청] 서비스:").append(mCertName).append(", 요청자:").append(mEmail);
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
	 * Changing the source does not touch mRegId; set it separately when the source is the app
	 * server.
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

	public int getDataFlag() { return mDataFlag; }
	/**
	 * Setting the flag neither loads nor clears mData. setData writes the data entry whatever the
	 * flag holds, and only parsing checks the flag.
	 */
	public void setDataFlag(int mDataFlag) {
		mParams.put(JSON_KEY_DATA_FLAG, mDataFlag);
		this.mDataFlag = mDataFlag;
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
	/**
	 * Like the other setters, this writes the map entry before the field, so getPassword and
	 * mParams agree afterwards.
	 */
	public void setPassword(String mPassword) {
		mParams.put(JSON_KEY_PASSWORD, mPassword);
		this.mPassword = mPassword;
	}

}
