/*
 * Drives the tool's main window through Gui as a user would: registration in the log, loading and
 * grouping devices, the stress and tracking dialogs, the tta sending dialogs and the file manager.
 * All tests share one window that Gui.registeredView registered once. Its log grows across tests,
 * so each test counts result lines before acting and then waits for the count to rise by a set
 * amount, never for a fixed total.
 */
package test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.miledor.minerva.appserver.Platform;

import test.data.DeviceGroupItem;
import test.micesoft.TrackLsrDialog;
import test.ui.SeqCheckBoxTableCellRenderer.SeqCheckValue;

class ServerViewTest {

	static ServerView view;

	@BeforeAll
	static void open() throws Exception {
		view = Gui.registeredView();
	}

	static int count(String text) {
		// Pattern.quote makes the text literal, and limit -1 keeps trailing empty parts, so n
		// occurrences give n + 1 parts even when the log ends with the text.
		return Gui.log(view).split(Pattern.quote(text), -1).length - 1;
	}

	/** Whether a line of the log starts so and holds the part. */
	static boolean logged(String start, String part) {
		return Gui.log(view).lines().anyMatch(l -> l.startsWith(start) && l.contains(part));
	}

	static void loadDevices() throws Exception {
		Gui.click(view, "단말 조회");
		// Waits until the row of the last platform device, row 4 for five devices, has a value in
		// its first column.
		Gui.waitFor("devices", 20, () -> Gui.table(view, 0).getValueAt(Platform.DEVICES.size() - 1, 0) != null);
	}

	@Test
	void registrationIsLogged() throws Exception {
		assertTrue(Gui.log(view).contains("regId=" + Platform.start()));
	}

	@Test
	void loadedDevicesMakeAGroupOfTheTickedOnes() throws Exception {
		loadDevices();
		SwingUtilities.invokeAndWait(() -> {
			// The model is changed on the event thread, and ticking the first two rows gives the
			// new group two members.
			Gui.table(view, 0).setValueAt(Boolean.TRUE, 0, 0);
			Gui.table(view, 0).setValueAt(Boolean.TRUE, 1, 0);
		});
		Gui.click(view, "선택 단말 그룹 생성");
		Gui.waitFor("the group", 20, () -> Gui.table(view, 1).getValueAt(0, 0) != null);
		// The first cell of the group table wraps the group item in a SeqCheckValue.
		DeviceGroupItem group = (DeviceGroupItem) ((SeqCheckValue) Gui.table(view, 1).getValueAt(0, 0)).value;
		assertEquals(2, group.mDeviceSize);
	}

	@Test
	void stressDialogsSendAndTheTrackDialogQueries() throws Exception {
		loadDevices();
		int broadcasts = count("onSendBroadcastMsgResult 1");
		int multicasts = count("onSendMulticastMsgResult 1");
		StressDialog stress = Gui.open(view, "스트레스", StressDialog.class);
		Gui.type(stress, "초당 발신 메시지 수", "20");
		Gui.type(stress, "연속 발신 메시지 수", "3");
		Gui.click(stress, "스트레스!!");
		Gui.click(stress, "취소");
		Gui.waitFor("broadcast results", 20, () -> count("onSendBroadcastMsgResult 1") == broadcasts + 3);
		NumStressDialog numStress = Gui.open(view, "단말수 스트레스", NumStressDialog.class);
		Gui.type(numStress, "대상 단말 수", "2");
		Gui.type(numStress, "초당 발신 메시지 수", "20");
		Gui.type(numStress, "연속 발신 메시지 수", "3");
		Gui.click(numStress, "스트레스!!");
		Gui.click(numStress, "취소");
		Gui.waitFor("multicast results", 20, () -> count("onSendMulticastMsgResult 1") == multicasts + 3);

		Matcher m = Pattern.compile("onSendMulticastMsgResult 1 .* msgId=(\\S+)").matcher(Gui.log(view));
		String msgId = null;
		// The loop keeps the last match, which is the id of the latest multicast, one that the
		// number stress sent to two devices.
		while (m.find()) {
			msgId = m.group(1);
		}
		TrackDialog track = Gui.open(view, "메시지 추적", TrackDialog.class);
		// The leading comma and the spaces around the id check that the dialog splits and trims
		// its list of ids.
		Gui.type(track, "msg ids", ", " + msgId + " ");
		Gui.click(track, "스트레스!!");
		Gui.click(track, "취소");
		String id = msgId;
		// t=2 matches the two target devices typed into the number stress dialog.
		Gui.waitFor("the statistics", 20, () -> Gui.log(view).contains("mId=" + id + ", t=2"));
	}

