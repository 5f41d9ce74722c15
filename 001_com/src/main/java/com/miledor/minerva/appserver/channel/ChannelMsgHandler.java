/*
 * Receives framed JSON text from server channels, parses each message and passes the results to
 * the listeners registered with ChannelManager. One handler thread takes messages from a
 * ChannelMsgQueue and hands each one to a pool of ten ChannelMsgWorker tasks. Each worker splits
 * the text on the "&#|" terminator, decides from the "rc" and "cId" keys which typed response,
 * request or async event to build, and calls the matching on... method. Upstream and server
 * peer-to-peer batches are checked against a shared table of recent message ids, and a Timer task
 * prunes that table. init must run before getInstance returns a handler, and stopHandler shuts
 * down the pool and the Timer.
 */
package com.miledor.minerva.appserver.channel;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.miledor.minerva.appserver.AutoMsgTrackingListener;
import com.miledor.minerva.appserver.DeviceGroupListener;
import com.miledor.minerva.appserver.DeviceSyncListener;
import com.miledor.minerva.appserver.MessageListener;
import com.miledor.minerva.appserver.MsgTrackingListener;
import com.miledor.minerva.appserver.Result;
import com.miledor.minerva.appserver.ServiceJobListener;
import com.miledor.minerva.appserver.data.DataManager;
import com.miledor.minerva.appserver.datasender.DataSendQueue;
import com.miledor.minerva.appserver.datasender.DataSender;
import com.miledor.minerva.appserver.protocol.ConsoleJobEvent;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;
import com.miledor.minerva.appserver.protocol.Response;
import com.miledor.minerva.appserver.protocol.apns.register.ConsoleJobEvtApnsCertRegistered;
import com.miledor.minerva.appserver.protocol.apns.update.ConsoleJobEvtApnsCertUpdated;
import com.miledor.minerva.appserver.protocol.cs.server.sync.AsyncResGetDeviceIds;
import com.miledor.minerva.appserver.protocol.cs.server.sync.AsyncResGetDeviceIdsInGroup;
import com.miledor.minerva.appserver.protocol.cs.server.sync.AsyncResGetDeviceSize;
import com.miledor.minerva.appserver.protocol.cs.server.sync.AsyncResServerDevicesUnregistered;
import com.miledor.minerva.appserver.protocol.cs.server.sync.ServerUnregDevicesReq;
import com.miledor.minerva.appserver.protocol.cs.server.tracking.AsyncResBatchMsgDeviceDetail;
import com.miledor.minerva.appserver.protocol.cs.server.tracking.AsyncResBatchMsgDevices;
import com.miledor.minerva.appserver.protocol.cs.server.tracking.AsyncResMsgDetail;
import com.miledor.minerva.appserver.protocol.cs.server.tracking.AsyncResMsgDevices;
import com.miledor.minerva.appserver.protocol.cs.server.tracking.AsyncResMsgStats;
import com.miledor.minerva.appserver.protocol.cs.server.trackinglsr.AsyncResSetAutoMsgTrack;
import com.miledor.minerva.appserver.protocol.cs.server.trackinglsr.AutoMsgTrackCallbackReq;
import com.miledor.minerva.appserver.protocol.devicegroup.stable.add.AsyncResDeviceGrpAdded;
import com.miledor.minerva.appserver.protocol.devicegroup.stable.create.AsyncResDeviceGrpCreated;
import com.miledor.minerva.appserver.protocol.devicegroup.stable.create.DeviceGrpCreateReq;
import com.miledor.minerva.appserver.protocol.devicegroup.stable.delete.AsyncResDeviceGrpDeleted;
import com.miledor.minerva.appserver.protocol.devicegroup.stable.subtract.AsyncResDeviceGrpSubtracted;
import com.miledor.minerva.appserver.protocol.fcm.register.ConsoleJobEvtFcmCertRegistered;
import com.miledor.minerva.appserver.protocol.fcm.update.ConsoleJobEvtFcmCertUpdated;
import com.miledor.minerva.appserver.protocol.msg.custompush.broadcast.SendBroadcastCustomPushRes;
import com.miledor.minerva.appserver.protocol.msg.custompush.group.SendGroupCustomPushRes;
import com.miledor.minerva.appserver.protocol.msg.custompush.multicast.SendMulticastCustomPushRes;
import com.miledor.minerva.appserver.protocol.msg.downstream.broadcast.SendBroadcastMsgRes;
import com.miledor.minerva.appserver.protocol.msg.downstream.multicast.SendMulticastMsgRes;
import com.miledor.minerva.appserver.protocol.msg.group.downstream.SendGroupMsgRes;
import com.miledor.minerva.appserver.protocol.msg.serverp2p.DeliverSvrP2PMsgReq;
import com.miledor.minerva.appserver.protocol.msg.serverp2p.DeliverSvrP2PMsgRes;
import com.miledor.minerva.appserver.protocol.msg.serverp2p.SendSvrP2PMsgRes;
import com.miledor.minerva.appserver.protocol.msg.upstream.DeliverUpstreamMsgReq;
import com.miledor.minerva.appserver.protocol.msg.upstream.DeliverUpstreamMsgRes;
import com.miledor.minerva.appserver.util.RegIdGen;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The channel message handler class which is defined as a Singleton.<BR>
 */
public class ChannelMsgHandler extends Thread {
	
	private static Logger logger = LogManager.getLogger(ChannelMsgHandler.class.getName());
	/**
	 * Period of the duplicate-id sweep: 300000 ms. The Timer first fires one period after the
	 * constructor runs, then once every period.
	 */
	private static final int RCV_MSG_CHECK_TIMER_INTERVAL = 5 * 60 * 1000;
	/**
	 * Age in milliseconds beyond which removeOldUpstreamMsg drops a stored message id. The sweep
	 * runs only every 300000 ms and removes only entries strictly older than this, so an id is
	 * kept for between five and ten minutes. Example: an id stored 1 s after the timer starts is
	 * 299 s old at the 300 s sweep and is kept; it is 599 s old at the 600 s sweep and is removed.
	 */
	private static final int RCV_MSG_RETAIN_MAX = 5 * 60 * 1000;
	/**
	 * Written only by init and read by getInstance; it stays null until init has run.
	 */
	private static ChannelMsgHandler instance;
	
	/**
	 * One mapper is shared by all workers. Jackson allows concurrent readValue calls on a mapper
	 * whose configuration is not changed.
	 */
	private static ObjectMapper mapper = new ObjectMapper();
	/**
	 * Other components fill this queue. The run loop takes messages from it one at a time.
	 */
	private ChannelMsgQueue mMsgQueue = new ChannelMsgQueue();
	/**
	 * Up to ten workers run at once. Messages taken from the queue in order can therefore finish,
	 * and reach listeners, in a different order.
	 */
	private ExecutorService mExecutor = Executors.newFixedThreadPool(10);//Worker threads
	/**
	 * Scheduled in the constructor. stopTimer sets it to null, so a second stopTimer call does
	 * nothing.
	 */
	private RcvedMsgChecker mUpstreamMsgChecker;
	/**
	 * Maps each received upstream or server peer-to-peer message id to the arrival time of its
	 * batch. Both kinds share this table, so an id is delivered once whichever kind carries it.
	 * Hashtable makes each single call, such as putIfAbsent, atomic across the workers.
	 */
	private Hashtable<String,Long> mCheckMsgHash;//for checking duplicated messages
	/**
	 * Its own thread runs RcvedMsgChecker, apart from the handler thread and the workers.
	 */
	private Timer mTimer;
	
