/*
 * Buffers message state events on their own thread and writes them to AppData in batches.
 * Producers push sent or tracked events into a MsgStateQue, and run() drains it through handleMsg
 * into per-kind buffer tables. Three timers each fire every second after a one-second delay. Two
 * of them swap out and write those buffers; the third asks the server for device detail of
 * messages sent over 30 seconds ago and keeps each request id mapped to its batch. The server
 * answers through onBatchMsgDeviceDetailTrackingResult, which updates the messages and re-queues
 * them as tracked events, so the tracked buffer is filled only on the handler thread.
 */
package test.micesoft.handler;

import com.miledor.minerva.appserver.AppServerManager;
import com.miledor.minerva.appserver.MsgTrackingListener;
import com.miledor.minerva.appserver.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import test.micesoft.data.AppData;
import test.micesoft.data.AppData.SampleMsg;
import test.micesoft.handler.MsgStateQue.MsgSentMsg;

public class MsgStateHandler extends Thread implements MsgTrackingListener {

    static final private String TAG = "DbHandler";

    private static MsgStateHandler instance;

    private MsgStateQue mMsgQueue;

    /**
     * Sent messages awaiting their database write. SentMsgDbUpdater replaces the whole table under
     * mSentMsgDbLock, so any code that adds to it must hold the same lock.
     */
    Hashtable<String, SampleMsg> mSentMsgDbHash;
    Object mSentMsgDbLock;

    /**
     * Sent messages not yet submitted for tracking. MsgTracker removes each entry once it is over
     * 30 seconds old.
     */
    Hashtable<String, SampleMsg> mSentMsgHashForTrack;

    Hashtable<String, SampleMsg> mTrackedMsgDbHash;
    Object mTrackedMsgDbLock;

    /**
     * Maps the request id returned by the server to the batch of messages sent with it, until the
     * matching result callback removes the entry.
     */
    Hashtable<String, Hashtable<String, SampleMsg>> mRequestTrackMsgHash;
    Object mRequestTrackLock;

    SentMsgDbUpdater mSentMsgDbUpdater;
    TrackedMsgDbUpdater mTrackedMsgDbUpdater;
    MsgTracker mMsgTracker;
    Timer mSentMsgDbTimer, mTrackedMsgDbTimer, mMsgTrackerTimer;

    class SentMsgDbUpdater extends TimerTask {
        @Override
        public void run() {
            if (mSentMsgDbHash.size() == 0) {
                return;
            }

            Hashtable<String, SampleMsg> sentMsgHash = null;
            // Swaps in an empty table under the lock, so the handler thread keeps adding while the
            // old batch is written outside the lock. An empty buffer skips the write for this
            // tick.
            synchronized (mSentMsgDbLock) {
                sentMsgHash = mSentMsgDbHash;
                mSentMsgDbHash = new Hashtable<String, SampleMsg>();
            }

            Collection<SampleMsg> sentMsgs = sentMsgHash.values();

            AppData appData = AppData.getInstance();

            appData.updateSentMsg(sentMsgs);
        }
    }

    class TrackedMsgDbUpdater extends TimerTask {
        @Override
        public void run() {
            if (mTrackedMsgDbHash.size() == 0) {
                return;
            }

            Hashtable<String, SampleMsg> trackedMsgHash = null;
            // Same swap as the sent buffer, applied to tracked results.
            synchronized (mTrackedMsgDbLock) {
                trackedMsgHash = mTrackedMsgDbHash;
                mTrackedMsgDbHash = new Hashtable<String, SampleMsg>();
            }

            Collection<SampleMsg> trackedMsgs = trackedMsgHash.values();

            AppData appData = AppData.getInstance();

            appData.updateTrackedMsg(trackedMsgs);
        }
    }

    class MsgTracker extends TimerTask {

        @Override
        public void run() {
            if (mSentMsgHashForTrack.size() == 0) {
                return;
            }

            int cnt = 0;

            AppServerManager serverMgr = AppServerManager.getInstance();

            Hashtable<String, SampleMsg> msgIdHash = new Hashtable<String, SampleMsg>();

            Enumeration<String> msgIdEnum = mSentMsgHashForTrack.keys();

            String roMsgId = null;
            SampleMsg msg = null;

            long curTime = System.currentTimeMillis();

            // Moves every message sent more than 30000 ms before curTime into msgIdHash and counts
            // it. The same curTime is used for the whole pass.
            while (msgIdEnum.hasMoreElements()) {
                roMsgId = msgIdEnum.nextElement();
                msg = mSentMsgHashForTrack.get(roMsgId);

                if (curTime - msg.mSendTime > 30000) { // 30 seconds
                    msgIdHash.put(roMsgId, msg);
                    mSentMsgHashForTrack.remove(roMsgId);
                    cnt++;
                }

                // Each time the moved count reaches a multiple of 1000, the batch is sent as one
                // request and a new batch starts. With 2500 expired messages this sends 1000, then
                // 1000, and the remaining 500 go out after the loop. The clone keeps the sent
                // batch apart from msgIdHash, which is cleared and reused.
                if (msgIdHash.size() > 0 && (cnt % 1000) == 0) {
                    Hashtable<String, SampleMsg> cloneMsgIdHash = (Hashtable<String, SampleMsg>) msgIdHash.clone();
                    msgIdHash.clear();

                    ArrayList<String> msgArr = new ArrayList<String>(cloneMsgIdHash.keySet());

                    String reqId = serverMgr.batchMsgDeviceDetailTracking(msgArr, 0);

                    // The request id is stored so that the result callback can find which messages
                    // it covers.
                    synchronized (mRequestTrackLock) {
                        mRequestTrackMsgHash.put(reqId, cloneMsgIdHash);
                    }
                }
            }

            // Sends the final partial batch. Here msgIdHash itself is stored, because it is not
            // reused afterwards.
            if (msgIdHash.size() > 0) {
                ArrayList<String> msgArr = new ArrayList<String>(msgIdHash.keySet());

                String reqId = serverMgr.batchMsgDeviceDetailTracking(msgArr, 0);

                synchronized (mRequestTrackLock) {
                    mRequestTrackMsgHash.put(reqId, msgIdHash);
                }
            }
        }
    }

