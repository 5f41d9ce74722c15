/*
 * A first-in, first-out queue of MsgSentMsg events shared between producers and one consuming
 * thread. enque appends and wakes waiters, while deQue blocks until an event arrives or
 * notifyDestroy is called.
 */
package test.micesoft.handler;

import java.util.LinkedList;

public class MsgStateQue {
	public static class MsgSentMsg {
		public static final int MSG_TYPE_SENT = 1;
		public static final int MSG_TYPE_TRACKED = 2;

		public int mType;
		public Object mArgv;
	}

	private LinkedList<MsgSentMsg> mQueue;

	MsgStateQue() {	
		mQueue = new LinkedList<MsgStateQue.MsgSentMsg>();
	}
	
	public void enque(MsgSentMsg msg) {
		synchronized (this) {
			mQueue.addLast(msg);
			notifyAll();
		}
	}

	private boolean isNotifyDestroyed;
	
	/**
	 * After this call, deQue returns null once the messages still queued are taken.
	 */
	synchronized void notifyDestroy() {
		isNotifyDestroyed = true;
		notifyAll();
	}
	
	public synchronized MsgSentMsg deQue() {
		// The condition is rechecked after each wake-up. An interrupt is printed and waiting
		// resumes.
		while (mQueue.size() <= 0 && !isNotifyDestroyed) {
			try {
				wait();
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
		}

		if (mQueue.size() <= 0) {
			return null;
		}
		
		MsgSentMsg msg = mQueue.removeFirst();
		
		return msg;
	}

	public int size() {
		int queueSize = mQueue.size();
		return queueSize;
	}
}
