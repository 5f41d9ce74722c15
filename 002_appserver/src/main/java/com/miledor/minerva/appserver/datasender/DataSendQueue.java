/*
 * Holds outgoing messages in first-in first-out order. Producer threads add them through
 * enqueueMsg, and a consumer thread takes them through deQueueMsg, blocking while the list is
 * empty. Every access to the list goes through this object's monitor. enqueueMsg and notifyDestroy
 * both call notifyAll so that a waiting consumer wakes up.
 */
package com.miledor.minerva.appserver.datasender;

import com.miledor.minerva.appserver.util.Logger;

import java.util.LinkedList;

public class DataSendQueue {
	private final static String TAG = "DataSendQueue";
	
	/**
	 * One queued item: a type code plus the text payload that is sent as is.
	 */
	public static class DataSendMsg {
		public int mMsgType;
		public String mData;
	}
	
	/**
	 * App-Server 소캣에 보내다.
	 */
	public static final int MSG_TYPE_HEART_BEAT_EVT						= 01;
	
	/**
	 * These type codes are numbered locally and differ from the command ids in MinervaProtocol;
	 * multicast is 22 here but MSG_SEND_MULTICAST_CMD_ID is 502.
	 */
	public static final int MSG_TYPE_DEVICE_GRP_CREATE_REQ				= 11;
	public static final int MSG_TYPE_DEVICE_GRP_ADD_REQ					= 12;
	public static final int MSG_TYPE_DEVICE_GRP_SUBTRACT_REQ			= 13;
	public static final int MSG_TYPE_DEVICE_GRP_DELETE_REQ				= 14;
	
	public static final int MSG_TYPE_SEND_MULTICAST_MSG_REQ				= 22;
	public static final int MSG_TYPE_SEND_BROADCAST_MSG_REQ				= 23;
	public static final int MSG_TYPE_SEND_GROUP_MSG_REQ					= 24;
	
	public static final int MSG_TYPE_SEND_MULTICAST_CUSTOM_PUSH_REQ		= 32;
	public static final int MSG_TYPE_SEND_BROADCAST_CUSTOM_PUSH_REQ		= 33;
	public static final int MSG_TYPE_SEND_GROUP_CUSTOM_PUSH_REQ			= 34;
	public static final int MSG_TYPE_RETRY_CUSTOM_PUSH_REQ				= 36;
	
	public static final int MSG_TYPE_TRACK_MSG_STATS_REQ				= 41;
	public static final int MSG_TYPE_TRACK_MSG_DEVICES_REQ				= 42;
	public static final int MSG_TYPE_TRACK_MSG_DEVICE_DETAIL_REQ		= 43;
	
	public static final int MSG_TYPE_TRACK_BATCH_MSG_DEVICES_REQ		= 46;
	public static final int MSG_TYPE_TRACK_BATCH_MSG_DEVICE_DETAIL_REQ	= 47;
	
	public static final int MSG_TYPE_DELIVER_UPSTREAM_RES				= 101;
	
	private LinkedList<DataSendMsg> mQueue;
	/**
	 * Set to true by notifyDestroy and never cleared, so once set, deQueueMsg returns null from
	 * then on.
	 */
	private boolean isNotifyDestroyed;
	
	DataSendQueue() {
		mQueue = new LinkedList<DataSendMsg>();
	}
	
	public void enqueueMsg(DataSendMsg msg) {
		synchronized (this) {
			mQueue.addLast(msg);
			notifyAll(); // 처리될 메시지를 기다리는 쓰레드에게 깨어나라고 알려준다.
		}		
	}
	
	synchronized void notifyDestroy() {
		isNotifyDestroyed = true;
		notifyAll();
	}
	
	public synchronized DataSendMsg deQueueMsg() {
		Logger.debug(TAG, "getMessage enter queue size = " + size());
		// 전송할 메시지가 없으면 대기한다.
		while (mQueue.size() <= 0 && isNotifyDestroyed == false) {
			try {
				wait();
			} catch (InterruptedException ex) {
				Logger.debug(TAG, "hi");			
			}
		}
		// The destroy flag is checked before the list, so messages still queued when notifyDestroy
		// is called are not returned.
		if (isNotifyDestroyed) {			
			return null;
		}
		
		// 전송할 메시지를 큐에서 가져와서 리턴한다.
		DataSendMsg msg = mQueue.removeFirst();
		return msg;
	}
	
	public synchronized int size() {
		int queueSize = mQueue.size();
		return queueSize;
	}
}
