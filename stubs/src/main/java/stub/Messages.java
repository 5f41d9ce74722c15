package stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the platform's delivery tracking. Each sent message is recorded under the client's
 * mId with its target set, stored once. There are no real devices, so a reached device's state
 * follows the time since it was recorded.
 *
 * Message states (ms, s, ems): 1 queued, 2 delivered (the notification reached the device, nt is
 * set), 3 read (dt is set), 4 failed (the target is no device of the service).
 */
class Messages {

	static final int QUEUED = 1;
	static final int DELIVERED = 2;
	static final int READ = 3;
	static final int FAILED = 4;

	static final long DELIVER_AFTER = 1000;
	static final long READ_AFTER = 3000;

	private static final long[] OFFSETS = { 0, DELIVER_AFTER, READ_AFTER };
	private static final int[] STATES = { QUEUED, DELIVERED, READ };

	static class Msg {
		String mId;
		String sId;
		String sRId;
		long time;
		Db.Targets targets;
		// index of a device re-recorded by a retry -> its new record time
		final Map<Integer, Long> retried = new HashMap<Integer, Long>();
		long pushedUpTo;

		long base(int i) {
			return retried.getOrDefault(i, time);
		}
	}

	private final StubServer mServer;
	private final Map<String, Msg> mMsgs = new ConcurrentHashMap<String, Msg>();
	private final Set<String> mAutoTrack = ConcurrentHashMap.newKeySet();

	Messages(StubServer server) {
		mServer = server;
		new Timer("stub-tracking", true).schedule(new TimerTask() {
			@Override
			public void run() {
				pushStateChanges(System.currentTimeMillis());
			}
		}, 500, 500);
	}

	void record(String mId, String sId, String sRId, Db.Targets targets) {
		Msg m = new Msg();
		m.mId = mId;
		m.sId = sId;
		m.sRId = sRId;
		m.targets = targets;
		m.time = System.currentTimeMillis();
		m.pushedUpTo = m.time - 1;
		mMsgs.put(mId, m);
	}

	Msg get(String mId) {
		return mMsgs.get(mId);
	}

	void setAutoTracking(String sRId, boolean on) {
		if (on) {
			mAutoTrack.add(sRId);
		} else {
			mAutoTrack.remove(sRId);
		}
	}

	/** Re-records the failed devices that are devices of the service now. */
	synchronized void retry(Msg m) throws Exception {
		List<String> failed = new ArrayList<String>();
		for (int i = 0; i < m.targets.ids.length; i++) {
			if (m.targets.os[i] == 0) {
				failed.add(m.targets.ids[i]);
			}
		}
		Map<String, Object[]> found = mServer.mDb.lookup(m.sId, failed);
		long now = System.currentTimeMillis();
		for (int i = 0; i < m.targets.ids.length; i++) {
			Object[] r = m.targets.os[i] == 0 ? found.get(m.targets.ids[i]) : null;
			if (r != null) {
				m.targets.os[i] = ((Number) r[1]).byteValue();
				m.targets.names[i] = (String) r[2];
				m.retried.put(i, now);
			}
		}
	}

	static int state(Msg m, int i, long now) {
		if (m.targets.os[i] == 0) {
			return FAILED;
		}
		long age = now - m.base(i);
		return age >= READ_AFTER ? READ : age >= DELIVER_AFTER ? DELIVERED : QUEUED;
	}

	/** Indices of the devices in the state (0: any) and of the device type (0: any). */
	static List<Integer> select(Msg m, int state, int type, long now) {
		List<Integer> out = new ArrayList<Integer>();
		for (int i = 0; i < m.targets.ids.length; i++) {
			if ((state == 0 || state(m, i, now) == state) && (type == 0 || m.targets.os[i] == type)) {
				out.add(i);
			}
		}
		return out;
	}

	static Map<String, Object> detail(Msg m, int i, long now) {
		int s = state(m, i, now);
		Map<String, Object> d = new LinkedHashMap<String, Object>();
		d.put("drId", m.targets.ids[i]);
		d.put("drn", m.targets.names[i]);
		d.put("os", (int) m.targets.os[i]);
		d.put("ms", s);
		d.put("ems", s);
		if (s == DELIVERED || s == READ) {
			d.put("nt", m.base(i) + DELIVER_AFTER);
		}
		if (s == READ) {
			d.put("dt", m.base(i) + READ_AFTER);
		}
		return d;
	}

