package com.miledor.minerva.appserver;

import static com.miledor.minerva.appserver.Platform.LISTENER;
import static com.miledor.minerva.appserver.Platform.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

class MessagingTest {

	static AppServerManager mgr;

	@BeforeAll
	static void register() throws Exception {
		Platform.start();
		mgr = AppServerManager.getInstance();
	}

	static ArrayList<String> list(String... ids) {
		return new ArrayList<String>(List.of(ids));
	}

	static String createGroup(String... ids) throws Exception {
		mgr.setDeviceGroupListener((DeviceGroupListener) LISTENER);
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

		Platform.sql("delete from devices where service_id = ? and device_reg_id = 'late1'", Platform.SERVICE);
		Platform.sql("insert into devices (service_id, device_reg_id, reg_time, device_type, state) values (?, 'late1', 0, 1, 2)", Platform.SERVICE);
		mgr.retryCustomPush(multicast, 1);
		mgr.setMsgTrackingListener((MsgTrackingListener) LISTENER);
		Thread.sleep(500);
		mgr.msgStatsTracking(list(multicast));
		@SuppressWarnings("unchecked")
		Map<String, Object> stats = ((List<Map<String, Object>>) await("onMsgStatsTrackingResult", c -> true)[3]).get(0);
		assertEquals(0, stats.get("e"));
		Platform.sql("delete from devices where service_id = ? and device_reg_id = 'late1'", Platform.SERVICE);
	}

	@Test
	void serverToServerMessagesReachTheOtherRegistration() throws Exception {
		ObjectMapper json = new ObjectMapper();
		// a second app server, registered and connected by hand
		String other;
		try (Socket gate = new Socket(Platform.HOST, Platform.gatePort())) {
			write(gate, "{\"cId\":301,\"st\":1,\"pm\":{\"sId\":\"test-svc\",\"rn\":\"other-server\",\"t\":1}}");
			other = (String) ((Map<?, ?>) read(gate, json).get("pm")).get("sRId");
		}
		try (Socket socket = new Socket(Platform.HOST, channelPort())) {
			write(socket, "{\"cId\":403,\"st\":2,\"pm\":{\"sId\":\"test-svc\",\"rId\":\"" + other + "\",\"st\":1}}");
			assertEquals(1, read(socket, json).get("rc"));
			mgr.setMsgListener((MessageListener) LISTENER);
			String msgId = mgr.sendS2SMsg("to the other", list(other));
			assertEquals(1, await("onSendS2SMsgResult", c -> msgId.equals(c[3]))[1]);
			Map<String, Object> delivered = read(socket, json);
			assertEquals(542, delivered.get("cId"));
			assertTrue(json.writeValueAsString(delivered).contains("to the other"));

			write(socket, "{\"cId\":541,\"st\":3,\"pm\":{\"sId\":\"test-svc\",\"sRId\":\"" + other + "\",\"mId\":\"p2p-"
					+ System.nanoTime() + "\",\"sRIds\":[\"" + Platform.start() + "\"],\"data\":\"back\"}}");
			assertEquals(other, await("onS2SMsgReceived", c -> "back".equals(c[3]))[1]);
		}
	}

	@Test
	void upstreamMessagesFromADeviceAreReceived() throws Exception {
		mgr.setMsgListener((MessageListener) LISTENER);
		assertTrue(Platform.server().queueUpstream("dev2", "from the device") >= 1);
		assertEquals("dev2", await("onUpstreamMsgReceived", c -> "from the device".equals(c[3]))[1]);
	}

	static int channelPort() {
		String url = com.miledor.minerva.appserver.data.DataManager.getInstance().getChannelUrl();
		return Integer.parseInt(url.substring(url.indexOf(':') + 1));
	}

	static void write(Socket socket, String frame) throws Exception {
		OutputStream out = socket.getOutputStream();
		out.write((frame + "&#|").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> read(Socket socket, ObjectMapper json) throws Exception {
		InputStream in = socket.getInputStream();
		StringBuilder text = new StringBuilder();
		int b;
		while ((b = in.read()) >= 0) {
			text.append((char) b);
			if (text.length() >= 3 && text.substring(text.length() - 3).equals("&#|")) {
				break;
			}
		}
		return json.readValue(text.substring(0, text.length() - 3).getBytes(StandardCharsets.ISO_8859_1), Map.class);
	}
}