	@Test
	void ttaRealSendsToGroupsAndToAllAfterAutoTrackingTookTheListener() throws Exception {
		// The auto tracking dialog is opened and closed first, so the sends below run after it
		// took the listener.
		Gui.close(Gui.open(view, "Auto 추적", TrackLsrDialog.class));
		int multicasts = count("onSendMulticastMsgResult 1");
		int broadcasts = count("onSendBroadcastMsgResult 1");
		TtaRealDialog dlg = Gui.open(view, "tta 실시간데이터", TtaRealDialog.class);
		// Waits until the dialog holds ids for at least the five platform devices before any
		// sending.
		Gui.waitFor("the device ids", 20, () -> dlg.mDeviceIds != null && dlg.mDeviceIds.size() >= Platform.DEVICES.size());
		Gui.type(dlg, "그룹당 단말수", "2");
		Gui.type(dlg, "발신횟수", "3");
		Gui.click(dlg, "그룹 발신");
		Gui.click(dlg, "전체 발신");
		Gui.close(dlg);
		// Three sends give three multicast results, and the send to all gives one broadcast
		// result.
		Gui.waitFor("the results", 20,
				() -> count("onSendMulticastMsgResult 1") == multicasts + 3 && count("onSendBroadcastMsgResult 1") == broadcasts + 1);
	}

	@Test
	void ttaRealSelSendsToTheTypedDevicesAndToAll() throws Exception {
		int multicasts = count("onSendMulticastMsgResult 1");
		int broadcasts = count("onSendBroadcastMsgResult 1");
		TtaRealSelDialog dlg = Gui.open(view, "tta 선택 단말", TtaRealSelDialog.class);
		Gui.type(dlg, "단말앱 지정", "dev1, dev2");
		Gui.type(dlg, "발신횟수", "2");
		Gui.click(dlg, "그룹 발신");
		Gui.click(dlg, "전체 발신");
		Gui.close(dlg);
		Gui.waitFor("the results", 20,
				() -> count("onSendMulticastMsgResult 1") == multicasts + 2 && count("onSendBroadcastMsgResult 1") == broadcasts + 1);
	}

	@Test
	void ttaGrpPushSendsOneCustomPushPerSendAndToAll() throws Exception {
		int multicasts = count("onSendMulticastCustomPushResult 1");
		int broadcasts = count("onSendBroadcastCustomPushResult 1");
		TtaGrpPushDialog dlg = Gui.open(view, "tta 그룹 푸시", TtaGrpPushDialog.class);
		Gui.waitFor("the device ids", 20, () -> dlg.mDeviceIds != null && dlg.mDeviceIds.size() >= Platform.DEVICES.size());
		Gui.type(dlg, "그룹당 단말수", "2");
		Gui.type(dlg, "발신횟수", "3");
		Gui.click(dlg, "그룹푸시 발신");
		Gui.click(dlg, "전체 발신");
		Gui.close(dlg);
		Gui.waitFor("the results", 20, () -> count("onSendMulticastCustomPushResult 1") == multicasts + 3
				&& count("onSendBroadcastCustomPushResult 1") == broadcasts + 1);
	}

	@Test
	void fileManagerWorksOnTheStorageOfItsSetting() throws Exception {
		// nanoTime gives each run a new directory name, so it never meets a directory left by an
		// earlier run in the same storage.
		String dir = "tool-" + System.nanoTime();
		FileMgrDialog dlg = Gui.open(view, "스토리지", FileMgrDialog.class);
		Gui.type(dlg, "path1", "/" + dir);
		Gui.click(dlg, "mkDir");
		Gui.waitFor("the new directory", 20, () -> logged("onMakeStorageDirResult 1 ", " /" + dir));
		Gui.type(dlg, "path1", "/");
		Gui.click(dlg, "dirList");
		Gui.waitFor("the list", 20, () -> logged("onGetStorageDirListResult 1 ", dir));
		Gui.click(dlg, "storage");
		Gui.waitFor("the usage", 20, () -> Gui.log(view).contains("onGetStorageUsageResult 1 "));
		Gui.close(dlg);
	}
}
