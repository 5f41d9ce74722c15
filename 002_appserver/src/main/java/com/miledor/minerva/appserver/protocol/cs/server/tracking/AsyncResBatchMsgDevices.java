/*
 * Carries a console job event listing message entries, as a service id and a list of maps under
 * msgs. Incoming events hand the JSON to the superclass and copy the values only when
 * mAsyncResultCode is 1, leaving both fields null otherwise. Setters keep the mParams entry and
 * the field in step.
 */
package com.miledor.minerva.appserver.protocol.cs.server.tracking;

import com.miledor.minerva.appserver.protocol.ConsoleJobEvent;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;

import java.util.ArrayList;
import java.util.Map;

public class AsyncResBatchMsgDevices extends ConsoleJobEvent {

	public static final String JSON_KEY_SERVICE_ID = "sId";

	public static final String JSON_KEY_MSGS = "msgs";

	public static final String JSON_KEY_MSG_ID = "mId";

	public static final String JSON_KEY_DEVICE_LIST = "dl";

	private String mServiceId;

	/**
	 * The list object from mParams itself, not a copy; edits through getMsgs change the payload
	 * too.
	 */
	private ArrayList<Map<String, Object>> mMsgs;

	public AsyncResBatchMsgDevices() {
		super(MinervaProtocol.ASYNC_RES_CS_TRACKING_BATCH_MSG_DEVICES_CMD_ID);
	}

	public AsyncResBatchMsgDevices(Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
		// Reads only when the result code is 1. A missing sId or msgs gives null, and a
		// non-ArrayList value under msgs makes the cast throw.
		if (mAsyncResultCode == 1) {
			this.mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
			this.mMsgs = (ArrayList<Map<String, Object>>) mParams.get(JSON_KEY_MSGS);
		}
	}

	public AsyncResBatchMsgDevices(String reqJSON, boolean isRead) {
		super(reqJSON);
		if (mAsyncResultCode == 1) {
			this.mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
			this.mMsgs = (ArrayList<Map<String, Object>>) mParams.get(JSON_KEY_MSGS);
		}
	}

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();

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
	 * Stores the same reference in mParams and in the field.
	 */
	public void setMsgs(ArrayList<Map<String, Object>> mMsgs) {
		this.mParams.put(JSON_KEY_MSGS, mMsgs);

		this.mMsgs = mMsgs;
	}
}
