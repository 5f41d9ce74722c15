/*
 * Blocking first-in, first-out queue of request messages, such as registration, device groups,
 * message and custom-push sending, tracking and admin setup. It is guarded by the queue object's
 * own monitor. createMessage builds a message only for a known type. sendMessage appends it and
 * wakes every waiting thread, and getMessage blocks until a message is available or notifyDestroy
 * has been called. Messages leave in the order they were sent.
 */
package com.miledor.minerva.appserver.reqhandler;

import com.miledor.minerva.appserver.util.Logger;

import java.util.LinkedList;

public class ReqMsgQueue {
	private static final String TAG = "PushMsgQueue";
	
	public static final int MSG_TYPE_INIT 					= 1;
	public static final int MSG_TYPE_REGISTER 				= 2;
	public static final int MSG_TYPE_UNREGISTER 			= 3;
	
	public static final int MSG_TYPE_DEVICE_GRP_CREATE 		= 11;
	public static final int MSG_TYPE_DEVICE_GRP_ADD 		= 12;
	public static final int MSG_TYPE_DEVICE_GRP_SUBTRACT 	= 13;
	public static final int MSG_TYPE_DEVICE_GRP_DELETE 		= 14;
	
	public static final int MSG_TYPE_SEND_MULTICAST_MSG 	= 22;
	public static final int MSG_TYPE_SEND_BROADCAST_MSG 	= 23;
	public static final int MSG_TYPE_SEND_GROUP_MSG 		= 24;
	
	public static final int MSG_TYPE_SEND_MULTICAST_CUSTOM_PUSH 	= 32;
	public static final int MSG_TYPE_SEND_BROADCAST_CUSTOM_PUSH 	= 33;
	public static final int MSG_TYPE_SEND_GROUP_CUSTOM_PUSH 		= 34;
	
	public static final int MSG_TYPE_RETRY_CUSTOM_PUSH				= 36;

	public static final int MSG_TYPE_TRACK_MSG_STATS 		= 41;
	public static final int MSG_TYPE_TRACK_MSG_DEVICES 		= 42;
	public static final int MSG_TYPE_TRACK_MSG_DEVICE_DETAIL = 43;
	
	public static final int MSG_TYPE_TRACK_BATCH_MSG_DEVICES 		= 46;
	public static final int MSG_TYPE_TRACK_BATCH_MSG_DEVICE_DETAIL 	= 47;


	/**
	 * createMessage accepts exactly the type constants declared above; any other value yields no
	 * message.
	 */
	public static final int MSG_TYPE_ADMIN_INIT = 51;

	private LinkedList<ReqMessage> mQueue;
	/**
	 * Written and read only inside synchronized methods, so a waiting getMessage sees the change
	 * once notifyAll wakes it.
	 */
	private boolean isNotifyDestroyed;
	
	ReqMsgQueue() {
		mQueue = new LinkedList<ReqMessage>();
	}
	
	/**
	 * As an inner, non-static class, each instance needs an enclosing queue, which is why messages
	 * are built through createMessage.
	 */
	public class ReqMessage {
		public int mMsgType;
		public Object mData;
	}
	
	/**
	 * Returns null for an unlisted type, for example createMessage(99, data). argv is stored as
	 * given, without copying.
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
		case MSG_TYPE_SEND_MULTICAST_CUSTOM_PUSH:
		case MSG_TYPE_SEND_BROADCAST_CUSTOM_PUSH:
		case MSG_TYPE_SEND_GROUP_CUSTOM_PUSH:
		case MSG_TYPE_RETRY_CUSTOM_PUSH:
		case MSG_TYPE_TRACK_MSG_STATS:
		case MSG_TYPE_TRACK_MSG_DEVICES:
		case MSG_TYPE_TRACK_MSG_DEVICE_DETAIL:
		case MSG_TYPE_TRACK_BATCH_MSG_DEVICES:
		case MSG_TYPE_TRACK_BATCH_MSG_DEVICE_DETAIL:
		case MSG_TYPE_ADMIN_INIT:
			msg = new ReqMessage();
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
	 * An interrupt is swallowed and the wait resumes. The loop re-checks after every wakeup, so a
	 * spurious or shared notifyAll cannot remove from an empty list. After notifyDestroy this
	 * returns null even while messages are still queued, so null is the consumer's stop signal.
	 */
	public synchronized ReqMessage getMessage() {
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

	/**
	 * Appends msg as given; callers are expected to pass a non-null result from createMessage.
	 */
	public synchronized void sendMessage(ReqMessage msg) {
		Logger.debug(TAG, "sendMessage enter");
		mQueue.addLast(msg);
		this.notifyAll();
	}
	
	/**
	 * Holds the same monitor as the other methods, so the count is consistent with concurrent
	 * sends and takes.
	 */
	public synchronized int size() {
		return mQueue.size();
	}
}
