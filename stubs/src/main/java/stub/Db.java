package stub;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the platform's device store: the devices and groups of each service, kept in the
 * platform's own tables (minerva2.devices, device_group, device_group_element).
 */
class Db {

	/** A resolved target set, stored once per message: os[i] is 0 where ids[i] is no device. */
	static class Targets {
		final String[] ids;
		final String[] names;
		final byte[] os;

		Targets(int size) {
			ids = new String[size];
			names = new String[size];
			os = new byte[size];
		}

		static Targets of(List<Object[]> rows) {
			Targets t = new Targets(rows.size());
			for (int i = 0; i < rows.size(); i++) {
				Object[] r = rows.get(i);
				t.ids[i] = (String) r[0];
				t.names[i] = (String) r[2];
				t.os[i] = r[1] == null ? 0 : ((Number) r[1]).byteValue();
			}
			return t;
		}
	}

	/** Result of a group change: the group id, the count changed, the total after and the failed ids. */
	static class GroupChange {
		String gId;
		int changed;
		int total;
		List<String> failed = new ArrayList<String>();
	}

	private static final int IN_CHUNK = 500;

	private final String mUrl;
	private final String mUser;
	private final String mPassword;

	Db(String url, String user, String password) {
		mUrl = url;
		mUser = user;
		mPassword = password;
	}

	private Connection connect() throws SQLException {
		return DriverManager.getConnection(mUrl, mUser, mPassword);
	}