	/**
	 * Returns the static instance of the ChannelMsgHandler Object.
	 * <P>
	 * @return The static instance of the ChannelMsgHandler Object.
	 */
	public static ChannelMsgHandler getInstance() {
		// Nothing is created here. Callers get null until init has run at least once.
		logger.debug("getInstance enter");
		return instance;
	}
	
	/**
	 * Creates the static instance of the ChannelMsgHandler Object if needed and starts it.
	 */
	public static void init() {
		logger.debug("getInstance enter");
		// A new instance replaces one whose thread has ended. Its constructor starts a new Timer;
		// the old instance's Timer was cancelled by its stopHandler.
		if(instance == null || !instance.isAlive())
			instance = new ChannelMsgHandler();
		// Thread.start may be called only once per object, so an ended instance is replaced above
		// instead of restarted. A live instance is left running untouched.
		if(!instance.isAlive())
			instance.start();
	}

	/**
	 * Creates a new instance of ChannelMsgHandler
	 */
	private ChannelMsgHandler() {
		super("MsgOneShotSender");
		mUpstreamMsgChecker = new RcvedMsgChecker();
    	// The sweep is scheduled at construction, before start is called, so it runs whether or
    	// not the loop has begun.
    	mTimer = new Timer();
		mTimer.schedule(mUpstreamMsgChecker, RCV_MSG_CHECK_TIMER_INTERVAL, RCV_MSG_CHECK_TIMER_INTERVAL);
		// The table is assigned after the timer is scheduled. This works because the first sweep
		// comes a full 300000 ms later.
		mCheckMsgHash = new Hashtable<String,Long>();
	}
	
	/**
	 * Returns the channel message queue of this message handler.
	 * @return The channel message queue
	 */
	public ChannelMsgQueue getMessageQueue() {
		// Each handler keeps this one queue for its whole life. A replacement made by init comes
		// with a new, empty queue.
		return mMsgQueue;
	}
	
	/**
	 * Run the main message handler loop. Typically this loop gets the next message from the queue 
	 * and then sends it to its own worker threads. 
	 */
	@Override
	public void run() {
		logger.debug("run enter");
		// The loop ends only when getMessage returns null. An exception while handing off one
		// message is logged and the loop goes on, so a bad message does not stop the thread.
		while(true) {
			try {				
				ChannelMsgQueue.ChannelMessage msg = mMsgQueue.getMessage();
				if (msg == null)
					break;
				handleMsg(msg);
			}
			catch (Exception e) {
				logger.debug("this should never die!!!");
				logger.error("ex", e);
			}
		}
		release();
	}
	
	void handleMsg(ChannelMsgQueue.ChannelMessage msg) {
		// Parsing runs on the pool, not on this thread, so the loop can take the next message at
		// once. After stopHandler has shut the pool down, execute throws
		// RejectedExecutionException, which the run loop catches and logs.
		Runnable worker = new ChannelMsgWorker(msg);
		mExecutor.execute(worker);
	}
	
	/**
	 * Stops this message handler by calling the notifyDestroy method of the message queue.
	 * Once the method is called, the processing loop will break on the next message retrieve cycle.
	 */
	public void stopHandler() {
		// The queue is signalled first. shutdown then stops the pool from taking new tasks but
		// lets submitted workers finish, and the loop below spins without sleeping until they have
		// all ended. Only after that is the sweep timer cancelled.
		mMsgQueue.notifyDestroy();
		mExecutor.shutdown();
		while(!mExecutor.isTerminated());
		stopTimer();
	}
	
	private void release() {
	}

	/**
	 * Heartbeat and channel-setup replies go to the ChannelClient passed in argv[1], not to a
	 * listener. This class only routes them.
	 */
	private void onResKeepAlive(ChannelClient client, Map<String,Object> jObj) throws IOException {
		client.onResKeepAlive(jObj);
	}
	
	private void onResSetupChannel(ChannelClient client, Map<String,Object> jObj) throws IOException {
		client.onResSetupChannel(jObj);
	}

	//Handle responses to sent messages
	
	private void onResSendMulticastMsg(Response res) {
		// Every send-result handler follows these steps: read the message id from the typed
		// response, turn the result code into text with Result.getResultMessage, and recover the
		// request id with RegIdGen.getRequestId. It then calls the matching MessageListener method
		// only when one is registered; with no listener the result is dropped.
		logger.debug("onResSendMulticastMsg enter");
		SendMulticastMsgRes cRes = (SendMulticastMsgRes)res;
		int resultCode = res.getResultCode();
		String msgId = cRes.getMsgId();
		String resultMsg = Result.getResultMessage(resultCode);
	    String reqId = RegIdGen.getRequestId(res);
		ChannelManager chMgr = ChannelManager.getInstance();
		MessageListener lsnr = chMgr.getMsgListener();
		if (lsnr != null) {
			lsnr.onSendMulticastMsgResult(resultCode, resultMsg, msgId, reqId);
		}
	}

	private void onResSendBroadcastMsg(Response res) {
		// Same steps as onResSendMulticastMsg, without the entry log line.
		SendBroadcastMsgRes cRes = (SendBroadcastMsgRes)res;
		int resultCode = res.getResultCode();
		String msgId = cRes.getMsgId();
		String resultMsg = Result.getResultMessage(resultCode);
		String reqId = RegIdGen.getRequestId(res);
		ChannelManager chMgr = ChannelManager.getInstance();
		MessageListener lsnr = chMgr.getMsgListener();
		if (lsnr != null) {
			lsnr.onSendBroadcastMsgResult(resultCode, resultMsg, msgId, reqId);
		}
	}

	private void onResSendGroupMsg(Response res) {
		logger.debug("onResSendGroupMsg enter");
		SendGroupMsgRes cRes = (SendGroupMsgRes)res;
		int resultCode = res.getResultCode();
		String msgId = cRes.getMsgId();
		String resultMsg = Result.getResultMessage(resultCode);
		String reqId = RegIdGen.getRequestId(res);
		ChannelManager chMgr = ChannelManager.getInstance();
		MessageListener lsnr = chMgr.getMsgListener();
		if (lsnr != null) {
			lsnr.onSendGroupMsgResult(resultCode, resultMsg, msgId, reqId);
		}
	}
	
	private void onResSendSvrP2PMsg(Response res) {
		logger.debug("onResSendSvrP2PMsg enter");
		// Server peer-to-peer results are reported through onSendS2SMsgResult.
		SendSvrP2PMsgRes cRes = (SendSvrP2PMsgRes)res;
		int resultCode = res.getResultCode();
		String msgId = cRes.getMsgId();
		String resultMsg = Result.getResultMessage(resultCode);
		String reqId = RegIdGen.getRequestId(res);
		ChannelManager chMgr = ChannelManager.getInstance();
		MessageListener lsnr = chMgr.getMsgListener();
		if (lsnr != null) {
			lsnr.onSendS2SMsgResult(resultCode, resultMsg, msgId, reqId);
		}
	}	

