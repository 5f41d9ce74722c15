package com.miledor.minerva.appserver.protocol.cs.server.unregister;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.Map;

/**
 * 서버 등록 해제 요청 커맨드
 * 
 */
public class ServerUnregReq extends Request {
	/** JSON Key - 서비스 아이디 */
	public static final String JSON_KEY_SERVICE_ID = "sId";
	/** JSON Key - 서버 등록 아이디 */
	public static final String JSON_KEY_SERVER_REG_ID = "sRId";
	
	/** 서비스 아이디 */
	private String mServiceId;
	/** 서버 등록 아이디 */
	private String mServerRegId;
	
	/**
	 * 생성자
	 */
	public ServerUnregReq() {
		// 302 is the command id this request carries; ServerUnregRes sets the same id, so the two
		// must stay equal.
		super(MinervaProtocol.CS_SERVER_UNREG_CMD_ID);
	}
	
	/**
	 * 생성자
	 * 
	 * @param reqJSON 기 생성된 JSON Map
	 * @param isRead JSON Map을 넘기는 생성자임을 구별하기 위한 구분자
	 */
	public ServerUnregReq(Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
		// The fields are filled from mParams after super has parsed it. A missing key leaves the
		// field null, and a non-string value throws ClassCastException here.
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
	}
	
	/**
	 * JSON을 기반으로 하는 생성자
	 * 
	 * @param reqJSON 기 생성된 JSON 문자열
	 * @param isRead JSON을 넘기는 생성자임을 구별하기 위한 구분자
	 */
	public ServerUnregReq(String reqJSON, boolean isRead) {
		// This has the same parsing as the Map constructor. A change to the keys must be made in
		// both constructors.
		super(reqJSON);
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
	}

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("[서버 등록 해제 요청]")
			.append(" 서비스:")
			.append(mServiceId)
			.append(", 서버:")
			.append(mServerRegId);
		return strBuf.toString();
	}
	
	/**
	 * @return 서비스 아이디
	 */
	public String getServiceId() {
		return mServiceId;
	}

	/**
	 * @param serviceId 서비스 아이디
	 */
	public void setServiceId(String serviceId) {
		// The setter writes to mParams as well as the field, so the value reaches the outgoing
		// JSON. Setting only the field would leave the message without it.
		mParams.put(JSON_KEY_SERVICE_ID, serviceId);
		this.mServiceId = serviceId;
	}

	/**
	 * @return 서버 아이디
	 */
	public String getServerRegId() {
		return mServerRegId;
	}

	/**
	 * @param serverRegId 서버 아이디
	 */
	public void setServerRegId(String serverRegId) {
		// The server id is kept in mParams and the field alike; the getter returns the field.
		mParams.put(JSON_KEY_SERVER_REG_ID, serverRegId);
		this.mServerRegId = serverRegId;
	}
}
