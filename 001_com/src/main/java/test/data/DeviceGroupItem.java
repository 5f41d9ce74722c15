/*
 * Plain mutable holder of four public fields, with no behaviour or validation.
 */
package test.data;

public class DeviceGroupItem {
	 public String mDeviceGrpId;  
	 public String mGrpName;
	 public int mDeviceSize;
	 public String mDesc;
}
