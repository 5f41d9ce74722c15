/*
 * Carries a console job event with one message's tracking result: service id, message id, a list
 * of device strings, and a start index, total device size and fetch device size. Incoming events
 * hand the JSON to the superclass and copy the six values only when mAsyncResultCode is 1, leaving
 * nulls and zeros otherwise. Setters keep each mParams entry equal to its field.
 */
package com.miledor.minerva.appserver.protocol.cs.server.tracking;

import com.miledor.minerva.appserver.protocol.ConsoleJobEvent;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;

import java.util.ArrayList;
import java.util.Map;

public class AsyncResMsgDevices extends ConsoleJobEvent {

	public static final String JSON_KEY_SERVICE_ID = "sId";

	public static final String JSON_KEY_MSG_ID = "mId";

	public static final String JSON_KEY_START_INDEX = "si";

	public static final String JSON_KEY_TOTAL_DEVICE_SIZE = "tds";

	public static final String JSON_KEY_FETCH_DEVICE_SIZE = "fds";

	public static final String JSON_KEY_DEVICE_LIST = "dl";

	private String mServiceId;

	private String mMsgId;

	private int mStartIndex;

	private int mTotalDeviceSize;

	private int mFetchDeviceSize;

	/**
	 * Unlike the detail event, the list holds plain strings, not maps.
	 */
	private ArrayList<String> mDeviceList;

	public AsyncResMsgDevices() {
		super(MinervaProtocol.ASYNC_RES_CS_TRACKING_MSG_DEVICES_CMD_ID);
	}

	public AsyncResMsgDevices(Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
		// si, tds and fds must be Integers when the result code is 1, or the unboxing throws. The
		// list cast is unchecked per element, so a list holding non-strings passes here and fails
		// only where an element is read as a String.
		if (mAsyncResultCode == 1) {
			this.mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
			this.mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
			this.mStartIndex = ((Integer) mParams.get(JSON_KEY_START_INDEX)).intValue();
			this.mTotalDeviceSize = ((Integer) mParams.get(JSON_KEY_TOTAL_DEVICE_SIZE)).intValue();
			this.mFetchDeviceSize = ((Integer) mParams.get(JSON_KEY_FETCH_DEVICE_SIZE)).intValue();
			this.mDeviceList = (ArrayList<String>) mParams.get(JSON_KEY_DEVICE_LIST);
		}
	}

	public AsyncResMsgDevices(String reqJSON, boolean isRead) {
		super(reqJSON);
		if (mAsyncResultCode == 1) {
			this.mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
			this.mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
			this.mStartIndex = ((Integer) mParams.get(JSON_KEY_START_INDEX)).intValue();
			this.mTotalDeviceSize = ((Integer) mParams.get(JSON_KEY_TOTAL_DEVICE_SIZE)).intValue();
			this.mFetchDeviceSize = ((Integer) mParams.get(JSON_KEY_FETCH_DEVICE_SIZE)).intValue();
			this.mDeviceList = (ArrayList<String>) mParams.get(JSON_KEY_DEVICE_LIST);
		}
	}

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();

		strBuf.append("[메시지 전달 트래킹 상세 결과] ");

		return strBuf.toString();
	}

	public String getServiceId() {
		return mServiceId;
	}

	/**
	 * Assigns the field first and then the map entry; the order does not change the result.
	 */
	public void setServiceId(String serviceId) {
		this.mServiceId = serviceId;

		this.mParams.put(JSON_KEY_SERVICE_ID, serviceId);
	}

	public String getMsgId() {
		return mMsgId;
	}

	public void setMsgId(String mMsgId) {
		this.mParams.put(JSON_KEY_MSG_ID, mMsgId);

		this.mMsgId = mMsgId;
	}

	public int getStartIndex() {
		return mStartIndex;
	}

	public void setStartIndex(int mStartIndex) {
		this.mParams.put(JSON_KEY_START_INDEX, mStartIndex);

		this.mStartIndex = mStartIndex;
	}

	public int getTotalDeviceSize() {
		return mTotalDeviceSize;
	}

	public void setTotalDeviceSize(int mTotalDeviceSize) {
		this.mParams.put(JSON_KEY_TOTAL_DEVICE_SIZE, mTotalDeviceSize);

		this.mTotalDeviceSize = mTotalDeviceSize;
	}

	public int getFetchDeviceSize() {
		return mFetchDeviceSize;
	}

	public void setFetchDeviceSize(int mFetchDeviceSize) {
		this.mParams.put(JSON_KEY_FETCH_DEVICE_SIZE, mFetchDeviceSize);

		this.mFetchDeviceSize = mFetchDeviceSize;
	}

	public ArrayList<String> getDeviceList() {
		return mDeviceList;
	}

	/**
	 * The caller's list is shared with mParams, not copied.
	 */
	public void setDeviceList(ArrayList<String> deviceList) {
		this.mParams.put(JSON_KEY_DEVICE_LIST, deviceList);

		this.mDeviceList = deviceList;
	}
}
