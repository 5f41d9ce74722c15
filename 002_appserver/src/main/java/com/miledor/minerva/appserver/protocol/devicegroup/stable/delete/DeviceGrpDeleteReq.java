/*
 * Represents a device-group delete request carrying three string ids: a service id, a server
 * registration id and a group id. An outgoing request starts from the no-argument constructor,
 * which fixes the command id, and is filled through setters that write each value to both mParams
 * and its field. An incoming request is decoded by the superclass from a JSON string or map, and
 * the three ids are then read back from mParams.
 */
package com.miledor.minerva.appserver.protocol.devicegroup.stable.delete;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.Map;

public class DeviceGrpDeleteReq extends Request {
    public static final String JSON_KEY_SERVICE_ID = "sId";
    public static final String JSON_KEY_SERVER_REG_ID = "sRId";
    public static final String JSON_KEY_DEVICE_GRP_ID = "gId";
    
    private String mServiceId;
    private String mServerRegId;
    private String mGrpId;
    
    @SuppressWarnings("unchecked")
	public DeviceGrpDeleteReq() {
        super(MinervaProtocol.DEVICE_GRP_DELETE_CMD_ID);
    }

    @SuppressWarnings("unchecked")
    public DeviceGrpDeleteReq(Map<String, Object> reqJSON, boolean isRead) {
        super(reqJSON);
        // A missing key leaves the field null rather than failing, while a present value that is
        // not a String throws ClassCastException.
        mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
        mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
        mGrpId = (String) mParams.get(JSON_KEY_DEVICE_GRP_ID);
    }
    
    @SuppressWarnings("unchecked")
    public DeviceGrpDeleteReq(String reqJSON, boolean isRead){
        super(reqJSON);
        mServiceId = (String)mParams.get(JSON_KEY_SERVICE_ID);
        mServerRegId = (String)mParams.get(JSON_KEY_SERVER_REG_ID);
        mGrpId = (String)mParams.get(JSON_KEY_DEVICE_GRP_ID);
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
    
    /**
     * Writing to mParams as well as the field keeps the outgoing parameters in step with what
     * getServiceId returns.
     */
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
    
    
}
