package com.miledor.minerva.appserver.protocol.devicegroup.stable.create;

import com.miledor.minerva.appserver.protocol.ConsoleJobEvent;

import java.util.ArrayList;
import java.util.Map;

/**
 * 단말 그룹 생성에 대한 비동기 응답 커맨드
 * 
 */
public class AsyncResDeviceGrpCreated extends ConsoleJobEvent {
	/**
	 * JSON Key - 서비스 아이디 
	 */
	public static final String JSON_KEY_SERVICE_ID = "sId";
	/**
	 * JSON Key - 단말그룹 아이디 
	 */
	public static final String JSON_KEY_DEVICE_GRP_ID = "gId";
	/**
	 * JSON Key - 단말등록을 시도한 실제 단말의 수 
	 */
	public static final String JSON_KEY_DEVICE_SIZE = "ds";
	/**
	 * JSON Key - 단말그룹에 추가 못한 단말리스트 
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
	 * 단말등록을 시도한 실제 단말의 수 
	 */
	private int mDeviceSize;
	/**
	 * 단말그룹에 등록을 실패한 단말리스트
	 */
	private ArrayList<String> mFailedDevices;

	/**
	 * 생성자
	 */
	public AsyncResDeviceGrpCreated() {
		// 11801 is the event id of the group-create result; it must differ from the add result's
		// 11802.
		super( 11801 );
	}
	
	/**
	 * 생성자
	 * 
	 * @param reqJSON 기 생성된 JSON Map
	 * @param isRead JSON Map을 넘기는 생성자임을 구별하기 위한 구분자
	 */
	public AsyncResDeviceGrpCreated( Map<String, Object> reqJSON, boolean isRead ) {
		super( reqJSON );

		// The fields are filled only on async result code 1. Otherwise mDeviceSize stays 0 and the
		// other fields stay null.
		if ( 1 == mAsyncResultCode ) {
			mServiceId = (String) mParams.get( JSON_KEY_SERVICE_ID );
			mGrpId = (String) mParams.get( JSON_KEY_DEVICE_GRP_ID );
			// "ds" must hold an Integer. If it is absent the cast unboxes null and throws
			// NullPointerException, so a success payload must always contain it.
			mDeviceSize = (Integer)mParams.get( JSON_KEY_DEVICE_SIZE );
			// This is a raw ArrayList cast, so a JSON array parsed into another List type fails
			// here.
			mFailedDevices = (ArrayList)mParams.get( JSON_KEY_FAILED_DEVICES );
		}

	}
	
	/**
	 * JSON을 기반으로 하는 생성자
	 * 
	 * @param reqJSON 기 생성된 JSON 문자열
	 * @param isRead JSON을 넘기는 생성자임을 구별하기 위한 구분자
	 */
	public AsyncResDeviceGrpCreated( String reqJSON, boolean isRead ) {
		super( reqJSON );
        
        // This is the same guarded parse as the Map constructor, and the two must be kept
        // identical.
        if ( 1 == mAsyncResultCode ) {
    		mServiceId = (String) mParams.get( JSON_KEY_SERVICE_ID );
    		mGrpId = (String) mParams.get( JSON_KEY_DEVICE_GRP_ID );
            mDeviceSize = (Integer)mParams.get( JSON_KEY_DEVICE_SIZE );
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
		strBuf.append( "[단말 그룹 등록 완료] service id: " )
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
	 * @return 실제 단말의 수
	 */
	public int getDeviceSize( ) {
		return mDeviceSize;
	}
	
	/**
	 * @param deviceSize 실제 단말의 수
	 */
	public void setDeviceSize( int deviceSize ) {
		// The int is autoboxed to Integer, which matches the Integer cast used when the message is
		// read back.
		mParams.put( JSON_KEY_DEVICE_SIZE, deviceSize );
		this.mDeviceSize = deviceSize;
	}


	/**
	 * @return 실패 단말 목록
	 */
	public ArrayList<String> getFailedDevices( ) {
		return mFailedDevices;
	}
	
	/**
	 * @param failedDevices 실패 단말 목록
	 */
	public void setFailedDevices( ArrayList<String> failedDevices ) {
		mParams.put( JSON_KEY_FAILED_DEVICES, failedDevices );
		this.mFailedDevices = failedDevices;
	}
}
