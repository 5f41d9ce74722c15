/*
 * Request that asks for one page of device IDs inside one device group. It carries a service ID, a
 * server registration ID, a group ID, a start index and a fetch size. The parsing constructors let
 * the superclass decode the input into mParams and then read all five values with no result-code
 * check, unlike the response classes. The setters keep mParams and the fields in step, so a
 * request built with the no-argument constructor and filled by setters holds every value under its
 * wire key.
 */
package com.miledor.minerva.appserver.protocol.cs.server.sync;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.HashMap;

public class GetDeviceIdsInGroupReq extends Request {

    public static final String JSON_KEY_SERVICE_ID = "sId";

    public static final String JSON_KEY_SERVER_REG_ID = "srId";

    public static final String JSON_KEY_GROUP_ID = "gId";

    public static final String JSON_KEY_START_INDEX = "si";

    /**
     * The request names its page size "fs", while the response classes use "fds".
     */
    public static final String JSON_KEY_FETCH_SIZE = "fs";
    
    private String mServiceId;
    
    private String mServerRegId;
    
    private String mDeviceGroupId;

    private int mStartIndex;

    /**
     * Number of IDs asked for in one page, sent under "fs".
     */
    private int mFetchSize;

    public GetDeviceIdsInGroupReq() {
        super(MinervaProtocol.CS_SYNC_GET_DEVICE_IDS_IN_GRP_CMD_ID);
    }

    /**
     * @param reqJSON
     * @param isRead
     */
    public GetDeviceIdsInGroupReq(HashMap<String, Object> reqJSON, boolean isRead) {
        super(reqJSON);
        // Every request read this way must contain "si" and "fs" as Integer values, or unboxing
        // throws NullPointerException (key missing) or ClassCastException (other numeric type).
        // The three String keys may be missing and then read as null.
        mServiceId = (String)mParams.get(JSON_KEY_SERVICE_ID);
        mServerRegId = (String)mParams.get(JSON_KEY_SERVER_REG_ID);
        mDeviceGroupId = (String)mParams.get(JSON_KEY_GROUP_ID);
        mStartIndex = (Integer)mParams.get(JSON_KEY_START_INDEX);
        mFetchSize =  (Integer)mParams.get(JSON_KEY_FETCH_SIZE);
    }

    /**
     * @param reqJSON
     * @param isRead
     */
    public GetDeviceIdsInGroupReq(String reqJSON, boolean isRead) {
        // Same five reads as the HashMap constructor, after the superclass decodes the string.
        super(reqJSON);
        mServiceId = (String)mParams.get(JSON_KEY_SERVICE_ID);
        mServerRegId = (String)mParams.get(JSON_KEY_SERVER_REG_ID);
        mDeviceGroupId = (String)mParams.get(JSON_KEY_GROUP_ID);
        mStartIndex = (Integer)mParams.get(JSON_KEY_START_INDEX);
        mFetchSize =  (Integer)mParams.get(JSON_KEY_FETCH_SIZE);
    }

    @Override
    public String describe() {
        StringBuffer strBuf = new StringBuffer();
        // Built from the two int fields only. For example, start index 40 and fetch size 20 give
        // the prefix followed by "index:40 fetch size:20"; an object with no setter calls shows
        // "index:0 fetch size:0".
        strBuf.append("서비스 내 모든 단말앱 아이디 목록 가져오기 index:").append(mStartIndex).append(" fetch size:").append(mFetchSize);
        return strBuf.toString();
    }
    

    /**
     * @return the mServiceId
     */
    public String getServiceId() {
        return mServiceId;
    }

    /**
     * @param serviceId the mServiceId to set
     */
    public void setServiceId(String serviceId) {
        // Each setter writes the wire map and the field, so the value is both sent and visible
        // through its getter.
        mParams.put(JSON_KEY_SERVICE_ID, serviceId);
        this.mServiceId = serviceId;
    }

    /**
     * @return the mStartIndex
     */
    public int getStartIndex() {
        return mStartIndex;
    }

    /**
     * @param startIndex the mStartIndex to set
     */
    public void setStartIndex(int startIndex) {
        mParams.put(JSON_KEY_START_INDEX, startIndex);
        this.mStartIndex = startIndex;
    }

    /**
     * @return the mFetchSize
     */
    public int getFetchSize() {
        return mFetchSize;
    }

    /**
     * @param fetchSize the mFetchSize to set
     */
    public void setFetchSize(int fetchSize) {
        mParams.put(JSON_KEY_FETCH_SIZE, fetchSize);
        this.mFetchSize = fetchSize;
    }

    /**
     * @return the mServerRegId
     */
    public String getServerRegId() {
        return mServerRegId;
    }

    /**
     * @param serverRegId the mServerRegId to set
     */
    public void setServerRegId(String serverRegId) {
        mParams.put(JSON_KEY_SERVER_REG_ID, serverRegId);
        this.mServerRegId = serverRegId;
    }

    /**
     * @return the mDeviceGroupId
     */
    public String getDeviceGroupId() {
        return mDeviceGroupId;
    }

    /**
     * @param deviceGroupId the mDeviceGroupId to set
     */
    public void setDeviceGroupId(String deviceGroupId) {
        // Stored under "gId", the same key the grouped response reads for its group ID.
        mParams.put(JSON_KEY_GROUP_ID, deviceGroupId);
        this.mDeviceGroupId = deviceGroupId;
    }
    
}