    public static MsgStateHandler getInstance() {
        // isAlive is false both before start() and after run() returns, so in either case a new
        // handler is built.
        if (instance == null || !instance.isAlive()) {
            instance = new MsgStateHandler();
        }

        return instance;
    }

    private MsgStateHandler() {
        super("ConsoleMonitorCsSender");

        AppServerManager serverMgr = AppServerManager.getInstance();
        // Registers as the tracking listener so that batch results come back to this object.
        serverMgr.setMsgTrackingListener(this);

        mMsgQueue = new MsgStateQue();
        mSentMsgDbHash = new Hashtable<String, SampleMsg>();
        mSentMsgHashForTrack = new Hashtable<String, SampleMsg>();
        mTrackedMsgDbHash = new Hashtable<String, SampleMsg>();
        mSentMsgDbLock = new Object();
        mTrackedMsgDbLock = new Object();

        mRequestTrackMsgHash = new Hashtable<String, Hashtable<String, SampleMsg>>();
        mRequestTrackLock = new Object();

        if (mSentMsgDbUpdater != null) {
            mSentMsgDbUpdater.cancel();
        }
        mSentMsgDbUpdater = new SentMsgDbUpdater();

        mSentMsgDbTimer = new Timer();
        // Each Timer has its own background thread, so the three tasks run independently of each
        // other and of the handler thread.
        mSentMsgDbTimer.schedule(mSentMsgDbUpdater, 1000, 1000);

        if (mTrackedMsgDbUpdater != null) {
            mTrackedMsgDbUpdater.cancel();
        }
        mTrackedMsgDbUpdater = new TrackedMsgDbUpdater();
        mTrackedMsgDbTimer = new Timer();
        mTrackedMsgDbTimer.schedule(mTrackedMsgDbUpdater, 1000, 1000);

        if (mMsgTracker != null) {
            mMsgTracker.cancel();
        }
        mMsgTracker = new MsgTracker();
        mMsgTrackerTimer = new Timer();
        mMsgTrackerTimer.schedule(mMsgTracker, 1000, 1000);
    }

    public MsgStateQue getMessageQueue() {
        return mMsgQueue;
    }

