/*
 * Carries the completion notice for a job that removes devices from a device group. Parsed
 * instances take their values from mParams, which the superclass fills from a JSON string or map.
 * They read the two ids, the two counts and the failed-device list only when mAsyncResultCode
 * equals 1. Built instances start from the subtract command id and are filled by setters that
 * mirror each value into mParams. Getters return the fields and never re-read mParams, so a direct
 * edit to that map is not seen by them.
 */
package com.miledor.minerva.appserver.protocol.devicegroup.stable.subtract;

import com.miledor.minerva.appserver.protocol.ConsoleJobEvent;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;

import java.util.ArrayList;
import java.util.Map;

/**
 * @desc 단말 그룹 단말 제외 완료 응답
 */
public class AsyncResDeviceGrpSubtracted extends ConsoleJobEvent{
    public static final String JSON_KEY_SERVICE_ID = "sId";
    public static final String JSON_KEY_DEVICE_GRP_ID = "gId";
    public static final String JSON_KEY_TOTAL_DEVICE_SIZE = "tds";
    public static final String JSON_KEY_SUBTRACT_DEVICE_SIZE = "sds";
    public static final String JSON_KEY_FAILED_DEVICES = "fd";
    
    private String mServiceId;
    private String mGrpId;
    private int mTotalDeviceSize;
    private int mSubtractDeviceSize;
    private ArrayList<String> mFailedDevices;
    
    @SuppressWarnings("unchecked")
	public AsyncResDeviceGrpSubtracted() {
        super(MinervaProtocol.ASYNC_RES_DEVICE_GRP_SUBTRACT_CMD_ID);
    }

    @SuppressWarnings("unchecked")
    public AsyncResDeviceGrpSubtracted(Map<String, Object> reqJSON, boolean isRead) {
        super(reqJSON);
        // fields are only present when the async job succeeded
        if( mAsyncResultCode == 1){
            mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
            mGrpId = (String) mParams.get(JSON_KEY_DEVICE_GRP_ID);
            // When the result code is 1, both counts must be present as Integer values: a missing
            // key unboxes null and throws NullPointerException, and a Long or other numeric type
            // throws ClassCastException.
            mTotalDeviceSize = (Integer) mParams.get(JSON_KEY_TOTAL_DEVICE_SIZE);
            mSubtractDeviceSize = (Integer)mParams.get(JSON_KEY_SUBTRACT_DEVICE_SIZE);
            // The cast is unchecked, so a list held as some other List type fails here with
            // ClassCastException, while wrong element types only surface when entries are read.
            mFailedDevices = (ArrayList<String>)mParams.get(JSON_KEY_FAILED_DEVICES);
        }
        
    }
    
    @SuppressWarnings("unchecked")
    public AsyncResDeviceGrpSubtracted(String reqJSON, boolean isRead){
        super(reqJSON);
        // A failure result leaves both counts at 0 and the ids and list null, so a 0 count on its
        // own does not show that nothing was removed.
        if( mAsyncResultCode == 1){
        	mServiceId = (String)mParams.get(JSON_KEY_SERVICE_ID);
        	mGrpId = (String)mParams.get(JSON_KEY_DEVICE_GRP_ID);
        	mTotalDeviceSize = (Integer)mParams.get(JSON_KEY_TOTAL_DEVICE_SIZE);
        	mSubtractDeviceSize = (Integer)mParams.get(JSON_KEY_SUBTRACT_DEVICE_SIZE);
        	mFailedDevices = (ArrayList<String>)mParams.get(JSON_KEY_FAILED_DEVICES);
        }   
    }

    @Override
    public String describe() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("[단말 그룹 추가  완료] service id: " + mServiceId );
        return strBuf.toString();
    }

    public String getServiceId(){
        return mServiceId;
    }
    
    public void setServiceId(String serviceId){
        mParams.put(JSON_KEY_SERVICE_ID, serviceId);
        mServiceId = serviceId;
    }

	public String getGrpId() {
		return mGrpId;
	}

	public void setGrpId(String mGrpId) {
		mParams.put(JSON_KEY_DEVICE_GRP_ID, mGrpId);
		this.mGrpId = mGrpId;
	}

	public int getTotalDeviceSize() {
		return mTotalDeviceSize;
	}

	public void setTotalDeviceSize(int mDeviceSize) {
		// The int is boxed to Integer when stored, which matches the Integer cast the parsing
		// constructors use to read it back.
		mParams.put(JSON_KEY_TOTAL_DEVICE_SIZE, mDeviceSize);
		this.mTotalDeviceSize = mDeviceSize;
	}

	public int getSubtractDeviceSize() {
		return mSubtractDeviceSize;
	}

	public void setSubtractDeviceSize(int mSubtractDeviceSize) {
		mParams.put(JSON_KEY_SUBTRACT_DEVICE_SIZE, mSubtractDeviceSize);
		this.mSubtractDeviceSize = mSubtractDeviceSize;
	}

	public ArrayList<String> getFailedDevices() {
		return mFailedDevices;
	}

	public void setFailedDevices(ArrayList<String> mFailedDevices) {
		mParams.put(JSON_KEY_FAILED_DEVICES, mFailedDevices);
		this.mFailedDevices = mFailedDevices;
	} 
}
