package test.micesoft;

import static com.miledor.minerva.appserver.Platform.count;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.miledor.minerva.appserver.AppServerManager;
import com.miledor.minerva.appserver.Platform;

import test.Gui;
import test.ServerView;

/** The tool's database part: sample messages pushed and tracked, auto tracking, sample devices and groups. */
class DbJobsTest {

	static ServerView view;

	@BeforeAll
	static void open() throws Exception {
		view = Gui.registeredView();
	}

	@Test
	void sampleMessagesAreSentThenTracked() throws Exception {
		Platform.sql("delete from micesoft_test.test_msg");
		MiceTestDialog[] dlg = new MiceTestDialog[1];
		SwingUtilities.invokeAndWait(() -> dlg[0] = new MiceTestDialog(view));
		Gui.type(dlg[0], "안드로이드 발신 메시지", "1");
		Gui.type(dlg[0], "IOS 발신 메시지", "1");
		Gui.click(dlg[0], "메시지 insert");
		Gui.waitFor("inserted rows", 20, () -> rows("") == 2);
		Gui.click(dlg[0], "테스트폰 발신");
		Gui.waitFor("sent rows", 30, () -> rows(" where is_sent = 'Y' and ro_msg_id is not null") == 2);
		// the tool tracks a message 30 s after it was sent
		Gui.waitFor("tracked rows", 60, () -> rows(" where is_track = 'Y' and ro_state is not null") == 2);
		Gui.click(dlg[0], "중지");
	}

	@Test
	void autoTrackingSetInTheDialogBringsCallbacks() throws Exception {
		TrackLsrDialog[] dlg = new TrackLsrDialog[1];
		SwingUtilities.invokeAndWait(() -> dlg[0] = new TrackLsrDialog(view));
		Gui.click(dlg[0], "Auto msg tracking");
		Gui.click(dlg[0], "설정");
		int before = TrackLsrDialog.msgCnt;
		Thread.sleep(300);
		AppServerManager.getInstance().sendMulticastMsg("auto", new ArrayList<String>(List.of("dev1")));
		Gui.waitFor("auto tracking callbacks", 20, () -> TrackLsrDialog.msgCnt >= before + 3);
		AppServerManager.getInstance().setAutoMsgTracking(false);
	}

	@Test
	void sampleDevicesAndGroupsReachThePlatformTables() throws Exception {
		Platform.sql("delete from minerva2.devices where service_id = 'YOUR_SERVICE_ID'");
		Platform.sql("delete from minerva2.device_group where service_id = 'YOUR_SERVICE_ID'");
		Platform.sql("delete from minerva2.device_group_element where service_id = 'YOUR_SERVICE_ID'");
		Gui.click(view, "샘플 단말 insert");
		Gui.waitFor("sample devices", 120, () -> logged("샘플 단말 insert: "));
		Gui.click(view, "샘플 그룹 insert");
		Gui.waitFor("sample groups", 120, () -> logged("샘플 그룹 insert: "));
		assertEquals(110000, count("select count(*) from minerva2.devices where service_id = 'YOUR_SERVICE_ID'"));
		assertEquals(2, count("select count(*) from minerva2.device_group where service_id = 'YOUR_SERVICE_ID'"));
		assertEquals(200000, count("select count(*) from minerva2.device_group_element where service_id = 'YOUR_SERVICE_ID'"));
	}

	static boolean logged(String text) {
		return Gui.log(view).contains(text);
	}

	static int rows(String where) {
		try {
			return count("select count(*) from micesoft_test.test_msg" + where);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
