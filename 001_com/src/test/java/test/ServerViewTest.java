package test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.miledor.minerva.appserver.Platform;

import test.data.DeviceGroupItem;
import test.ui.SeqCheckBoxTableCellRenderer.SeqCheckValue;

class ServerViewTest {

	static ServerView view;

	@BeforeAll
	static void open() throws Exception {
		view = Gui.registeredView();
	}

	static int count(String text) {
		return Gui.log(view).split(Pattern.quote(text), -1).length - 1;
	}

	static void loadDevices() throws Exception {
		Gui.click(view, "단말 조회");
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
			Gui.table(view, 0).setValueAt(Boolean.TRUE, 0, 0);
			Gui.table(view, 0).setValueAt(Boolean.TRUE, 1, 0);
		});
		Gui.click(view, "선택 단말 그룹 생성");
		Gui.waitFor("the group", 20, () -> Gui.table(view, 1).getValueAt(0, 0) != null);
		DeviceGroupItem group = (DeviceGroupItem) ((SeqCheckValue) Gui.table(view, 1).getValueAt(0, 0)).value;
		assertEquals(2, group.mDeviceSize);
	}

	@Test
	void stressSendsAndTrackQueriesAreLogged() throws Exception {
		loadDevices();
		view.stressTest(20, 3);
		Gui.waitFor("broadcast results", 20, () -> count("onSendBroadcastMsgResult 1") == 3);
		view.numStressTest(2, 20, 3);
		Gui.waitFor("multicast results", 20, () -> count("onSendMulticastMsgResult 1") == 3);

		Matcher m = Pattern.compile("onSendMulticastMsgResult 1 .* msgId=(\\S+)").matcher(Gui.log(view));
		assertTrue(m.find());
		String msgId = m.group(1);
		view.track(new ArrayList<String>(List.of(" " + msgId + " ", "")));
		Gui.waitFor("the statistics", 20, () -> Gui.log(view).contains("onMsgStatsTrackingResult 1"));
		assertTrue(Gui.log(view).contains("mId=" + msgId + ", t=2"));
	}
}
