/*
 * Blocking FIFO of channel messages between producers and one or more consumers, all guarded by
 * the queue's own monitor. sendMessage appends a message and wakes waiters. getMessage waits until
 * a message arrives or notifyDestroy is called. Once destroyed, getMessage returns null even if
 * messages remain queued.
 */
package com.miledor.minerva.appserver.channel;

import java.util.LinkedList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChannelMsgQueue {

    private static Logger logger = LogManager.getLogger(ChannelMsgQueue.class.getName());

    public class ChannelMessage {
        public int mMsgType;
        public Object[] mArgv;
    }

    private LinkedList<ChannelMessage> mQueue;
    private boolean isNotifyDestroyed;

    ChannelMsgQueue() {
        mQueue = new LinkedList<ChannelMessage>();
    }

    public ChannelMessage createMessage() {
        return new ChannelMessage();
    }

    public synchronized void notifyDestroy() {
        isNotifyDestroyed = true;
        notifyAll();
    }

    public synchronized ChannelMessage getMessage() {
        logger.debug("getMessage msgSize= " + mQueue.size());
        // Interrupts during the wait are swallowed, so only a message or notifyDestroy ends it.
        while (mQueue.size() <= 0 && !isNotifyDestroyed) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
        // The destroy check comes before dequeuing, so any leftover messages are never handed out.
        if (isNotifyDestroyed)
            return null;
        ChannelMessage msg = mQueue.removeFirst();
        return msg;
    }

    public synchronized void sendMessage(ChannelMessage msg) {
        logger.debug("sendMessage enter msgSize= " + mQueue.size());
        mQueue.addLast(msg);
        notifyAll();
    }

    public synchronized int size() {
        int queueSize = mQueue.size();
        return queueSize;
    }


}