	private void onResSendMulticastCustomPush(Response res) {
		logger.debug("onResSendMulticastCustomPush enter");
		// The three custom-push result handlers repeat the plain-message steps and differ only in
		// the response class and listener method.
		SendMulticastCustomPushRes cRes = (SendMulticastCustomPushRes)res;
		int resultCode = res.getResultCode();
		String msgId = cRes.getMsgId();
		String resultMsg = Result.getResultMessage(resultCode);
		String reqId = RegIdGen.getRequestId(res);
		ChannelManager chMgr = ChannelManager.getInstance();
		MessageListener lsnr = chMgr.getMsgListener();
		if (lsnr != null) {
			lsnr.onSendMulticastCustomPushResult(resultCode, resultMsg, msgId, reqId);
		}
	}
	
	private void onResSendBroadcastCustomPush(Response res) {
		logger.debug("onResSendBroadcastCustomPush enter");
		SendBroadcastCustomPushRes cRes = (SendBroadcastCustomPushRes)res;
		int resultCode = res.getResultCode();
		String msgId = cRes.getMsgId();
		String resultMsg = Result.getResultMessage(resultCode);
		String reqId = RegIdGen.getRequestId(res);
		ChannelManager chMgr = ChannelManager.getInstance();
		MessageListener lsnr = chMgr.getMsgListener();
		if (lsnr != null) {
			lsnr.onSendBroadcastCustomPushResult(resultCode, resultMsg, msgId, reqId);
		}
	}
	
	private void onResSendGroupCustomPush(Response res) {
		logger.debug("onResSendGroupCustomPush enter");
		SendGroupCustomPushRes cRes = (SendGroupCustomPushRes)res;
		int resultCode = res.getResultCode();
		String msgId = cRes.getMsgId();
		String resultMsg = Result.getResultMessage(resultCode);
		String reqId = RegIdGen.getRequestId(res);
		ChannelManager chMgr = ChannelManager.getInstance();
		MessageListener lsnr = chMgr.getMsgListener();
		if (lsnr != null) {
			lsnr.onSendGroupCustomPushResult(resultCode, resultMsg, msgId, reqId);
		}
	}
	
	//Handle messages delivered from devices and other servers
	
	private void onReceivedUpstreamMsg(Request req) {
		logger.debug("onReceivedUpstreamMsg enter");
		ChannelManager chMgr = ChannelManager.getInstance();
		MessageListener lsnr = chMgr.getMsgListener();
		// With no MessageListener the whole batch is skipped: no id is recorded in mCheckMsgHash
		// and no acknowledgement is sent.
		if(lsnr == null)
			return;
		// One timestamp serves the whole batch, so every id from it ages, and is swept, together.
		long curTime = System.currentTimeMillis();
		DeliverUpstreamMsgReq cReq = (DeliverUpstreamMsgReq)req;
		DeliverUpstreamMsgRes res = null;
		String svcId = cReq.getServiceId();
		ArrayList<Object> msgs = cReq.getMsgs();
		int msgSize = msgs.size();
		Map<String,Object> jsonMsg = null;
		String msgId = null;
		String data = null;
		String sender = null;
		ArrayList<String> msgsIds = new ArrayList<String>();
		for(int i = 0; i < msgSize; i++) {
			jsonMsg = (Map<String,Object>)msgs.get(i);
			msgId = (String)jsonMsg.get("mId");
			// Every id goes into the acknowledgement, duplicates included. The peer is thus told a
			// resent copy arrived even when it is not delivered to the listener again.
			msgsIds.add(msgId);
			// The id is stored with the batch receive time in the same call that checks it, so two
			// workers handling the same msgId deliver it once. removeOldUpstreamMsg drops it once
			// RCV_MSG_RETAIN_MAX has passed, and a copy resent after that is delivered again.
			if(mCheckMsgHash.putIfAbsent(msgId, curTime) == null) {
				// The sender ("dRId"), server time ("svrT") and payload ("data") are read only for
				// ids not seen before.
				sender = (String)jsonMsg.get("dRId");
				long serverTime = (Long)jsonMsg.get("svrT");
				data = (String)jsonMsg.get("data");
				lsnr.onUpstreamMsgReceived(sender, serverTime, data);
			}
		}
		// The list is non-empty exactly when the batch held at least one message. An empty batch
		// is not acknowledged.
		if(msgsIds.size() > 0) {
			res = new DeliverUpstreamMsgRes(req, Result.RESULT_OK);
			DataManager dataMgr = DataManager.getInstance();
			// The acknowledgement carries this server's registration id, as held by DataManager.
			String serverId = dataMgr.getAppServerRegId();
			res.setMsgIds(msgsIds);
			res.setServiceId(svcId);
			res.setServerRegId(serverId);
			// The reply ends with the same "&#|" terminator that the worker splits incoming data
			// on. It is placed on DataSender's queue, not written from this worker.
			String sendData = res.toJsonString()+"&#|";
			DataSender dataSender = DataSender.getInstance();
			DataSendQueue sendQ = dataSender.getMessageQueue();
			DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
			msg.mData = sendData;
			sendQ.enqueueMsg(msg);
		}
	}
	
	private void onReceivedSvrP2PMsg(Request req) {
		logger.debug("onReceivedSvrP2PMsg enter");
		// Same flow as onReceivedUpstreamMsg, including the shared duplicate table, the early
		// return with no listener and the acknowledgement of every id.
		ChannelManager chMgr = ChannelManager.getInstance();
		MessageListener lsnr = chMgr.getMsgListener();
		if(lsnr == null)
			return;
		long curTime = System.currentTimeMillis();
		DeliverSvrP2PMsgReq cReq = (DeliverSvrP2PMsgReq)req;
		DeliverSvrP2PMsgRes res = null;
		String svcId = cReq.getServiceId();
		ArrayList<Object> msgs = cReq.getMsgs();
		int msgSize = msgs.size();
		Map<String,Object> jsonMsg = null;
		String msgId = null;
		String data = null;
		String sender = null;
		ArrayList<String> msgsIds = new ArrayList<String>();
		for(int i = 0; i < msgSize; i++) {
			jsonMsg = (Map<String,Object>)msgs.get(i);
			msgId = (String)jsonMsg.get("mId");
			msgsIds.add(msgId);
			if(mCheckMsgHash.putIfAbsent(msgId, curTime) == null) {
				// Peer-to-peer messages name their sender under "s" instead of "dRId". They reach
				// the listener through onS2SMsgReceived.
				sender = (String)jsonMsg.get("s");
				long serverTime = (Long)jsonMsg.get("svrT");
				data = (String)jsonMsg.get("data");
				lsnr.onS2SMsgReceived(sender, serverTime, data);
			}
		}
		if(msgsIds.size() > 0) {
			res = new DeliverSvrP2PMsgRes(req, Result.RESULT_OK);
			DataManager dataMgr = DataManager.getInstance();
			String serverId = dataMgr.getAppServerRegId();
			res.setMsgIds(msgsIds);
			res.setServiceId(svcId);
			res.setServerRegId(serverId);
			String sendData = res.toJsonString()+"&#|";
			DataSender dataSender = DataSender.getInstance();
			DataSendQueue sendQ = dataSender.getMessageQueue();
			DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
			msg.mData = sendData;
			sendQ.enqueueMsg(msg);
		}
	}
	