    @Override
    public void run() {
        // Runs until deQue returns null, which happens only after notifyDestroy and once the queue
        // is empty. An exception from one message is printed and the loop goes on.
        while (true) {
            try {
                MsgSentMsg msg = mMsgQueue.deQue();
                if (msg == null) {
                    break;
                }

                handleMsg(msg);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    void handleMsg(MsgSentMsg msg) {
        SampleMsg dbData;

        Logger.debug(TAG, "handleMsg enter");

        int evtType = msg.mType;

        // Types other than SENT and TRACKED are ignored. Both tables are keyed by mRoMsgId, so a
        // second event for the same id before the next flush replaces the first, and only the
        // latest is written.
        switch (evtType) {
        case MsgSentMsg.MSG_TYPE_SENT:
            dbData = (SampleMsg) msg.mArgv;

            synchronized (mSentMsgDbLock) {
                mSentMsgDbHash.put(dbData.mRoMsgId, dbData);
            }

            // The message is also kept for tracking. MsgTracker picks it up once its mSendTime is
            // over 30 seconds old.
            mSentMsgHashForTrack.put(dbData.mRoMsgId, dbData);
            break;

        case MsgSentMsg.MSG_TYPE_TRACKED:
            dbData = (SampleMsg) msg.mArgv;

            synchronized (mTrackedMsgDbLock) {
                mTrackedMsgDbHash.put(dbData.mRoMsgId, dbData);
            }
            break;
        }
    }

    /**
     * Wakes the handler thread so it exits once the queue is empty, then cancels the periodic
     * tasks and their timers and writes what is still buffered.
     */
    public void stopHandler() {
        mMsgQueue.notifyDestroy();
        try {
            // Waits for run() to drain the queue, so every queued event is in the buffers before
            // the final flush below.
            join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (mSentMsgDbUpdater != null) {
            mSentMsgDbUpdater.cancel();
            mSentMsgDbUpdater = null;
        }

        if (mTrackedMsgDbUpdater != null) {
            mTrackedMsgDbUpdater.cancel();
            mTrackedMsgDbUpdater = null;
        }

        if (mMsgTracker != null) {
            mMsgTracker.cancel();
            mMsgTracker = null;
        }
        // Cancelling the timers ends their threads. The two direct runs below then write whatever
        // the buffers still hold, on the caller's thread.
        mSentMsgDbTimer.cancel();
        mTrackedMsgDbTimer.cancel();
        mMsgTrackerTimer.cancel();

        new SentMsgDbUpdater().run();
        new TrackedMsgDbUpdater().run();
    }

    @Override
    public void onMsgStatsTrackingResult(int resultCode, String resultMsg,
            ArrayList<Map<String, Object>> msgStats, String requestId) {
    }

    @Override
    public void onMsgDevicesTrackingResult(int resultCode, String resultMsg,
            String msgId, int startIndex, int totalDeviceSize,
            int fetchDeviceSize, ArrayList<String> deviceList, String requestId) {
    }

    @Override
    public void onMsgDeviceDetailTrackingResult(int resultCode,
            String resultMsg, String msgId, int startIndex,
            int totalDeviceSize, int fetchDeviceSize,
            ArrayList<Map<String, Object>> msgDetail, String requestId) {
    }

    @Override
    public void onBatchMsgDevicesTrackingResult(int resultCode,
            String resultMsg, ArrayList<Map<String, Object>> msgs,
            String requestId) {
    }

    @Override
    public void onBatchMsgDeviceDetailTrackingResult(int resultCode,
            String resultMsg, ArrayList<Map<String, Object>> msgs,
            String requestId) {
        ArrayList<Map<String, Object>> deviceList;
        Map<String, Object> device;

        Hashtable<String, SampleMsg> reqMsgIdHash = null;

        // Removing the entry under the lock means each request's result is processed at most once.
        // An unknown or already handled id is logged and ignored.
        synchronized (mRequestTrackLock) {
            reqMsgIdHash = mRequestTrackMsgHash.remove(requestId);
        }

        if (reqMsgIdHash == null) {
            Logger.error(TAG, "error case requestId = " + requestId + ", mRequestTrackMsgHash size=" + mRequestTrackMsgHash.keySet().toString());
            return;
        }

        String roMsgId;
        int roMsgState, miceMsgState;
        long notiTime, readTime;

        SampleMsg testMsg;

        AppData appData = AppData.getInstance();
        // mTrackCnt grows by every returned entry, including entries skipped below.
        appData.mTrackCnt = appData.mTrackCnt + msgs.size();

        // Each entry's "mId" must match a message from this request's batch. Unmatched ids are
        // logged and skipped.
        for (Map<String, Object> msg : msgs) {
            roMsgId = (String) msg.get("mId");

            testMsg = (SampleMsg) reqMsgIdHash.get(roMsgId);

            if (testMsg == null) {
                Logger.error(TAG, "msg error!! msgId:" + roMsgId);
                continue;
            }

            deviceList = (ArrayList<Map<String, Object>>) msg
                    .get("dl");

            int deviceSize = deviceList.size();

            // With no device in "dl", both states are set to 1. Otherwise only the first device is
            // read: its "ms" and "ems" states are copied, and its "nt" and "dt" times are taken as
            // 0 when absent.
            if (deviceSize == 0) {
                testMsg.mRoState = 1;
                testMsg.mMiceState = 1;
            } else {
                device = deviceList.get(0);

                roMsgState = (Integer) device.get("ms");
                miceMsgState = (Integer) device.get("ems");

                if (device.containsKey("nt")) {
                    notiTime = (Long) device.get("nt");
                } else {
                    notiTime = 0;
                }

                if (device.containsKey("dt")) {
                    readTime = (Long) device.get("dt");
                } else {
                    readTime = 0;
                }

                testMsg.mRoState = roMsgState;
                testMsg.mMiceState = miceMsgState;
                testMsg.mRoNotiTime = notiTime;
                testMsg.mRoReadTime = readTime;
            }

            // The updated message goes back through the queue as a TRACKED event, so the handler
            // thread puts it into the tracked buffer for the next flush.
            MsgSentMsg sentMsg = new MsgSentMsg();
            sentMsg.mType = MsgSentMsg.MSG_TYPE_TRACKED;
            sentMsg.mArgv = testMsg;

            MsgStateQue q = getMessageQueue();
            q.enque(sentMsg);

            // Removing handled ids leaves only the messages the server did not report, and their
            // count is logged below.
            reqMsgIdHash.remove(roMsgId);
        }

        int size = reqMsgIdHash.size();
        if (size > 0) {
            Logger.error(TAG, "tracking api skip elements!! " + size);
        }
    }
}
