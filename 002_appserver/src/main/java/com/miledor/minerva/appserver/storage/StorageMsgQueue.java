/*
 * Blocking FIFO of storage operation messages, guarded by this object's own monitor rather than a
 * separate lock. Producers build a message with createMessage and post it with sendMessage. A
 * consumer thread blocks in getMessage until a message arrives or notifyDestroy is called, after
 * which getMessage returns null.
 */
package com.miledor.minerva.appserver.storage;

import com.miledor.minerva.appserver.util.Logger;

import java.util.LinkedList;

public class StorageMsgQueue {
	private static final String TAG = "PushMsgQueue";

	public static final int MSG_TYPE_UPLOAD 		= 1;
	public static final int MSG_TYPE_DOWNLOAD 		= 2;
	public static final int MSG_TYPE_DIR_MAKE 		= 11;
	public static final int MSG_TYPE_DIR_RENAME 	= 12;
	public static final int MSG_TYPE_DIR_DELETE 	= 13;
	public static final int MSG_TYPE_DIR_INFO 		= 14;
	public static final int MSG_TYPE_DIR_LIST		= 15;
	public static final int MSG_TYPE_FILE_RENAME 	= 21;
	public static final int MSG_TYPE_FILE_DELETE 	= 22;
	public static final int MSG_TYPE_FILE_MOVE 		= 23;
	public static final int MSG_TYPE_FILE_INFO 		= 24;
	public static final int MSG_TYPE_STORAGE_USAGE 	= 31;

	
	/**
	 * An inner class, not static, so each instance needs an enclosing queue, which createMessage
	 * supplies.
	 */
	public class StorageMessage {
		public int mMsgType;
		public Object mData;
	}

	private LinkedList<StorageMessage> mQueue = new LinkedList<StorageMessage>();
	private boolean isNotifyDestroyed = false;
	
	StorageMsgQueue() {
		
	}
	
	/**
	 * Returns null for any type not listed below, so callers get no message for an unknown type.
	 */
	public StorageMessage createMessage(int msgType, Object argv) {
		StorageMessage msg = null;
		
		switch (msgType) {
		case MSG_TYPE_UPLOAD:
		case MSG_TYPE_DOWNLOAD:
		case MSG_TYPE_DIR_MAKE:
		case MSG_TYPE_DIR_RENAME:
		case MSG_TYPE_DIR_DELETE:
		case MSG_TYPE_DIR_INFO:
		case MSG_TYPE_DIR_LIST:
		case MSG_TYPE_FILE_RENAME:
		case MSG_TYPE_FILE_DELETE:
		case MSG_TYPE_FILE_MOVE:
		case MSG_TYPE_FILE_INFO:
		case MSG_TYPE_STORAGE_USAGE:
		{
			msg = new StorageMessage();
			msg.mMsgType = msgType;
			msg.mData = argv;
			break;
		}
		}
		
		return msg;
	}
	
	public synchronized void notifyDestroy() {
		isNotifyDestroyed = true;
		notifyAll();
	}

	public synchronized StorageMessage getMessage() {
		// size is also synchronized, and since this thread already holds the monitor the call
		// simply reenters it.
		Logger.debug(TAG, "getMessage enter queue size = " + size());

		// Rechecks after each wakeup; interrupts are swallowed.
		while (mQueue.size() <= 0 && isNotifyDestroyed == false) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}

		if (isNotifyDestroyed == true) {
			return null;
		}

		StorageMessage msg = mQueue.removeFirst();

		return msg;
	}
	
	public synchronized void sendMessage(StorageMessage msg) {
		Logger.debug(TAG, "sendMessage enter" );
		
		mQueue.addLast(msg);
		notifyAll();
	}
	
	public synchronized int size() {
		int ret = mQueue.size();
		return ret;
	}
}
