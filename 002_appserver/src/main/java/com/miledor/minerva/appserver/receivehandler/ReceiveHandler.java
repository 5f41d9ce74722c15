package com.miledor.minerva.appserver.receivehandler;

import com.miledor.minerva.appserver.DeviceGroupListener;
import com.miledor.minerva.appserver.MessageListener;
import com.miledor.minerva.appserver.MsgTrackingListener;
import com.miledor.minerva.appserver.Result;
import com.miledor.minerva.appserver.channel.ChannelManager;
import com.miledor.minerva.appserver.data.DataManager;
import com.miledor.minerva.appserver.datasender.DataSendQueue;
import com.miledor.minerva.appserver.datasender.DataSender;
import com.miledor.minerva.appserver.protocol.ConsoleJobEvent;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Packet;
import com.miledor.minerva.appserver.protocol.Request;
import com.miledor.minerva.appserver.protocol.Response;
import com.miledor.minerva.appserver.protocol.cs.server.tracking.AsyncResBatchMsgDeviceDetail;
import com.miledor.minerva.appserver.protocol.cs.server.tracking.AsyncResBatchMsgDevices;
import com.miledor.minerva.appserver.protocol.cs.server.tracking.AsyncResMsgDetail;
import com.miledor.minerva.appserver.protocol.cs.server.tracking.AsyncResMsgDevices;
import com.miledor.minerva.appserver.protocol.cs.server.tracking.AsyncResMsgStats;
import com.miledor.minerva.appserver.protocol.devicegroup.stable.add.AsyncResDeviceGrpAdded;
import com.miledor.minerva.appserver.protocol.devicegroup.stable.create.AsyncResDeviceGrpCreated;
import com.miledor.minerva.appserver.protocol.devicegroup.stable.create.DeviceGrpCreateReq;
import com.miledor.minerva.appserver.protocol.devicegroup.stable.delete.AsyncResDeviceGrpDeleted;
import com.miledor.minerva.appserver.protocol.devicegroup.stable.subtract.AsyncResDeviceGrpSubtracted;
import com.miledor.minerva.appserver.protocol.msg.custompush.broadcast.SendBroadcastCustomPushRes;
import com.miledor.minerva.appserver.protocol.msg.custompush.group.SendGroupCustomPushRes;
import com.miledor.minerva.appserver.protocol.msg.custompush.multicast.SendMulticastCustomPushRes;
import com.miledor.minerva.appserver.protocol.msg.downstream.broadcast.SendBroadcastMsgRes;
import com.miledor.minerva.appserver.protocol.msg.downstream.multicast.SendMulticastMsgRes;
import com.miledor.minerva.appserver.protocol.msg.group.downstream.SendGroupMsgRes;
import com.miledor.minerva.appserver.protocol.msg.upstream.DeliverUpstreamMsgReq;
import com.miledor.minerva.appserver.protocol.msg.upstream.DeliverUpstreamMsgRes;
import com.miledor.minerva.appserver.util.Logger;
import com.miledor.minerva.appserver.util.RegIdGen;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton thread that takes packets off its receive queue and hands each one to a pool of worker
 * threads. The workers decode the packet and call the matching listener. Listener callbacks run on
 * pool threads, not on this thread.
 */
public class ReceiveHandler extends Thread {
  private static final String TAG = "ReceiveHandler";

  /**
   * With 5 workers, up to 5 listener callbacks can run at the same time. They may finish in a
   * different order than their packets were dequeued.
   */
  private static final int INTERNAL_WORKER_THREAD_CNT = 5;

  /**
   * The interval of checking received upstream msg IDs
   */
  private static final int RCV_MSG_CHECK_TIMER_INTERVAL = 1000 * 60 * 5;

  /**
   * The maximum time length of an upstream msg ID is retained
   */
  private static final int RCV_MSG_RETAIN_MAX = 1000 * 60 * 5;

  /**
   * The mutual exclusion and order inside it are not set here.
   */
  private ReceiveQueue mMsgQueue = new ReceiveQueue();

  private ExecutorService mExecutor = Executors.newFixedThreadPool(INTERNAL_WORKER_THREAD_CNT);

  private static ReceiveHandler instance;

