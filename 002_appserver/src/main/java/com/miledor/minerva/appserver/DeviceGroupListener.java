package com.miledor.minerva.appserver;

import java.util.ArrayList;

public interface DeviceGroupListener {

	/**
	 * Receives the asynchronous outcome of a device group creation, matched to its request by
	 * transactionId.
	 */
	void onDeviceGroupCreateResult(int resultCode, String regId,
			String transactionId, String serviceId, int groupPurpose,
			String deviceGroupId, ArrayList<String> failedDeviceIds,
			String resultMsg);

	/**
	 * Receives the outcome of adding devices to a group; invalidDeviceIds lists the ids that were
	 * not added.
	 */
	void onDeviceGroupAddResult(int resultCode, String regId, String transactionId,
			int failureResult, int wrongDeviceIdCount,
			ArrayList<String> invalidDeviceIds, String resultMsg);

	/**
	 * Receives the outcome of removing devices from a group; notContainedDeviceIds lists ids that
	 * were not in the group.
	 */
	void onDeviceGroupSubtractResult(int resultCode, String regId, String transactionId,
			int failureResult, int NotContainedDeviceIdCount,
			ArrayList<String> notContainedDeviceIds, String resultMessage);

	void onDeviceGroupDeleteResult(int resultCode, String regId, String transactionId, 
			String resultMsg);

}
