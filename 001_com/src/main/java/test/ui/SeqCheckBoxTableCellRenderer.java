package test.ui;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import test.data.DeviceGroupItem;
import test.data.DeviceItem;

/**
 * Draws a row of the seq table models as a check box labelled with the row's sequence number and
 * the item's name. The padding rows past the list (value null) are blank.
 */
public class SeqCheckBoxTableCellRenderer extends JCheckBox implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * One row of a seq table model: whether it is checked, its 1-based sequence number and the
	 * item (DeviceItem or DeviceGroupItem).
	 */
	public static class SeqCheckValue {
		public boolean selected;
		public int seq;
		public Object value;

		public SeqCheckValue(boolean selected, int seq, Object value) {
			this.selected = selected;
			this.seq = seq;
			this.value = value;
		}
	}

	/**
	 * Edits the check box of a filled row and hands the model a Boolean; padding rows are not
	 * edited.
	 */
	public static class Editor extends DefaultCellEditor {

		private static final long serialVersionUID = 1L;

		public Editor() {
			super(new JCheckBox());
		}

		@Override
		public boolean isCellEditable(EventObject e) {
			// Only a mouse click on the table starts an edit, and keyboard starts are refused. The
			// check looks at column 0, where padding rows hold null.
			if (e instanceof MouseEvent && e.getSource() instanceof JTable) {
				JTable table = (JTable) e.getSource();
				int row = table.rowAtPoint(((MouseEvent) e).getPoint());
				return row >= 0 && table.getValueAt(row, 0) != null;
			}
			return false;
		}

		@Override
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			JCheckBox box = (JCheckBox) super.getTableCellEditorComponent(table, value, isSelected, row, column);
			// Padding rows never reach here, so the value is always a SeqCheckValue.
			box.setSelected(((SeqCheckValue) value).selected);
			box.setText(label((SeqCheckValue) value));
			return box;
		}
	}

	/**
	 * Seq 3 with group "group1" gives "3. group1". Another item type, or a null name, gives just
	 * "3".
	 */
	static String label(SeqCheckValue value) {
		String name = null;
		if (value.value instanceof DeviceItem) {
			name = ((DeviceItem) value.value).mDeviceRegName;
		} else if (value.value instanceof DeviceGroupItem) {
			name = ((DeviceGroupItem) value.value).mGrpName;
		}
		return value.seq + (name == null ? "" : ". " + name);
	}

	private final JLabel mBlank = new JLabel();

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// Null padding cells and any other value share one empty label.
		if (!(value instanceof SeqCheckValue)) {
			return mBlank;
		}
		SeqCheckValue seqVal = (SeqCheckValue) value;
		// Colours are set on every call because this one component paints every cell.
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		setSelected(seqVal.selected);
		setText(label(seqVal));
		return this;
	}
}
