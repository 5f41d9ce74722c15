package com.miledor.minerva.appserver.protocol.devicegroup.stable.add;

import com.miledor.minerva.appserver.protocol.Request;

import java.util.ArrayList;
import java.util.Map;

/**
 * 단말 그룹 추가 요청 커맨드
 * 
 */
public class DeviceGrpAddReq extends Request {
	/**
	 * JSON Key - 서비스 아이디 
	 */
	public static final String JSON_KEY_SERVICE_ID = "sId";
	/**
	 * JSON Key - 등록하려는 서버 아이디 
	 */
	public static final String JSON_KEY_SERVER_REG_ID = "sRId";
	/**
	 * JSON Key - 단말 그룹 아이디 
	 */
	public static final String JSON_KEY_DEVICE_GRP_ID = "gId";
	/**
	 * JSON Key - 단말 리스트 
	 */
	public static final String JSON_KEY_DEVICE_LIST = "dl";

	/**
	 * 서비스 아이디
	 */
	private String mServiceId;
	/**
	 * 서버 아이디
	 */
	private String mServerRegId;
	/**
	 * 단말그룹 아이디
	 */
	private String mGrpId;
	/**
	 * 단말리스트
	 */
	private ArrayList<String> mDeviceList;

	/**
	 * 생성자
	 */
	public DeviceGrpAddReq( ) {
		// 802 is the command id of the group-add request; the create request uses 801.
		super( 802 );
	}
	
	/**
	 * 생성자
	 * 
	 * @param reqJSON 기 생성된 JSON Map
	 * @param isRead JSON Map을 넘기는 생성자임을 구별하기 위한 구분자
	 */
	public DeviceGrpAddReq( Map<String, Object> reqJSON, boolean isRead ) {
		super( reqJSON );
		
		// Each field is read from mParams after super parsed it. A missing key gives null, and the
		// wrong JSON type throws ClassCastException.
		mServiceId = (String) mParams.get( JSON_KEY_SERVICE_ID );
		mServerRegId = (String) mParams.get( JSON_KEY_SERVER_REG_ID );
		mGrpId = (String) mParams.get( JSON_KEY_DEVICE_GRP_ID );
		// This raw cast to ArrayList works only if the parser produced an ArrayList for "dl";
		// another List type throws ClassCastException.
		mDeviceList = (ArrayList) mParams.get( JSON_KEY_DEVICE_LIST );
	}
	
	/**
	 * JSON을 기반으로 하는 생성자
	 * 
	 * @param reqJSON 기 생성된 JSON 문자열
	 * @param isRead JSON을 넘기는 생성자임을 구별하기 위한 구분자
	 */
	public DeviceGrpAddReq( String reqJSON, boolean isRead ) {
		super( reqJSON );
		
		mServiceId = (String) mParams.get( JSON_KEY_SERVICE_ID );
		mServerRegId = (String) mParams.get( JSON_KEY_SERVER_REG_ID );
		mGrpId = (String) mParams.get( JSON_KEY_DEVICE_GRP_ID );
		mDeviceList = (ArrayList) mParams.get( JSON_KEY_DEVICE_LIST );
	}

	@Override
	/**
	 * JSON 데이터를 설명하는 문구 생성
	 * 
	 * @return JSON 데이터를 설명하는 문구
	 */
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		// The description contains only the service id; the group id and device list are left out
		// of it.
		strBuf.append( "[단말 그룹  추가ㅓ 요청] 서비스:" )
			  .append( mServiceId );
			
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
	public void setServiceId( String serviceId ) {
		mParams.put( JSON_KEY_SERVICE_ID, serviceId );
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
	public void setServerRegId( String serverRegId ) {
		mParams.put( JSON_KEY_SERVER_REG_ID, serverRegId );
		this.mServerRegId = serverRegId;
	}

	/**
	 * @return 단말 그룹 아이디
	 */
	public String getGrpId( ) {
		return mGrpId;
	}
	
	/**
	 * @param GrpId 단말 그룹 아이디
	 */
	public void setGrpId( String GrpId ) {
		mParams.put( JSON_KEY_DEVICE_GRP_ID, GrpId );
		this.mGrpId = GrpId;
	}

	/**
	 * @return 단말 리스트
	 */
	public ArrayList<String> getDeviceList( ) {
		return mDeviceList;
	}
	
	/**
	 * @param deviceList 단말 리스트
	 */
	public void setDeviceList( ArrayList<String> deviceList ) {
		// The given list is stored by reference in mParams and in the field, so changes made by
		// the caller after this call go into the JSON.
		mParams.put( JSON_KEY_DEVICE_LIST, deviceList );
		this.mDeviceList = deviceList;
	}
}
