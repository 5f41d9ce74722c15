/*
 * Carries the result of an asynchronous console job that returns one page of device IDs for a
 * single device group. It has the same shape as the ungrouped page result, plus a group ID under
 * "gId". The parsing constructors hand the raw input to the superclass and then, only when the
 * async result code is 1, copy five values out of the parameter map into fields. The setters
 * update the parameter map and the field in one call, so the map is ready to send and the getters
 * agree with it. Built with the no-argument constructor, every field stays 0 or null until its
 * setter runs.
 */
package com.miledor.minerva.appserver.protocol.cs.server.sync;

import com.miledor.minerva.appserver.protocol.ConsoleJobEvent;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;

import java.util.ArrayList;
import java.util.Map;

public class AsyncResGetDeviceIdsInGroup extends ConsoleJobEvent {

    /**
     * Same "gId" key that the group request uses for its group ID.
     */
    public static final String JSON_KEY_GROUP_ID = "gId";

    public static final String JSON_KEY_TOTAL_DEVICE_SIZE = "tds";

    public static final String JSON_KEY_START_INDEX = "si";

    public static final String JSON_KEY_FETCH_DEVICE_SIZE = "fds";

    public static final String JSON_KEY_DEVICE_LIST = "dl";

    private String mDeviceGroupId;
    
    private int mStartIndex;

    private int mTotalDeviceSize;

    private int mFetchDeviceSize;

    /**
     * Null when the result code is not 1, or when it is 1 but the map has no "dl" entry.
     */
    private ArrayList<String> mDeviceList;

    public AsyncResGetDeviceIdsInGroup() {
        super(MinervaProtocol.ASYNC_RES_CS_SYNC_GET_DEVICE_IDS_IN_GRP_CMD_ID);
    }

    /**
     * @param reqJSON
     * @param isRead
     */
    public AsyncResGetDeviceIdsInGroup(Map<String, Object> reqJSON, boolean isRead) {
        // mParams and mAsyncResultCode come from the superclass, so they are usable only after
        // this call.
        super(reqJSON);
        // the fields are only present on success
        if(mAsyncResultCode == 1) {
            // A missing "gId" just leaves the group ID null, because a String cast has no
            // unboxing. The three int fields below throw NullPointerException if their keys are
            // absent, and ClassCastException if a value is not an Integer.
            mDeviceGroupId = (String)mParams.get(JSON_KEY_GROUP_ID);
            mStartIndex = (Integer)mParams.get(JSON_KEY_START_INDEX);
            mTotalDeviceSize =  (Integer)mParams.get(JSON_KEY_TOTAL_DEVICE_SIZE);
            mFetchDeviceSize = (Integer)mParams.get(JSON_KEY_FETCH_DEVICE_SIZE);
            // An unchecked raw cast: element types are not verified here.
            mDeviceList = (ArrayList)mParams.get(JSON_KEY_DEVICE_LIST);
        }
    }

    /**
     * @param reqJSON
     * @param isRead
     */
    public AsyncResGetDeviceIdsInGroup(String reqJSON, boolean isRead) {
        super(reqJSON);
        // Mirrors the Map constructor; a result code other than 1 leaves every field at its
        // default.
        if(mAsyncResultCode == 1) {
            mDeviceGroupId = (String)mParams.get(JSON_KEY_GROUP_ID);
            mStartIndex = (Integer)mParams.get(JSON_KEY_START_INDEX);
            mTotalDeviceSize =  (Integer)mParams.get(JSON_KEY_TOTAL_DEVICE_SIZE);
            mFetchDeviceSize = (Integer)mParams.get(JSON_KEY_FETCH_DEVICE_SIZE);
            mDeviceList = (ArrayList)mParams.get(JSON_KEY_DEVICE_LIST);
        }
    }

    @Override
    public String describe() {
        // Returns a constant label that does not vary with the group or the page.
        StringBuffer strBuf = new StringBuffer();
        strBuf.append("[메시지 전달 트래킹 상세 결과] ");
        return strBuf.toString();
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
        // Writing the map first and then the field keeps both in step; skipping the map write
        // would mean the value is never sent.
        mParams.put(JSON_KEY_GROUP_ID, deviceGroupId);
        mDeviceGroupId = deviceGroupId;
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
        // Stored as a boxed Integer, matching the (Integer) cast used when parsing.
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
        // Keeps the caller's list itself; this method makes no copy.
        mParams.put(JSON_KEY_DEVICE_LIST, deviceList);
        mDeviceList = deviceList;
    }
}
