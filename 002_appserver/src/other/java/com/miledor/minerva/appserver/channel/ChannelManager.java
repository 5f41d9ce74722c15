/*
 * Keeps a single ChannelManager, created when the class loads, that owns at most one ChannelClient
 * and three listener slots. setupChannel records the channel URL through DataManager, creates the
 * client if none exists and asks it to set up the channel. releaseChannel closes and drops the
 * client, so a later setupChannel starts with a new one. sendData forwards data only while a
 * client exists.
 */
package com.miledor.minerva.appserver.channel;

import com.miledor.minerva.appserver.DeviceGroupListener;
import com.miledor.minerva.appserver.MessageListener;
import com.miledor.minerva.appserver.MsgTrackingListener;
import com.miledor.minerva.appserver.data.DataManager;
import com.miledor.minerva.appserver.util.Logger;

public class ChannelManager {
	private static final String TAG = "ChannelManager";

	public final static String JSON_DELIM_STR = "&#|";
	/**
	 * The three byte constants are the characters of JSON_DELIM_STR in reverse order: byte 1 is
	 * its last character and byte 3 its first.
	 */
	public final static byte JSON_DELIM_BYTE_1 = 0x7C; // '|'
  public final static byte JSON_DELIM_BYTE_2 = 0x23; // '#'
  public final static byte JSON_DELIM_BYTE_3 = 0x26; // '&'

  private static ChannelManager instance = new ChannelManager();

  private ChannelClient mChannelClient;
  
	private MessageListener mMsgListener = null;
	private DeviceGroupListener mDeviceGrpListener = null;
	private MsgTrackingListener mMsgTrackingListener = null;

  public static ChannelManager getInstance() {
    return instance;
  }

	private ChannelManager() {
	}

	public void setupChannel(String channelUrl) {
    Logger.debug(TAG, "setupChannel enter");
    
    DataManager dataMgr = DataManager.getInstance();
		String prevChannelUrl = dataMgr.getChannelUrl();

		// The URL is stored only when it differs from the saved one, because each store rewrites
		// the property file; a repeat call with the saved URL causes no write.
		if(prevChannelUrl == null || prevChannelUrl.equals(channelUrl) == false) {
		  dataMgr.setChannelUrl(channelUrl);
		}		
		
		if(mChannelClient == null) {
		  Logger.debug(TAG, "setupChannel 1");
		  mChannelClient = new ChannelClient();
		}

		// Runs on every call, even when the client already existed.
		mChannelClient.setupChannel();
	}

	public void releaseChannel() {
	  if(mChannelClient != null) {
  	  mChannelClient.closeChannel();
  	  mChannelClient = null;
	  }
	}

	public void sendData(String data) {
    Logger.debug(TAG, "sendData enter");
    // Without a client, the data is dropped and no error reaches the caller.
    if(mChannelClient != null) {
      mChannelClient.sendData(data);
    }
	}

	public MessageListener getMsgListener() {
		return mMsgListener;
	}

	public void setMsgListener(MessageListener listener) {
		mMsgListener = listener;
	}

	public void clearMsgListener() {
		mMsgListener = null;
	}

	public DeviceGroupListener getDeviceGroupListener() {
		return mDeviceGrpListener;
	}

	public void setDeviceGroupListener(DeviceGroupListener listener) {
		mDeviceGrpListener = listener;
	}

	public void clearDeviceGroupListener() {
		mDeviceGrpListener = null;
	}

	public MsgTrackingListener getMsgTrackingListener() {
		return mMsgTrackingListener;
	}

	public void setMsgTrackingListener(MsgTrackingListener listener) {
		mMsgTrackingListener = listener;
	}

	public void clearMsgTrackingListener() {
		mMsgTrackingListener = null;
	}
}
