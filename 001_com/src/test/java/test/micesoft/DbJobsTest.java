/*
 * Checks the tool's database jobs through the registered main window. Sample messages are written
 * to a test table, then sent and tracked, auto tracking is set from its dialog, and bulk sample
 * devices and groups are written to the platform tables. Progress is watched by polling row counts
 * through Platform.count and text in the window's log.
 */
package test.micesoft;

import static com.miledor.minerva.appserver.Platform.count;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.miledor.minerva.appserver.AppServerManager;
import com.miledor.minerva.appserver.Platform;

import test.Gui;
import test.ServerView;
import test.StressDialog;
import test.TrackDialog;

/** The tool's database part: sample messages pushed and tracked, auto tracking, sample devices and groups. */
class DbJobsTest {

	// the service of the sample data
	static final String SERVICE = "YOUR_SERVICE_ID";

	static ServerView view;

	@BeforeAll
	static void open() throws Exception {
		view = Gui.registeredView();
	}

	@Test
	void sampleMessagesAreSentThenTrackedAfterOtherDialogsTookTheListeners() throws Exception {
		// Clearing the table lets the row counts below start from zero.
		Platform.sql("delete from micesoft_test.test_msg");
		// This dialog is opened and closed, then the stress and track dialogs each run once, so
		// that those dialogs hold the listeners when the message dialog opens again.
		Gui.close(Gui.open(view, "Mice 테스트", MiceTestDialog.class));
		StressDialog stress = Gui.open(view, "스트레스", StressDialog.class);
		Gui.type(stress, "연속 발신 메시지 수", "1");
		Gui.click(stress, "스트레스!!");
		Gui.click(stress, "취소");
		TrackDialog track = Gui.open(view, "메시지 추적", TrackDialog.class);
		Gui.type(track, "msg ids", "none");
		Gui.click(track, "스트레스!!");
		Gui.click(track, "취소");
		Gui.waitFor("the stress and track results", 20, () -> logged("stress end: 1") && logged("onMsgStatsTrackingResult"));

		MiceTestDialog dlg = Gui.open(view, "Mice 테스트", MiceTestDialog.class);
		Gui.type(dlg, "안드로이드 발신 메시지", "1");
		Gui.type(dlg, "IOS 발신 메시지", "1");
		Gui.click(dlg, "메시지 insert");
		// One Android message and one iOS message give two rows.
		Gui.waitFor("inserted rows", 20, () -> rows("") == 2);
		Gui.click(dlg, "테스트폰 발신");
		// A row counts as sent once it is flagged and holds the platform's message id.
		Gui.waitFor("sent rows", 30, () -> rows(" where is_sent = 'Y' and ro_msg_id is not null") == 2);
		// the tool tracks a message 30 s after it was sent
		Gui.waitFor("tracked rows", 60, () -> rows(" where is_track = 'Y' and ro_state is not null") == 2);
		Gui.click(dlg, "중지");
		Gui.close(dlg);
	}

	@Test
	void autoTrackingSetInTheDialogBringsCallbacks() throws Exception {
		TrackLsrDialog dlg = Gui.open(view, "Auto 추적", TrackLsrDialog.class);
		Gui.click(dlg, "Auto msg tracking");
		Gui.click(dlg, "설정");
		// msgCnt is a static counter, and the wait compares it with its value from before the
		// send.
		int before = TrackLsrDialog.msgCnt;
		Thread.sleep(300);
		AppServerManager.getInstance().sendMulticastMsg("auto", new ArrayList<String>(List.of("dev1")));
		Gui.waitFor("auto tracking callbacks", 20, () -> TrackLsrDialog.msgCnt >= before + 3);
		AppServerManager.getInstance().setAutoMsgTracking(false);
		Gui.close(dlg);
	}

	@Test
	void sampleDevicesAndGroupsReachThePlatformTables() throws Exception {
		// Removing the sample service's devices, groups and members lets the counts below start
		// from zero.
		Platform.sql("delete from minerva2.devices where service_id = ?", SERVICE);
		Platform.sql("delete from minerva2.device_group where service_id = ?", SERVICE);
		Platform.sql("delete from minerva2.device_group_element where service_id = ?", SERVICE);
		Gui.click(view, "샘플 단말 insert");
		Gui.waitFor("sample devices", 120, () -> logged("샘플 단말 insert: "));
		Gui.click(view, "샘플 그룹 insert");
		Gui.waitFor("sample groups", 120, () -> logged("샘플 그룹 insert: "));
		// 110000 devices, 2 groups and 200000 members are the amounts the two sample jobs are
		// expected to write.
		assertEquals(110000, count("select count(*) from minerva2.devices where service_id = ?", SERVICE));
		assertEquals(2, count("select count(*) from minerva2.device_group where service_id = ?", SERVICE));
		assertEquals(200000, count("select count(*) from minerva2.device_group_element where service_id = ?", SERVICE));

		// with the iOS devices and the members still there, a seed whose later rows fail says so
		Platform.sql("delete from minerva2.devices where service_id = ? and device_type = 1", SERVICE);
		Platform.sql("delete from minerva2.device_group where service_id = ?", SERVICE);
		Gui.click(view, "샘플 단말 insert");
		Gui.waitFor("failed sample devices", 120, () -> logged("샘플 단말 insert: -1"));
		Gui.click(view, "샘플 그룹 insert");
		Gui.waitFor("failed sample groups", 120, () -> logged("샘플 그룹 insert: -1"));
	}

	static boolean logged(String text) {
		return Gui.log(view).contains(text);
	}

	static int rows(String where) {
		// count throws SQLException, which a BooleanSupplier cannot throw, so the exception is
		// wrapped in an AssertionError.
		try {
			return count("select count(*) from micesoft_test.test_msg" + where);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
