package com.miledor.minerva.appserver.protocol.cs.server.sync;

import com.miledor.minerva.appserver.protocol.ConsoleJobEvent;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;

import java.util.Map;

/**
 * Asynchronous result carrying the total device count of a service, sent with command ID 11354.
 */
public class AsyncResGetDeviceSize extends ConsoleJobEvent {
	/**
	 * JSON 키
	 */
	public final static String JSON_KEY_TOTAL_DEVICE_SIZE = "tds";

	
	/**
	 * 서비스 내 모든 단말 size
	 */
	private int mTotalDeviceSize;

	
	/**
	 * 생성자
	 */
	public AsyncResGetDeviceSize() {
		super(MinervaProtocol.ASYNC_RES_CS_SYNC_GET_DEVICE_SIZE_CMD_ID);
	}


	/**
	 * 수신
	 * @param reqJSON
	 * @param isRead
	 */
	public AsyncResGetDeviceSize(Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);

		/**
		 * 성공시 파라미터 얻기
		 */
		if (mAsyncResultCode == 1) {
			// The count is read only when mAsyncResultCode is 1; on any other code it stays 0. The
			// cast fails if "tds" is missing or not an Integer.
			mTotalDeviceSize = (int) mParams.get(JSON_KEY_TOTAL_DEVICE_SIZE);
		}
	}


	/**
	 * 수신
	 * @param reqJSON
	 * @param isRead
	 */
	public AsyncResGetDeviceSize(String reqJSON, boolean isRead) {
		super(reqJSON);

		/**
		 * 성공시 파라미터 얻기
		 */
		if (mAsyncResultCode == 1) {
			mTotalDeviceSize = (int) mParams.get(JSON_KEY_TOTAL_DEVICE_SIZE);
		}
	}

	
	/**
	 * 설명
	 */
	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("단말앱 사이즈: " + mTotalDeviceSize);
		return strBuf.toString();
	}


	/**
	 * 단말앱 size 
	 * @return
	 */
	public int getTotalDeviceSize() {
		return mTotalDeviceSize;
	}


	/**
	 * 단말앱 size 
	 * @param totalDeviceSize
	 */
	public void setTotalDeviceSize(int totalDeviceSize) {
		// mParams must already exist, so this is meant for the outgoing object built by the
		// no-argument constructor.
		mParams.put(JSON_KEY_TOTAL_DEVICE_SIZE, totalDeviceSize);
		mTotalDeviceSize = totalDeviceSize;
	}
	
}
