package com.miledor.minerva.appserver;

import java.util.ArrayList;
import java.util.Map;

public interface MsgTrackingListener {
	
	/**
	 * Paged results below report pageNo, pageSize and totalPage so the caller can ask for the next
	 * page.
	 */
	void onMsgStatsTrackingResult(int resultCode, String resultMsg, 
			ArrayList<Map<String,Object>> reqDevices, String msgId);
	
	void onMsgDevicesTrackingResult(int resultCode, String resultMsg, String msgId, int pageNo,
			                        int pageSize, int totalPage, ArrayList<String> reqDevices, String requestId);
	
	void onMsgDeviceDetailTrackingResult(int resultCode, String resultMsg, String msgId, int pageNo,
			int pageSize, int totalPage, ArrayList<Map<String,Object>> reqDevices, String requestId);
	
	/**
	 * Batch results hold one map per requested message; batchTrackingType tells which batch
	 * request produced them.
	 */
	void onBatchMsgDevicesTrackingResult(int resultCode, String resultMsg,
			ArrayList<Map<String,Object>> reqResults, String batchTrackingType);
	
	void onBatchMsgDeviceDetailTrackingResult(int resultCode, String resultMsg,
			ArrayList<Map<String,Object>> reqResults, String batchTrackingType);
}
