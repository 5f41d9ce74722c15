/*
 * Shows device groups as a three-column Swing table: the group name, the number of devices in the
 * group and a description. Rows are read from mDeviceGrps, and the table treats a null list as
 * having no rows.
 */
package test.ui;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import test.data.DeviceGroupItem;
import test.micesoft.data.DBDataCache;

public class DeviceGrpTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	
	/**
	 * These are the header labels, one per column. getColumnCount takes its count from this array,
	 * so getValueAt's cases 0 to 2 must stay in step with it.
	 */
	private static final String[] columnNames = { "그룹명", "그룹 내 단말수 ", "설명"};
	ArrayList<DeviceGroupItem> mDeviceGrps;
	private SeqDeviceGrpTableModel mSeqModel;
	DBDataCache mDataCache;
	
	public DeviceGrpTableModel(DBDataCache dataCache) {
	}
	
	public SeqDeviceGrpTableModel getSeqModel() {
		return mSeqModel;
	}
	
	public void resetMondel() {
	}
	
	public void updateUi() {
		fireTableDataChanged();
	}
	
	public int getColumnCount() {
		return columnNames.length;
	}
	
	/**
	 * A null group list counts as zero rows, so the table draws empty instead of failing.
	 */
	public int getRowCount() {
		int size = 0;
		
		if(mDeviceGrps != null)
			size = mDeviceGrps.size();
		
		return size;
	}
	
	public String getColumnName(int col) {
		return columnNames[col];
	}

	/**
	 * Column 0 gives mGrpName, 1 gives mDeviceSize and 2 gives mDesc. Any other column, a null
	 * entry or a null list yields null. The row must be below getRowCount, because get(row) throws
	 * otherwise.
	 */
	public Object getValueAt(int row, int col) {
		Object value = null;
		
		if(mDeviceGrps != null) {
			DeviceGroupItem grpItem = (DeviceGroupItem)mDeviceGrps.get(row);
			if(grpItem != null) {
				switch(col) {
					case 0: {
						value = grpItem.mGrpName;
					}
					break;
					case 1: {
						value = grpItem.mDeviceSize;
					}
					break;
					case 2: {
						value = grpItem.mDesc;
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
