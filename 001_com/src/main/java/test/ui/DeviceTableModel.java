/*
 * Shows registered devices as a two-column Swing table (device type and registration name) and
 * owns a companion SeqDeviceTableModel that lists the same devices with checkboxes. resetMondel
 * pushes mDevices into that companion and then refreshes this table. Doing so clears every
 * checkbox selection.
 */
package test.ui;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import test.data.DeviceItem;
import test.micesoft.data.DBDataCache;

public class DeviceTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	
	private static final String[] columnNames = { "단말 타입", "단말 등록 이름"};
	ArrayList<DeviceItem> mDevices;
	private SeqDeviceTableModel mSeqModel;
	DBDataCache mDataCache;
	
	/**
	 * Builds the checkbox model and hands it mDevices. setDevices treats a null list as empty, so
	 * the companion starts with no loaded rows until resetMondel is called.
	 */
	public DeviceTableModel(DBDataCache dataCache) {
		mDataCache = dataCache;
		
		mSeqModel = new SeqDeviceTableModel();
		mSeqModel.setDevices(mDevices);
	}
	
	public SeqDeviceTableModel getSeqModel() {
		return mSeqModel;
	}
	
	/**
	 * The companion must be refilled before this table is told to repaint, so both views show the
	 * same list. setDevices drops any existing selections.
	 */
	public void resetMondel() {
		mSeqModel.setDevices(mDevices);
		fireTableDataChanged();
	}
	
	public void updateUi() {
		fireTableDataChanged();
	}
	
	public int getColumnCount() {
		return columnNames.length;
	}
	
	public int getRowCount() {
		int size = 0;
		
		if(mDevices != null)
			size = mDevices.size();
		
		return size;
	}
	
	public String getColumnName(int col) {
		return columnNames[col];
	}

	public Object getValueAt(int row, int col) {
		Object value = null;
		
		if(mDevices != null) {
			// The row must be below getRowCount, because get(row) throws otherwise.
			DeviceItem deviceItem = (DeviceItem)mDevices.get(row);
			if(deviceItem != null) {
				switch(col) {
					case 0: {
						// Type codes map as follows: 1 is Android, 2 is iOS, 3 is Windows mobile
						// and 4 is PC. Any other code leaves the cell null, so a device with type
						// 7 shows a blank type.
						int type = deviceItem.mDeviceType;
						switch(type) {
							case 1: {
								value = "Mobile(Android)";
							}
							break;
							case 2: {
								value = "Mobile(IOS)";
							}
							break;
							case 3: {
								value = "Mobile(Window mobile)";
							}
							break;
							case 4: {
								value = "PC";
							}
							break;
						}
					}
					break;
					case 1: {
						value = deviceItem.mDeviceRegName;
					}
					break;
				}
			}
		}
		return value;
	}
	
	public void setValueAt(Object value, int row, int col) {

	}
	
	public void reqUnreg(Object argv) {
	}
}
