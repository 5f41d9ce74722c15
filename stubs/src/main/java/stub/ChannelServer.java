package stub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the platform's channel server: keeps the app servers' channel connections, answers
 * their requests (sends, groups, device sync, tracking, certificates) and pushes upstream (512),
 * server-to-server (542) and auto tracking (342) messages to them. Replies echo the request's st;
 * async results come as cId + 11000 (certificates as cId + 5000) with arc, syncT and ast in pm.
 */
class ChannelServer {

	private static final int OK = 1;
	private static final int ERROR = -1;
	private static final int INVALID_ARGUMENT = -304;
	private static final long REDELIVER_INTERVAL = 3000;

	/** One channel connection; rId and sId are known once it has been set up (403). */
	static class Conn {
		final Socket mSocket;
		final OutputStream mOut;
		volatile String mRegId;
		volatile String mServiceId;

		Conn(Socket socket) throws IOException {
			mSocket = socket;
			mOut = socket.getOutputStream();
		}

		synchronized void send(Map<String, Object> frame) throws IOException {
			StubServer.writeFrame(mOut, frame);
		}
	}

	private final StubServer mServer;
	private final ServerSocket mListen;
	// server registration id -> its connections
	private final Map<String, List<Conn>> mSessions = new ConcurrentHashMap<String, List<Conn>>();
	// server registration id -> mId -> message waiting for its ack (512 or 542)
	private final Map<String, Map<String, Map<String, Object>>> mPending = new ConcurrentHashMap<String, Map<String, Map<String, Object>>>();
	// service id -> certificate kind ("apns", "fcm") -> the stored certificate
	private final Map<String, Map<String, Map<String, Object>>> mCerts = new ConcurrentHashMap<String, Map<String, Map<String, Object>>>();
	// service id -> the target set of its last broadcast
	private final Map<String, Db.Targets> mAllDevices = new ConcurrentHashMap<String, Db.Targets>();

	ChannelServer(StubServer server, int port) throws IOException {
		mServer = server;
		mListen = StubServer.listen(port);
		StubServer.acceptLoop(mListen, "stub-channel", this::serve);
		new Timer("stub-redeliver", true).schedule(new TimerTask() {
			@Override
			public void run() {
				for (String rId : mPending.keySet()) {
					deliverPending(rId);
				}
			}
		}, REDELIVER_INTERVAL, REDELIVER_INTERVAL);
	}

	int getPort() {
		return mListen.getLocalPort();
	}

