package com.miledor.minerva.appserver;

import java.util.ArrayList;
import java.util.Map;

public interface MsgTrackingListener {
	
	/**
	 * Paged results below report startIndex, totalDeviceSize and fetchDeviceSize so the caller can
	 * ask for the next page.
	 */
	void onMsgStatsTrackingResult(int resultCode, String resultMsg, 
			ArrayList<Map<String,Object>> msgStats, String requestId);
	
	void onMsgDevicesTrackingResult(int resultCode, String resultMsg, String msgId, int startIndex,
			                        int totalDeviceSize, int fetchDeviceSize, ArrayList<String> deviceList, String requestId);
	
	void onMsgDeviceDetailTrackingResult(int resultCode, String resultMsg, String msgId, int startIndex,
			int totalDeviceSize, int fetchDeviceSize, ArrayList<Map<String,Object>> msgDetail, String requestId);
	
	/**
	 * Batch results hold one map per requested message; requestId tells which batch request
	 * produced them.
	 */
	void onBatchMsgDevicesTrackingResult(int resultCode, String resultMsg,
			ArrayList<Map<String,Object>> msgs, String requestId);
	
	void onBatchMsgDeviceDetailTrackingResult(int resultCode, String resultMsg,
			ArrayList<Map<String,Object>> msgs, String requestId);
}