  /**
   * Received upstream msg IDs with their receive time. A msg whose ID is still retained here
   * is not notified to the listener again.
   */
  private Hashtable<String, Long> mCheckMsgHash;
  /**
   * One checker task belongs to each handler instance. After stopTimer it is cancelled and set to
   * null, so it cannot be scheduled again.
   */
  private RcvedMsgChecker mUpstreamMsgChecker = new RcvedMsgChecker();
  private Timer mTimer;

  /**
   * Upstream message ID checker class
   */
  class RcvedMsgChecker extends TimerTask {
    @Override
    public void run() {
      removeOldUpstreamMsg();
    }
  }

  /**
   * The inner class implements the runnable interface, for executing a message as a task
   */
  public class MsgQueuingWorker implements Runnable {
    private Packet mMsg;

    public MsgQueuingWorker(Packet msg) {
      mMsg = msg;
    }

    @Override
    public void run() {
      // This method is called when the thread runs

      if (mMsg instanceof Response) {
        Response res = (Response) mMsg;

        int cmdId = res.getCmdId();
        switch (cmdId) {
          case MinervaProtocol.MSG_SEND_MULTICAST_CMD_ID:
            onResSendMulticastMsg(res);
            break;
          case MinervaProtocol.MSG_SEND_BROADCAST_CMD_ID:
            onResSendBroadcastMsg(res);
            break;
          case MinervaProtocol.MSG_SEND_MULTICAST_CUSTOM_PUSH_CMD_ID:
            onResSendMulticastCustomPush(res);
            break;
          case MinervaProtocol.MSG_SEND_BROADCAST_CUSTOM_PUSH_CMD_ID:
            onResSendBroadcastCustomPush(res);
            break;
          case MinervaProtocol.MSG_SEND_GROUP_CUSTOM_PUSH_CMD_ID:
            onResSendGroupCustomPush(res);
            break;
          case MinervaProtocol.MSG_SEND_GROUP_CMD_ID:
            onResSendGroupMsg(res);
            break;
          // Command IDs not listed here are dropped without logging and without any listener call.
          default:
            break;
        }
      } else if (mMsg instanceof Request) {
        Request req = (Request) mMsg;

        int cmdId = req.getCmdId();
        switch (cmdId) {
          case MinervaProtocol.MSG_DELIVER_UPSTREAM_CMD_ID:
            onReceivedUpstreamMsg(req);
            break;

          default:
            break;
        }
      } else if (mMsg instanceof ConsoleJobEvent) {
        ConsoleJobEvent asyncRes = (ConsoleJobEvent) mMsg;

        int cmdId = asyncRes.getCmdId();
        switch (cmdId) {
          case MinervaProtocol.ASYNC_RES_CS_TRACKING_MSG_STATS_CMD_ID:
            onAsyncResMsgStatsTracking(asyncRes);
            break;
          case MinervaProtocol.ASYNC_RES_CS_TRACKING_MSG_DEVICES_CMD_ID:
            onAsyncResMsgDevicesTracking(asyncRes);
            break;
          case MinervaProtocol.ASYNC_RES_CS_TRACKING_MSG_DEVICE_DETAIL_CMD_ID:
            onAsyncResMsgDeviceDetailTracking(asyncRes);
            break;
          case MinervaProtocol.ASYNC_RES_CS_TRACKING_BATCH_MSG_DEVICES_CMD_ID:
            onAsyncResBatchMsgDevicesTracking(asyncRes);
            break;
          case MinervaProtocol.ASYNC_RES_CS_TRACKING_BATCH_MSG_DEVICE_DETAIL_CMD_ID:
            onAsyncResBatchMsgDeviceDetailTracking(asyncRes);
            break;
          case MinervaProtocol.ASYNC_RES_DEVICE_GRP_CREATE_CMD_ID:
            onAsyncResDeviceGrpCreated(asyncRes);
            break;
          case MinervaProtocol.ASYNC_RES_DEVICE_GRP_ADD_CMD_ID:
            onAsyncResDeviceGrpAdded(asyncRes);
            break;
          case MinervaProtocol.ASYNC_RES_DEVICE_GRP_SUBTRACT_CMD_ID:
            onAsyncResDeviceGrpSubtracted(asyncRes);
            break;
          case MinervaProtocol.ASYNC_RES_DEVICE_GRP_DELETE_CMD_ID:
            onAsyncResDeviceGrpDeleted(asyncRes);
            break;
          default:
            break;
        }
      }
    }
  }

