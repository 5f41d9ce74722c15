package com.miledor.minerva.appserver;

import java.util.ArrayList;

/**
 * Callback for device queries made over the server channel; each result carries the resultCode and
 * resultMsg from the reply and the id of the request it answers.
 */
public interface DeviceSyncListener {
	void onDeviceIdResult(int resultCode, String resultMsg, int totalDeviceSize,int startIndex,int fetchDeviceSize, ArrayList<String> devIds, String requestId);
	
	void onGroupDeviceIdResult(int resultCode, String resultMsg, String groupId, int totalDeviceSize, int startIndex, int fetchDeviceSize, ArrayList<String> devIds,
			String requestId);
	void onDevicesUnregisterResult(int resultCode,String resultMsg, ArrayList<String> devIds, String requestId);
	void onDeviceSizeResult(int resultCode, String resultMsg, int totalDeviceSize, String requestId);
}
