package com.miledor.minerva.appserver;

import static com.miledor.minerva.appserver.Platform.LISTENER;
import static com.miledor.minerva.appserver.Platform.await;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class MessagingTest {

	static AppServerManager mgr;

	@BeforeAll
	static void register() throws Exception {
		Platform.start();
		mgr = AppServerManager.getInstance();
	}

	@Test
	void multicastMessageIsAnsweredWithItsMessageId() throws Exception {
		mgr.setMsgListener((MessageListener) LISTENER);
		String msgId = mgr.sendMulticastMsg("hello", new ArrayList<String>(List.of("dev1", "dev2")));
		Object[] res = await("onSendMulticastMsgResult", c -> msgId.equals(c[3]));
		assertEquals(1, res[1]);
	}
}
