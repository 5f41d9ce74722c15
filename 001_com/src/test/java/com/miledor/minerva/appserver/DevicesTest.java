/*
 * Exercises device groups and device sync against the platform started by Platform.start. Each
 * step makes a request, then await blocks until the named callback's arguments pass the predicate,
 * and the test checks result code 1, sizes and failed-id lists in the returned array.
 */
package com.miledor.minerva.appserver;

import static com.miledor.minerva.appserver.MessagingTest.list;
import static com.miledor.minerva.appserver.Platform.LISTENER;
import static com.miledor.minerva.appserver.Platform.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DevicesTest {

	static AppServerManager mgr;

	@BeforeAll
	static void register() throws Exception {
		Platform.start();
		mgr = AppServerManager.getInstance();
	}

	@Test
	void groupLifeCycle() throws Exception {
		mgr.setDeviceGroupListener((DeviceGroupListener) LISTENER);
		mgr.createDeviceGroup("life", "a group", list("dev1", "dev2", "ghost"));
		// Matching on the group name in slot 4 keeps answers for groups made by other tests from
		// being taken.
		Object[] created = await("onDeviceGroupCreateResult", c -> "life".equals(c[4]));
		String groupId = (String) created[3];
		assertEquals(1, created[1]);
		// Only 2 of the 3 ids join; "ghost" comes back in slot 7 as failed.
		assertEquals(2, created[5]);
		assertEquals(List.of("ghost"), created[7]);

		mgr.addDeviceGroup(groupId, list("dev3"));
		Object[] added = await("onDeviceGroupAddResult", c -> groupId.equals(c[3]));
		// Adding dev3 makes 3 members, 1 of them new.
		assertEquals(3, added[4]);
		assertEquals(1, added[5]);

		mgr.subtractDeviceGroup(groupId, list("dev1", "dev4"));
		Object[] subtracted = await("onDeviceGroupSubtractResult", c -> groupId.equals(c[3]));
		// dev1 leaves and 2 remain; dev4 was never a member, so it is counted as failed.
		assertEquals(2, subtracted[4]);
		assertEquals(1, subtracted[5]);
		assertEquals(List.of("dev4"), subtracted[6]);

		mgr.deleteDeviceGroup(groupId);
		assertEquals(1, await("onDeviceGroupDeleteResult", c -> groupId.equals(c[3]))[1]);
	}

	@Test
	@SuppressWarnings("unchecked")
	void deviceSync() throws Exception {
		// Deleting first leaves exactly one gone1 row however earlier runs ended.
		Platform.sql("delete from devices where service_id = ? and device_reg_id = ?", Platform.SERVICE, "gone1");
		Platform.sql("insert into devices (service_id, device_reg_id, reg_time, device_type, state) values (?, ?, 0, 1, 2)", Platform.SERVICE, "gone1");
		mgr.setDeviceSyncListener((DeviceSyncListener) LISTENER);
		mgr.getDeviceSize();
		int size = (Integer) await("onDeviceSizeResult", c -> true)[3];

		mgr.getDeviceIds(0, 100);
		// The start index in slot 4 tells the two page answers apart.
		Object[] all = await("onDeviceIdResult", c -> (Integer) c[4] == 0);
		assertEquals(size, all[3]);
		assertTrue(((List<String>) all[6]).containsAll(List.of("dev1", "dev5", "gone1")));
		mgr.getDeviceIds(1, 2);
		Object[] page = await("onDeviceIdResult", c -> (Integer) c[4] == 1);
		// The page from index 1 with size 2 must equal items 1 and 2 of the full list, so the
		// order of ids must stay the same between calls.
		assertEquals(((List<String>) all[6]).subList(1, 3), page[6]);

		mgr.setDeviceGroupListener((DeviceGroupListener) LISTENER);
		mgr.createDeviceGroup("sync", "", list("dev4", "dev5"));
		String groupId = (String) await("onDeviceGroupCreateResult", c -> "sync".equals(c[4]))[3];
		mgr.getSynchronizedGroupDeviceIds(groupId, 0, 10);
		assertEquals(List.of("dev4", "dev5"), await("onGroupDeviceIdResult", c -> groupId.equals(c[3]))[7]);

		mgr.unregisterDevices(list("gone1"));
		Object[] unreg = await("onDevicesUnregisterResult", c -> true);
		assertEquals(1, unreg[1]);
		assertEquals(List.of("gone1"), unreg[3]);
		mgr.getDeviceSize();
		// Unregistering gone1 lowers the device count by exactly one.
		assertEquals(size - 1, await("onDeviceSizeResult", c -> true)[3]);
	}
}
