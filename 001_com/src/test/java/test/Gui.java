package test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import com.miledor.minerva.appserver.Platform;

/** Drives the tool's windows as a user would: types into labelled fields and clicks buttons. */
public class Gui {

	private static ServerView view;

	/** The main window, registered with the stand-in's gate through its own fields and button. */
	public static synchronized ServerView registeredView() throws Exception {
		if (view == null) {
			Platform.start();
			SwingUtilities.invokeAndWait(() -> view = new ServerView());
			type(view, "서비스 ID", Platform.SERVICE);
			type(view, "등록 이름", "test-server");
			type(view, "게이트 포트", "" + Platform.gatePort());
			click(view, "서버 등록");
			waitFor("registration", 20, () -> log(view).contains("onRegisterResult"));
		}
		return view;
	}

	/** The window's log. */
	public static String log(ServerView v) {
		return all(v, JTextArea.class).get(0).getText();
	}

	/** Clicks the button (or check box) with that text. */
	public static void click(Container root, String text) throws Exception {
		AbstractButton button = find(root, AbstractButton.class, text);
		SwingUtilities.invokeAndWait(button::doClick);
	}

	/** Clicks the window's button and returns the dialog of that type that it shows. */
	public static <T extends Window> T open(ServerView v, String button, Class<T> type) throws Exception {
		click(v, button);
		T shown = null;
		for (Window w : v.getOwnedWindows()) {
			if (type.isInstance(w) && w.isShowing()) {
				shown = type.cast(w);
			}
		}
		return shown;
	}

	/** Closes the window as its close box does. */
	public static void close(Window w) throws Exception {
		SwingUtilities.invokeAndWait(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
	}

	/** Types into the field that follows the label with that text. */
	public static void type(Container root, String label, String value) throws Exception {
		JLabel l = find(root, JLabel.class, label);
		Container parent = l.getParent();
		for (int i = 0; i < parent.getComponentCount() - 1; i++) {
			if (parent.getComponent(i) == l) {
				JTextField field = (JTextField) parent.getComponent(i + 1);
				SwingUtilities.invokeAndWait(() -> field.setText(value));
				return;
			}
		}
	}

	static <T extends Component> T find(Container root, Class<T> type, String text) {
		for (T c : all(root, type)) {
			if (text.equals(c instanceof JLabel ? ((JLabel) c).getText() : ((AbstractButton) c).getText())) {
				return c;
			}
		}
		return null;
	}

	/** Every component of the type below the root, in the order of the window. */
	static <T extends Component> List<T> all(Container root, Class<T> type) {
		List<T> out = new ArrayList<T>();
		for (Component c : root.getComponents()) {
			if (type.isInstance(c)) {
				out.add(type.cast(c));
			}
			if (c instanceof Container) {
				out.addAll(all((Container) c, type));
			}
		}
		return out;
	}

	/** The model of the window's n-th table: 0 devices, 1 groups. */
	static TableModel table(ServerView v, int n) {
		return all(v, JTable.class).get(n).getModel();
	}

	/** Waits until the condition holds. */
	public static void waitFor(String what, long seconds, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("waited in vain for " + what);
			}
			Thread.sleep(200);
		}
	}
}
