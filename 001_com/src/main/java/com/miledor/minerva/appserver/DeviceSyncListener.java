package com.miledor.minerva.appserver;

import java.util.ArrayList;

/**
 * Callback for device queries made over the server channel; each result carries the resultCode and
 * resultMsg from the reply and the id of the channel it came on.
 */
public interface DeviceSyncListener {
	void onDeviceIdResult(int resultCode, String resultMsg, int deviceSize,int pageNo,int pageSize, ArrayList<String> devIds, String channelId);
	
	void onGroupDeviceIdResult(int resultCode, String resultMsg, String groupId, int deviceSize, int pageNo, int pageSize, ArrayList<String> devIds,
			String channelId);
	void onDevicesUnregisterResult(int resultCode,String resultMsg, ArrayList<String> devIds, String channelId);
	void onDeviceSizeResult(int resultCode, String resultMsg, int deviceSize, String channelId);
}
