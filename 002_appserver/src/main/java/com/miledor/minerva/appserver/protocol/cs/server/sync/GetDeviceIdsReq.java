/*
 * Request for one page of device IDs across a whole service, with no group. The superclass decodes
 * the input into mParams, and the constructors then read four values from it, unconditionally. The
 * setters write each value into mParams and the matching field, so the request can be built with
 * setters and then sent. The keys and pagination fields match the group request, minus the group
 * ID.
 */
package com.miledor.minerva.appserver.protocol.cs.server.sync;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.HashMap;

public class GetDeviceIdsReq extends Request {

    public static final String JSON_KEY_SERVICE_ID = "sId";

    public static final String JSON_KEY_SERVER_REG_ID = "srId";

    public static final String JSON_KEY_START_INDEX = "si";

    /**
     * Page size key "fs"; the matching response reports its own count under "fds".
     */
    public static final String JSON_KEY_FETCH_SIZE = "fs";
    
    private String mServiceId;
    
    private String mServerRegId;

    /**
     * Start index of the requested page; 0 until set or parsed.
     */
    private int mStartIndex;

    private int mFetchSize;

    public GetDeviceIdsReq() {
        super(MinervaProtocol.CS_SYNC_GET_DEVICE_IDS_CMD_ID);
    }

    /**
     * @param reqJSON
     * @param isRead
     */
    public GetDeviceIdsReq(HashMap<String, Object> reqJSON, boolean isRead) {
        super(reqJSON);
        mServiceId = (String)mParams.get(JSON_KEY_SERVICE_ID);
        mServerRegId = (String)mParams.get(JSON_KEY_SERVER_REG_ID);
        // Both int keys must be present as Integer values when parsing; the two String keys read
        // as null when missing.
        mStartIndex = (Integer)mParams.get(JSON_KEY_START_INDEX);
        mFetchSize =  (Integer)mParams.get(JSON_KEY_FETCH_SIZE);
    }

    /**
     * @param reqJSON
     * @param isRead
     */
    public GetDeviceIdsReq(String reqJSON, boolean isRead) {
        // String input is decoded by the superclass before the same four reads run.
        super(reqJSON);
        mServiceId = (String)mParams.get(JSON_KEY_SERVICE_ID);
        mServerRegId = (String)mParams.get(JSON_KEY_SERVER_REG_ID);
        mStartIndex = (Integer)mParams.get(JSON_KEY_START_INDEX);
        mFetchSize =  (Integer)mParams.get(JSON_KEY_FETCH_SIZE);
    }

    @Override
    public String describe() {
        StringBuffer strBuf = new StringBuffer();
        // Shows only the paging values. Start index 0 with fetch size 100 gives the prefix
        // followed by "index:0 fetch size:100".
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
        // Stored boxed, which is the type the parsing constructors cast back to an int.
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
        // Writes the map and the field together; setting only the field would leave the sent
        // request without "srId".
        mParams.put(JSON_KEY_SERVER_REG_ID, serverRegId);
        this.mServerRegId = serverRegId;
    }
}
