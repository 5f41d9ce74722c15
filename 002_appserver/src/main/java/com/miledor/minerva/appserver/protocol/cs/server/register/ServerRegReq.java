/*
 * Carries a request that registers an app server: service id, register name, server type and a
 * private-network value. Outgoing use starts from the no-argument constructor and fills values
 * through setters, each of which writes its short-key entry in mParams and then the field.
 * Incoming use hands the JSON to the superclass and then copies the values out of mParams.
 */
package com.miledor.minerva.appserver.protocol.cs.server.register;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.Map;

public class ServerRegReq extends Request {

	public static final String JSON_KEY_SERVICE_ID = "sId";

	public static final String JSON_KEY_APP_SERVER_REGISTER_NAME = "rn";

	public static final String JSON_KEY_APP_SERVER_TYPE = "t";

	public static final String JSON_KEY_PRIVATE_NETWORK = "pn";

	private String mServiceId;

	private String mRegisterName;

	private int mType;

	private int mPrivateNetwork;

	// Incoming Constructor
	public ServerRegReq() {
		// Sets only the command id; mParams gets values only through the setters.
		super(MinervaProtocol.CS_SERVER_REG_CMD_ID);
	}

	/**
	 * sId and rn may be absent and then stay null, but t must be an Integer or the unboxing
	 * throws. pn is optional and stays 0 when missing.
	 */
	public ServerRegReq(Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
		this.mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		this.mRegisterName = (String) mParams.get(JSON_KEY_APP_SERVER_REGISTER_NAME);
		this.mType = ((Integer) mParams.get(JSON_KEY_APP_SERVER_TYPE)).intValue();

		if (mParams.containsKey(JSON_KEY_PRIVATE_NETWORK)) {
			this.mPrivateNetwork = ((Integer) mParams.get(JSON_KEY_PRIVATE_NETWORK)).intValue();
		}
	}

	public ServerRegReq(String reqJSON, boolean isRead) {
		super(reqJSON);
		this.mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		this.mRegisterName = (String) mParams.get(JSON_KEY_APP_SERVER_REGISTER_NAME);
		this.mType = ((Integer) mParams.get(JSON_KEY_APP_SERVER_TYPE)).intValue();

		if (mParams.containsKey(JSON_KEY_PRIVATE_NETWORK)) {
			this.mPrivateNetwork = ((Integer) mParams.get(JSON_KEY_PRIVATE_NETWORK)).intValue();
		}
	}

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();

		strBuf.append("[서버 등록 요청] ").append("서버 :").append(mRegisterName);

		return strBuf.toString();
	}

	public String getServiceId() {
		return mServiceId;
	}

	public void setServiceId(String serviceId) {
		mParams.put(JSON_KEY_SERVICE_ID, serviceId);

		this.mServiceId = serviceId;
	}

	public String getRegisterName() {
		return mRegisterName;
	}

	public void setRegisterName(String mRegisterName) {
		mParams.put(JSON_KEY_APP_SERVER_REGISTER_NAME, mRegisterName);

		this.mRegisterName = mRegisterName;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mParams.put(JSON_KEY_APP_SERVER_TYPE, type);

		this.mType = type;
	}

	public int getPrivateNetwork() {
		return mPrivateNetwork;
	}

	/**
	 * Only this setter adds pn to mParams. Without it the key is left out, and an incoming reader
	 * then keeps mPrivateNetwork at 0.
	 */
	public void setPrivateNetwork(int mPrivateNetwork) {
		this.mParams.put(JSON_KEY_PRIVATE_NETWORK, mPrivateNetwork);

		this.mPrivateNetwork = mPrivateNetwork;
	}

}