  /**
   * Initialize this singleton object.
   */
  public static void initialize() {
    Logger.debug(TAG, "initialize enter");

    // Only creates the instance and does not start it. The thread starts on the first getInstance
    // call.
    if (instance == null || !instance.isAlive()) {
      instance = new ReceiveHandler();
    }
  }

  /**
   * Get this singleton object instance.
   *
   * @return object
   */
  public static ReceiveHandler getInstance() {
    Logger.debug(TAG, "getInstance enter");

    // A handler whose thread has ended cannot be restarted, so a new one replaces it. That new
    // handler has a fresh queue, a fresh duplicate map and its own timer.
    if (instance == null || !instance.isAlive()) {
      instance = new ReceiveHandler();
    }

    // Reached the first time after initialize, or after the replacement above. Later calls return
    // the running instance unchanged.
    if (!instance.isAlive()) {
      instance.start();
    }

    return instance;
  }

  /**
   * The constructor.
   */
  private ReceiveHandler() {
    // The thread name shows up in thread dumps and log output.
    super("ReceiveHandler");

    // Start timer thread. Checker will be executed every 5 min. 
    mTimer = new Timer();
    // The first check runs 5 minutes after construction and then every 5 minutes. An ID can
    // therefore stay for almost 10 minutes. For example, an ID stored 1 s after a check is 299 s
    // old at the next check and is kept, so it is only removed at the check after that.
    mTimer.schedule(mUpstreamMsgChecker, RCV_MSG_CHECK_TIMER_INTERVAL, RCV_MSG_CHECK_TIMER_INTERVAL);

    // The map is assigned after the timer is scheduled. This is harmless only because the first
    // run is 5 minutes away.
    mCheckMsgHash = new Hashtable<String, Long>();
  }

  /**
   * Get a thread safe message queue
   *
   * @return the thread safe queue object
   */
  public ReceiveQueue getMessageQueue() {
    // Producers put packets here. The run loop is the only consumer.
    return mMsgQueue;
  }

  /**
   * The method for starting this thread
   */
  @Override
  public void run() {
    Logger.debug(TAG, "run enter");

    // The loop ends only when the queue returns null. Every other packet is dispatched and the
    // loop goes on.
    while (true) {
      //First we pull the message out of the queue
      Packet msg = mMsgQueue.deQueueMsg();

      // A null packet is the stop signal. It comes after stopHandler has called notifyDestroy on
      // the queue. The pool is drained before this thread returns.
      if (msg == null) {
        release();
        return;
      } else {
        // Wrap the message in a runnable object and hand it to the thread pool,
        // whose worker threads carry it out.
        handleMsg(msg);
      }
    }
  }


  /**
   * Handling the message from server.
   *
   * @param msg the message from server.
   */
  void handleMsg(Packet msg) {
    // Returns as soon as the worker is submitted. This keeps the dequeue loop from waiting on slow
    // listeners.
    Logger.debug(TAG, "handleMsg enter");

    MsgQueuingWorker worker = new MsgQueuingWorker(msg);
    mExecutor.execute(worker);
  }

  /**
   * Notify to stop the receive handler thread
   */
  public void stopHandler() {
    // The queue is woken first so the run loop can leave. The duplicate-ID timer is then
    // cancelled, so no more checks run.
    mMsgQueue.notifyDestroy();

    stopTimer();
  }

  /**
   * Release the resource
   */
  private void release() {
    // shutdown refuses new tasks, but workers already submitted still run to the end. The loop
    // below keeps this thread alive until the last of them has finished.
    mExecutor.shutdown();

    while (!mExecutor.isTerminated()) {
    }
  }

  /**
   * Calling onSendMulticastMsgResult method of listener class.
   *
   * @param res Notify the response information to listener class
   */
  private void onResSendMulticastMsg(Response res) {
    Logger.debug(TAG, "onResSendMulticastMsg enter");

    // The request ID is taken from the response. The caller can use it to match this result to its
    // own send call.
    SendMulticastMsgRes cRes = (SendMulticastMsgRes) res;

    int resultCode = res.getResultCode();
    String msgId = cRes.getMsgId();
    String resultMsg = Result.getResultMessage(resultCode);
    String reqId = RegIdGen.getRequestId(res);

    ChannelManager chMgr = ChannelManager.getInstance();
    MessageListener lsnr = chMgr.getMsgListener();
    // With no listener set, the result is dropped and nothing is kept for later delivery.
    if (lsnr != null) {
      // If listener class doesn't exist, nothing to do.
      lsnr.onSendMulticastMsgResult(resultCode, resultMsg, msgId, reqId);
    }
  }