	//Handle auto message tracking callbacks
	
	private void onMsgTrackLsrCallback(Request req) {
		logger.debug("onMsgTrackLsrCallback enter");
		ChannelManager chMgr = ChannelManager.getInstance();
		// Tracking callbacks go to the auto-tracking listener, not the MessageListener. An empty
		// list in the callback is not passed on.
		AutoMsgTrackingListener lsnr = chMgr.getMsgTrackingStateListener();
		if(lsnr == null)
			return;
		AutoMsgTrackCallbackReq cReq = (AutoMsgTrackCallbackReq)req;
		ArrayList<Map<String,Object>> msgs = cReq.getMsgs();
		if(msgs.size() > 0) {
			lsnr.onAutoMsgTracked(msgs);
		}
	}

	//Handle ConsoleJobEvent async responses

	private void onAsyncResDeviceGrpCreated(ConsoleJobEvent asynRes) {
		logger.debug("onAsyncResDeviceGrpCreated enter");
		// Every async-event handler follows these steps: derive the request id, remove the pending
		// request stored under it in DataManager, turn the result code into text, then call the
		// listener if one is set. The removal happens before the listener check, so the stored
		// request is dropped even when no listener is registered.
		String reqId = RegIdGen.getAsyncRequestId(asynRes);
	    DataManager dataMgr = DataManager.getInstance();
	    // Group name and description are not in the event. They come from the request stored when
	    // the creation was sent, so that request must still be held under reqId.
	    DeviceGrpCreateReq req = (DeviceGrpCreateReq)dataMgr.removeRequest(reqId);
	    AsyncResDeviceGrpCreated cAsyncRes = (AsyncResDeviceGrpCreated)asynRes;
	    String deviceGrpId = cAsyncRes.getGrpId();
	    String deviceGrpName = req.getGroupName();
	    String desc = req.getGroupDesc();
	    int deviceSize = cAsyncRes.getDeviceSize();
	    ArrayList<String> failedDevices = cAsyncRes.getFailedDevices();
	    int resultCode = cAsyncRes.getAsyncResultCode();
	    String resultMsg = Result.getResultMessage(resultCode);
	    ChannelManager chMgr = ChannelManager.getInstance();
		DeviceGroupListener lsnr = chMgr.getDeviceGroupListener();
		if(lsnr != null) {
			lsnr.onDeviceGroupCreateResult(resultCode, resultMsg, deviceGrpId, deviceGrpName, deviceSize, desc, failedDevices, reqId);
		}
	}
	
	private void onAsyncResDeviceGrpAdded(ConsoleJobEvent asynRes) {
		logger.debug("onAsyncResDeviceGrpAdded enter");
		String reqId = RegIdGen.getAsyncRequestId(asynRes);	
	    DataManager dataMgr = DataManager.getInstance();
	    // The stored request is only discarded here; the event itself carries every value the
	    // listener gets.
	    dataMgr.removeRequest(reqId);
	    AsyncResDeviceGrpAdded cAsyncRes = (AsyncResDeviceGrpAdded)asynRes;
	    String deviceGrpId = cAsyncRes.getGrpId();
	    int totalSize = cAsyncRes.getTotalDeviceSize();
	    int addedSize = cAsyncRes.getAddedDeviceSize();
	    ArrayList<String> failedDevices = cAsyncRes.getFailedDevices();
	    int resultCode = cAsyncRes.getAsyncResultCode();
	    String resultMsg = Result.getResultMessage(resultCode);
	    ChannelManager chMgr = ChannelManager.getInstance();
		DeviceGroupListener lsnr = chMgr.getDeviceGroupListener();
		if(lsnr != null) {
			lsnr.onDeviceGroupAddResult(resultCode, resultMsg, deviceGrpId, totalSize, addedSize, failedDevices, reqId);
		}
	}
	
	private void onAsyncResDeviceGrpSubtracted(ConsoleJobEvent asynRes) {
		logger.debug("onAsyncResDeviceGrpSubtracted enter");
		String reqId = RegIdGen.getAsyncRequestId(asynRes);		
	    DataManager dataMgr = DataManager.getInstance();
	    dataMgr.removeRequest(reqId);
	    AsyncResDeviceGrpSubtracted cAsyncRes = (AsyncResDeviceGrpSubtracted)asynRes;
	    String deviceGrpId = cAsyncRes.getGrpId();
	    int totalSize = cAsyncRes.getTotalDeviceSize();
	    int subtractSize = cAsyncRes.getSubtractDeviceSize();
	    ArrayList<String> failedDevices = cAsyncRes.getFailedDevices();
	    int resultCode = cAsyncRes.getAsyncResultCode();
	    String resultMsg = Result.getResultMessage(resultCode);
	    ChannelManager chMgr = ChannelManager.getInstance();
		DeviceGroupListener lsnr = chMgr.getDeviceGroupListener();
		if(lsnr != null) {
			lsnr.onDeviceGroupSubtractResult(resultCode, resultMsg, deviceGrpId, totalSize, subtractSize, failedDevices, reqId);
		}
	}
	
	private void onAsyncResDeviceGrpDeleted(ConsoleJobEvent asynRes) {
		logger.debug("onAsyncResDeviceGrpDeleted enter");
		String reqId = RegIdGen.getAsyncRequestId(asynRes);	
	    DataManager dataMgr = DataManager.getInstance();
	    dataMgr.removeRequest(reqId);
	    AsyncResDeviceGrpDeleted cAsyncRes = (AsyncResDeviceGrpDeleted)asynRes;
	    String deviceGrpId = cAsyncRes.getGrpId();
	    int resultCode = cAsyncRes.getAsyncResultCode();
	    String resultMsg = Result.getResultMessage(resultCode);
	    ChannelManager chMgr = ChannelManager.getInstance();
		DeviceGroupListener lsnr = chMgr.getDeviceGroupListener();
		if(lsnr != null) {
			lsnr.onDeviceGroupDeleteResult(resultCode, resultMsg, deviceGrpId, reqId);
		}
	}
	
