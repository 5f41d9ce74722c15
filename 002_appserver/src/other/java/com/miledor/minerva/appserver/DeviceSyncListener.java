/*
 * Callbacks for device id queries, both overall and by group, and for unregistering devices. Each
 * callback carries a result code, the request id and a message.
 */
package com.miledor.minerva.appserver;

import java.util.ArrayList;

public interface DeviceSyncListener {

	/**
	 * deviceId_arr comes with pageIndex, pagePerLimit and deviceTotalCount.
	 */
	void onDeviceIdResult(int resultCode, String requestId, int deviceTotalCount, int pageIndex, int pagePerLimit, 
			ArrayList<String> deviceId_arr, String resultMessage);
	
	void  onGroupDeviceIdResult(int resultCode, String requestId, String groupName, int deviceTotalCount, int pageIndex, int pagePerLimit, 
			ArrayList<String> deviceId_arr, String resultMessage);
	
	void onDevicesUnregisterResult(int resultcode, String requestId, ArrayList<String> resultDeviceId_arr, String resultMessage);
	
}
