/*
 * Holds one page of device IDs returned by an asynchronous console job: a start index, two counts
 * and a list of ID strings, keyed in the shared parameter map by short JSON names. The parsing
 * constructors let the superclass build the parameter map and the result code, then copy values
 * out of the map only when that code is 1. Each setter writes the parameter map and the matching
 * field together, so whatever is sent and what the getters return stay the same.
 */
package com.miledor.minerva.appserver.protocol.cs.server.sync;

import com.miledor.minerva.appserver.protocol.ConsoleJobEvent;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;

import java.util.ArrayList;
import java.util.Map;

public class AsyncResGetDeviceIds extends ConsoleJobEvent {
    /**
     * Wire keys in the parameter map; they must match the keys the peer writes, or parsing finds
     * no value.
     */
    public static final String JSON_KEY_TOTAL_DEVICE_SIZE = "tds";
    
    public static final String JSON_KEY_START_INDEX = "si";

    public static final String JSON_KEY_FETCH_DEVICE_SIZE = "fds";

    public static final String JSON_KEY_DEVICE_LIST = "dl";

    private int mStartIndex;

    private int mTotalDeviceSize;
    
    private int mFetchDeviceSize;
    
    /**
     * Null until a successful parse or a call to setDeviceList.
     */
    private ArrayList<String> mDeviceList;

    public AsyncResGetDeviceIds() {
        super(MinervaProtocol.ASYNC_RES_CS_SYNC_GET_DEVICE_IDS_CMD_ID);
    }

    /**
     * @param reqJSON
     * @param isRead
     */
    public AsyncResGetDeviceIds(Map<String, Object> reqJSON, boolean isRead) {
        // The superclass runs first and fills mParams and mAsyncResultCode, which the check below
        // reads.
        super(reqJSON);
        // the fields are only present on success
        if(mAsyncResultCode == 1) {
            // For result code 1, all three integer keys must be present and hold Integer values: a
            // missing key casts to null and unboxing it into an int throws NullPointerException.
            // Any other code leaves the ints at 0 and the list null.
            mStartIndex = (Integer)mParams.get(JSON_KEY_START_INDEX);
            mTotalDeviceSize =  (Integer)mParams.get(JSON_KEY_TOTAL_DEVICE_SIZE);
            mFetchDeviceSize = (Integer)mParams.get(JSON_KEY_FETCH_DEVICE_SIZE);
            // The raw cast checks only that the value is an ArrayList, not its elements, so a
            // non-String element fails only later, when it is read as a String.
            mDeviceList = (ArrayList)mParams.get(JSON_KEY_DEVICE_LIST);
        }
    }

    /**
     * @param reqJSON
     * @param isRead
     */
    public AsyncResGetDeviceIds(String reqJSON, boolean isRead) {
        super(reqJSON);
        // Same parsing as the Map constructor, from a JSON string the superclass decodes.
        if(mAsyncResultCode == 1) {
            mStartIndex = (Integer)mParams.get(JSON_KEY_START_INDEX);
            mTotalDeviceSize =  (Integer)mParams.get(JSON_KEY_TOTAL_DEVICE_SIZE);
            mFetchDeviceSize = (Integer)mParams.get(JSON_KEY_FETCH_DEVICE_SIZE);
            mDeviceList = (ArrayList)mParams.get(JSON_KEY_DEVICE_LIST);
        }
    }

    @Override
    public String describe() {
        // Returns a fixed label and includes none of the page fields.
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("[메시지 전달 트래킹 상세 결과] ");
        return strBuf.toString();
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
        // The boxed Integer stored here is the type the parsing constructors cast to.
        mParams.put(JSON_KEY_START_INDEX, startIndex);
        mStartIndex = startIndex;
    }

    /**
     * @return the mTotalDeviceSize
     */
    public int getTotalDeviceSize() {
        return mTotalDeviceSize;
    }

    /**
     * @param totalDeviceSize the mTotalDeviceSize to set
     */
    public void setTotalDeviceSize(int totalDeviceSize) {
        mParams.put(JSON_KEY_TOTAL_DEVICE_SIZE, totalDeviceSize);
        mTotalDeviceSize = totalDeviceSize;
    }

    /**
     * @return the mFetchDeviceSize
     */
    public int getFetchDeviceSize() {
        return mFetchDeviceSize;
    }

    /**
     * @param fetchDeviceSize the mFetchDeviceSize to set
     */
    public void setFetchDeviceSize(int fetchDeviceSize) {
        mParams.put(JSON_KEY_FETCH_DEVICE_SIZE, fetchDeviceSize);
        mFetchDeviceSize = fetchDeviceSize;
    }

    /**
     * @return the mDeviceList
     */
    public ArrayList<String> getDeviceList() {
        return mDeviceList;
    }

    /**
     * @param deviceList the mDeviceList to set
     */
    public void setDeviceList(ArrayList<String> deviceList) {
        // The list is stored as given, not copied here, so later changes through the caller's
        // reference show up in the getter.
        mParams.put(JSON_KEY_DEVICE_LIST, deviceList);
        mDeviceList = deviceList;
    }
    
}
