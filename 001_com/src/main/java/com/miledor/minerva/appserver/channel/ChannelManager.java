/*
 * Process-wide entry point that owns a fixed set of ChannelClient connections to the server
 * channel. setupChannel records the channel URL in DataManager before creating one client per
 * configured channel, because each client reads that URL when its thread starts. sendData spreads
 * outgoing text over the connected clients in turn, and releaseChannel stops them all so a later
 * setupChannel can build a new set. The manager also holds the listener objects that other code
 * registers and looks up for server replies.
 */
package com.miledor.minerva.appserver.channel;

import com.miledor.minerva.appserver.AutoMsgTrackingListener;
import com.miledor.minerva.appserver.DeviceGroupListener;
import com.miledor.minerva.appserver.DeviceSyncListener;
import com.miledor.minerva.appserver.MessageListener;
import com.miledor.minerva.appserver.MsgTrackingListener;
import com.miledor.minerva.appserver.ServiceJobListener;
import com.miledor.minerva.appserver.data.DataManager;
import com.miledor.minerva.appserver.util.Logger;

public class ChannelManager {

	private static final String TAG = "ChannelManager";
	/**
	 * Ends every JSON message in both directions. ChannelClient appends it when sending and splits
	 * incoming bytes on it.
	 */
	public static final String JSON_DELIM_STR = "&#|";
	/**
	 * The same delimiter escaped for regular expressions, where a bare '|' would mean alternation.
	 */
	public static final String JSON_DELIM_REGEX = "&#\\|";

	// charset: utf8
	public static final byte JSON_DELIM_BYTE_1 = (byte) 0x7c; //'|';
	public static final byte JSON_DELIM_BYTE_2 = (byte) 0x23; //'#';
	public static final byte JSON_DELIM_BYTE_3 = (byte) 0x26; //'&';

	private static ChannelManager instance = new ChannelManager();
	private ChannelClient[] mChannelClients;
	/**
	 * Next client to try in sendData. It carries over between calls, so consecutive messages go
	 * out on different clients.
	 */
	private int mChWriteIdx;

	/**
	 * Registered callbacks. Each has a set and a clear method, and clearing it leaves null for
	 * readers of the getter.
	 */
	private MessageListener mMsgListener;
	private DeviceSyncListener mDeviceSyncListener;
	private DeviceGroupListener mDeviceGrpListener;
	private ServiceJobListener mServiceJobListener;
	private MsgTrackingListener mMsgTrackingListener;
	private AutoMsgTrackingListener mMsgTrackingStateListener;

	public static ChannelManager getInstance() {
		return instance;
	}

	private ChannelManager() {

	}

	public void setupChannel(String channelUrl) {
		Logger.debug(TAG, "setupChannel enter");
		DataManager dataMgr = DataManager.getInstance();
		String prevChannelUrl = dataMgr.getChannelUrl();
		// The URL is saved before any client starts, since each client's run() reads it from
		// DataManager.
		if (!prevChannelUrl.equals(channelUrl)) {
			dataMgr.setChannelUrl(channelUrl);
		}
		// Clients are created only once. When they already exist, a call only updates the stored
		// URL, and the running clients are neither recreated nor reset.
		if (mChannelClients == null) {
			Logger.debug(TAG, "setupChannel 1");
			int chCnt = dataMgr.getChannelCount();
			mChannelClients = new ChannelClient[chCnt];
			ChannelClient ch = null;
			for (int i=0; i<chCnt; i++) {
				ch = new ChannelClient(i, chCnt);
				ch.setupChannel();
				mChannelClients[i] = ch;
				try {
					// Starts the clients 20 ms apart rather than all at the same moment.
					Thread.sleep(20);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void releaseChannel() {
		if (mChannelClients != null) {
			ChannelClient ch = null;
			DataManager dataMgr = DataManager.getInstance();
			int chCnt = dataMgr.getChannelCount();
			// Iterates up to the current channel count from DataManager, not the array length. The
			// two must stay equal between setup and release.
			for (int i=0; i<chCnt; i++) {
				ch = mChannelClients[i];
		    	if (ch != null) {
		    		ch.closeChannel();
		    		ch = null;
		    	}
			}
			// Dropping the array lets the next setupChannel create new clients.
			mChannelClients = null;
		}

	}

	/**
	 * Round-robin over connected clients. While none is connected it waits, pausing after each
	 * full round, and it fails if releaseChannel has run, since the array is then null.
	 */
	public void sendData(String data) {
		Logger.debug(TAG, "sendData enter");
		DataManager dataMgr = DataManager.getInstance();
		int chCnt = dataMgr.getChannelCount();
		ChannelClient ch = mChannelClients[mChWriteIdx];
		while (ch == null || !ch.isConnected()) {
			// Advances one slot per check. Whenever the index wraps to 0, it pauses 10 ms before
			// going round again.
			mChWriteIdx = (mChWriteIdx+1) % chCnt;
			ch = mChannelClients[mChWriteIdx];
			if (mChWriteIdx == 0) {
				try {
					Thread.sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		ch.sendData(data);
		// For example, with 3 channels, a send on client 1 leaves the index at 2 for the next
		// call.
		mChWriteIdx = (mChWriteIdx+1) % chCnt;
	}

	public MessageListener getMsgListener() {
		return mMsgListener;
	}

	public void setMsgListener(MessageListener listener) {
		this.mMsgListener = listener;
	}

	public void clearMsgListener() {
		this.mMsgListener = null;
	}

	public DeviceSyncListener getDeviceSyncListener() {
		return mDeviceSyncListener;
	}

	public void setDeviceSyncListener(DeviceSyncListener listener) {
		this.mDeviceSyncListener = listener;
	}

	public void clearDeviceSyncListener() {
		this.mDeviceSyncListener = null;
	}

	public DeviceGroupListener getDeviceGroupListener() {
		return mDeviceGrpListener;
	}

	public void setDeviceGroupListener(DeviceGroupListener listener) {
		this.mDeviceGrpListener = listener;
	}

	public void clearDeviceGroupListener() {
		this.mDeviceGrpListener = null;
	}

	public ServiceJobListener getServiceJobListener() {
		return mServiceJobListener;
	}

	public void setServiceJobListener(ServiceJobListener listener) {
		this.mServiceJobListener = listener;
	}

	public void clearServiceJobListener() {
		this.mServiceJobListener = null;
	}
	
	public MsgTrackingListener getMsgTrackingListener() {
		return mMsgTrackingListener;
	}

	public void setMsgTrackingListener(MsgTrackingListener listener) {
		this.mMsgTrackingListener = listener;
	}

	public void clearMsgTrackingListener() {
		this.mMsgTrackingListener = null;
	}
	
	public AutoMsgTrackingListener getMsgTrackingStateListener() {
		return mMsgTrackingStateListener;
	}

	public void setAutoMsgTrackingListener(AutoMsgTrackingListener listener) {
		this.mMsgTrackingStateListener = listener;
	}

	public void clearAutoMsgTrackingListener() {
		this.mMsgTrackingStateListener = null;
	}

}