	private void onAsyncResApnsCertRegistered(ConsoleJobEvent asynRes) {
		logger.debug("onAsyncResApnsCertRegistered enter");
		// Certificate events derive their request id with getCertAsyncRequestId, not
		// getAsyncRequestId. The APNs handlers pass the certificate fields through unchanged.
		String reqId = RegIdGen.getCertAsyncRequestId(asynRes);	
	    DataManager dataMgr = DataManager.getInstance();
	    dataMgr.removeRequest(reqId);
	    ConsoleJobEvtApnsCertRegistered cAsyncRes = (ConsoleJobEvtApnsCertRegistered)asynRes;
	    int resultCode = cAsyncRes.getAsyncResultCode();
	    String resultMsg = Result.getResultMessage(resultCode);
	    ChannelManager chMgr = ChannelManager.getInstance();
		ServiceJobListener lsnr = chMgr.getServiceJobListener();
		if(lsnr != null) {
			lsnr.onApnsCertRegistered(resultCode, resultMsg, cAsyncRes.getCertName(), cAsyncRes.getBundleId(), 
					cAsyncRes.getAuthType(), cAsyncRes.getCertType(), cAsyncRes.getKeyId(), cAsyncRes.getTeamId(), reqId);
		}
	}
	
	private void onAsyncResApnsCertUpdated(ConsoleJobEvent asynRes) {
		logger.debug("onAsyncResApnsCertUpdated enter");
		String reqId = RegIdGen.getCertAsyncRequestId(asynRes);	
	    DataManager dataMgr = DataManager.getInstance();
	    dataMgr.removeRequest(reqId);
	    ConsoleJobEvtApnsCertUpdated cAsyncRes = (ConsoleJobEvtApnsCertUpdated)asynRes;
	    int resultCode = cAsyncRes.getAsyncResultCode();
	    String resultMsg = Result.getResultMessage(resultCode);
	    ChannelManager chMgr = ChannelManager.getInstance();
		ServiceJobListener lsnr = chMgr.getServiceJobListener();
		if(lsnr != null) {
			lsnr.onApnsCertUpdated(resultCode, resultMsg, cAsyncRes.getCertName(), cAsyncRes.getBundleId(), 
					cAsyncRes.getAuthType(), cAsyncRes.getCertType(), cAsyncRes.getKeyId(), cAsyncRes.getTeamId(), reqId);
		}
	}
	
	private void onAsyncResFcmCertRegistered(ConsoleJobEvent asynRes) {
		logger.debug("onAsyncResFcmCertRegistered enter");
		// FCM certificate events report only the server key besides the result.
		String reqId = RegIdGen.getCertAsyncRequestId(asynRes);	
	    DataManager dataMgr = DataManager.getInstance();
	    dataMgr.removeRequest(reqId);
	    ConsoleJobEvtFcmCertRegistered cAsyncRes = (ConsoleJobEvtFcmCertRegistered)asynRes;
	    int resultCode = cAsyncRes.getAsyncResultCode();
	    String resultMsg = Result.getResultMessage(resultCode);
	    ChannelManager chMgr = ChannelManager.getInstance();
		ServiceJobListener lsnr = chMgr.getServiceJobListener();
		if(lsnr != null) {
			lsnr.onFcmCertRegistered(resultCode, resultMsg, cAsyncRes.getServerKey(), reqId);
		}
	}
	
	private void onAsyncResFcmCertUpdated(ConsoleJobEvent asynRes) {
		logger.debug("onAsyncResFcmCertUpdated enter");
		String reqId = RegIdGen.getCertAsyncRequestId(asynRes);	
	    DataManager dataMgr = DataManager.getInstance();
	    dataMgr.removeRequest(reqId);
	    ConsoleJobEvtFcmCertUpdated cAsyncRes = (ConsoleJobEvtFcmCertUpdated)asynRes;
	    int resultCode = cAsyncRes.getAsyncResultCode();
	    String resultMsg = Result.getResultMessage(resultCode);
	    ChannelManager chMgr = ChannelManager.getInstance();
		ServiceJobListener lsnr = chMgr.getServiceJobListener();
		if(lsnr != null) {
			lsnr.onFcmCertUpdated(resultCode, resultMsg, cAsyncRes.getServerKey(), reqId);
		}
	}
	
	private void onAsyncResMsgStatsTracking(ConsoleJobEvent asynRes) {
		logger.debug("onAsyncResMsgTrackStats enter");
		String reqId = RegIdGen.getAsyncRequestId(asynRes);	
	    DataManager dataMgr = DataManager.getInstance();
	    dataMgr.removeRequest(reqId);
	    AsyncResMsgStats cAsyncRes = (AsyncResMsgStats)asynRes;
	    ArrayList<Map<String,Object>> msgStats = cAsyncRes.getMsgs();
	    int resultCode = cAsyncRes.getAsyncResultCode();
	    String resultMsg = Result.getResultMessage(resultCode);
	    ChannelManager chMgr = ChannelManager.getInstance();
		MsgTrackingListener lsnr = chMgr.getMsgTrackingListener();
		if(lsnr != null) {
			lsnr.onMsgStatsTrackingResult(resultCode, resultMsg, msgStats, reqId);
		}
	}
	
	private void onAsyncResMsgDevicesTracking(ConsoleJobEvent asynRes) {
		logger.debug("onAsyncResMsgDevicesTracking enter");
		String reqId = RegIdGen.getAsyncRequestId(asynRes);	
	    DataManager dataMgr = DataManager.getInstance();
	    dataMgr.removeRequest(reqId);
	    AsyncResMsgDevices cAsyncRes = (AsyncResMsgDevices)asynRes;
	    String msgId = cAsyncRes.getMsgId();
	    // Paging values (start index, total count, count fetched) are passed through unchanged so
	    // the caller can ask for the next page.
	    int startIndex = cAsyncRes.getStartIndex();
	    int totalDeviceSize = cAsyncRes.getTotalDeviceSize();
	    int fetchDeviceSize = cAsyncRes.getFetchDeviceSize();
	    ArrayList<String> deviceList = cAsyncRes.getDeviceList();
	    int resultCode = cAsyncRes.getAsyncResultCode();
	    String resultMsg = Result.getResultMessage(resultCode);
	    ChannelManager chMgr = ChannelManager.getInstance();
		MsgTrackingListener lsnr = chMgr.getMsgTrackingListener();
		if(lsnr != null) {
			lsnr.onMsgDevicesTrackingResult(resultCode, resultMsg, msgId, startIndex, totalDeviceSize, fetchDeviceSize, deviceList, reqId);
		}
	}
	
	private void onAsyncResMsgDeviceDetailTracking(ConsoleJobEvent asynRes) {
		logger.debug("onAsyncResMsgTrackDetail enter");
		String reqId = RegIdGen.getAsyncRequestId(asynRes);	
	    DataManager dataMgr = DataManager.getInstance();
	    dataMgr.removeRequest(reqId);
	    AsyncResMsgDetail cAsyncRes = (AsyncResMsgDetail)asynRes;
	    String msgId = cAsyncRes.getMsgId();
	    int startIndex = cAsyncRes.getStartIndex();
	    int totalDeviceSize = cAsyncRes.getTotalDeviceSize();
	    int fetchDeviceSize = cAsyncRes.getFetchDeviceSize();
	    ArrayList<Map<String,Object>> msgDetail = cAsyncRes.getDeviceList();
	    int resultCode = cAsyncRes.getAsyncResultCode();
	    String resultMsg = Result.getResultMessage(resultCode);
	    ChannelManager chMgr = ChannelManager.getInstance();
		MsgTrackingListener lsnr = chMgr.getMsgTrackingListener();
		if(lsnr != null) {
			lsnr.onMsgDeviceDetailTrackingResult(resultCode, resultMsg, msgId, startIndex, totalDeviceSize, fetchDeviceSize, msgDetail, reqId);
		}
	}
	
