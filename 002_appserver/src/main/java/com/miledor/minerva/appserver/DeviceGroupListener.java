package com.miledor.minerva.appserver;

import java.util.ArrayList;

public interface DeviceGroupListener {

	/**
	 * Receives the asynchronous outcome of a device group creation, matched to its request by
	 * requestId.
	 */
	void onDeviceGroupCreateResult(int resultCode, String resultMsg,
			String deviceGroupId, String groupName, int deviceSize,
			String groupDesc, ArrayList<String> failedDeviceIds,
			String requestId);

	/**
	 * Receives the outcome of adding devices to a group; failedDeviceIds lists the ids that were
	 * not added.
	 */
	void onDeviceGroupAddResult(int resultCode, String resultMsg, String deviceGroupId,
			int totalDeviceSize, int addedDeviceSize,
			ArrayList<String> failedDeviceIds, String requestId);

	/**
	 * Receives the outcome of removing devices from a group; failedDeviceIds lists ids that were
	 * not removed.
	 */
	void onDeviceGroupSubtractResult(int resultCode, String resultMsg, String deviceGroupId,
			int totalDeviceSize, int subtractedDeviceSize,
			ArrayList<String> failedDeviceIds, String requestId);

	void onDeviceGroupDeleteResult(int resultCode, String resultMsg, String deviceGroupId, 
			String requestId);

}