  /**
   * Calling onSendBroadcastMsgResult method of listener class.
   *
   * @param res Notify the response information to listener class
   */
  private void onResSendBroadcastMsg(Response res) {
    SendBroadcastMsgRes cRes = (SendBroadcastMsgRes) res;

    int resultCode = res.getResultCode();
    String msgId = cRes.getMsgId();
    String resultMsg = Result.getResultMessage(resultCode);
    String reqId = RegIdGen.getRequestId(res);

    ChannelManager chMgr = ChannelManager.getInstance();
    MessageListener lsnr = chMgr.getMsgListener();
    if (lsnr != null) {
      // If listener class doesn't exist, nothing to do.
      lsnr.onSendBroadcastMsgResult(resultCode, resultMsg, msgId, reqId);
    }
  }

  /**
   * Calling onSendGroupMsgResult method of listener class.
   *
   * @param res Notify the response information to listener class
   */
  private void onResSendGroupMsg(Response res) {
    Logger.debug(TAG, "onResSendGroupMsg enter");

    SendGroupMsgRes cRes = (SendGroupMsgRes) res;

    int resultCode = res.getResultCode();
    String msgId = cRes.getMsgId();
    String resultMsg = Result.getResultMessage(resultCode);
    String reqId = RegIdGen.getRequestId(res);

    ChannelManager chMgr = ChannelManager.getInstance();
    MessageListener lsnr = chMgr.getMsgListener();
    if (lsnr != null) {
      // If listener class doesn't exist, nothing to do.
      lsnr.onSendGroupMsgResult(resultCode, resultMsg, msgId, reqId);
    }
  }

  /**
   * Calling onSendMulticastCustomPushResult method of listener class.
   *
   * @param res Notify the response information to listener class
   */
  private void onResSendMulticastCustomPush(Response res) {
    Logger.debug(TAG, "onResSendMulticastCustomPush enter");

    SendMulticastCustomPushRes cRes = (SendMulticastCustomPushRes) res;

    int resultCode = res.getResultCode();
    String msgId = cRes.getMsgId();
    String resultMsg = Result.getResultMessage(resultCode);
    String reqId = RegIdGen.getRequestId(res);

    ChannelManager chMgr = ChannelManager.getInstance();
    MessageListener lsnr = chMgr.getMsgListener();
    if (lsnr != null) {
      // If listener class doesn't exist, nothing to do.
      lsnr.onSendMulticastCustomPushResult(resultCode, resultMsg, msgId, reqId);
    }
  }

  /**
   * Calling onSendBroadcastCustomPushResult method of listener class.
   *
   * @param res Notify the response information to listener class
   */
  private void onResSendBroadcastCustomPush(Response res) {
    Logger.debug(TAG, "onResSendBroadcastCustomPush enter");

    SendBroadcastCustomPushRes cRes = (SendBroadcastCustomPushRes) res;

    int resultCode = res.getResultCode();
    String msgId = cRes.getMsgId();
    String resultMsg = Result.getResultMessage(resultCode);
    String reqId = RegIdGen.getRequestId(res);

    ChannelManager chMgr = ChannelManager.getInstance();
    MessageListener lsnr = chMgr.getMsgListener();
    if (lsnr != null) {
      // If listener class doesn't exist, nothing to do.
      lsnr.onSendBroadcastCustomPushResult(resultCode, resultMsg, msgId, reqId);
    }
  }

  /**
   * Calling onSendGroupCustomPushResult method of listener class.
   *
   * @param res Notify the response information to listener class
   */
  private void onResSendGroupCustomPush(Response res) {
    Logger.debug(TAG, "onResSendGroupCustomPush enter");

    SendGroupCustomPushRes cRes = (SendGroupCustomPushRes) res;

    int resultCode = res.getResultCode();
    String msgId = cRes.getMsgId();
    String resultMsg = Result.getResultMessage(resultCode);
    String reqId = RegIdGen.getRequestId(res);

    ChannelManager chMgr = ChannelManager.getInstance();
    MessageListener lsnr = chMgr.getMsgListener();
    if (lsnr != null) {
      // If listener class doesn't exist, nothing to do.
      lsnr.onSendGroupCustomPushResult(resultCode, resultMsg, msgId, reqId);
    }
  }