	private void onAsyncResBatchMsgDevicesTracking(ConsoleJobEvent asynRes) {
		logger.debug("onAsyncResBatchMsgDevicesTracking enter");
		String reqId = RegIdGen.getAsyncRequestId(asynRes);	
	    DataManager dataMgr = DataManager.getInstance();
	    dataMgr.removeRequest(reqId);
	    AsyncResBatchMsgDevices cAsyncRes = (AsyncResBatchMsgDevices)asynRes;
	    ArrayList<Map<String,Object>> msgs = cAsyncRes.getMsgs();
	    int resultCode = cAsyncRes.getAsyncResultCode();
	    String resultMsg = Result.getResultMessage(resultCode);
	    ChannelManager chMgr = ChannelManager.getInstance();
		MsgTrackingListener lsnr = chMgr.getMsgTrackingListener();
		if(lsnr != null) {
			lsnr.onBatchMsgDevicesTrackingResult(resultCode, resultMsg, msgs, reqId);
		}
	}
	
	private void onAsyncResBatchMsgDeviceDetailTracking(ConsoleJobEvent asynRes) {
		logger.debug("onAsyncResBatchMsgDeviceDetailTracking enter");
		String reqId = RegIdGen.getAsyncRequestId(asynRes);	
	    DataManager dataMgr = DataManager.getInstance();
	    dataMgr.removeRequest(reqId);
	    AsyncResBatchMsgDeviceDetail cAsyncRes = (AsyncResBatchMsgDeviceDetail)asynRes;
	    ArrayList<Map<String,Object>> msgs = cAsyncRes.getMsgs();
	    int resultCode = cAsyncRes.getAsyncResultCode();
	    String resultMsg = Result.getResultMessage(resultCode);
	    ChannelManager chMgr = ChannelManager.getInstance();
		MsgTrackingListener lsnr = chMgr.getMsgTrackingListener();
		if(lsnr != null) {
			lsnr.onBatchMsgDeviceDetailTrackingResult(resultCode, resultMsg, msgs, reqId);
		}
	}
	
	private void onAsyncResMsgTrackLsrSet(ConsoleJobEvent asynRes) {
		logger.debug("onAsyncResMsgTrackLsrSet enter");
		String reqId = RegIdGen.getAsyncRequestId(asynRes);	
	    DataManager dataMgr = DataManager.getInstance();
	    // The pending request is removed even though a successful result leads to nothing further.
	    dataMgr.removeRequest(reqId);
	    AsyncResSetAutoMsgTrack cAsyncRes = (AsyncResSetAutoMsgTrack)asynRes;
	    int resultCode = cAsyncRes.getAsyncResultCode();
	    // A result code of 1 is treated as success here and in onAsyncResDevicesUnregistered. This event is only logged
	    // and is not passed on to any listener.
	    if(resultCode != Result.RESULT_OK) {
	    	logger.error("onAsyncResMsgTrackLsrSet error!!");
	    }
	}
	
	private void onAsyncResDevicesUnregistered(ConsoleJobEvent asynRes) {
		logger.debug("onAsyncResDevicesUnregistered enter");
		String reqId = RegIdGen.getAsyncRequestId(asynRes);	
	    DataManager dataMgr = DataManager.getInstance();
	    // The stored request is needed here: it holds the device ids that were asked to be
	    // unregistered.
	    ServerUnregDevicesReq req = (ServerUnregDevicesReq)dataMgr.removeRequest(reqId);
	    AsyncResServerDevicesUnregistered cAsyncRes = (AsyncResServerDevicesUnregistered)asynRes;
	    int resultCode = cAsyncRes.getAsyncResultCode();
	    ArrayList<String> deviceIds = null;
	    // On any other result code the listener gets null for the device ids, not the requested
	    // list.
	    if(resultCode == Result.RESULT_OK) {
	    	deviceIds = req.getDeviceIds();
	    }
	    String resultMsg = Result.getResultMessage(resultCode);
	    ChannelManager chMgr = ChannelManager.getInstance();
		DeviceSyncListener lsnr = chMgr.getDeviceSyncListener();
		if(lsnr != null) {
			lsnr.onDevicesUnregisterResult(resultCode, resultMsg, deviceIds, reqId);
		}
	}
	
	private void onAsyncResGetDeviceIds(ConsoleJobEvent asynRes) {
		logger.debug("onAsyncResGetDeviceIds enter");
		String reqId = RegIdGen.getAsyncRequestId(asynRes);	
	    DataManager dataMgr = DataManager.getInstance();
	    dataMgr.removeRequest(reqId);
	    AsyncResGetDeviceIds cAsyncRes = (AsyncResGetDeviceIds)asynRes;
	    int startIndex = cAsyncRes.getStartIndex();
	    int totalDeviceSize = cAsyncRes.getTotalDeviceSize();
	    int fetchDeviceSize = cAsyncRes.getFetchDeviceSize();
	    ArrayList<String> deviceIds = cAsyncRes.getDeviceList();
	    int resultCode = cAsyncRes.getAsyncResultCode();
	    String resultMsg = Result.getResultMessage(resultCode);
	    ChannelManager chMgr = ChannelManager.getInstance();
		DeviceSyncListener lsnr = chMgr.getDeviceSyncListener();
		if(lsnr != null) {
			// The listener takes the total size before the start index, the reverse of the order
			// the fields are read above.
			lsnr.onDeviceIdResult(resultCode, resultMsg, totalDeviceSize, startIndex, 
					fetchDeviceSize, deviceIds, reqId);
		}
	}
	
	private void onAsyncResGetDeviceSize(ConsoleJobEvent asynRes) {
		logger.debug("onAsyncResGetDeviceSize enter");
		String reqId = RegIdGen.getAsyncRequestId(asynRes);	
	    DataManager dataMgr = DataManager.getInstance();
	    dataMgr.removeRequest(reqId);
	    AsyncResGetDeviceSize cAsyncRes = (AsyncResGetDeviceSize)asynRes;
	    int totalDeviceSize = cAsyncRes.getTotalDeviceSize();
	    int resultCode = cAsyncRes.getAsyncResultCode();
	    String resultMsg = Result.getResultMessage(resultCode);
	    ChannelManager chMgr = ChannelManager.getInstance();
		DeviceSyncListener lsnr = chMgr.getDeviceSyncListener();
		if(lsnr != null) {
			lsnr.onDeviceSizeResult(resultCode, resultMsg, totalDeviceSize, reqId);
		}
	}
	
