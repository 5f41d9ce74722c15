/*
 * Sends multicast, broadcast, group, custom push and server-to-server messages through the shared
 * listener and awaits each answer by its message id. Every send returns an id, and await waits for
 * the named callback whose slot 3 holds that id before checking result code 1 in slot 1. A retried
 * custom push is then checked through message statistics, and upstream delivery through a message
 * queued on the test server.
 */
package com.miledor.minerva.appserver;

import static com.miledor.minerva.appserver.Platform.LISTENER;
import static com.miledor.minerva.appserver.Platform.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MessagingTest {

	static AppServerManager mgr;

	@BeforeAll
	static void register() throws Exception {
		Platform.start();
		mgr = AppServerManager.getInstance();
	}

	/**
	 * Returns a mutable ArrayList copy, the list type the manager's methods take.
	 */
	static ArrayList<String> list(String... ids) {
		return new ArrayList<String>(List.of(ids));
	}

	static String createGroup(String... ids) throws Exception {
		mgr.setDeviceGroupListener((DeviceGroupListener) LISTENER);
		// A nanoTime suffix makes the name unique, so await picks this group's creation and no
		// other.
		String name = "grp-" + System.nanoTime();
		mgr.createDeviceGroup(name, "desc", list(ids));
		return (String) await("onDeviceGroupCreateResult", c -> name.equals(c[4]))[3];
	}

	@Test
	void messagesAreAnsweredWithTheirMessageIds() throws Exception {
		String groupId = createGroup("dev1", "dev2");
		mgr.setMsgListener((MessageListener) LISTENER);
		String multicast = mgr.sendMulticastMsg("hello", list("dev1", "dev2"));
		String broadcast = mgr.sendBroadcastMsg("to all");
		String group = mgr.sendGroupMsg("to the group", groupId);
		assertEquals(1, await("onSendMulticastMsgResult", c -> multicast.equals(c[3]))[1]);
		assertEquals(1, await("onSendBroadcastMsgResult", c -> broadcast.equals(c[3]))[1]);
		assertEquals(1, await("onSendGroupMsgResult", c -> group.equals(c[3]))[1]);
	}

	@Test
	void customPushesAreAnsweredAndARetryReachesANewDevice() throws Exception {
		String groupId = createGroup("dev3");
		mgr.setMsgListener((MessageListener) LISTENER);
		Map<String, Object> data = Map.of("notiBody", "push");
		String multicast = mgr.sendMulticastCustomPush(data, list("dev1", "late1"));
		String broadcast = mgr.sendBroadcastCustomPush(data);
		String group = mgr.sendGroupCustomPush(data, groupId);
		assertEquals(1, await("onSendMulticastCustomPushResult", c -> multicast.equals(c[3]))[1]);
		assertEquals(1, await("onSendBroadcastCustomPushResult", c -> broadcast.equals(c[3]))[1]);
		assertEquals(1, await("onSendGroupCustomPushResult", c -> group.equals(c[3]))[1]);

		// late1 is added only after the first push, so the retry has a device the first send could
		// not reach.
		Platform.sql("delete from devices where service_id = ? and device_reg_id = ?", Platform.SERVICE, "late1");
		Platform.sql("insert into devices (service_id, device_reg_id, reg_time, device_type, state) values (?, ?, 0, 1, 2)", Platform.SERVICE, "late1");
		mgr.retryCustomPush(multicast, 1);
		mgr.setMsgTrackingListener((MsgTrackingListener) LISTENER);
		// Gives the retry time to finish before its statistics are asked.
		Thread.sleep(500);
		mgr.msgStatsTracking(list(multicast));
		@SuppressWarnings("unchecked")
		Map<String, Object> stats = ((List<Map<String, Object>>) await("onMsgStatsTrackingResult", c -> true)[3]).get(0);
		// The statistics map's "e" entry must be 0 once the retry is done; late1 is then removed
		// again.
		assertEquals(0, stats.get("e"));
		Platform.sql("delete from devices where service_id = ? and device_reg_id = ?", Platform.SERVICE, "late1");
	}

	@Test
	void serverToServerMessagesReachTheAddressedRegistration() throws Exception {
		mgr.setMsgListener((MessageListener) LISTENER);
		// The registration id returned here is used as the target, so the message comes back to
		// this same server.
		String self = Platform.start();
		String msgId = mgr.sendS2SMsg("to myself", list(self));
		assertEquals(1, await("onSendS2SMsgResult", c -> msgId.equals(c[3]))[1]);
		assertEquals(self, await("onS2SMsgReceived", c -> "to myself".equals(c[3]))[1]);
	}

	@Test
	void upstreamMessagesFromADeviceAreReceived() throws Exception {
		mgr.setMsgListener((MessageListener) LISTENER);
		// The test server queues a message as if dev2 had sent it; slot 1 of the callback must
		// name dev2.
		Platform.server().queueUpstream("dev2", "from the device");
		assertEquals("dev2", await("onUpstreamMsgReceived", c -> "from the device".equals(c[3]))[1]);
	}
}
