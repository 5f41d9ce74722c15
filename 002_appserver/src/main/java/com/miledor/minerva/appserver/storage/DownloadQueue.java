/*
 * Blocking FIFO of download messages. Channel client threads, the file write completion handler
 * and the timer add to it, and the handler thread consumes it. All access to the list goes through
 * mQLock. Once notifyDestroy is called, deQ returns null even if messages remain.
 */
package com.miledor.minerva.appserver.storage;

import com.miledor.minerva.appserver.util.Logger;

import java.util.LinkedList;

public class DownloadQueue {
	private static final String TAG = "UpChannelReadyQueue";

	public static final int TYPE_CHANNEL_READY = 1;
	public static final int TYPE_CHANNEL_BROKEN = 2;
	public static final int TYPE_SEQUENCE_ING = 3;
	public static final int TYPE_MISSED_ING = 4;
	
	public static final int TYPE_MISS_DETECT = 11;
	public static final int TYPE_COMPLETE_DETECT = 12;
	public static final int TYPE_FAIL_DETECT = 13;

	/**
	 * What mArgv holds depends on mMsgType: the channel index for ready and broken, and the
	 * sequence and bytes for chunk messages.
	 */
	public static class DownloadMessage {
		public int mMsgType;
		public Object[] mArgv;
	}

	private LinkedList<DownloadMessage> mQueue = new LinkedList<DownloadMessage>();
	private Object mQLock = new Object();

	private boolean isNotifyDestroyed = false;

	DownloadQueue() {
	}

	// send message .. recip method
	public void enQ(DownloadMessage msg) {
		synchronized (mQLock) {
			mQueue.addLast(msg);
			mQLock.notifyAll();
		}
	}

	// called in message handler thread
	public DownloadMessage deQ() {
		Logger.debug(TAG,
				"getMessage enter queue size = " + size());
		
		DownloadMessage msg = null;
		
		synchronized (mQLock) {
			// Rechecks after each wakeup; an interrupt is swallowed and the wait resumes.
			while (mQueue.size() <= 0 && isNotifyDestroyed == false) {
				try {
					mQLock.wait();
				} catch (InterruptedException e) {
				}
			}

			if (isNotifyDestroyed == true) {
				return null;
			}

			msg = mQueue.removeFirst();
		}
		
		return msg;
	}

	public  void notifyDestroy() {
		synchronized (mQLock) {
			isNotifyDestroyed = true;
			mQLock.notifyAll();
		}
	}

	public synchronized int size() {
		int ret = -1;
		
		synchronized (mQLock) {
			ret = mQueue.size();
		}
		
		return ret;
	}
}
