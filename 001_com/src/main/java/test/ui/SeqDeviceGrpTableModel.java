/*
 * Lists device groups as one checkbox column. Each group is wrapped in a SeqCheckValue holding a
 * selected flag, a 1-based sequence number and the group. Checked wrappers are also kept in a
 * table keyed by group id. setValueAt keeps the flag and that table in step, and getSelDevices
 * reads the checked groups back out.
 */
package test.ui;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.table.AbstractTableModel;

import test.data.DeviceGroupItem;
import test.ui.SeqCheckBoxTableCellRenderer.SeqCheckValue;

public class SeqDeviceGrpTableModel extends AbstractTableModel {

	/**
	 * Holds every loaded group in display order, so a list index equals a table row.
	 */
	private ArrayList<SeqCheckValue> mDeviceGrps;
	/**
	 * Holds the checked entries keyed by mDeviceGrpId. Two groups sharing an id occupy a single
	 * slot.
	 */
	private Hashtable<String, SeqCheckValue> mSelDeviceGrps;
	
	public SeqDeviceGrpTableModel() {
		mDeviceGrps = new ArrayList<SeqCheckValue>();
		mSelDeviceGrps = new Hashtable<String, SeqCheckValue>();
	}
	
	/**
	 * Replaces the list and drops every selection. Group i is wrapped unchecked with number i + 1,
	 * so the third group shows as 3.
	 */
	public void setDeviceGrps(ArrayList<DeviceGroupItem> devices) {
		mDeviceGrps.clear();
		mSelDeviceGrps.clear();
		
		if(devices != null) {
			SeqCheckValue value = null;
			int size = devices.size();
			
			for(int i = 0; i < size; i++) {
				value = new SeqCheckValue(false, i + 1, devices.get(i));
				mDeviceGrps.add(value);
			}
		}
		fireTableDataChanged();
	}
	
	
	/**
	 * Returns the group of each checked entry in Hashtable order, not row order. elements() never
	 * returns null, so nothing checked yields an empty list.
	 */
	public ArrayList<DeviceGroupItem> getSelDevices() {
		ArrayList<DeviceGroupItem> arr = null;
		
		Enumeration<SeqCheckValue> enums = mSelDeviceGrps.elements();
		if(enums != null) {
			arr = new ArrayList<DeviceGroupItem>();
			SeqCheckValue seqVal = null;
			DeviceGroupItem deviceGrp = null;
			
			while(enums.hasMoreElements()) {
				seqVal = enums.nextElement();
				deviceGrp = (DeviceGroupItem)seqVal.value;
				
				arr.add(deviceGrp);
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
	 * The row count is fixed at 30000 whatever the list size. Rows at or past the list size read
	 * as null and refuse edits.
	 */
	@Override
	public int getRowCount() {
		return 30000;
	}

	/**
	 * Returns the whole SeqCheckValue for column 0, so the cell receives the flag, the number and
	 * the group together.
	 */
	@Override
	public Object getValueAt(int row, int col) {
		Object value = null;
		if(mDeviceGrps != null) {
			int size = mDeviceGrps.size();
			if(row < size) {
				SeqCheckValue item = (SeqCheckValue)mDeviceGrps.get(row);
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
	 * aValue must be a Boolean, and row must hold a loaded group; the empty padding rows are not
	 * editable.
	 */
	public void setValueAt(Object aValue, int row, int col) {
		if(col == 0)	{
			boolean selected = ((Boolean)aValue).booleanValue();
			
			SeqCheckValue seqVal = (SeqCheckValue)mDeviceGrps.get(row);
			DeviceGroupItem grp = (DeviceGroupItem)seqVal.value;
			
			// The flag and the map entry change together, so getValueAt and getSelDevices agree.
			seqVal.selected = selected;

			String grpId = grp.mDeviceGrpId;
			
			if(selected)
				mSelDeviceGrps.put(grpId, seqVal);
			else
				mSelDeviceGrps.remove(grpId);
			
			fireTableCellUpdated(row, col);
		}
	}
	
	/**
	 * Typing column 0 as SeqCheckValue lets JTable choose the renderer or editor registered for
	 * that class.
	 */
	@SuppressWarnings("unchecked")
	public Class getColumnClass(int col) {
		if(col == 0)
			return SeqCheckValue.class;
		else	
			return null;
	}

	/**
	 * Only column 0 of a loaded row is editable, which keeps padding rows out of setValueAt.
	 */
	public boolean isCellEditable(int row, int col) {
		if(col == 0 && getValueAt(row, col) != null) 
			return true;
		else 
			return false;
	}
}