	private static PreparedStatement prepare(Connection c, String sql, Object... args) throws SQLException {
		PreparedStatement ps = c.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			ps.setObject(i + 1, args[i]);
		}
		return ps;
	}

	private List<Object[]> rows(String sql, Object... args) throws SQLException {
		try (Connection c = connect(); PreparedStatement ps = prepare(c, sql, args); ResultSet rs = ps.executeQuery()) {
			List<Object[]> out = new ArrayList<Object[]>();
			int cols = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				Object[] r = new Object[cols];
				for (int i = 0; i < cols; i++) {
					r[i] = rs.getObject(i + 1);
				}
				out.add(r);
			}
			return out;
		}
	}

	private static List<String> firstColumn(List<Object[]> rows) {
		List<String> out = new ArrayList<String>();
		for (Object[] r : rows) {
			out.add((String) r[0]);
		}
		return out;
	}

	private static String marks(int n) {
		return String.join(",", Collections.nCopies(n, "?"));
	}

	private static Object[] args(Object first, List<String> rest) {
		List<Object> a = new ArrayList<Object>();
		a.add(first);
		a.addAll(rest);
		return a.toArray();
	}

	int deviceCount(String sId) throws SQLException {
		return ((Number) rows("select count(*) from devices where service_id = ?", sId).get(0)[0]).intValue();
	}

	List<String> deviceIds(String sId, int start, int size) throws SQLException {
		return firstColumn(rows("select device_reg_id from devices where service_id = ? order by device_reg_id limit ? offset ?",
				sId, size, start));
	}

	List<String> servicesOf(String deviceId) throws SQLException {
		return firstColumn(rows("select service_id from devices where device_reg_id = ?", deviceId));
	}

	/** Type and name of those of the ids that are devices of the service. */
	Map<String, Object[]> lookup(String sId, List<String> ids) throws SQLException {
		Map<String, Object[]> found = new HashMap<String, Object[]>();
		for (int i = 0; i < ids.size(); i += IN_CHUNK) {
			List<String> part = ids.subList(i, Math.min(ids.size(), i + IN_CHUNK));
			for (Object[] r : rows("select device_reg_id, device_type, device_reg_name from devices where service_id = ? and device_reg_id in ("
					+ marks(part.size()) + ")", args(sId, part))) {
				found.put((String) r[0], r);
			}
		}
		return found;
	}

	Targets listed(String sId, List<String> ids) throws SQLException {
		Map<String, Object[]> found = lookup(sId, ids);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (String id : ids) {
			rows.add(found.getOrDefault(id, new Object[] { id, null, null }));
		}
		return Targets.of(rows);
	}

	Targets allDevices(String sId) throws SQLException {
		return Targets.of(rows("select device_reg_id, device_type, device_reg_name from devices where service_id = ? order by device_reg_id", sId));
	}

	/** The group's members; a member that is no device of the service has type null. Null for no group. */
	Targets groupMembers(String sId, String gId) throws SQLException {
		if (!groupExists(sId, gId)) {
			return null;
		}
		return Targets.of(rows("select e.device_reg_id, d.device_type, d.device_reg_name from device_group_element e"
				+ " left join devices d on d.service_id = e.service_id and d.device_reg_id = e.device_reg_id"
				+ " where e.service_id = ? and e.device_grp_id = ? order by e.device_reg_id", sId, gId));
	}

	List<String> groupMemberIds(String sId, String gId) throws SQLException {
		return firstColumn(rows("select device_reg_id from device_group_element where service_id = ? and device_grp_id = ? order by device_reg_id",
				sId, gId));
	}

	boolean groupExists(String sId, String gId) throws SQLException {
		return !rows("select device_grp_id from device_group where service_id = ? and device_grp_id = ?", sId, gId).isEmpty();
	}

	private void update(Connection c, String sql, Object... args) throws SQLException {
		try (PreparedStatement ps = prepare(c, sql, args)) {
			ps.executeUpdate();
		}
	}

	GroupChange createGroup(String sId, String sRId, String name, List<String> ids) throws SQLException {
		String gId = UUID.randomUUID().toString();
		long now = System.currentTimeMillis();
		try (Connection c = connect()) {
			update(c, "insert into device_group (service_id, device_grp_id, server_reg_id, grp_name, reg_time, last_used_time) values (?, ?, ?, ?, ?, ?)",
					sId, gId, sRId, name, now, now);
		}
		GroupChange change = addToGroup(sId, gId, ids);
		change.gId = gId;
		return change;
	}

	/** Adds the ids that are devices and not yet members; the others are failed. */
	GroupChange addToGroup(String sId, String gId, List<String> ids) throws SQLException {
		GroupChange change = new GroupChange();
		Map<String, Object[]> devices = lookup(sId, ids);
		Set<String> members = new HashSet<String>(groupMemberIds(sId, gId));
		try (Connection c = connect()) {
			for (String id : new LinkedHashSet<String>(ids)) {
				if (devices.containsKey(id) && !members.contains(id)) {
					update(c, "insert into device_group_element (service_id, device_grp_id, device_reg_id) values (?, ?, ?)", sId, gId, id);
					members.add(id);
					change.changed++;
				} else {
					change.failed.add(id);
				}
			}
		}
		change.total = members.size();
		return change;
	}

	/** Removes the ids that are members; the others are failed. */
	GroupChange subtractFromGroup(String sId, String gId, List<String> ids) throws SQLException {
		GroupChange change = new GroupChange();
		Set<String> members = new HashSet<String>(groupMemberIds(sId, gId));
		try (Connection c = connect()) {
			for (String id : new LinkedHashSet<String>(ids)) {
				if (members.remove(id)) {
					update(c, "delete from device_group_element where service_id = ? and device_grp_id = ? and device_reg_id = ?", sId, gId, id);
					change.changed++;
				} else {
					change.failed.add(id);
				}
			}
		}
		change.total = members.size();
		return change;
	}

	void deleteGroup(String sId, String gId) throws SQLException {
		try (Connection c = connect()) {
			update(c, "delete from device_group_element where service_id = ? and device_grp_id = ?", sId, gId);
			update(c, "delete from device_group where service_id = ? and device_grp_id = ?", sId, gId);
		}
	}

	void unregisterDevices(String sId, List<String> ids) throws SQLException {
		try (Connection c = connect()) {
			for (String id : ids) {
				update(c, "delete from devices where service_id = ? and device_reg_id = ?", sId, id);
			}
		}
	}
}
