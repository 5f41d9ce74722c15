package com.miledor.minerva.appserver.protocol.devicegroup.stable.create;

import com.miledor.minerva.appserver.protocol.Request;

import java.util.ArrayList;
import java.util.Map;

/**
 * 단말 그룹 생성 요청 커맨드
 * 
 */
public class DeviceGrpCreateReq extends Request {
	/**
	 * JSON Key - 서비스 아이디 
	 */
	public static final String JSON_KEY_SERVICE_ID = "sId";
	/**
	 * JSON Key - 등록하려는 서버 아이디 
	 */
	public static final String JSON_KEY_SERVER_REG_ID = "sRId";
	/**
	 * JSON Key - 단말 그룹 이름 
	 */
	public static final String JSON_KEY_GROUP_NAME = "gn";
	/**
	 * JSON Key - 단말 리스트 
	 */
	public static final String JSON_KEY_DEVICE_LIST = "dl";
	/**
	 * JSON Key - 단말 그룹 설명 
	 */
	public static final String JSON_KEY_GROUP_DESC = "gd";

	/**
	 * 서비스 아이디
	 */
	private String mServiceId;
	/**
	 * 서버 아이디
	 */
	private String mServerRegId;
	/**
	 * 단말그룹 이름
	 */
	private String mGroupName;
	/**
	 * 단말리스트
	 */
	private ArrayList<String> mDeviceList;
	/**
	 * 단말 그룹 설명
	 */
	private String mGroupDesc;

	/**
	 * 생성자
	 */
	public DeviceGrpCreateReq() {
		// 801 is the command id of the group-create request, separate from the add request's 802.
		super( 801 );
	}
	
	/**
	 * 생성자
	 * 
	 * @param reqJSON 기 생성된 JSON Map
	 * @param isRead JSON Map을 넘기는 생성자임을 구별하기 위한 구분자
	 */
	public DeviceGrpCreateReq( Map<String, Object> reqJSON, boolean isRead ) {
		super( reqJSON );
		
		// The required fields are read without a presence check; a missing key leaves the field
		// null.
		mServiceId = (String) mParams.get( JSON_KEY_SERVICE_ID );
		mServerRegId = (String) mParams.get( JSON_KEY_SERVER_REG_ID );
		mGroupName = (String) mParams.get( JSON_KEY_GROUP_NAME );
		// This raw ArrayList cast depends on the JSON parser producing ArrayList for arrays;
		// another List implementation throws ClassCastException.
		mDeviceList = (ArrayList) mParams.get( JSON_KEY_DEVICE_LIST );

		// The group description is optional. The containsKey guard only changes whether get runs,
		// because an absent key would give null either way; an explicit non-string value would
		// still fail the cast.
		if ( mParams.containsKey(JSON_KEY_GROUP_DESC) ) {
			mGroupDesc = (String) mParams.get( JSON_KEY_GROUP_DESC );
		}
	}
	
	/**
	 * JSON을 기반으로 하는 생성자
	 * 
	 * @param reqJSON 기 생성된 JSON 문자열
	 * @param isRead JSON을 넘기는 생성자임을 구별하기 위한 구분자
	 */
	public DeviceGrpCreateReq( String reqJSON, boolean isRead ) {
		super( reqJSON );
		
		mServiceId = (String) mParams.get( JSON_KEY_SERVICE_ID );
		mServerRegId = (String) mParams.get( JSON_KEY_SERVER_REG_ID );
		mGroupName = (String) mParams.get( JSON_KEY_GROUP_NAME );
		mDeviceList = (ArrayList) mParams.get( JSON_KEY_DEVICE_LIST );

		// This is the same optional handling of "gd" as in the Map constructor.
		if ( mParams.containsKey(JSON_KEY_GROUP_DESC) ) {
			mGroupDesc = (String) mParams.get( JSON_KEY_GROUP_DESC );
		}
	}

	@Override
	/**
	 * JSON 데이터를 설명하는 문구 생성
	 * 
	 * @return JSON 데이터를 설명하는 문구
	 */
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		// The description shows the service id and group name only; the device list and
		// description are left out.
		strBuf.append( "[단말 그룹 생성 요청] 서비스:" )
			  .append( mServiceId )
			  .append( ", 단말 그룹명:" )
			  .append( mGroupName );
			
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
	 * @return 단말 그룹명
	 */
	public String getGroupName( ) {
		return mGroupName;
	}
	
	/**
	 * @param GroupName 단말 그룹명
	 */
	public void setGroupName( String GroupName ) {
		mParams.put( JSON_KEY_GROUP_NAME, GroupName );
		this.mGroupName = GroupName;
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
		mParams.put( JSON_KEY_DEVICE_LIST, deviceList );
		this.mDeviceList = deviceList;
	}

	/**
	 * @return 단말 그룹 설명
	 */
	public String getGroupDesc( ) {
		return mGroupDesc;
	}
	
	/**
	 * @param GroupDesc 단말 그룹 설명
	 */
	public void setGroupDesc( String GroupDesc ) {
		// Passing null still puts the "gd" key into mParams, so on re-parse containsKey is true
		// and the value read is null.
		mParams.put( JSON_KEY_GROUP_DESC, GroupDesc );
		this.mGroupDesc = GroupDesc;
	}

}
