package com.miledor.minerva.appserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import stub.StubServer;

/**
 * The stand-in server started once per test run on free ports, with a few devices of the test
 * service, and the program registered with it once: the SDK is made of singletons.
 */
public class Platform {

	public static final String SERVICE = "test-svc";
	public static final String HOST = "127.0.0.1";
	public static final List<String> DEVICES = List.of("dev1", "dev2", "dev3", "dev4", "dev5");

	private static StubServer server;
	private static Properties settings;
	private static String regId;
	private static final List<Object[]> calls = new ArrayList<Object[]>();

	/** One object for every listener slot: it records each call as {method name, args...}. */
	public static final Object LISTENER = Proxy.newProxyInstance(Platform.class.getClassLoader(),
			new Class<?>[] { AppServerRegisterResultListener.class, MessageListener.class, DeviceGroupListener.class,
					DeviceSyncListener.class, MsgTrackingListener.class, AutoMsgTrackingListener.class,
					ServiceJobListener.class, StorageTransferListener.class, StorageManageListener.class },
			(proxy, method, args) -> {
				if (method.getDeclaringClass() == Object.class) {
					return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "listener";
				}
				Object[] call = new Object[1 + (args == null ? 0 : args.length)];
				call[0] = method.getName();
				if (args != null) {
					System.arraycopy(args, 0, call, 1, args.length);
				}
				synchronized (calls) {
					calls.add(call);
					calls.notifyAll();
				}
				return null;
			});

	/** Starts the stand-in and registers once; gives the server registration id. */
	public static synchronized String start() throws Exception {
		if (server == null) {
			settings = StubServer.loadSettings(System.getProperty("stub.settings"));
			settings.setProperty("gate.port", "0");
			settings.setProperty("channel.port", "0");
			settings.setProperty("storage.root", "storage-" + System.currentTimeMillis());
			sql("delete from devices where service_id = ?", SERVICE);
			for (String id : DEVICES) {
				sql("insert into devices (service_id, device_reg_id, reg_time, device_type, state, device_reg_name) values (?, ?, ?, 1, 2, ?)",
						SERVICE, id, System.currentTimeMillis(), id);
			}
			server = new StubServer(settings);
			assertEquals(1, register()[1]);
			assertNotNull(regId);
		}
		return regId;
	}

	/** Registers again, after a test that unregistered; gives the call that came. */
	public static synchronized Object[] register() throws Exception {
		AppServerManager mgr = AppServerManager.getInstance();
		mgr.setRegisterResultListener((AppServerRegisterResultListener) LISTENER);
		mgr.registerAppServer(SERVICE, "test-server", HOST, gatePort());
		Object[] res = await("onRegisterResult", c -> true);
		regId = (String) res[3];
		return res;
	}

	public static Properties settings() {
		return settings;
	}

	public static StubServer server() {
		return server;
	}

	public static int gatePort() {
		return server.getGatePort();
	}

	/** Runs one statement on the platform's device tables. */
	public static void sql(String statement, Object... args) throws SQLException {
		try (Connection c = DriverManager.getConnection(settings.getProperty("db.url"), settings.getProperty("db.user"),
				settings.getProperty("db.password")); PreparedStatement ps = c.prepareStatement(statement)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			ps.executeUpdate();
		}
	}

	/** The number that a counting query gives. */
	public static int count(String query, Object... args) throws SQLException {
		try (Connection c = DriverManager.getConnection(settings.getProperty("db.url"), settings.getProperty("db.user"),
				settings.getProperty("db.password")); PreparedStatement ps = c.prepareStatement(query)) {
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			try (ResultSet rs = ps.executeQuery()) {
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	/** Waits for a recorded listener call of that name that matches, and takes it. */
	public static Object[] await(String method, Predicate<Object[]> match) throws InterruptedException {
		long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(20);
		synchronized (calls) {
			while (true) {
				for (Iterator<Object[]> it = calls.iterator(); it.hasNext();) {
					Object[] c = it.next();
					if (c[0].equals(method) && match.test(c)) {
						it.remove();
						return c;
					}
				}
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					throw new AssertionError("no " + method + " call came");
				}
				calls.wait(left);
			}
		}
	}

	/** Whether a call of that name came within the time. */
	public static boolean called(String method, long millis) throws InterruptedException {
		Thread.sleep(millis);
		synchronized (calls) {
			return calls.stream().anyMatch(c -> c[0].equals(method));
		}
	}
}
