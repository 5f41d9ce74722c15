package com.miledor.minerva.appserver.protocol.cs.server.sync;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.HashMap;

/**
 * 단말앱 사이즈 가져오기 요청
 */
public class GetDeviceSizeReq extends Request {
	/**
	 * JSON 용 키
	 */
	public final static String JSON_KEY_SERVICE_ID = "sId";
	public final static String JSON_KEY_SERVER_REG_ID = "srId";
	

	/**
	 * 서비스 아이디
	 */
	private String mServiceId;
	

	/**
	 * 서버 고유 아이디
	 */
	private String mServerRegId;
	
	
	/**
	 * 생성자
	 */
	public GetDeviceSizeReq() {
		// Request with command ID 354, asking for the device count of a service; the values are
		// written into the request's parameter map by the setters.
		super(MinervaProtocol.CS_SYNC_GET_DEVICE_SIZE_CMD_ID);
	}

	
	/**
	 * 수신
	 * @param reqJSON
	 * @param isRead
	 */
	public GetDeviceSizeReq(HashMap<String,Object> reqJSON, boolean isRead) {
		super(reqJSON);
		
		// Both IDs are plain casts, so a missing key leaves the field null rather than failing.
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
	}
	
	
	/**
	 * 수신
	 * @param reqJSON
	 * @param isRead
	 */
	public GetDeviceSizeReq(String reqJSON, boolean isRead) {
		super(reqJSON);
		
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
	}


	/**
	 * 설명
	 */
	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("서비스 내 모든 단말앱 size 가져오기 ");
		return strBuf.toString();
	}
	
	
	/**
	 * 서비스 아이디 가져 오기
	 * @return
	 */
	public String getServiceId() {
		return mServiceId;
	}


	/**
	 * 서비스 아이디 설정
	 * @param mServiceId
	 */
	public void setServiceId(String mServiceId) {
		// The parameter name shadows the field, so this.mServiceId is needed to assign the field.
		mParams.put(JSON_KEY_SERVICE_ID, mServiceId);
		this.mServiceId = mServiceId;
	}

	
	/**
	 * 서버 고유 아이디 가져오기
	 * @return
	 */
	public String getServerRegId() {
		return mServerRegId;
	}


	/**
	 * 서버 고유 아이디 설정
	 * @param mServerRegId
	 */
	public void setServerRegId(String mServerRegId) {
		mParams.put(JSON_KEY_SERVER_REG_ID, mServerRegId);
		this.mServerRegId = mServerRegId;
	}


}
