/*
 * Lists devices as one checkbox column. Each device is wrapped in a SeqCheckValue with a selected
 * flag, a 1-based number and the device. A second table keyed by device registration id holds the
 * checked wrappers. setValueAt updates both, and getSelDevices returns the checked devices.
 */
package test.ui;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.table.AbstractTableModel;

import test.data.DeviceItem;
import test.ui.SeqCheckBoxTableCellRenderer.SeqCheckValue;

public class SeqDeviceTableModel extends AbstractTableModel {

	/**
	 * Holds every loaded device in row order; index n is row n.
	 */
	private ArrayList<SeqCheckValue> mDevices;
	/**
	 * Holds the checked devices keyed by mDeviceRegId. Devices sharing an id fill one slot.
	 */
	private Hashtable<String, SeqCheckValue> mSelDevices;
	
	public SeqDeviceTableModel() {
		mDevices = new ArrayList<SeqCheckValue>();
		mSelDevices = new Hashtable<String, SeqCheckValue>();
	}
	
	/**
	 * Clears the rows and the selections, then wraps each device unchecked, numbering from 1. A
	 * list of five devices gives the numbers 1 to 5.
	 */
	public void setDevices(ArrayList<DeviceItem> devices) {
		mDevices.clear();
		mSelDevices.clear();
		
		if(devices != null) {
			SeqCheckValue value = null;
			int size = devices.size();
			
			for(int i = 0; i < size; i++) {
				value = new SeqCheckValue(false, i + 1, devices.get(i));
				mDevices.add(value);
			}
		}
		fireTableDataChanged();
	}
	
	
	/**
	 * Gathers the checked devices in Hashtable order, not row order. Because elements() is never
	 * null, this returns an empty list when nothing is checked.
	 */
	public ArrayList<DeviceItem> getSelDevices() {
		ArrayList<DeviceItem> arr = null;
		
		Enumeration<SeqCheckValue> enums = mSelDevices.elements();
		if(enums != null) {
			arr = new ArrayList<DeviceItem>();
			SeqCheckValue seqVal = null;
			DeviceItem device = null;
			
			while(enums.hasMoreElements()) {
				seqVal = enums.nextElement();
				device = (DeviceItem)seqVal.value;
				
				arr.add(device);
			}
			return arr;
		}
		
		return arr;
	}
	
	
	private static final long serialVersionUID = 1L;

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public String getColumnName(int col) {
		return "";
	}

	/**
	 * The row count stays at 25000 regardless of the list. Rows beyond the loaded devices read as
	 * null and cannot be edited.
	 */
	@Override
	public int getRowCount() {
		return 25000;
	}

	/**
	 * Column 0 returns the wrapper itself, so the cell gets the checkbox state, the number and the
	 * device at once.
	 */
	@Override
	public Object getValueAt(int row, int col) {
		Object value = null;
		if(mDevices != null) {
			int size = mDevices.size();
			if(row < size) {
				SeqCheckValue item = (SeqCheckValue)mDevices.get(row);
				if(item != null) {
					switch(col) {
						case 0: {
							value = item;
						}
						break;
					}
				}
			}
		}
		return value;
	}

	/**
	 * Expects a Boolean value and a row within the loaded list; the empty padding rows are not
	 * editable.
	 */
	public void setValueAt(Object aValue, int row, int col) {
		if(col == 0)	{
			boolean selected = ((Boolean)aValue).booleanValue();
			
			SeqCheckValue seqVal = (SeqCheckValue)mDevices.get(row);
			DeviceItem device = (DeviceItem)seqVal.value;
			
			// The wrapper flag and the selection map are updated as a pair, so the display and
			// getSelDevices stay consistent.
			seqVal.selected = selected;

			String deviceId = device.mDeviceRegId;
			
			if(selected)
				mSelDevices.put(deviceId, seqVal);
			else
				mSelDevices.remove(deviceId);
			
			fireTableCellUpdated(row, col);
		}
	}
	
	/**
	 * JTable picks the renderer or editor registered for SeqCheckValue based on this class.
	 */
	@SuppressWarnings("unchecked")
	public Class getColumnClass(int col) {
		if(col == 0)
			return SeqCheckValue.class;
		else	
			return null;
	}

	/**
	 * A cell is editable only in column 0 of a row that holds a device.
	 */
	public boolean isCellEditable(int row, int col) {
		if(col == 0 && getValueAt(row, col) != null) 
			return true;
		else 
			return false;
	}
}
