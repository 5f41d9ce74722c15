/*
 * Checks registration with the platform's gate through Platform: a repeated registration,
 * unregistering and registering again, failures from a closed port and from a reply split across
 * two writes, an unregister that should get no answer, and a restart from the saved registration.
 * All tests share one registered session, so a test that changes it leaves a valid registration
 * behind, either by keeping the new id in regId or by calling Platform.register again. Results
 * arrive as calls recorded by Platform's listener proxy, and await removes each call it matches.
 */
package com.miledor.minerva.appserver;

import static com.miledor.minerva.appserver.Platform.LISTENER;
import static com.miledor.minerva.appserver.Platform.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.miledor.minerva.appserver.data.DataManager;

class RegistrationTest {

	static String regId;

	@BeforeAll
	static void register() throws Exception {
		regId = Platform.start();
	}

	@Test
	void repeatedRegistrationKeepsItsIdAndUnregisteringFreesIt() throws Exception {
		Object[] again = Platform.register();
		// Registering the same service a second time answers -102 but keeps the id already held,
		// which the recorded call carries at index 3.
		assertEquals(-102, again[1]);
		assertEquals(regId, again[3]);

		AppServerManager.getInstance().unregisterAppServer(Platform.SERVICE, regId);
		assertEquals(1, await("onUnregisterResult", c -> true)[1]);

		Object[] fresh = Platform.register();
		assertEquals(1, fresh[1]);
		assertNotEquals(regId, fresh[3]);
		regId = (String) fresh[3];
	}

	@Test
	void aClosedGateAndAReplyInTwoPartsReachTheListener() throws Exception {
		AppServerManager mgr = AppServerManager.getInstance();
		int closed;
		// Binding port 0 and closing the socket at once gives a free port that nothing listens on,
		// so the registration is expected to report -1.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		mgr.registerAppServer(Platform.SERVICE, "test-server", Platform.HOST, closed);
		assertEquals(-1, await("onRegisterResult", c -> true)[1]);

		try (ServerSocket gate = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket s = gate.accept()) {
					s.getInputStream().read(new byte[2048]);
					// The listener sees this rc of -103 only if the SDK joins the first 10 bytes
					// with the rest, which is sent 300 ms later.
					byte[] reply = "{\"cId\":301,\"rc\":-103,\"st\":1,\"syncT\":1,\"pm\":{\"cc\":0}}&#|".getBytes(StandardCharsets.UTF_8);
					s.getOutputStream().write(reply, 0, 10);
					s.getOutputStream().flush();
					Thread.sleep(300);
					s.getOutputStream().write(reply, 10, reply.length - 10);
				} catch (Exception e) {
					// the test ends
				}
			}).start();
			mgr.registerAppServer(Platform.SERVICE, "test-server", Platform.HOST, gate.getLocalPort());
			assertEquals(-103, await("onRegisterResult", c -> true)[1]);
		}
		// back to the stand-in's gate
		Platform.register();
	}

	@Test
	void unregisterWithAWrongIdSendsNothing() throws Exception {
		AppServerManager.getInstance().unregisterAppServer(Platform.SERVICE, "no-such-id");
		// called only looks at recorded calls after the 1.5 s sleep and removes none of them.
		assertFalse(Platform.called("onUnregisterResult", 1500));
	}

	@Test
	void initStartsFromTheSavedRegistration() throws Exception {
		// After release, getInstance builds a new DataManager, so the checks below read what was
		// saved by the earlier registration.
		DataManager.getInstance().release();
		DataManager saved = DataManager.getInstance();
		assertEquals(Platform.start(), saved.getAppServerRegId());
		assertEquals(Platform.SERVICE, saved.getServiceId());
		assertEquals(2, saved.getChannelCount());

		AppServerManager mgr = AppServerManager.getInstance();
		mgr.initAppServer();
		mgr.setMsgListener((MessageListener) LISTENER);
		String msgId = mgr.sendMulticastMsg("after init", new ArrayList<String>(List.of("dev1")));
		assertEquals(1, await("onSendMulticastMsgResult", c -> msgId.equals(c[3]))[1]);
	}
}
