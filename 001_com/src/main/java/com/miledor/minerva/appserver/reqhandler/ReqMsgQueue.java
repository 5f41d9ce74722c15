/*
 * Hands request messages from producers to a consumer thread through a blocking FIFO.
 * createMessage wraps a known type code and its payload, sendMessage appends the message and wakes
 * waiters, and getMessage blocks until a message arrives or notifyDestroy is called. All queue
 * access goes through synchronized methods on this object, which is also the wait/notify monitor.
 */
package com.miledor.minerva.appserver.reqhandler;

import com.miledor.minerva.appserver.util.Logger;

import java.util.LinkedList;

public class ReqMsgQueue {

	private static final String TAG = "PushMsgQueue";

	// Push request and response
	public static final int MSG_TYPE_INIT = 1;
	public static final int MSG_TYPE_REGISTER = 2;
	public static final int MSG_TYPE_UNREGISTER = 3;

	// Group
	public static final int MSG_TYPE_DEVICE_GRP_CREATE = 11;
	public static final int MSG_TYPE_DEVICE_GRP_ADD = 12;
	public static final int MSG_TYPE_DEVICE_GRP_SUBTRACT = 13;
	public static final int MSG_TYPE_DEVICE_GRP_DELETE = 14;

	// Configure - APNS/FCM
	public static final int MSG_TYPE_REG_APNS_P8 = 71;
	public static final int MSG_TYPE_REG_APNS_P12 = 72;
	public static final int MSG_TYPE_UPDATE_APNS_P8 = 73;
	public static final int MSG_TYPE_UPDATE_APNS_P12 = 74;
	public static final int MSG_TYPE_REG_FCM = 75;
	public static final int MSG_TYPE_UPDATE_FCM = 76;

	// Message Send
	public static final int MSG_TYPE_SEND_MULTICAST_MSG = 22;
	public static final int MSG_TYPE_SEND_BROADCAST_MSG = 23;
	public static final int MSG_TYPE_SEND_GROUP_MSG = 24;
	public static final int MSG_TYPE_SEND_SERVER_P2P_MSG = 25;

	public static final int MSG_TYPE_SEND_MULTICAST_CUSTOM_PUSH = 32;
	public static final int MSG_TYPE_SEND_BROADCAST_CUSTOM_PUSH = 33;
	public static final int MSG_TYPE_SEND_GROUP_CUSTOM_PUSH = 34;
	public static final int MSG_TYPE_RETRY_CUSTOM_PUSH = 36;

	// Statistics
	public static final int MSG_TYPE_TRACK_MSG_STATS = 41;
	public static final int MSG_TYPE_TRACK_MSG_DEVICES = 42;
	public static final int MSG_TYPE_TRACK_MSG_DEVICE_DETAIL = 43;
	public static final int MSG_TYPE_TRACK_BATCH_MSG_DEVICES = 46;
	public static final int MSG_TYPE_TRACK_BATCH_MSG_DEVICE_DETAIL = 47;
	public static final int SET_MSG_TYPE_AUTO_MSG_TRACK_SET = 48;

	// Synchronization
	public static final int MSG_TYPE_SYNC_DELETE_DEVICES = 61;
	public static final int MSG_TYPE_SYNC_GET_DEVICE_IDS = 62;
	public static final int MSG_TYPE_SYNC_GET_DEVICE_IDS_IN_GRP = 63;
	public static final int MSG_TYPE_SYNC_GET_DEVICE_SIZE = 64;

	public static final int MSG_TYPE_ADMIN_INIT = 51;

	/**
	 * Guarded by this object's lock; only the synchronized methods touch it.
	 */
	private LinkedList<ReqMessage> mQueue = new LinkedList<ReqMessage>();
	/**
	 * Once set it is never cleared, so the queue cannot serve messages again after notifyDestroy.
	 */
	private boolean isNotifyDestroyed;

	/**
	 * Plain holder: mMsgType is one of the MSG_TYPE_ codes and mData is whatever payload the
	 * caller passed.
	 */
	public class ReqMessage {
		public int mMsgType;
		public Object mData;
	}

	/**
	 * Package-private, so only classes in this package can create a queue.
	 */
	ReqMsgQueue() {
	}

