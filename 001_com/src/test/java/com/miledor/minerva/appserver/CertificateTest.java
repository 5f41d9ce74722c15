/*
 * Checks that the APNS p8 and p12 and the FCM certificate register and update calls each produce
 * their callback on the shared test listener. result, from TrackingTest, takes a callback name and
 * a call's return value and gives back that callback's argument array; slot 1 must be 1, and other
 * slots must echo the inputs, such as the cert name, key id or server key.
 */
package com.miledor.minerva.appserver;

import static com.miledor.minerva.appserver.Platform.LISTENER;
import static com.miledor.minerva.appserver.Platform.SERVICE;
import static com.miledor.minerva.appserver.TrackingTest.result;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CertificateTest {

	static AppServerManager mgr;

	@BeforeAll
	static void register() throws Exception {
		Platform.start();
		mgr = AppServerManager.getInstance();
	}

	@Test
	void certificateResultsReachTheServiceJobListenerUnderTheirRequestIds() throws Exception {
		mgr.setServiceJobListener((ServiceJobListener) LISTENER);

		Object[] p8 = result("onApnsCertRegistered", mgr.registerApnsP8Cert(SERVICE, 1, "bundle", "p8cert", "key", "team", "AAAA"));
		assertEquals(1, p8[1]);
		assertEquals("p8cert", p8[3]);
		assertEquals("key", p8[7]);
		assertEquals(1, result("onApnsCertRegistered", mgr.registerApnsP12Cert(SERVICE, 1, "bundle", "p12cert", "pw", "AAAA"))[1]);
		assertEquals(1, result("onApnsCertUpdated", mgr.updateApnsP8Cert(SERVICE, 2, "bundle", "p8cert", "key2", "team", 1, "BBBB"))[1]);
		assertEquals(1, result("onApnsCertUpdated", mgr.updateApnsP12Cert(SERVICE, 2, "bundle", "p12cert", "pw2", 1, "BBBB"))[1]);

		Object[] fcm = result("onFcmCertRegistered", mgr.registerFcmCert(SERVICE, "server-key"));
		assertEquals(1, fcm[1]);
		assertEquals("server-key", fcm[3]);
		// Slot 3 of the update answer must carry the new key, not the one registered earlier.
		assertEquals("server-key2", result("onFcmCertUpdated", mgr.updateFcmCert(SERVICE, "server-key2"))[3]);
	}
}
