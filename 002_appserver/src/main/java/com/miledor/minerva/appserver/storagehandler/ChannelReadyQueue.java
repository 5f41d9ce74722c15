/*
 * Blocking first-in, first-out hand-off of channel status messages between threads. Producers call
 * enQ, which appends a message and wakes all waiters; a consumer blocks in deQ until a message
 * arrives or notifyDestroy is called. Every access to the list goes through the private mQLock
 * monitor.
 */
package com.miledor.minerva.appserver.storagehandler;

import com.miledor.minerva.appserver.util.Logger;

import java.util.LinkedList;

public class ChannelReadyQueue {
	private static final String TAG = "UpChannelReadyQueue";
	
	public static final int TYPE_CHANNEL_READY 	= 1;
	public static final int TYPE_CHANNEL_BROKEN = 2;
	public static final int TYPE_PROGRESS = 3;
	public static final int TYPE_MISSED = 4;
	public static final int TYPE_COMPLETED = 5;
	public static final int TYPE_ERROR = 6;

	private LinkedList<ChannelReadyMessage> mQueue;
	private Object mQLock;
	/**
	 * Once set, deQ returns null even while messages remain queued, so consumers must treat null
	 * as the stop signal.
	 */
	private boolean isNotifyDestroyed;
	
	ChannelReadyQueue() {
		mQueue = new LinkedList<ChannelReadyMessage>();
		mQLock = new Object();
	}
	
	/**
	 * In the upload client, READY and BROKEN carry the channel index, PROGRESS carries one
	 * sequence number and MISSED carries a list of sequences; COMPLETED and ERROR carry no
	 * arguments.
	 */
	public static class ChannelReadyMessage {
		public int mMsgType;
		public Object[] mArgv;
	}
	
	public void enQ(ChannelReadyMessage msg) {
		synchronized (mQLock) {
			mQueue.addLast(msg);
			mQLock.notifyAll();
		}
	}
	
	public ChannelReadyMessage deQ() {
		Logger.debug(TAG, "getMessage enter queue size = " + size());
		ChannelReadyMessage msg;
		
		synchronized (mQLock) {
			// The loop re-checks its condition after every wakeup, and an interrupt does not end
			// the wait.
			while(mQueue.size() <= 0 && !isNotifyDestroyed) {
				try {
					mQLock.wait();
				} catch (InterruptedException e) {
					continue;
				}
			}
			
			if(isNotifyDestroyed) {
				return null;
			}
			
			msg = mQueue.removeFirst();
		}

		return msg;
	}
	
	public void notifyDestroy() {
		synchronized (mQLock) {
			isNotifyDestroyed = true;
			mQLock.notifyAll();
		}
	}
	
	public synchronized int size() {
		synchronized (mQLock) {
			return mQueue.size();
		}
	}
}
