/*
 * Checks message tracking. One multicast to two known devices and one unknown device is queried
 * through each tracking call, and auto tracking is checked to push every delivery state. Each
 * query returns a request id that comes back as the last argument of its result.
 */
package com.miledor.minerva.appserver;

import static com.miledor.minerva.appserver.MessagingTest.list;
import static com.miledor.minerva.appserver.Platform.LISTENER;
import static com.miledor.minerva.appserver.Platform.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The recorded listener arguments are plain Objects and are cast to lists and maps.
 */
@SuppressWarnings("unchecked")
class TrackingTest {

	static AppServerManager mgr;

	@BeforeAll
	static void register() throws Exception {
		Platform.start();
		mgr = AppServerManager.getInstance();
	}

	static Object[] result(String method, String reqId) throws Exception {
		return await(method, c -> reqId.equals(c[c.length - 1]));
	}

	@Test
	void trackingReportsReachedDevicesAndTheUnknownOneAsFailed() throws Exception {
		mgr.setMsgListener((MessageListener) LISTENER);
		String msgId = mgr.sendMulticastMsg("tracked", list("dev1", "dev2", "ghost"));
		await("onSendMulticastMsgResult", c -> msgId.equals(c[3]));
		Thread.sleep(3500);
		mgr.setMsgTrackingListener((MsgTrackingListener) LISTENER);

		Map<String, Object> stats = ((List<Map<String, Object>>) result("onMsgStatsTrackingResult", mgr.msgStatsTracking(list(msgId)))[3]).get(0);
		// t counts the three targets, and d and e split them into the two known devices and ghost,
		// which the devices table does not hold.
		assertEquals(Map.of("mId", msgId, "t", 3, "q", 0, "n", 0, "d", 2, "e", 1), stats);

		assertEquals(List.of("ghost"), result("onMsgDevicesTrackingResult", mgr.msgDevicesTracking(msgId, 4, 0, 0, 10))[7]);

		List<Map<String, Object>> detail = (List<Map<String, Object>>) result("onMsgDeviceDetailTrackingResult",
				mgr.msgDeviceDetailTracking(msgId, 3, 0, 1, 10))[7];
		assertEquals(1, detail.size());
		assertEquals("dev2", detail.get(0).get("drId"));

		Map<String, Object> devices = ((List<Map<String, Object>>) result("onBatchMsgDevicesTrackingResult",
				mgr.batchMsgDevicesTracking(list(msgId, "unknown"), 3))[3]).get(0);
		assertEquals(List.of("dev1", "dev2"), devices.get("dl"));

		List<Map<String, Object>> details = ((List<Map<String, Object>>) result("onBatchMsgDeviceDetailTrackingResult",
				mgr.batchMsgDeviceDetailTracking(list(msgId), 0))[3]);
		assertEquals(3, ((List<?>) details.get(0).get("dl")).size());
	}

	@Test
	void autoTrackingPushesTheStateChanges() throws Exception {
		mgr.setAutoMsgTrackingListener((AutoMsgTrackingListener) LISTENER);
		mgr.setAutoMsgTracking(true);
		Thread.sleep(300);
		mgr.setMsgListener((MessageListener) LISTENER);
		String msgId = mgr.sendMulticastMsg("auto", list("dev3"));
		for (int state : new int[] { 1, 2, 3 }) {
			// m.get("s").equals(state) boxes state to an Integer, so a pushed state only matches
			// as an Integer. Each of the states 1, 2 and 3 must arrive for dev3.
			await("onAutoMsgTracked", c -> ((List<Map<String, Object>>) c[1]).stream()
					.anyMatch(m -> msgId.equals(m.get("mId")) && m.get("s").equals(state) && m.get("dIds").equals(List.of("dev3"))));
		}
		// Auto tracking is turned off so that later tests get no pushes.
		mgr.setAutoMsgTracking(false);
	}
}