	private void serve(Socket socket) {
		Conn conn = null;
		try {
			conn = new Conn(socket);
			StubServer.FrameReader reader = new StubServer.FrameReader(socket.getInputStream());
			String text;
			while ((text = reader.next()) != null) {
				if (text.isBlank()) {
					continue;
				}
				Map<String, Object> frame;
				try {
					frame = StubServer.parse(text);
				} catch (IOException e) {
					System.err.println("stub channel: skipped a frame that is no JSON");
					continue;
				}
				handle(conn, frame);
			}
		} catch (Exception e) {
			System.err.println("stub channel: " + e);
		} finally {
			if (conn != null && conn.mRegId != null) {
				mSessions.getOrDefault(conn.mRegId, new ArrayList<Conn>()).remove(conn);
			}
			try {
				socket.close();
			} catch (IOException e) {
				// closing anyway
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void handle(Conn conn, Map<String, Object> req) throws IOException {
		int cId = StubServer.toInt(req.get("cId"), 0);
		Map<String, Object> pm = (Map<String, Object>) req.getOrDefault("pm", new LinkedHashMap<String, Object>());
		if (req.containsKey("rc")) {
			// the client's ack of a 512 or 542 delivery, on any of its connections
			Map<String, Map<String, Object>> pending = mPending.get(String.valueOf(pm.getOrDefault("sRId", conn.mRegId)));
			if (pending != null && pm.get("mIds") instanceof List) {
				pending.keySet().removeAll((List<String>) pm.get("mIds"));
			}
			return;
		}
		String sId = (String) pm.get("sId");
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		try {
			switch (cId) {
			case 403:
				conn.mRegId = (String) pm.get("rId");
				conn.mServiceId = sId;
				mSessions.computeIfAbsent(conn.mRegId, k -> new CopyOnWriteArrayList<Conn>()).add(conn);
				res.put("hb", 1);
				reply(conn, req, OK, res);
				deliverPending(conn.mRegId);
				return;
			case 2:
				reply(conn, req, OK, res);
				return;
			case 502: case 503: case 561: case 552: case 553: case 554:
				send(conn, req, cId, pm);
				return;
			case 571: {
				Messages.Msg m = mServer.mMessages.get((String) pm.get("mId"));
				if (m != null) {
					mServer.mMessages.retry(m);
				}
				res.put("mId", pm.get("mId"));
				reply(conn, req, m == null ? INVALID_ARGUMENT : OK, res);
				return;
			}
			case 541:
				serverToServer(pm);
				res.put("mId", pm.get("mId"));
				reply(conn, req, OK, res);
				return;
			case 1204: case 1205: case 1206: case 1207:
				certificate(conn, req, cId, pm);
				return;
			default:
				asyncJob(conn, req, cId, sId, pm);
			}
		} catch (Exception e) {
			System.err.println("stub channel: " + cId + ": " + e);
			if (cId > 500 && cId < 600) {
				res.put("mId", pm.get("mId"));
				reply(conn, req, ERROR, res);
			} else {
				event(conn, req, cId + 11000, ERROR, res);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void send(Conn conn, Map<String, Object> req, int cId, Map<String, Object> pm) throws Exception {
		String sId = (String) pm.get("sId");
		Db.Targets targets;
		if (cId == 502 || cId == 552) {
			targets = mServer.mDb.listed(sId, (List<String>) pm.get("dRIds"));
		} else if (cId == 503 || cId == 553) {
			// every broadcast of an unchanged service shares one target set
			targets = mAllDevices.get(sId);
			if (targets == null || targets.ids.length != mServer.mDb.deviceCount(sId)) {
				targets = mServer.mDb.allDevices(sId);
				mAllDevices.put(sId, targets);
			}
		} else {
			targets = mServer.mDb.groupMembers(sId, (String) pm.get("gId"));
		}
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		res.put("mId", pm.get("mId"));
		if (targets != null) {
			mServer.mMessages.record((String) pm.get("mId"), sId, (String) pm.get("sRId"), targets);
		}
		reply(conn, req, targets == null ? INVALID_ARGUMENT : OK, res);
	}

	@SuppressWarnings("unchecked")
	private void asyncJob(Conn conn, Map<String, Object> req, int cId, String sId, Map<String, Object> pm) throws SQLException, IOException {
		Db db = mServer.mDb;
		Messages msgs = mServer.mMessages;
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		String gId = (String) pm.get("gId");
		int si = StubServer.toInt(pm.get("si"), 0);
		int fs = StubServer.toInt(pm.get("fs"), 0);
		int rc = OK;
		switch (cId) {
		case 801: case 802: case 803: {
			List<String> ids = (List<String>) pm.get("dl");
			if (cId != 801 && !db.groupExists(sId, gId)) {
				rc = INVALID_ARGUMENT;
				break;
			}
			Db.GroupChange change = cId == 801 ? db.createGroup(sId, (String) pm.get("sRId"), (String) pm.get("gn"), ids)
					: cId == 802 ? db.addToGroup(sId, gId, ids) : db.subtractFromGroup(sId, gId, ids);
			res.put("sId", sId);
			res.put("gId", cId == 801 ? change.gId : gId);
			if (cId == 801) {
				res.put("ds", change.changed);
			} else {
				res.put("tds", change.total);
				res.put(cId == 802 ? "ads" : "sds", change.changed);
			}
			res.put("fd", change.failed);
			break;
		}
		case 804:
			if (!db.groupExists(sId, gId)) {
				rc = INVALID_ARGUMENT;
				break;
			}
			db.deleteGroup(sId, gId);
			res.put("sId", sId);
			res.put("gId", gId);
			break;
		case 351:
			db.unregisterDevices(sId, (List<String>) pm.get("dRIds"));
			mAllDevices.remove(sId);
			break;
		case 352: case 353: {
			List<String> all;
			if (cId == 352) {
				all = null;
				res.put("tds", db.deviceCount(sId));
			} else if (!db.groupExists(sId, gId)) {
				rc = INVALID_ARGUMENT;
				break;
			} else {
				all = db.groupMemberIds(sId, gId);
				res.put("gId", gId);
				res.put("tds", all.size());
			}
			List<String> dl = all == null ? db.deviceIds(sId, si, fs) : all.subList(Math.min(si, all.size()), Math.min(si + fs, all.size()));
			res.put("si", si);
			res.put("fds", dl.size());
			res.put("dl", new ArrayList<String>(dl));
			break;
		}
		case 354:
			res.put("tds", db.deviceCount(sId));
			break;
		case 331: {
			List<Map<String, Object>> stats = new ArrayList<Map<String, Object>>();
			for (String mId : (List<String>) pm.get("mIds")) {
				Messages.Msg m = msgs.get(mId);
				if (m != null) {
					stats.add(Messages.stats(m, System.currentTimeMillis()));
				}
			}
			res.put("sId", sId);
			res.put("msgs", stats);
			break;
		}
		case 332: case 333: {
			Messages.Msg m = msgs.get((String) pm.get("mId"));
			if (m == null) {
				rc = INVALID_ARGUMENT;
				break;
			}
			long now = System.currentTimeMillis();
			List<Integer> sel = Messages.select(m, StubServer.toInt(pm.get("ms"), 0), StubServer.toInt(pm.get("dt"), 0), now);
			List<Object> dl = new ArrayList<Object>();
			for (int i : sel.subList(Math.min(si, sel.size()), Math.min(si + fs, sel.size()))) {
				dl.add(cId == 332 ? m.targets.ids[i] : Messages.detail(m, i, now));
			}
			res.put("sId", sId);
			res.put("mId", m.mId);
			res.put("si", si);
			res.put("tds", sel.size());
			res.put("fds", dl.size());
			res.put("dl", dl);
			break;
		}
		case 336: case 337:
			res.put("sId", sId);
			res.put("msgs", msgs.batch((List<String>) pm.get("mIds"), StubServer.toInt(pm.get("ms"), 0), cId == 337));
			break;
		case 341:
			msgs.setAutoTracking((String) pm.get("sRId"), StubServer.toInt(pm.get("set"), 2) == 1);
			break;
		default:
			System.err.println("stub channel: no such request " + cId);
			return;
		}
		event(conn, req, cId + 11000, rc, res);
	}

	/** Stores a certificate per service and answers 6204-6207; an update needs a stored one. */
	private void certificate(Conn conn, Map<String, Object> req, int cId, Map<String, Object> pm) throws IOException {
		String kind = cId < 1206 ? "apns" : "fcm";
		Map<String, Map<String, Object>> certs = mCerts.computeIfAbsent((String) pm.get("sId"), k -> new ConcurrentHashMap<String, Map<String, Object>>());
		boolean update = cId == 1205 || cId == 1207;
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		if (update && !certs.containsKey(kind)) {
			event(conn, req, cId + 5000, INVALID_ARGUMENT, res);
			return;
		}
		certs.put(kind, pm);
		res.put("sId", pm.get("sId"));
		res.put("s", 1);
		for (String key : new String[] { "at", "ct", "bId", "cn", "kId", "tId", "sk" }) {
			if (pm.get(key) != null) {
				res.put(key, pm.get(key));
			}
		}
		event(conn, req, cId + 5000, OK, res);
	}

	@SuppressWarnings("unchecked")
	private void serverToServer(Map<String, Object> pm) {
		for (String target : (List<String>) pm.get("sRIds")) {
			Map<String, Object> msg = new LinkedHashMap<String, Object>();
			msg.put("mId", pm.get("mId"));
			msg.put("s", pm.get("sRId"));
			msg.put("data", pm.get("data"));
			msg.put("svrT", System.currentTimeMillis());
			queue(target, 542, (String) pm.get("sId"), msg);
		}
	}

	/** Queues an upstream message from the device for every connected registration of its services. */
	int queueUpstream(String deviceId, String text) throws SQLException {
		List<String> services = mServer.mDb.servicesOf(deviceId);
		int count = 0;
		for (Map.Entry<String, List<Conn>> e : mSessions.entrySet()) {
			String sId = e.getValue().isEmpty() ? null : e.getValue().get(0).mServiceId;
			if (services.contains(sId)) {
				Map<String, Object> msg = new LinkedHashMap<String, Object>();
				msg.put("mId", UUID.randomUUID().toString());
				msg.put("dRId", deviceId);
				msg.put("data", text);
				msg.put("svrT", System.currentTimeMillis());
				queue(e.getKey(), 512, sId, msg);
				count++;
			}
		}
		return count;
	}

	private void queue(String rId, int cId, String sId, Map<String, Object> msg) {
		msg.put("cId", cId);
		msg.put("sId", sId);
		mPending.computeIfAbsent(rId, k -> new ConcurrentHashMap<String, Map<String, Object>>()).put((String) msg.get("mId"), msg);
		deliverPending(rId);
	}

	/** Sends what still waits for an ack, one frame per kind; it is sent again until acked. */
	private void deliverPending(String rId) {
		Map<String, Map<String, Object>> pending = mPending.get(rId);
		if (pending == null) {
			return;
		}
		for (int cId : new int[] { 512, 542 }) {
			List<Map<String, Object>> msgs = new ArrayList<Map<String, Object>>();
			String sId = null;
			for (Map<String, Object> msg : pending.values()) {
				if (StubServer.toInt(msg.get("cId"), 0) == cId) {
					Map<String, Object> copy = new LinkedHashMap<String, Object>(msg);
					sId = (String) copy.remove("sId");
					copy.remove("cId");
					msgs.add(copy);
				}
			}
			if (!msgs.isEmpty()) {
				Map<String, Object> pm = new LinkedHashMap<String, Object>();
				pm.put("sId", sId);
				pm.put("msgs", msgs);
				push(rId, cId, pm);
			}
		}
	}

	/** Sends a request that the server starts on one live connection of the registration. */
	void push(String rId, int cId, Map<String, Object> pm) {
		Map<String, Object> frame = new LinkedHashMap<String, Object>();
		frame.put("cId", cId);
		frame.put("st", System.currentTimeMillis());
		frame.put("pm", pm);
		for (Conn c : mSessions.getOrDefault(rId, new ArrayList<Conn>())) {
			try {
				c.send(frame);
				return;
			} catch (IOException e) {
				mSessions.get(rId).remove(c);
			}
		}
	}

	private static void reply(Conn conn, Map<String, Object> req, int rc, Map<String, Object> pm) throws IOException {
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		res.put("cId", req.get("cId"));
		res.put("rc", rc);
		res.put("st", req.get("st"));
		res.put("syncT", System.currentTimeMillis());
		res.put("pm", pm);
		conn.send(res);
	}

	private static void event(Conn conn, Map<String, Object> req, int cId, int arc, Map<String, Object> payload) throws IOException {
		long now = System.currentTimeMillis();
		Map<String, Object> pm = new LinkedHashMap<String, Object>();
		pm.put("arc", arc);
		pm.put("syncT", now);
		pm.put("ast", now);
		if (arc == OK) {
			pm.putAll(payload);
		}
		Map<String, Object> evt = new LinkedHashMap<String, Object>();
		evt.put("cId", cId);
		evt.put("st", req.get("st"));
		evt.put("pm", pm);
		conn.send(evt);
	}
}
