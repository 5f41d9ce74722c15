/*
 * A blocking FIFO of UploadMessages between the channel threads, which call enQ, and the handler
 * thread, which calls deQ, with every access synchronized on mQLock.
 */
package com.miledor.minerva.appserver.storage;

import com.miledor.minerva.appserver.util.Logger;

import java.util.LinkedList;

public class UploadQueue {
	private static final String TAG = "UpChannelReadyQueue";
	
	public static final int TYPE_CHANNEL_READY = 1;
	public static final int TYPE_CHANNEL_BROKEN = 2;
	public static final int TYPE_PROGRESS = 3;
	public static final int TYPE_MISSED = 4;
	public static final int TYPE_COMPLETED = 5;
	public static final int TYPE_FAIL = 11;
	
	private LinkedList<UploadMessage> mQueue = new LinkedList<UploadMessage>();
	private Object mQLock = new Object();
	private boolean isNotifyDestroyed;
	
	UploadQueue() {
		
	}

	/**
	 * mArgv carries an Integer channel index for READY and BROKEN, an Integer sequence for
	 * PROGRESS, an int[] for MISSED, and nothing for COMPLETED or FAIL.
	 */
	public static class UploadMessage {
		public int mMsgType;
		public Object[] mArgv;
	}
	
	public void enQ(UploadMessage msg) {
		synchronized(mQLock) {
			mQueue.addLast(msg);
			mQLock.notifyAll();
		}
	}
	
	public UploadMessage deQ() {
		Logger.debug(TAG, "getMessage enter queue size = " + size());
		synchronized(mQLock) {
			while(mQueue.size() <= 0 && !isNotifyDestroyed) {
				// Interrupts are ignored and the wait resumes.
				try { mQLock.wait(); } catch(InterruptedException e) {}
			}
			
			// After notifyDestroy every call returns null, even if messages are left.
			if(isNotifyDestroyed) return null;
			
			UploadMessage msg = mQueue.removeFirst();
			
			return msg;
		}
	}

	public void notifyDestroy() {
		synchronized(mQLock) {
			isNotifyDestroyed = true;
			mQLock.notifyAll();
		}
	}

	public synchronized int size() {
		int queueSize = 0;
		synchronized(mQLock) {
			queueSize = mQueue.size();
		}

		return queueSize;
	}
}