  /**
   * Calling onUpstreamMsgReceived method of listener class.
   *
   * @param req Notify the request information to listener class
   */
  private void onReceivedUpstreamMsg(Request req) {
    Logger.debug(TAG, "onReceivedUpstreamMsg enter");

    // Without a listener this returns early. No message ID is recorded and no acknowledgement is
    // queued for this batch.
    ChannelManager chMgr = ChannelManager.getInstance();
    MessageListener lsnr = chMgr.getMsgListener();
    if (lsnr == null) {
      return;
    }

    // Get current time for retaining msg ID in a certain perid of time.
    long curTime = System.currentTimeMillis();

    DeliverUpstreamMsgReq cReq = (DeliverUpstreamMsgReq) req;

    DeliverUpstreamMsgRes res = null;

    String svcId = cReq.getServiceId();
    ArrayList<Object> msgs = cReq.getMsgs();

    int msgSize = msgs.size();
    @SuppressWarnings("unchecked")
    Map<String, Object> jsonMsg = null;
    String msgId = null;
    String data = null;
    String sender = null;

    ArrayList<String> msgsIds = new ArrayList<String>();

    // Each entry is a map with the keys "mId", "dRId", "svrT" and "data". A missing "svrT" causes
    // an unboxing NullPointerException that ends the whole task.
    for (int i = 0; i < msgSize; i++) {
      jsonMsg = (Map<String, Object>) msgs.get(i);
      msgId = (String) jsonMsg.get("mId");

      // Every ID is acknowledged, including duplicates, so the acknowledgement always lists the
      // whole batch. Only the notification is suppressed for repeats.
      msgsIds.add(msgId);

      // Check duplication of upstream msgs by msg ID and notify the message to the listener
      // only in case of first message.
      if (!mCheckMsgHash.containsKey(msgId)) {
        sender = (String) jsonMsg.get("dRId");
        long serverTime = (Long) jsonMsg.get("svrT");

        data = (String) jsonMsg.get("data");

        // Calling onUpstreamMsgReceived method of listener class
        lsnr.onUpstreamMsgReceived(sender, serverTime, data);

        // The ID is stored only after the listener returns. If the listener throws, the ID stays
        // unrecorded and no acknowledgement is sent.
        mCheckMsgHash.put(msgId, curTime);
      }
    }

    // An empty batch sends no acknowledgement at all.
    if (msgsIds.size() > 0) {
      res = new DeliverUpstreamMsgRes(req, Result.RESULT_OK);

      DataManager dataMgr = DataManager.getInstance();
      String serverId = dataMgr.getAppServerRegId();

      res.setMsgIds(msgsIds);
      res.setServiceId(svcId);
      res.setServerRegId(serverId);

      // The "&#|" marker is added after the JSON text, before the data is put on the send queue.
      String sendData = new StringBuilder(String.valueOf(res.toJsonString())).append("&#|").toString();

      DataSender dataSender = DataSender.getInstance();
      DataSendQueue sendQ = dataSender.getMessageQueue();

      DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
      msg.mMsgType = DataSendQueue.MSG_TYPE_DELIVER_UPSTREAM_RES;
      msg.mData = sendData;

      sendQ.enqueueMsg(msg);
    }
  }

  /**
   * Calling onDeviceGroupCreateResult method of listener class.
   *
   * @param asynRes Notify the response information to listener class
   */
  private void onAsyncResDeviceGrpCreated(ConsoleJobEvent asynRes) {
    Logger.debug(TAG, "onAsyncResDeviceGrpCreated enter");

    String reqId = RegIdGen.getAsyncRequestId(asynRes);

    DataManager dataMgr = DataManager.getInstance();
    // The pending request is removed and also used here. Group name and description come from the
    // original create request, not from the async result. If no request is stored under this ID,
    // req is null and the next line throws.
    DeviceGrpCreateReq req = (DeviceGrpCreateReq) dataMgr.removeRequest(reqId);

    AsyncResDeviceGrpCreated cAsyncRes = (AsyncResDeviceGrpCreated) asynRes;
    String deviceGrpId = cAsyncRes.getGrpId();
    String deviceGrpName = req.getGroupName();
    String desc = req.getGroupDesc();
    int deviceSize = cAsyncRes.getDeviceSize();
    ArrayList<String> failedDevices = cAsyncRes.getFailedDevices();

    int resultCode = cAsyncRes.getAsyncResultCode();
    String resultMsg = Result.getResultMessage(resultCode);

    ChannelManager chMgr = ChannelManager.getInstance();
    DeviceGroupListener lsnr = chMgr.getDeviceGroupListener();
    if (lsnr != null) {
      // If listener class doesn't exist, nothing to do.
      lsnr.onDeviceGroupCreateResult(resultCode, resultMsg, deviceGrpId, deviceGrpName, deviceSize,
          desc, failedDevices, reqId);
    }
  }

