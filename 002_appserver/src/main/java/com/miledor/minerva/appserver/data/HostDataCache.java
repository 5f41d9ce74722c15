/*
 * Resolves the local host once, when constructed, and caches its IP address, host name and
 * hyphen-separated hardware address for the getters.
 */
package com.miledor.minerva.appserver.data;

import com.miledor.minerva.appserver.util.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

public class HostDataCache {
    private static final String TAG = "DeviceInfoFetcher";

    private String mIp;
    private String mMacAddr;
    private String mHostName;

    /**
     * The lookup runs only here, so the getters never query the network; if the host cannot be
     * resolved, all three fields stay null.
     */
    public HostDataCache() {
    	load();
    }

    public void release() {
    }

    public String getIp() {
    	return mIp;
    }

    public String getMacAddress() {
    	return mMacAddr;
    }

    public String getHostName() {
    	return mHostName;
    }


    private void load() {
    	Logger.debug(TAG, "load enter");

		InetAddress ia = null;
		try {
			ia = InetAddress.getLocalHost();
			mIp = ia.getHostAddress();
			mHostName = ia.getHostName();
			
			// Set before the lookup so the loop can append; a SocketException leaves it empty
			// while IP and host name stay set.
			mMacAddr = "";
			NetworkInterface ni = NetworkInterface.getByInetAddress(ia);
			// no interface or no hardware address (e.g. loopback): leave the MAC address empty
			byte[] mac = (ni != null) ? ni.getHardwareAddress() : null;
			if (mac == null) {
				return;
			}
			for (int i = 0; i < mac.length; i++) {
				// Each byte becomes two uppercase hex digits, with a hyphen after all but the
				// last; bytes 0x0A, 0x1B give "0A-1B".
				mMacAddr += String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : "");		
			}	
		} 
		catch (UnknownHostException e) {
			e.printStackTrace();
		} 
		catch (SocketException e) {
			e.printStackTrace();
		}

    }
    
}