	static Map<String, Object> stats(Msg m, long now) {
		int[] count = new int[5];
		for (int i = 0; i < m.targets.ids.length; i++) {
			count[state(m, i, now)]++;
		}
		Map<String, Object> st = new LinkedHashMap<String, Object>();
		st.put("mId", m.mId);
		st.put("t", m.targets.ids.length);
		st.put("q", count[QUEUED]);
		st.put("n", count[DELIVERED]);
		st.put("d", count[READ]);
		st.put("e", count[FAILED]);
		return st;
	}

	/** The device ids (or details) of each known message, in the state (0: any). */
	List<Map<String, Object>> batch(List<String> mIds, int state, boolean withDetail) {
		long now = System.currentTimeMillis();
		List<Map<String, Object>> msgs = new ArrayList<Map<String, Object>>();
		for (String mId : mIds) {
			Msg m = mMsgs.get(mId);
			if (m == null) {
				continue;
			}
			List<Object> dl = new ArrayList<Object>();
			for (int i : select(m, state, 0, now)) {
				dl.add(withDetail ? detail(m, i, now) : m.targets.ids[i]);
			}
			Map<String, Object> entry = new LinkedHashMap<String, Object>();
			entry.put("mId", mId);
			entry.put("dl", dl);
			msgs.add(entry);
		}
		return msgs;
	}

	/** Pushes (342) the state changes since the last call to senders that have auto tracking on. */
	synchronized void pushStateChanges(long now) {
		Map<String, List<Map<String, Object>>> bySender = new HashMap<String, List<Map<String, Object>>>();
		for (Msg m : mMsgs.values()) {
			long from = m.pushedUpTo;
			m.pushedUpTo = now;
			if (!mAutoTrack.contains(m.sRId)) {
				continue;
			}
			TreeSet<Long> bases = new TreeSet<Long>(m.retried.values());
			bases.add(m.time);
			for (long base : bases) {
				for (int k = 0; k < OFFSETS.length; k++) {
					long at = base + OFFSETS[k];
					if (at > from && at <= now) {
						addChanges(bySender, m, base, k, at);
					}
				}
			}
		}
		for (Map.Entry<String, List<Map<String, Object>>> e : bySender.entrySet()) {
			if (e.getValue().isEmpty()) {
				continue;
			}
			Map<String, Object> pm = new LinkedHashMap<String, Object>();
			pm.put("msgs", e.getValue());
			mServer.mChannel.push(e.getKey(), 342, pm);
		}
	}

	private static void addChanges(Map<String, List<Map<String, Object>>> bySender, Msg m, long base, int k, long at) {
		List<String> reached = new ArrayList<String>();
		List<String> failed = new ArrayList<String>();
		for (int i = 0; i < m.targets.ids.length; i++) {
			if (m.base(i) != base) {
				continue;
			}
			if (m.targets.os[i] != 0) {
				reached.add(m.targets.ids[i]);
			} else if (k == 0) {
				failed.add(m.targets.ids[i]);
			}
		}
		List<Map<String, Object>> out = bySender.computeIfAbsent(m.sRId, x -> new ArrayList<Map<String, Object>>());
		if (!reached.isEmpty()) {
			Map<String, Object> entry = new LinkedHashMap<String, Object>();
			entry.put("mId", m.mId);
			entry.put("dIds", reached);
			entry.put("s", STATES[k]);
			if (STATES[k] != QUEUED) {
				entry.put("nt", base + DELIVER_AFTER);
			}
			if (STATES[k] == READ) {
				entry.put("dt", at);
			}
			out.add(entry);
		}
		if (!failed.isEmpty()) {
			Map<String, Object> entry = new LinkedHashMap<String, Object>();
			entry.put("mId", m.mId);
			entry.put("dIds", failed);
			entry.put("s", FAILED);
			out.add(entry);
		}
	}
}
