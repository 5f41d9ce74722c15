/*
 * Runs one background thread that takes messages from its own DataSendQueue in order and hands
 * each payload to ChannelManager. The thread stops when the queue returns null.
 */
package com.miledor.minerva.appserver.datasender;

import com.miledor.minerva.appserver.channel.ChannelManager;
import com.miledor.minerva.appserver.util.Logger;

public class DataSender extends Thread {
	private final static String TAG = "DataSender";
	
	private DataSendQueue mMsgQueue;
	private static DataSender instance;
	
	public static synchronized DataSender getInstance() {
		Logger.debug(TAG, "getInstance enter");
		// A finished thread cannot be started again, so a dead instance is replaced; the new one
		// has a fresh queue, and messages left on the old queue are not carried over.
		if(instance == null || !instance.isAlive()){
			instance = new DataSender();
		}
		if (!instance.isAlive()) {
			instance.start();
		}
		return instance;
	}
	
	public static void init() {
		getInstance();
	}
	
	private DataSender() {
		super("DataSender");
		
		mMsgQueue = new DataSendQueue();
	}
	
	public DataSendQueue getMessageQueue() {
		return this.mMsgQueue;
	}
	
	@Override
	public void run() {
		Logger.debug(TAG, "run enter");
		
		while (true) {
			try {
				DataSendQueue.DataSendMsg msg = mMsgQueue.deQueueMsg();
				if (msg == null) {
					return;
				}
				sendData(msg);
			} catch (Exception e) {
				Logger.debug(TAG, "this should never die!!!");
				e.printStackTrace();
			}
		}
	}
	
	private void sendData(DataSendQueue.DataSendMsg msg) {
		ChannelManager chMgr = ChannelManager.getInstance();
		chMgr.sendData(msg.mData);
	}
}
