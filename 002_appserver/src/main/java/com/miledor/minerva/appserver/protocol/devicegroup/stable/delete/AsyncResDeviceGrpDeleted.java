/*
 * Models the completion notice for a device-group delete job. It is either built empty with the
 * delete command id and filled through setters, or parsed from a JSON string or map by the
 * superclass, which supplies mParams and mAsyncResultCode. Each setter writes the same value to
 * mParams and to its field, so the outgoing parameters and the getters stay in agreement.
 */
package com.miledor.minerva.appserver.protocol.devicegroup.stable.delete;

import com.miledor.minerva.appserver.protocol.ConsoleJobEvent;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;

import java.util.Map;

/**
 * @desc 단말 그룹 삭제 완료 응답
 */
public class AsyncResDeviceGrpDeleted extends ConsoleJobEvent{
    public static final String JSON_KEY_SERVICE_ID = "sId";
    public static final String JSON_KEY_DEVICE_GRP_ID = "gId";
    
    private String mServiceId;
    private String mGrpId;
    
    @SuppressWarnings("unchecked")
	public AsyncResDeviceGrpDeleted() {
        super(MinervaProtocol.ASYNC_RES_DEVICE_GRP_DELETE_CMD_ID);
    }

    @SuppressWarnings("unchecked")
    public AsyncResDeviceGrpDeleted(Map<String, Object> reqJSON, boolean isRead) {
        super(reqJSON);
        // fields are only present when the async job succeeded
        if( mAsyncResultCode == 1){
            mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
            mGrpId = (String) mParams.get(JSON_KEY_DEVICE_GRP_ID);
        }
        
    }
    
    @SuppressWarnings("unchecked")
    public AsyncResDeviceGrpDeleted(String reqJSON, boolean isRead){
        super(reqJSON);
        // Same extraction as the map constructor, applied after the superclass has parsed the
        // string form.
        if( mAsyncResultCode == 1){
        	mServiceId = (String)mParams.get(JSON_KEY_SERVICE_ID);
        	mGrpId = (String)mParams.get(JSON_KEY_DEVICE_GRP_ID);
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
    
    
}