  /**
   * Calling onDeviceGroupAddResult method of listener class.
   *
   * @param asynRes Notify the response information to listener class
   */
  private void onAsyncResDeviceGrpAdded(ConsoleJobEvent asynRes) {
    Logger.debug(TAG, "onAsyncResDeviceGrpAdded enter");

    String reqId = RegIdGen.getAsyncRequestId(asynRes);

    DataManager dataMgr = DataManager.getInstance();
    // The stored request is dropped here only to clear the pending entry. Its contents are not
    // used.
    dataMgr.removeRequest(reqId);

    AsyncResDeviceGrpAdded cAsyncRes = (AsyncResDeviceGrpAdded) asynRes;
    String deviceGrpId = cAsyncRes.getGrpId();
    int totalSize = cAsyncRes.getTotalDeviceSize();
    int addedSize = cAsyncRes.getAddedDeviceSize();
    ArrayList<String> failedDevices = cAsyncRes.getFailedDevices();

    int resultCode = cAsyncRes.getAsyncResultCode();
    String resultMsg = Result.getResultMessage(resultCode);

    ChannelManager chMgr = ChannelManager.getInstance();
    DeviceGroupListener lsnr = chMgr.getDeviceGroupListener();
    if (lsnr != null) {
      // If listener class doesn't exist, nothing to do.
      lsnr.onDeviceGroupAddResult(resultCode, resultMsg, deviceGrpId, totalSize, addedSize,
          failedDevices, reqId);
    }
  }

  /**
   * Calling onDeviceGroupSubtractResult method of listener class.
   *
   * @param asynRes Notify the response information to listener class
   */
  private void onAsyncResDeviceGrpSubtracted(ConsoleJobEvent asynRes) {
    Logger.debug(TAG, "onAsyncResDeviceGrpSubtracted enter");

    String reqId = RegIdGen.getAsyncRequestId(asynRes);

    DataManager dataMgr = DataManager.getInstance();
    dataMgr.removeRequest(reqId);

    AsyncResDeviceGrpSubtracted cAsyncRes = (AsyncResDeviceGrpSubtracted) asynRes;
    String deviceGrpId = cAsyncRes.getGrpId();
    int totalSize = cAsyncRes.getTotalDeviceSize();
    int subtractSize = cAsyncRes.getSubtractDeviceSize();
    ArrayList<String> failedDevices = cAsyncRes.getFailedDevices();

    int resultCode = cAsyncRes.getAsyncResultCode();
    String resultMsg = Result.getResultMessage(resultCode);

    ChannelManager chMgr = ChannelManager.getInstance();
    DeviceGroupListener lsnr = chMgr.getDeviceGroupListener();
    if (lsnr != null) {
      // If listener class doesn't exist, nothing to do.
      lsnr.onDeviceGroupSubtractResult(resultCode, resultMsg, deviceGrpId, totalSize, subtractSize,
          failedDevices, reqId);
    }
  }

  /**
   * Calling onDeviceGroupDeleteResult method of listener class.
   *
   * @param asynRes Notify the response information to listener class
   */
  private void onAsyncResDeviceGrpDeleted(ConsoleJobEvent asynRes) {
    Logger.debug(TAG, "onAsyncResDeviceGrpDeleted enter");

    String reqId = RegIdGen.getAsyncRequestId(asynRes);

    DataManager dataMgr = DataManager.getInstance();
    dataMgr.removeRequest(reqId);

    AsyncResDeviceGrpDeleted cAsyncRes = (AsyncResDeviceGrpDeleted) asynRes;
    String deviceGrpId = cAsyncRes.getGrpId();

    int resultCode = cAsyncRes.getAsyncResultCode();
    String resultMsg = Result.getResultMessage(resultCode);

    ChannelManager chMgr = ChannelManager.getInstance();
    DeviceGroupListener lsnr = chMgr.getDeviceGroupListener();
    if (lsnr != null) {
      // If listener class doesn't exist, nothing to do.
      lsnr.onDeviceGroupDeleteResult(resultCode, resultMsg, deviceGrpId, reqId);
    }
  }

