package test;

import java.awt.Component;
import java.awt.Container;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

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
			waitFor("registration", 20, () -> view.getLog().contains("onRegisterResult"));
		}
		return view;
	}

	public static String log(ServerView v) {
		return v.getLog();
	}

	/** Clicks the button (or check box) with that text. */
	public static void click(Container root, String text) throws Exception {
		AbstractButton button = find(root, AbstractButton.class, text);
		SwingUtilities.invokeAndWait(button::doClick);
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
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && text.equals(c instanceof JLabel ? ((JLabel) c).getText() : c instanceof AbstractButton ? ((AbstractButton) c).getText() : null)) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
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
