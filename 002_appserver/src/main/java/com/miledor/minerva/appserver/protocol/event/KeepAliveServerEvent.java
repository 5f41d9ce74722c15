/*
 * Models the heartbeat a server sends, holding a service id, a registration id and an integer
 * source type under the heartbeat command id from MinervaProtocol. It can be built from the three
 * values directly, which also writes them into mParams, or decoded from a JSON string or map. When
 * decoding, the read flag goes to the superclass and the values are copied back out of mParams.
 * Setters update the field and the map together.
 */
package com.miledor.minerva.appserver.protocol.event;

import com.miledor.minerva.appserver.protocol.Event;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;

import java.util.Map;

public class KeepAliveServerEvent extends Event {
    public static final String JSON_KEY_SERVICE_ID = "sId";
    public static final String JSON_KEY_REG_ID = "rId";
    public static final String JSON_KEY_SRC_TYPE = "st"; 

    private String mServiceId;
    private String mRegId;
    private int mSrcType;

    @SuppressWarnings("unchecked")
    public KeepAliveServerEvent() {
        // 2: keep alive to server event id
        super(MinervaProtocol.EVT_HEARTBEAT_SERVER_CMD_ID);
    }

    @SuppressWarnings("unchecked")
    public KeepAliveServerEvent(String reqJSON, boolean isRead) {
        super(reqJSON, isRead);
        mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
        mRegId = (String) mParams.get(JSON_KEY_REG_ID);
        // The source type key is required when decoding: a missing value unboxes null and throws
        // NullPointerException, unlike the two ids, which just stay null.
        mSrcType = (Integer) mParams.get(JSON_KEY_SRC_TYPE);
    }

    @SuppressWarnings("unchecked")
	public KeepAliveServerEvent(Map<String, Object> reqJSON, boolean isRead) {
        super(reqJSON, isRead);
        mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
        mRegId = (String) mParams.get(JSON_KEY_REG_ID);
        mSrcType = (Integer) mParams.get(JSON_KEY_SRC_TYPE);
    }
    
    @SuppressWarnings("unchecked")
	public KeepAliveServerEvent(String regId, String serviceId, int srcType) {
        super(MinervaProtocol.EVT_HEARTBEAT_SERVER_CMD_ID);
        this.mRegId = regId;
        this.mServiceId = serviceId;
        this.mSrcType = srcType;
        
        // Putting the values into mParams as well as the fields keeps the parameters equal to what
        // the getters return.
        mParams.put(JSON_KEY_SERVICE_ID, serviceId);
        mParams.put(JSON_KEY_REG_ID, regId);
        mParams.put(JSON_KEY_SRC_TYPE, srcType);
    }

    @Override
    public String describe() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("[keep alive server]");
        return strBuf.toString();
    }

    public String getServiceIds() {
        return mServiceId;
    }

    /**
     * getServiceIds and setServiceIds handle the single service id string stored under
     * JSON_KEY_SERVICE_ID.
     */
    public void setServiceIds(String serviceId) {
        this.mServiceId = serviceId;
        mParams.put(JSON_KEY_SERVICE_ID, serviceId);
    }

    public String getRegId() {
        return mRegId;
    }

    public void setRegId(String deviceRegId) {
        this.mRegId = deviceRegId;
        mParams.put(JSON_KEY_REG_ID, deviceRegId);
    }

    public int getSrcType() {
        return mSrcType;
    }

    public void setSrcType(int srcType) {
        mParams.put(JSON_KEY_SRC_TYPE, srcType);
        this.mSrcType = srcType;
    }

    
}
