/*
 * Plain mutable holder of four public fields, built either empty or filled in one step through the
 * four-argument constructor.
 */
package test.data;

public class DeviceItem {
	 public String mServiceId;
	 public String mDeviceRegId;  
	 public int mDeviceType;
	 public String mDeviceRegName;
	 
	 public DeviceItem() {
	 }
	 
	 public DeviceItem(String serviceId, String deviceRegId, int deviceType, String deviceRegName) {
		 mDeviceRegId = deviceRegId;
		 mServiceId = serviceId;
		 mDeviceType = deviceType;
		 mDeviceRegName = deviceRegName;
	 }
}
