/*
 * Describes a request to remove a list of devices from a device group, identified by a service id,
 * a server registration id and a group id. The no-argument constructor stamps the subtract command
 * id for a request being built, and setters then write each value into mParams and the matching
 * field together. The string and map constructors let the superclass decode the message, then copy
 * the four values out of mParams. The device list is held as an ArrayList of strings.
 */
package com.miledor.minerva.appserver.protocol.devicegroup.stable.subtract;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.ArrayList;
import java.util.Map;

public class DeviceGrpSubtractReq extends Request {
    public static final String JSON_KEY_SERVICE_ID = "sId";
    public static final String JSON_KEY_SERVER_REG_ID = "sRId";
    public static final String JSON_KEY_DEVICE_GRP_ID = "gId";
    public static final String JSON_KEY_DEVICE_LIST = "dl";
    private String mServiceId;
    private String mServerRegId;
    private String mGrpId;
    private ArrayList<String> mDeviceList;
    
    @SuppressWarnings("unchecked")
	public DeviceGrpSubtractReq() {
        super(MinervaProtocol.DEVICE_GRP_SUBTRACT_CMD_ID);
    }

    @SuppressWarnings("unchecked")
    public DeviceGrpSubtractReq(Map<String, Object> reqJSON, boolean isRead) {
        super(reqJSON);
        mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
        mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
        mGrpId = (String) mParams.get(JSON_KEY_DEVICE_GRP_ID);
        // The cast is unchecked: a missing list stays null, and a list of another concrete type
        // throws ClassCastException. Element types are not checked until entries are read.
        mDeviceList = (ArrayList<String>)mParams.get(JSON_KEY_DEVICE_LIST);
    }
    
    @SuppressWarnings("unchecked")
    public DeviceGrpSubtractReq(String reqJSON, boolean isRead){
        super(reqJSON);
        mServiceId = (String)mParams.get(JSON_KEY_SERVICE_ID);
        mServerRegId = (String)mParams.get(JSON_KEY_SERVER_REG_ID);
        mGrpId = (String)mParams.get(JSON_KEY_DEVICE_GRP_ID);
        mDeviceList = (ArrayList<String>)mParams.get(JSON_KEY_DEVICE_LIST);
    }

    @Override
    public String describe() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("[단말 그룹  추가ㅓ 요청] 서비스:" + mServiceId );
        return strBuf.toString();
    }

    public String getServiceId(){
        return mServiceId;
    }
    
    public void setServiceId(String serviceId){
        mParams.put(JSON_KEY_SERVICE_ID, serviceId);
        mServiceId = serviceId;
    }
    
    public String getServerRegId(){
        return mServerRegId;
    }
    
    public void setServerRegId(String serverRegId){
        mParams.put(JSON_KEY_SERVER_REG_ID, serverRegId);
        mServerRegId = serverRegId;
    }

	public String getGrpId() {
		return mGrpId;
	}

	public void setGrpId(String mGrpId) {
		mParams.put(JSON_KEY_DEVICE_GRP_ID, mGrpId);
		this.mGrpId = mGrpId;
	}

	public ArrayList<String> getDeviceList() {
		return mDeviceList;
	}

	/**
	 * The same list object is passed to mParams.put and kept in the field, and getDeviceList
	 * returns that field, not the map entry.
	 */
	public void setDeviceList(ArrayList<String> DeviceList) {
		mParams.put(JSON_KEY_DEVICE_LIST, DeviceList);
		this.mDeviceList = DeviceList;
	} 
    
    
}
