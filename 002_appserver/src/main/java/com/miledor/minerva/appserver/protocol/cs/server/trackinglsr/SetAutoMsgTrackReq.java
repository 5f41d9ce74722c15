/*
 * Models a request holding a service id, a server registration id and an integer set value, each
 * stored both in a field and in the inherited parameter map under "sId", "sRId" and "set".
 * Received requests are unpacked by either constructor, and outgoing ones are built with the
 * no-arg constructor plus the setters.
 */
package com.miledor.minerva.appserver.protocol.cs.server.trackinglsr;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.HashMap;

/***
 * 0x155 (SetAutoMsgTrackReq)
 *
 */
public class SetAutoMsgTrackReq extends Request {
	
	public static final String JSON_KEY_SERVICE_ID = "sId";
	public static final String JSON_KEY_SERVER_REG_ID = "sRId";
	public static final String JSON_KEY_SET = "set";
	
	private String mServiceId;
	private String mServerRegId;
	/**
	 * Stays 0 on an object built with the no-arg constructor until setSet is called.
	 */
	private int mSet;
	
	public SetAutoMsgTrackReq() {
		super(MinervaProtocol.CS_SET_AUTO_MSG_TRACK_CMD_ID);
	}
	
	/**
	 * 수신된 맵으로 부터 객체 생성 코드.
	 */
	public SetAutoMsgTrackReq(HashMap<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
		// String casts pass null through, so a missing id leaves its field null.
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
		// The Integer cast is unboxed to int, so a null "set" throws NullPointerException and a
		// non-Integer value throws ClassCastException.
		mSet = (Integer) mParams.get(JSON_KEY_SET);
	}

	/**
	 * 수신된 json 스트링으로 부터 객체 생성 코드.
	 * @param reqJSON
	 */
	public SetAutoMsgTrackReq(String reqJSON, boolean isRead) {
		super(reqJSON);
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
		mSet = (Integer) mParams.get(JSON_KEY_SET);
	}

	/**
	 * 이 객체가 표현하는 정보
	 */
	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("\uba54\uc2dc\uc9c0 \ud2b8\ub798\ud0b9 \ub9ac\uc2a4\ub108 \uc124\uc815 \uc694\uccad");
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
	
	public void setServerRegId(String mServerRegId) {
		mParams.put(JSON_KEY_SERVER_REG_ID, mServerRegId);
		this.mServerRegId = mServerRegId;
	}

	public int getSet() {
		return mSet;
	}

	public void setSet(int set) {
		// The int is autoboxed to Integer in the map, which is the type the constructors cast it
		// back to.
		mParams.put(JSON_KEY_SET, set);
		this.mSet = set;
	}
	
}
