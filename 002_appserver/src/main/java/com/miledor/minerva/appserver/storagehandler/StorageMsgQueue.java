/*
 * Blocking first-in, first-out queue of upload and download requests, guarded by the queue
 * object's own monitor. createMessage builds a message, sendMessage appends it and wakes waiters,
 * and getMessage blocks until one arrives or until notifyDestroy is called.
 */
package com.miledor.minerva.appserver.storagehandler;

import com.miledor.minerva.appserver.util.Logger;

import java.util.LinkedList;

public class StorageMsgQueue {
	private static final String TAG = "PushMsgQueue";
	
	public static final int MSG_TYPE_UPLOAD 				= 1;
	public static final int MSG_TYPE_DOWNLOAD 				= 2;

	private LinkedList<StorageMessage> mQueue;
	private boolean isNotifyDestroyed;
	
	StorageMsgQueue() {
		mQueue = new LinkedList<StorageMessage>();
	}
	
	public class StorageMessage {
		public int mMsgType;
		public Object mData;
	}
	
	/**
	 * Returns null for any type other than upload or download, so callers must check the result
	 * before passing it to sendMessage.
	 */
	public StorageMessage createMessage(int msgType, Object argv) {
		StorageMessage msg = null;
		
		switch (msgType) {
		case MSG_TYPE_UPLOAD:
		case MSG_TYPE_DOWNLOAD:
			msg = new StorageMessage();
			msg.mMsgType = msgType;
			msg.mData = argv;
			break;
		}
		
		return msg;
	}
	
	public synchronized void notifyDestroy() {
		isNotifyDestroyed = true;
		this.notifyAll();
	}

	/**
	 * An interrupt does not end the wait. After notifyDestroy this returns null even if messages
	 * are still queued.
	 */
	public synchronized StorageMessage getMessage() {
		Logger.debug(TAG, "getMessage enter queue size = " + size());
		while(mQueue.size() <= 0 && !isNotifyDestroyed) {
			try {
				wait();
			} catch (InterruptedException e) {
				continue;
			}
		}
		
		if(isNotifyDestroyed) {
			return null;
		}
		
		return mQueue.removeFirst();
	}

	public synchronized void sendMessage(StorageMessage msg) {
		Logger.debug(TAG, "sendMessage enter");
		mQueue.addLast(msg);
		this.notifyAll();
	}
	
	public synchronized int size() {
		return mQueue.size();
	}
}