	private void onAsyncResGetDeviceIdsInGroup(ConsoleJobEvent asynRes) {
		logger.debug("onAsyncResGetDeviceIdsInGroup enter");
		String reqId = RegIdGen.getAsyncRequestId(asynRes);	
	    DataManager dataMgr = DataManager.getInstance();
	    dataMgr.removeRequest(reqId);
	    AsyncResGetDeviceIdsInGroup cAsyncRes = (AsyncResGetDeviceIdsInGroup)asynRes;
	    String deviceGroupId = cAsyncRes.getDeviceGroupId();
	    int startIndex = cAsyncRes.getStartIndex();
	    int totalDeviceSize = cAsyncRes.getTotalDeviceSize();
	    int fetchDeviceSize = cAsyncRes.getFetchDeviceSize();
	    ArrayList<String> deviceIds = cAsyncRes.getDeviceList();
	    int resultCode = cAsyncRes.getAsyncResultCode();
	    String resultMsg = Result.getResultMessage(resultCode);
	    ChannelManager chMgr = ChannelManager.getInstance();
		DeviceSyncListener lsnr = chMgr.getDeviceSyncListener();
		if(lsnr != null) {
			// As in onAsyncResGetDeviceIds, the total size comes before the start index in the
			// listener call.
			lsnr.onGroupDeviceIdResult(resultCode, resultMsg, deviceGroupId, totalDeviceSize, startIndex,
					fetchDeviceSize, deviceIds, reqId);
		}
	}
	
	//removeOldUpstreamMsg (for checking duplicated messages)
	
	class RcvedMsgChecker extends TimerTask {
		/**
		 * mTimer calls this every RCV_MSG_CHECK_TIMER_INTERVAL, so the sweep runs on the Timer's
		 * thread.
		 */
		@Override
		public void run() {
			removeOldUpstreamMsg();
		}
	}
	
	/**
	 * This runs on the Timer thread while workers read and write the same Hashtable, so it holds
	 * the table's lock while it iterates.
	 */
	private void removeOldUpstreamMsg() {
		Iterator<Map.Entry<String,Long>> it = mCheckMsgHash.entrySet().iterator();
		Map.Entry<String,Long> pair = null;
		long rcvTime;
		// One reference time is taken for the whole sweep, so every entry is judged against the
		// same moment.
		long curTime = System.currentTimeMillis();
		synchronized (mCheckMsgHash) {
		while (it.hasNext()) {
		    pair = (Map.Entry<String,Long>)it.next();
		    rcvTime = pair.getValue();		
		    // The test is strictly greater, so an entry exactly 300000 ms old survives until the
		    // next sweep.
		    if(curTime - rcvTime > RCV_MSG_RETAIN_MAX) {
			    // Removing through the iterator is the only way to delete entries while iterating
			    // without a ConcurrentModificationException.
			    it.remove();
		    }
		}
		}
	}
	
	private void stopTimer() {
		if(mUpstreamMsgChecker != null) {
			// The task and the Timer created in the constructor, with its thread, are cancelled.
			mUpstreamMsgChecker.cancel();
			mUpstreamMsgChecker = null;
			// A cancelled Timer cannot be scheduled again. A later handler made by init creates
			// its own Timer in its constructor.
			mTimer.cancel();
		}
	}
	
	/**
	 * The worker class of this handler which parses and dispatches messages.
	 */
	public class ChannelMsgWorker implements Runnable {
		/**
		 * argv[0] holds the raw text to parse. argv[1] holds the ChannelClient, used only by the
		 * heartbeat and setup replies.
		 */
		private ChannelMsgQueue.ChannelMessage mMsg;
		
		/**
		 * Create a new ChannelMsgWorker object.
		 * @param msg The message that is passed for processing
		 */
		public ChannelMsgWorker(ChannelMsgQueue.ChannelMessage msg) {
			mMsg = msg;
		}
		
