package com.miledor.minerva.appserver.protocol.devicegroup.stable.add;

import com.miledor.minerva.appserver.protocol.ConsoleJobEvent;

import java.util.ArrayList;
import java.util.Map;

/**
 * 단말 그룹 추가에 대한 비동기 응답 커맨드
 * 
 */
public class AsyncResDeviceGrpAdded extends ConsoleJobEvent {
	/**
	 * JSON Key - 서비스 아이디 
	 */
	public static final String JSON_KEY_SERVICE_ID = "sId";
	/**
	 * JSON Key - 단말그룹 아이디 
	 */
	public static final String JSON_KEY_DEVICE_GRP_ID = "gId";
	/**
	 * JSON Key - 단말그룹에 등록하고자 했던 총 단말의 수 
	 */
	public static final String JSON_KEY_TOTAL_DEVICE_SIZE = "tds";
	/**
	 * JSON Key - 단말그룹에 등록이 완료된 단말의 수 
	 */
	public static final String JSON_KEY_ADDED_DEVICE_SIZE = "ads";
	/**
	 * JSON Key - 단말그룹에 등록을 실패한 단말리스트 
	 */
	public static final String JSON_KEY_FAILED_DEVICES = "fd";
	
	/**
	 * 서비스 아이디
	 */
	private String mServiceId;
	/**
	 * 단말 그룹 아이디
	 */
	private String mGrpId;
	/**
	 * 단말그룹에 등록하고자 했던 총 단말의 수 
	 */
	private int mTotalDeviceSize;
	/**
	 * 단말그룹에 등록이 완료된 단말의 수 
	 */
	private int mAddedDeviceSize;
	/**
	 * 단말그룹에 등록을 실패한 단말리스트
	 */
	private ArrayList<String> mFailedDevices;

	/**
	 * 생성자
	 */
	public AsyncResDeviceGrpAdded() {
		// 11802 is the event id of the group-add result. AsyncResDeviceGrpCreated uses 11801, so
		// the two must not be swapped.
		super( 11802 );
	}
	
	/**
	 * 생성자
	 * 
	 * @param reqJSON 기 생성된 JSON Map
	 * @param isRead JSON Map을 넘기는 생성자임을 구별하기 위한 구분자
	 */
	public AsyncResDeviceGrpAdded( Map<String, Object> reqJSON, boolean isRead ) {
		super( reqJSON );

		// The payload is read only when mAsyncResultCode is 1. For any other code the ids stay
		// null, both counts stay 0 and the failed list stays null, so callers must check the code
		// before use.
		if ( 1 == mAsyncResultCode ) {
			mServiceId = (String) mParams.get( JSON_KEY_SERVICE_ID );
			mGrpId = (String) mParams.get( JSON_KEY_DEVICE_GRP_ID );
			// The unboxing cast throws NullPointerException if the key is missing and
			// ClassCastException if the parser gave a non-Integer number such as Long. For
			// example, "tds":5 only works when it was parsed as Integer.
			mTotalDeviceSize = (Integer)mParams.get( JSON_KEY_TOTAL_DEVICE_SIZE );
			mAddedDeviceSize = (Integer)mParams.get( JSON_KEY_ADDED_DEVICE_SIZE );
			// This is an unchecked raw cast; element types are not checked until the elements are
			// read as String.
			mFailedDevices = (ArrayList)mParams.get( JSON_KEY_FAILED_DEVICES );
		}
	}
	
	/**
	 * JSON을 기반으로 하는 생성자
	 * 
	 * @param reqJSON 기 생성된 JSON 문자열
	 * @param isRead JSON을 넘기는 생성자임을 구별하기 위한 구분자
	 */
	public AsyncResDeviceGrpAdded( String reqJSON, boolean isRead ) {
		super( reqJSON );
        
        // This mirrors the Map constructor: the fields are set only when the async result code is
        // 1.
        if ( 1 == mAsyncResultCode ) {
			mServiceId = (String) mParams.get( JSON_KEY_SERVICE_ID );
			mGrpId = (String) mParams.get( JSON_KEY_DEVICE_GRP_ID );
			mTotalDeviceSize = (Integer)mParams.get( JSON_KEY_TOTAL_DEVICE_SIZE );
			mAddedDeviceSize = (Integer)mParams.get( JSON_KEY_ADDED_DEVICE_SIZE );
			mFailedDevices = (ArrayList)mParams.get( JSON_KEY_FAILED_DEVICES );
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
		strBuf.append( "[단말 그룹 추가  완료] service id: " )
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
	 * @return 단말 그룹 아이디
	 */
	public String getGrpId( ) {
		return mGrpId;
	}
	
	/**
	 * @param grpId 단말 그룹 아이디
	 */
	public void setGrpId( String grpId ) {
		mParams.put( JSON_KEY_DEVICE_GRP_ID, grpId );
		this.mGrpId = grpId;
	}
	

	/**
	 * @return 단말그룹에 등록하고자 했던 총 단말의 수 
	 */
	public int getTotalDeviceSize( ) {
		return mTotalDeviceSize;
	}
	
	/**
	 * @param DeviceSize 단말그룹에 등록하고자 했던 총 단말의 수 
	 */
	public void setTotalDeviceSize( int DeviceSize ) {
		// The int is autoboxed into mParams, so the JSON keeps an Integer, which matches the
		// Integer cast on read.
		mParams.put( JSON_KEY_TOTAL_DEVICE_SIZE, DeviceSize );
		this.mTotalDeviceSize = DeviceSize;
	}

	/**
	 * @return 단말그룹에 등록이 완료된 단말의 수 
	 */
	public int getAddedDeviceSize( ) {
		return mAddedDeviceSize;
	}
	
	/**
	 * @param AddedDeviceSize 단말그룹에 등록이 완료된 단말의 수 
	 */
	public void setAddedDeviceSize( int AddedDeviceSize ) {
		mParams.put( JSON_KEY_ADDED_DEVICE_SIZE, AddedDeviceSize );
		this.mAddedDeviceSize = AddedDeviceSize;
	}

	/**
	 * @return 단말그룹 등록 실패한 리스트
	 */
	public ArrayList<String> getFailedDevices( ) {
		return mFailedDevices;
	}
	
	/**
	 * @param FailedDevices 단말그룹 등록 실패한 리스트
	 */
	public void setFailedDevices( ArrayList<String> FailedDevices ) {
		// The list reference itself is stored in both mParams and the field, with no copy. Later
		// changes to the caller's list show up in both.
		mParams.put( JSON_KEY_FAILED_DEVICES, FailedDevices );
		this.mFailedDevices = FailedDevices;
	}
}