	/**
	 * Returns null for any code not listed, for example 99. sendMessage does not check for null,
	 * so callers should test the result before queueing it.
	 */
	public ReqMessage createMessage(int msgType, Object argv) {
		ReqMessage msg = null;
		switch (msgType) {
		case MSG_TYPE_INIT:
		case MSG_TYPE_REGISTER:
		case MSG_TYPE_UNREGISTER:
		case MSG_TYPE_DEVICE_GRP_CREATE:
		case MSG_TYPE_DEVICE_GRP_ADD:
		case MSG_TYPE_DEVICE_GRP_SUBTRACT:
		case MSG_TYPE_DEVICE_GRP_DELETE:
		case MSG_TYPE_SEND_MULTICAST_MSG:
		case MSG_TYPE_SEND_BROADCAST_MSG:
		case MSG_TYPE_SEND_GROUP_MSG:
		case MSG_TYPE_SEND_SERVER_P2P_MSG:
		case MSG_TYPE_SEND_MULTICAST_CUSTOM_PUSH:
		case MSG_TYPE_SEND_BROADCAST_CUSTOM_PUSH:
		case MSG_TYPE_SEND_GROUP_CUSTOM_PUSH:
		case MSG_TYPE_RETRY_CUSTOM_PUSH:
		case MSG_TYPE_TRACK_MSG_STATS:
		case MSG_TYPE_TRACK_MSG_DEVICES:
		case MSG_TYPE_TRACK_MSG_DEVICE_DETAIL:
		case MSG_TYPE_TRACK_BATCH_MSG_DEVICES: 
		case MSG_TYPE_TRACK_BATCH_MSG_DEVICE_DETAIL:
		case SET_MSG_TYPE_AUTO_MSG_TRACK_SET:
		case MSG_TYPE_ADMIN_INIT:
		case MSG_TYPE_SYNC_DELETE_DEVICES:
		case MSG_TYPE_SYNC_GET_DEVICE_IDS:
		case MSG_TYPE_SYNC_GET_DEVICE_IDS_IN_GRP:
		case MSG_TYPE_SYNC_GET_DEVICE_SIZE:
		case MSG_TYPE_REG_APNS_P8:
		case MSG_TYPE_REG_APNS_P12:
		case MSG_TYPE_UPDATE_APNS_P8:
		case MSG_TYPE_UPDATE_APNS_P12:
		case MSG_TYPE_REG_FCM:
		case MSG_TYPE_UPDATE_FCM:
			msg = new ReqMessage();
			msg.mMsgType = msgType;
			msg.mData = argv;
			break;
		default:
			break;
		}
		return msg;
	}

	public synchronized void notifyDestroy() {
		isNotifyDestroyed = true;
		// notifyAll wakes every thread blocked in getMessage, so each one sees the flag and
		// returns null.
		notifyAll();
	}

	public synchronized ReqMessage getMessage() {
		Logger.debug(TAG, new StringBuilder("getMessage enter queue size = ").append(size()).toString());
		// A while loop is used rather than if because notifyAll wakes all waiters. With two
		// consumers and one message, one takes it and the other finds size 0 and waits again. An
		// interrupt is swallowed, and the loop simply rechecks.
		while (mQueue.size() <= 0 && !isNotifyDestroyed) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		// Destroy takes priority over pending work. If three messages are still queued when
		// notifyDestroy runs, getMessage returns null and they stay in the list.
		if (isNotifyDestroyed == true) {
			return null;
		}
		// removeFirst cannot meet an empty list here: the loop only exits with the queue non-empty
		// or destroyed, and the destroyed case returned above.
		ReqMessage msg = mQueue.removeFirst();
		return msg;
	}

	public synchronized void sendMessage(ReqMessage msg) {
		Logger.debug(TAG, "sendMessage enter");
		// Adds at the tail so getMessage, which takes from the head, serves messages in arrival
		// order. Sending still succeeds after destroy, but nothing will be taken.
		mQueue.addLast(msg);
		notifyAll();
	}

	public synchronized int size() {
		int queueSize = mQueue.size();
		return queueSize;
	}
}