  /**
   * Calling onMsgStatsTrackingResult method of listener class.
   *
   * @param asynRes Notify the response information to listener class
   */
  private void onAsyncResMsgStatsTracking(ConsoleJobEvent asynRes) {
    Logger.debug(TAG, "onAsyncResMsgTrackStats enter");

    String reqId = RegIdGen.getAsyncRequestId(asynRes);

    DataManager dataMgr = DataManager.getInstance();
    dataMgr.removeRequest(reqId);

    AsyncResMsgStats cAsyncRes = (AsyncResMsgStats) asynRes;

    // The stats list is passed to the listener as received, with no copy and no check.
    ArrayList<Map<String, Object>> msgStats = cAsyncRes.getMsgs();

    int resultCode = cAsyncRes.getAsyncResultCode();
    String resultMsg = Result.getResultMessage(resultCode);

    ChannelManager chMgr = ChannelManager.getInstance();
    MsgTrackingListener lsnr = chMgr.getMsgTrackingListener();
    if (lsnr != null) {
      // If listener class doesn't exist, nothing to do.
      lsnr.onMsgStatsTrackingResult(resultCode, resultMsg, msgStats, reqId);
    }
  }

  /**
   * Calling onMsgDevicesTrackingResult method of listener class.
   *
   * @param asynRes Notify the response information to listener class
   */
  private void onAsyncResMsgDevicesTracking(ConsoleJobEvent asynRes) {
    Logger.debug(TAG, "onAsyncResMsgDevicesTracking enter");

    String reqId = RegIdGen.getAsyncRequestId(asynRes);

    DataManager dataMgr = DataManager.getInstance();
    dataMgr.removeRequest(reqId);

    AsyncResMsgDevices cAsyncRes = (AsyncResMsgDevices) asynRes;
    String msgId = cAsyncRes.getMsgId();
    // Device tracking comes in pages. startIndex and fetchDeviceSize describe this page, and
    // totalDeviceSize is the full count. The caller asks for further pages on its own.
    int startIndex = cAsyncRes.getStartIndex();
    int totalDeviceSize = cAsyncRes.getTotalDeviceSize();
    int fetchDeviceSize = cAsyncRes.getFetchDeviceSize();
    // Get device list from cAsyncRes
    ArrayList<String> deviceList = cAsyncRes.getDeviceList();

    int resultCode = cAsyncRes.getAsyncResultCode();
    String resultMsg = Result.getResultMessage(resultCode);

    ChannelManager chMgr = ChannelManager.getInstance();
    MsgTrackingListener lsnr = chMgr.getMsgTrackingListener();
    if (lsnr != null) {
      // If listener class doesn't exist, nothing to do.
      lsnr.onMsgDevicesTrackingResult(resultCode, resultMsg, msgId, startIndex, totalDeviceSize,
          fetchDeviceSize, deviceList, reqId);
    }
  }

  /**
   * Calling onMsgDeviceDetailTrackingResult method of listener class.
   *
   * @param asynRes Notify the response information to listener class
   */
  private void onAsyncResMsgDeviceDetailTracking(ConsoleJobEvent asynRes) {
    Logger.debug(TAG, "onAsyncResMsgTrackDetail enter");

    String reqId = RegIdGen.getAsyncRequestId(asynRes);

    DataManager dataMgr = DataManager.getInstance();
    dataMgr.removeRequest(reqId);

    AsyncResMsgDetail cAsyncRes = (AsyncResMsgDetail) asynRes;
    String msgId = cAsyncRes.getMsgId();
    int startIndex = cAsyncRes.getStartIndex();
    int totalDeviceSize = cAsyncRes.getTotalDeviceSize();
    int fetchDeviceSize = cAsyncRes.getFetchDeviceSize();
    // Get device detail list from cAsyncRes
    ArrayList<Map<String, Object>> msgDetail = cAsyncRes.getDeviceList();

    int resultCode = cAsyncRes.getAsyncResultCode();
    String resultMsg = Result.getResultMessage(resultCode);
    ChannelManager chMgr = ChannelManager.getInstance();
    MsgTrackingListener lsnr = chMgr.getMsgTrackingListener();
    if (lsnr != null) {
      // If listener class doesn't exist, nothing to do.
      lsnr.onMsgDeviceDetailTrackingResult(resultCode, resultMsg, msgId, startIndex,
          totalDeviceSize, fetchDeviceSize, msgDetail, reqId);
    }
  }

