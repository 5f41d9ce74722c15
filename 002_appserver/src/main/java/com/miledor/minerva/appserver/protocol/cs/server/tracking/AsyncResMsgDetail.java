/*
 * Carries a console job event with tracking details for one message: service id, message id, a
 * device list, and three counts (start index, total device size, fetch device size). Incoming
 * events hand the JSON to the superclass and then, only when mAsyncResultCode is 1, copy all six
 * values out of mParams. Otherwise the strings and the list stay null and the counts stay 0.
 * Setters write mParams and the field together, so both agree afterwards.
 */
package com.miledor.minerva.appserver.protocol.cs.server.tracking;

import com.miledor.minerva.appserver.protocol.ConsoleJobEvent;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;

import java.util.ArrayList;
import java.util.Map;

public class AsyncResMsgDetail extends ConsoleJobEvent {

	public static final String JSON_KEY_SERVICE_ID = "sId";

	public static final String JSON_KEY_MSG_ID = "mId";

	public static final String JSON_KEY_START_INDEX = "si";

	public static final String JSON_KEY_TOTAL_DEVICE_SIZE = "tds";

	public static final String JSON_KEY_FETCH_DEVICE_SIZE = "fds";

	public static final String JSON_KEY_DEVICE_LIST = "dl";

	public static final String JSON_KEY_DEVICE_REG_ID = "drId";

	public static final String JSON_KEY_DEVICE_REG_NAME = "drn";

	public static final String JSON_KEY_DEVICE_OS = "os";

	public static final String JSON_KEY_MESSAGE_STATE = "ms";

	public static final String JSON_KEY_NOTI_TIME = "nt";

	public static final String JSON_KEY_DESTINY_TIME = "dt";

	private String mServiceId;

	private String mMsgId;

	/**
	 * These three ints are never null; they read 0 both before any setter call and after an
	 * incoming event whose result code is not 1.
	 */
	private int mStartIndex;

	private int mTotalDeviceSize;

	private int mFetchDeviceSize;

	/**
	 * Each element is a map that this class passes along without reading.
	 */
	private ArrayList<Map<String, Object>> mDeviceList;

	public AsyncResMsgDetail() {
		super(MinervaProtocol.ASYNC_RES_CS_TRACKING_MSG_DEVICE_DETAIL_CMD_ID);
	}

	public AsyncResMsgDetail(Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
		// On result code 1, si, tds and fds must each be present as an Integer or the unboxing
		// throws. The two strings and the list may be absent and then stay null.
		if (mAsyncResultCode == 1) {
			this.mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
			this.mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
			this.mStartIndex = ((Integer) mParams.get(JSON_KEY_START_INDEX)).intValue();
			this.mTotalDeviceSize = ((Integer) mParams.get(JSON_KEY_TOTAL_DEVICE_SIZE)).intValue();
			this.mFetchDeviceSize = ((Integer) mParams.get(JSON_KEY_FETCH_DEVICE_SIZE)).intValue();
			// Keeps the list object from mParams itself, so edits through getDeviceList also
			// change the payload.
			this.mDeviceList = (ArrayList<Map<String, Object>>) mParams.get(JSON_KEY_DEVICE_LIST);
		}
	}

	public AsyncResMsgDetail(String reqJSON, boolean isRead) {
		super(reqJSON);
		if (mAsyncResultCode == 1) {
			this.mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
			this.mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
			this.mStartIndex = ((Integer) mParams.get(JSON_KEY_START_INDEX)).intValue();
			this.mTotalDeviceSize = ((Integer) mParams.get(JSON_KEY_TOTAL_DEVICE_SIZE)).intValue();
			this.mFetchDeviceSize = ((Integer) mParams.get(JSON_KEY_FETCH_DEVICE_SIZE)).intValue();
			this.mDeviceList = (ArrayList<Map<String, Object>>) mParams.get(JSON_KEY_DEVICE_LIST);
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
	 * Sets the field before the map entry, the reverse of the other setters; the end state is the
	 * same.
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

	public ArrayList<Map<String, Object>> getDeviceList() {
		return mDeviceList;
	}

	/**
	 * The same list reference goes into mParams and the field.
	 */
	public void setDeviceList(ArrayList<Map<String, Object>> deviceList) {
		this.mParams.put(JSON_KEY_DEVICE_LIST, deviceList);

		this.mDeviceList = deviceList;
	}
}
