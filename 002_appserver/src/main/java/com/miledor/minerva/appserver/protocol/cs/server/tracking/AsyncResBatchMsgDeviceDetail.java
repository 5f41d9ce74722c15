/*
 * Carries a console job event listing message entries for a batch, as a service id and a list of
 * maps under msgs. Incoming events hand the JSON to the superclass and copy the two values only
 * when mAsyncResultCode is 1; for any other code both fields stay null. The other key constants
 * are not used by this class's own code.
 */
package com.miledor.minerva.appserver.protocol.cs.server.tracking;

import com.miledor.minerva.appserver.protocol.ConsoleJobEvent;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;

import java.util.ArrayList;
import java.util.Map;

public class AsyncResBatchMsgDeviceDetail extends ConsoleJobEvent {

	public static final String JSON_KEY_SERVICE_ID = "sId";

	public static final String JSON_KEY_MSGS = "msgs";

	public static final String JSON_KEY_MSG_ID = "mId";

	public static final String JSON_KEY_DEVICE_LIST = "dl";

	public static final String JSON_KEY_DEVICE_REG_ID = "drId";

	public static final String JSON_KEY_DEVICE_REG_NAME = "drn";

	public static final String JSON_KEY_DEVICE_OS = "os";

	public static final String JSON_KEY_MESSAGE_STATE = "ms";

	public static final String JSON_KEY_NOTI_TIME = "nt";

	public static final String JSON_KEY_DESTINY_TIME = "dt";

	private String mServiceId;

	/**
	 * The same list object taken from mParams, not a copy, so changes to it are seen through both
	 * getMsgs and the map.
	 */
	private ArrayList<Map<String, Object>> mMsgs;

	public AsyncResBatchMsgDeviceDetail() {
		super(MinervaProtocol.ASYNC_RES_CS_TRACKING_BATCH_MSG_DEVICE_DETAIL_CMD_ID);
	}

	public AsyncResBatchMsgDeviceDetail(Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
		// Only a result code of 1 fills the fields. The cast throws if msgs holds some other List
		// type, and a missing key yields null.
		if (mAsyncResultCode == 1) {
			this.mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
			this.mMsgs = (ArrayList<Map<String, Object>>) mParams.get(JSON_KEY_MSGS);
		}
	}

	public AsyncResBatchMsgDeviceDetail(String reqJSON, boolean isRead) {
		super(reqJSON);
		if (mAsyncResultCode == 1) {
			this.mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
			this.mMsgs = (ArrayList<Map<String, Object>>) mParams.get(JSON_KEY_MSGS);
		}
	}

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();

		// Fixed log label; it includes no field values.
		strBuf.append("[메시지 상태별 단말앱 목록  결과] ");

		return strBuf.toString();
	}

	public String getServiceId() {
		return mServiceId;
	}

	public void setServiceId(String mServiceId) {
		this.mParams.put(JSON_KEY_SERVICE_ID, mServiceId);

		this.mServiceId = mServiceId;
	}

	public ArrayList<Map<String, Object>> getMsgs() {
		return mMsgs;
	}

	/**
	 * Puts the list itself into mParams and keeps the same reference in the field, so the two
	 * share one list.
	 */
	public void setMsgs(ArrayList<Map<String, Object>> mMsgs) {
		this.mParams.put(JSON_KEY_MSGS, mMsgs);

		this.mMsgs = mMsgs;
	}
}