  /**
   * Calling onBatchMsgDevicesTrackingResult method of listener class.
   *
   * @param asynRes Notify the response information to listener class
   */
  private void onAsyncResBatchMsgDevicesTracking(ConsoleJobEvent asynRes) {
    Logger.debug(TAG, "onAsyncResBatchMsgDevicesTracking enter");

    String reqId = RegIdGen.getAsyncRequestId(asynRes);

    DataManager dataMgr = DataManager.getInstance();
    dataMgr.removeRequest(reqId);

    AsyncResBatchMsgDevices cAsyncRes = (AsyncResBatchMsgDevices) asynRes;

    ArrayList<Map<String, Object>> msgs = cAsyncRes.getMsgs();

    int resultCode = cAsyncRes.getAsyncResultCode();
    String resultMsg = Result.getResultMessage(resultCode);

    ChannelManager chMgr = ChannelManager.getInstance();
    MsgTrackingListener lsnr = chMgr.getMsgTrackingListener();
    if (lsnr != null) {
      // If listener class doesn't exist, nothing to do.
      lsnr.onBatchMsgDevicesTrackingResult(resultCode, resultMsg, msgs, reqId);
    }
  }

  /**
   * Calling onBatchMsgDeviceDetailTrackingResult method of listener class.
   *
   * @param asynRes Notify the response information to listener class
   */
  private void onAsyncResBatchMsgDeviceDetailTracking(ConsoleJobEvent asynRes) {
    Logger.debug(TAG, "onAsyncResBatchMsgDeviceDetailTracking enter");

    String reqId = RegIdGen.getAsyncRequestId(asynRes);

    DataManager dataMgr = DataManager.getInstance();
    dataMgr.removeRequest(reqId);

    AsyncResBatchMsgDeviceDetail cAsyncRes = (AsyncResBatchMsgDeviceDetail) asynRes;

    ArrayList<Map<String, Object>> msgs = cAsyncRes.getMsgs();

    int resultCode = cAsyncRes.getAsyncResultCode();
    String resultMsg = Result.getResultMessage(resultCode);

    ChannelManager chMgr = ChannelManager.getInstance();
    MsgTrackingListener lsnr = chMgr.getMsgTrackingListener();
    if (lsnr != null) {
      // If listener class doesn't exist, nothing to do.
      lsnr.onBatchMsgDeviceDetailTrackingResult(resultCode, resultMsg, msgs, reqId);
    }
  }

  /**
   * Removes upstream message IDs retained longer than the maximum retain time
   */
  private void removeOldUpstreamMsg() {
    // Runs on the Timer thread while workers may add IDs, so the table's lock is held while it
    // iterates. Entries are removed through the iterator, so the loop does not break its own
    // iteration.
    Iterator<Map.Entry<String, Long>> it = mCheckMsgHash.entrySet().iterator();
    Map.Entry<String, Long> pair = null;

    long curTime = System.currentTimeMillis();

    synchronized (mCheckMsgHash) {
    while (it.hasNext()) {
      pair = it.next();
      long rcvTime = pair.getValue();

      // The check is strict, so an entry exactly RCV_MSG_RETAIN_MAX old is kept until the next
      // run. A clock set backwards gives a negative age, and the entry is kept.
      if ((curTime - rcvTime) > RCV_MSG_RETAIN_MAX) {
        it.remove();
      }
    }
    }
  }

  /**
   * Stop the timer for removing an old message ID.
   */
  private void stopTimer() {
    // The null check makes a second stopHandler call harmless. The task and its Timer, with the
    // Timer's thread, are cancelled.
    if (mUpstreamMsgChecker != null) {
      mUpstreamMsgChecker.cancel();
      mUpstreamMsgChecker = null;
      mTimer.cancel();
    }
  }
}