		/**
		 * Handle a received message and pass it to the proper response/request processing methods.
		 * The incoming data holds JSON messages, each terminated by "&#|".
		 */
		@Override
		public void run() {
			logger.debug("handleMsg enter");
			Object[] argv = mMsg.mArgv;
			String data = (String)argv[0];
			// A message with no text ends the worker without any callback.
			if(data == null)
				return;
			data.trim();
			int length;
			String value;
			int idx = -1;
			HashMap<String, Object> jObj = null;
			// The loop runs while a terminator is found after position 0, so a terminator at the
			// very start, meaning an empty segment, also ends it. Text after the last terminator
			// is not parsed. Example: for "A&#|B" the index is 1, "A" is handled, data becomes
			// "B", and no further terminator is found.
			while ((idx = data.indexOf("&#|")) > 0) {
				length = data.length();
				value = data.substring(0, idx);
				try {
					// The anonymous TypeReference keeps the generic type for Jackson. Nested JSON
					// objects become maps and arrays become lists, which is what the handlers cast
					// the "msgs" entries to.
					jObj = mapper.readValue(value, new TypeReference<HashMap<String, Object>>() {});
					// An object with "rc" is treated as a reply to a command this server sent, and
					// "cId" picks its response class. A cId value that matches no case here or
					// below is ignored.
					if(jObj.containsKey("rc")) {
						// Jackson yields an Integer for a JSON whole number within int range, and
						// this cast relies on that.
						int cId = ((Integer)jObj.get("cId")).intValue();
						switch (cId) {
							case MinervaProtocol.MSG_SEND_MULTICAST_CMD_ID: {
								Response res = new SendMulticastMsgRes(jObj, true);
								onResSendMulticastMsg(res);
								break;
							}
							case MinervaProtocol.MSG_SEND_BROADCAST_CMD_ID: {
								Response res = new SendBroadcastMsgRes(jObj, true);
								onResSendBroadcastMsg(res);
								break;
							}
							case MinervaProtocol.MSG_SEND_GROUP_CMD_ID: {
								Response res = new SendGroupMsgRes(jObj, true);
								onResSendGroupMsg(res);
								break;
							}					
							case MinervaProtocol.MSG_SEND_SVR_P2P_CMD_ID: {
								Response res = new SendSvrP2PMsgRes(jObj, true);
								onResSendSvrP2PMsg(res);
								break;
							}
								
							// Heartbeat and setup replies take their ChannelClient from argv[1],
							// which other cases do not read.
							case MinervaProtocol.EVT_HEARTBEAT_SERVER_CMD_ID: {
								ChannelClient client = (ChannelClient) argv[1];
								onResKeepAlive(client, jObj);
								break;
							}
							case MinervaProtocol.CH_SETUP_SERVER_CHANNEL_CMD_ID: {
								ChannelClient client = (ChannelClient) argv[1];
								onResSetupChannel(client, jObj);
								break;								
							}
							case MinervaProtocol.MSG_SEND_MULTICAST_CUSTOM_PUSH_CMD_ID: {
								Response res = new SendMulticastCustomPushRes(jObj, true);
								onResSendMulticastCustomPush(res);
								break;
							}
							case MinervaProtocol.MSG_SEND_BROADCAST_CUSTOM_PUSH_CMD_ID: {
								Response res = new SendBroadcastCustomPushRes(jObj, true);
								onResSendBroadcastCustomPush(res);
								break;
							}
							case MinervaProtocol.MSG_SEND_GROUP_CUSTOM_PUSH_CMD_ID: {
								Response res = new SendGroupCustomPushRes(jObj, true);
								onResSendGroupCustomPush(res);
								break;
							}
						}						
					}
					else if(jObj.containsKey("cId")) {
						// Without "rc" but with "cId", the object is treated as a request or async
						// job event from the peer.
						int cId = ((Integer)jObj.get("cId")).intValue();						
						switch (cId) {
							case MinervaProtocol.MSG_DELIVER_UPSTREAM_CMD_ID: {
								Request req = new DeliverUpstreamMsgReq(jObj, true);
								onReceivedUpstreamMsg(req);
								break;
							}
							case MinervaProtocol.MSG_DELIVER_SVR_P2P_CMD_ID: {
								Request req = new DeliverSvrP2PMsgReq(jObj, true);
								onReceivedSvrP2PMsg(req);
								break;
							}
							case MinervaProtocol.CS_AUTO_MSG_TRACK_CALLBACK_CMD_ID: {
								Request req = new AutoMsgTrackCallbackReq(jObj, true);
								onMsgTrackLsrCallback(req);
								break;
							}
							case MinervaProtocol.MONITOR_EVT_APNS_CERT_REG_CMD_ID: {
								ConsoleJobEvent asynRes = new ConsoleJobEvtApnsCertRegistered(jObj, true);
								onAsyncResApnsCertRegistered(asynRes);
								break;
							}
							case MinervaProtocol.MONITOR_EVT_APNS_CERT_UPDATE_CMD_ID: {
								ConsoleJobEvent asynRes = new ConsoleJobEvtApnsCertUpdated(jObj, true);
								onAsyncResApnsCertUpdated(asynRes);
								break;
							}
							case MinervaProtocol.MONITOR_EVT_FCM_CERT_REG_CMD_ID: {
								ConsoleJobEvent asynRes = new ConsoleJobEvtFcmCertRegistered(jObj, true);
								onAsyncResFcmCertRegistered(asynRes);
								break;
							}
							case MinervaProtocol.MONITOR_EVT_FCM_CERT_UPDATE_CMD_ID: {
								ConsoleJobEvent asynRes = new ConsoleJobEvtFcmCertUpdated(jObj, true);
								onAsyncResFcmCertUpdated(asynRes);
								break;
							}
							case MinervaProtocol.ASYNC_RES_CS_TRACKING_MSG_STATS_CMD_ID: {
								ConsoleJobEvent asynRes = new AsyncResMsgStats(jObj, true);
								onAsyncResMsgStatsTracking(asynRes);
								break;
							}
							case MinervaProtocol.ASYNC_RES_CS_TRACKING_MSG_DEVICES_CMD_ID: {
								ConsoleJobEvent asynRes = new AsyncResMsgDevices(jObj, true);
								onAsyncResMsgDevicesTracking(asynRes);
								break;
							}
							case MinervaProtocol.ASYNC_RES_CS_TRACKING_MSG_DEVICE_DETAIL_CMD_ID: {
								ConsoleJobEvent asynRes = new AsyncResMsgDetail(jObj, true);
								onAsyncResMsgDeviceDetailTracking(asynRes);
								break;
							}	
							case MinervaProtocol.ASYNC_RES_CS_SYNC_UNREG_DEVICES_CMD_ID: {
								ConsoleJobEvent asynRes = new AsyncResServerDevicesUnregistered(jObj, true);
								onAsyncResDevicesUnregistered(asynRes);
								break;
							}	
							case MinervaProtocol.ASYNC_RES_CS_SYNC_GET_DEVICE_IDS_CMD_ID: {
								ConsoleJobEvent asynRes = new AsyncResGetDeviceIds(jObj, true);
								onAsyncResGetDeviceIds(asynRes);
								break;
							}	
							case MinervaProtocol.ASYNC_RES_CS_SYNC_GET_DEVICE_IDS_IN_GRP_CMD_ID: {
								ConsoleJobEvent asynRes = new AsyncResGetDeviceIdsInGroup(jObj, true);
								onAsyncResGetDeviceIdsInGroup(asynRes);
								break;
							}	
							case MinervaProtocol.ASYNC_RES_CS_SYNC_GET_DEVICE_SIZE_CMD_ID: {
								ConsoleJobEvent asynRes = new AsyncResGetDeviceSize(jObj, true);
								onAsyncResGetDeviceSize(asynRes);
								break;
							}	
							case MinervaProtocol.ASYNC_RES_CS_SET_AUTO_MSG_TRACK_CMD_ID: {
								ConsoleJobEvent asynRes = new AsyncResSetAutoMsgTrack(jObj, true);
								onAsyncResMsgTrackLsrSet(asynRes);
								break;
							}
							case MinervaProtocol.ASYNC_RES_DEVICE_GRP_CREATE_CMD_ID: {
								ConsoleJobEvent asynRes = new AsyncResDeviceGrpCreated(jObj, true);
								onAsyncResDeviceGrpCreated(asynRes);
								break;
							}
							case MinervaProtocol.ASYNC_RES_DEVICE_GRP_ADD_CMD_ID: {
								ConsoleJobEvent asynRes = new AsyncResDeviceGrpAdded(jObj, true);
								onAsyncResDeviceGrpAdded(asynRes);
								break;
							}
							case MinervaProtocol.ASYNC_RES_DEVICE_GRP_SUBTRACT_CMD_ID: {
								ConsoleJobEvent asynRes = new AsyncResDeviceGrpSubtracted(jObj, true);
								onAsyncResDeviceGrpSubtracted(asynRes);
								break;
							}
							case MinervaProtocol.ASYNC_RES_DEVICE_GRP_DELETE_CMD_ID: {
								ConsoleJobEvent asynRes = new AsyncResDeviceGrpDeleted(jObj, true);
								onAsyncResDeviceGrpDeleted(asynRes);
								break;
							}
							case MinervaProtocol.ASYNC_RES_CS_TRACKING_BATCH_MSG_DEVICES_CMD_ID: {
								ConsoleJobEvent asynRes = new AsyncResBatchMsgDevices(jObj, true);
								onAsyncResBatchMsgDevicesTracking(asynRes);
								break;
							}
							case MinervaProtocol.ASYNC_RES_CS_TRACKING_BATCH_MSG_DEVICE_DETAIL_CMD_ID: {
								ConsoleJobEvent asynRes = new AsyncResBatchMsgDeviceDetail(jObj, true);
								onAsyncResBatchMsgDeviceDetailTracking(asynRes);
								break;
							}
						}
					}
					else {
						// An object with neither key is only logged, and the loop moves on to the
						// next segment.
						logger.error("handleMsg error3");
					}						
				}
				catch(IOException e) {
					// A parse failure ends the whole worker, so any later segments in the same
					// text are lost. Only IOException is caught here; other exceptions leave run
					// on the pool thread.
					e.printStackTrace();
					return;
				}
				// Handling stops when the terminator is the last thing in the text; otherwise the
				// parsed value and its three-character terminator are cut off. Example:
				// "{\"a\":1}&#|" has length 10 and idx 7, and 10 <= 7 + 3 ends the loop.
				if(length <= idx + 3)
					break;
				data = data.substring(idx + 3);
			}
		}
	}

}
