/*
 * Receives request messages from a queue on its own thread and hands each one to a fixed pool of
 * workers, which pick a handler by message type. Most handlers turn the request into JSON, append
 * the "&#|" end marker and put the text on the DataSender queue. Many of them also store the
 * request in DataManager under an id from RegIdGen. Registration and unregistration instead open a
 * direct socket to the gate server address held by DataManager, write the request, read the
 * delimited reply, update DataManager and report the outcome to the registered listener.
 * Initialization passes a channel URL to ChannelManager. One shared instance exists; init or
 * getInstance rebuilds and starts it whenever it is missing or its thread has ended, and
 * stopHandler shuts it down.
 */
package com.miledor.minerva.appserver.reqhandler;

import com.miledor.minerva.appserver.AppServerManager;
import com.miledor.minerva.appserver.AppServerRegisterResultListener;
import com.miledor.minerva.appserver.Result;
import com.miledor.minerva.appserver.channel.ChannelManager;
import com.miledor.minerva.appserver.data.DataManager;
import com.miledor.minerva.appserver.datasender.DataSendQueue;
import com.miledor.minerva.appserver.datasender.DataSender;
import com.miledor.minerva.appserver.protocol.Request;
import com.miledor.minerva.appserver.protocol.cs.server.register.ServerRegReq;
import com.miledor.minerva.appserver.protocol.cs.server.register.ServerRegRes;
import com.miledor.minerva.appserver.protocol.cs.server.unregister.ServerUnregReq;
import com.miledor.minerva.appserver.protocol.cs.server.unregister.ServerUnregRes;
import com.miledor.minerva.appserver.util.Logger;
import com.miledor.minerva.appserver.util.RegIdGen;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Acts only as a dispatcher: run pulls messages one at a time and hands each to the pool, so the
 * queue thread never waits on a handler's network I/O.
 */
public class ReqHandler extends Thread {
	
	private static final String TAG = "ReqHandler";
	/**
	 * The current shared handler; it is replaced rather than restarted once its thread has
	 * finished, because a Thread object can be started only once.
	 */
	private static ReqHandler instance;
	
	/**
	 * Inbox that callers fill through getMessageQueue and run drains; a null message from it ends
	 * the loop.
	 */
	private ReqMsgQueue mMsgQueue = new ReqMsgQueue();
	/**
	 * Forty worker threads, so up to forty requests are handled at once, and they need not finish
	 * in the order they were queued.
	 */
	private ExecutorService mExecutor;
	/**
	 * Receives register and unregister outcomes; may be null, and each notification checks for
	 * that first.
	 */
	private AppServerRegisterResultListener mPushResultListener;
	
	/**
	 * UTF-8 is used both to encode requests written to the gate server and to decode its replies.
	 */
	private Charset mCharset = Charset.forName ("UTF-8");
	
	/**
	 * Returns the running handler, building a new one if none exists or the previous thread has
	 * ended; a live instance skips both branches, and a freshly built one is started by the second
	 * check.
	 */
	public static ReqHandler getInstance() {
		Logger.debug(TAG, "getInstance enter");
		if (instance == null || !instance.isAlive()) {
			instance = new ReqHandler();
		}
		if (!instance.isAlive()) {
			instance.start();
		}
		return instance;
	}
	
	/**
	 * Same create-and-start steps as getInstance, for callers that only need the thread running
	 * and do not want the reference.
	 */
	public static void init() {
		if (instance == null || !instance.isAlive()) {
			instance = new ReqHandler();
		}
		if (!instance.isAlive()) {
			instance.start();
		}
	}
	
	/**
	 * Private, so instances come only from getInstance or init; names the thread for logs and
	 * stack dumps and builds one worker pool per instance.
	 */
	private ReqHandler() {
		super("ReqHandler");
		mExecutor = Executors.newFixedThreadPool(40);
	}
	
	/**
	 * Callers post ReqMessage objects here; each instance owns its own queue, so after the handler
	 * is replaced, messages posted to the old queue are not served by the new thread.
	 */
	public ReqMsgQueue getMessageQueue() {
		return mMsgQueue;
	}
	
	/**
	 * Takes messages one by one and dispatches each; exceptions from dispatch, such as
	 * RejectedExecutionException once the pool has been shut down, are printed so the loop keeps
	 * running.
	 */
	@Override
    public void run() {
		Logger.debug(TAG, "run enter");
        while (true) {
        	ReqMsgQueue.ReqMessage msg = mMsgQueue.getMessage();
        	/* received the termination message*/
        	if (msg == null)
        		break;
        	try {
        		handleMsg(msg);
        	} catch (Exception ex) {
        		ex.printStackTrace();
        	}
		}
    }
	
	/**
	 * Ends the dispatcher and then waits for the pool: notifyDestroy makes run's loop exit, and
	 * shutdown lets workers already submitted finish while refusing new ones.
	 */
	public void stopHandler() {
		/* send termination message to message queue */
		mMsgQueue.notifyDestroy();
		
		mExecutor.shutdown();
		// Spins until every submitted worker has completed, so when this returns no handler is
		// still running on the pool.
		while(!mExecutor.isTerminated()) {}
	}
	
	/**
	 * Returns at once; the handler itself runs later on one of the pool threads.
	 */
	private void handleMsg(ReqMsgQueue.ReqMessage msg) {
		Runnable worker = new ReqWorker(msg);
		mExecutor.execute(worker);
	}

	/**
	 * Handles one message: mMsgType selects the handler and mData is passed to it, and a type with
	 * no case is ignored without a log entry. Each handler casts mData, so its type must match: a
	 * String channel URL for MSG_TYPE_INIT, a ServerRegReq for MSG_TYPE_REGISTER, a ServerUnregReq
	 * for MSG_TYPE_UNREGISTER and a Request for the others. A mismatch throws ClassCastException
	 * on the pool thread.
	 */
	public class ReqWorker implements Runnable {

		/**
		 * Set once in the constructor and read by a single run call.
		 */
		private ReqMsgQueue.ReqMessage mMsg;
		
		public ReqWorker(ReqMsgQueue.ReqMessage msg) {
			mMsg = msg;
		}
		
		@Override
		public void run() {
			Logger.debug(TAG, "handleMsg enter");
			
			switch(mMsg.mMsgType) {
			// App Server Common APIs
			case ReqMsgQueue.MSG_TYPE_INIT: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_INIT");
				initPushService(mMsg.mData);
				break;
			}
			case ReqMsgQueue.MSG_TYPE_REGISTER: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_REGISTER");
				appServerRegister(mMsg.mData);
				break;
			}
			case ReqMsgQueue.MSG_TYPE_UNREGISTER: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_UNREGISTER");
				appServerUnregister(mMsg.mData);
				break;
			}
			
			// Device Group
			case ReqMsgQueue.MSG_TYPE_DEVICE_GRP_CREATE: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_DEVICE_GRP_CREATE");
				createDeviceGroup(mMsg.mData);
				break;
            }
            case ReqMsgQueue.MSG_TYPE_DEVICE_GRP_ADD: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_DEVICE_GRP_ADD");
				addDeviceGroup(mMsg.mData);
				break;
            }
            case ReqMsgQueue.MSG_TYPE_DEVICE_GRP_SUBTRACT: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_DEVICE_GRP_SUBTRACT");
				subtractDeviceGroup(mMsg.mData);
				break;
            }
            case ReqMsgQueue.MSG_TYPE_DEVICE_GRP_DELETE: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_DEVICE_GRP_DELETE");
				deleteDeviceGroup(mMsg.mData);
				break;
            }
            
            // APNs / FCM Certificate
            case ReqMsgQueue.MSG_TYPE_REG_APNS_P8: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_REG_APNS_P8");
				registerApnsP8Cert(mMsg.mData);
				break;
            }
            case ReqMsgQueue.MSG_TYPE_REG_APNS_P12: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_REG_APNS_P12");
				registerApnsP12Cert(mMsg.mData);
				break;
            }
            case ReqMsgQueue.MSG_TYPE_UPDATE_APNS_P8: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_UPDATE_APNS_P8");
				updateApnsP8Cert(mMsg.mData);
				break;
            }
            case ReqMsgQueue.MSG_TYPE_UPDATE_APNS_P12: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_UPDATE_APNS_P12");
				updateApnsP12Cert(mMsg.mData);
				break;
            }
            case ReqMsgQueue.MSG_TYPE_REG_FCM: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_REG_FCM");
				registerFcmCert(mMsg.mData);
				break;
            }
            case ReqMsgQueue.MSG_TYPE_UPDATE_FCM: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_UPDATE_FCM");
				updateFcmCert(mMsg.mData);
				break;
            }
            
            
            // Message Tracking
			case ReqMsgQueue.MSG_TYPE_TRACK_MSG_STATS: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_TRACK_MSG_STATS");
				getMsgDeliveryStats(mMsg.mData);
				break;
            }
            case ReqMsgQueue.MSG_TYPE_TRACK_MSG_DEVICES: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_TRACK_MSG_DEVICES");
				getMsgDevices(mMsg.mData);
				break;
            }
            case ReqMsgQueue.MSG_TYPE_TRACK_MSG_DEVICE_DETAIL: {
				// The log text here reads MSG_TYPE_TRACK_MSG_DETAIL, not the case constant's name,
				// so search logs for that text.
				Logger.debug(TAG, "handleMsg MSG_TYPE_TRACK_MSG_DETAIL");
				getMsgDeviceDetail(mMsg.mData);
				break;
            }
            case ReqMsgQueue.MSG_TYPE_TRACK_BATCH_MSG_DEVICES: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_TRACK_BATCH_MSG_DEVICES");
				getBatchMsgDevices(mMsg.mData);
				break;
            }
            case ReqMsgQueue.MSG_TYPE_TRACK_BATCH_MSG_DEVICE_DETAIL: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_TRACK_BATCH_MSG_DEVICE_DETAIL");
				getBatchMsgDeviceDetail(mMsg.mData);
				break;
            }
			case ReqMsgQueue.SET_MSG_TYPE_AUTO_MSG_TRACK_SET: {
				// The log text names SET_MSG_TYPE_TRACK_MSG_STATE_CHANGE while the case constant
				// is SET_MSG_TYPE_AUTO_MSG_TRACK_SET; the handler is setAutoMsgTracking.
				Logger.debug(TAG, "handleMsg SET_MSG_TYPE_TRACK_MSG_STATE_CHANGE");
				setAutoMsgTracking(mMsg.mData);
				break;
            }
            
            // Message Push
            case ReqMsgQueue.MSG_TYPE_SEND_MULTICAST_MSG: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_SEND_MULTICAST_MSG");
				sendMulticastMsg(mMsg.mData);
				break;
			}
			case ReqMsgQueue.MSG_TYPE_SEND_BROADCAST_MSG: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_SEND_BROADCAST_MSG");
				sendBroadcastMsg(mMsg.mData);
				break;
			}
			case ReqMsgQueue.MSG_TYPE_SEND_GROUP_MSG: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_SEND_GROUP_MSG");
				sendGroupMsg(mMsg.mData);
				break;
			}
			// Message P2P App Server
            case ReqMsgQueue.MSG_TYPE_SEND_SERVER_P2P_MSG: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_SEND_SERVER_P2P_MSG");
				sendS2SMsg(mMsg.mData);
				break;
            }

            // Custom Message
            case ReqMsgQueue.MSG_TYPE_SEND_MULTICAST_CUSTOM_PUSH: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_SEND_MULTICAST_CUSTOM_PUSH");
				sendMulticastCustomPush(mMsg.mData);
				break;
			}
			case ReqMsgQueue.MSG_TYPE_SEND_BROADCAST_CUSTOM_PUSH: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_SEND_BROADCAST_CUSTOM_PUSH");
				sendBroadcastCustomPush(mMsg.mData);
				break;
			}
			case ReqMsgQueue.MSG_TYPE_SEND_GROUP_CUSTOM_PUSH: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_SEND_GROUP_CUSTOM_PUSH");
				sendGroupCustomPush(mMsg.mData);
				break;
			}
			case ReqMsgQueue.MSG_TYPE_RETRY_CUSTOM_PUSH: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_RETRY_CUSTOM_PUSH");
				retryCustomPush(mMsg.mData);
				break;
			}
			
			// Sync Devices
			case ReqMsgQueue.MSG_TYPE_SYNC_DELETE_DEVICES: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_SYNC_DELETE_DEVICES");
				unregDevices(mMsg.mData);
				break;
			}
			
			case ReqMsgQueue.MSG_TYPE_SYNC_GET_DEVICE_IDS: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_SYNC_GET_DEVICE_IDS");
				getDeviceIds(mMsg.mData);
				break;
			}
			case ReqMsgQueue.MSG_TYPE_SYNC_GET_DEVICE_SIZE: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_SYNC_GET_DEVICE_SIZE");
				getDeviceSize(mMsg.mData);
				break;
			}
			case ReqMsgQueue.MSG_TYPE_SYNC_GET_DEVICE_IDS_IN_GRP: {
				Logger.debug(TAG, "handleMsg MSG_TYPE_SYNC_GET_DEVICE_IDS_IN_GRP");
				getGroupDeviceIds(mMsg.mData);
				break;
			}
			}

		}
	}
	
	/**
	 * Replaces any earlier listener; later register and unregister results go only to this one,
	 * including results for requests already queued.
	 */
	public void setRegisterResultListener(AppServerRegisterResultListener listener) {
		mPushResultListener = listener;
	}
	
	/**
	 * After this, register and unregister outcomes are still computed and stored but reported to
	 * no one.
	 */
	public void clearRegisterResultListener() {
		mPushResultListener = null;
	}
	
	/**
	 * Forwards a group-creation request: its JSON plus the "&#|" end marker goes onto the
	 * DataSender queue, and the Request object itself is stored in DataManager under the id
	 * RegIdGen derives from it.
	 */
	private void createDeviceGroup(Object argv) {
		Logger.debug(TAG, "createDeviceGroup enter");
		Request req = (Request)argv;
		// For a request whose JSON is {"a":1}, the queued text is {"a":1}&#| .
		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
		
		// add it to data manager
		DataManager dataMgr = DataManager.getInstance();
		// The request is stored only after its text has been queued, and the stored value is the
		// Request object, not the queued string.
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}
	
	/**
	 * Same queue-then-store steps as createDeviceGroup, reached through MSG_TYPE_DEVICE_GRP_ADD.
	 */
	private void addDeviceGroup(Object argv) {
		Logger.debug(TAG, "addDeviceGroup enter");
		Request req = (Request)argv;
		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
		
		// add it to data manager
		DataManager dataMgr = DataManager.getInstance();
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}
	
	/**
	 * Same queue-then-store steps, reached through MSG_TYPE_DEVICE_GRP_SUBTRACT.
	 */
	private void subtractDeviceGroup(Object argv) {
		Logger.debug(TAG, "subtractDeviceGroup enter");
		Request req = (Request)argv;
		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
		
		// add it to data manager
		DataManager dataMgr = DataManager.getInstance();
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}
	
	/**
	 * Same queue-then-store steps, reached through MSG_TYPE_DEVICE_GRP_DELETE.
	 */
	private void deleteDeviceGroup(Object argv) {
		Logger.debug(TAG, "deleteDeviceGroup enter");
		Request req = (Request)argv;
		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
		
		// add it to data manager
		DataManager dataMgr = DataManager.getInstance();
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}
	
	/**
	 * Certificate handlers do no checks of their own; the request goes to the send queue as JSON
	 * and is stored in DataManager under its RegIdGen id.
	 */
	private void registerApnsP8Cert(Object argv) {
		Logger.debug(TAG, "registerApnsP8Cert enter");
		Request req = (Request)argv;
		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
		
		// add it to data manager
		DataManager dataMgr = DataManager.getInstance();
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}
	
	/**
	 * Same as registerApnsP8Cert, reached through MSG_TYPE_REG_APNS_P12.
	 */
	private void registerApnsP12Cert(Object argv) {
		Logger.debug(TAG, "registerApnsP12Cert enter");
		Request req = (Request)argv;
		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
		
		// add it to data manager
		DataManager dataMgr = DataManager.getInstance();
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}
	
	/**
	 * Same queue-then-store steps, reached through MSG_TYPE_UPDATE_APNS_P8.
	 */
	private void updateApnsP8Cert(Object argv) {
		Logger.debug(TAG, "updateApnsP8Cert enter");
		Request req = (Request)argv;
		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
		
		// add it to data manager
		DataManager dataMgr = DataManager.getInstance();
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}
	
	/**
	 * Same queue-then-store steps, reached through MSG_TYPE_UPDATE_APNS_P12.
	 */
	private void updateApnsP12Cert(Object argv) {
		Logger.debug(TAG, "updateApnsP12Cert enter");
		Request req = (Request)argv;
		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
		
		// add it to data manager
		DataManager dataMgr = DataManager.getInstance();
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}
	
	/**
	 * Same queue-then-store steps, reached through MSG_TYPE_REG_FCM.
	 */
	private void registerFcmCert(Object argv) {
		Logger.debug(TAG, "registerFcmCert enter");
		Request req = (Request)argv;
		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
		
		// add it to data manager
		DataManager dataMgr = DataManager.getInstance();
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}
	
	/**
	 * Same queue-then-store steps, reached through MSG_TYPE_UPDATE_FCM.
	 */
	private void updateFcmCert(Object argv) {
		Logger.debug(TAG, "updateFcmCert enter");
		Request req = (Request)argv;
		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
		
		// add it to data manager
		DataManager dataMgr = DataManager.getInstance();
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}
	
	/**
	 * Tracking queries also keep the Request in DataManager after queueing its delimited JSON, the
	 * same way the group and certificate handlers do.
	 */
	private void getMsgDeliveryStats(Object argv) {
		Logger.debug(TAG, "getMsgDeliveryStats enter");
		Request req = (Request)argv;
		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
		
		// add it to data manager
		DataManager dataMgr = DataManager.getInstance();
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}
	
	/**
	 * Same queue-then-store steps, reached through MSG_TYPE_TRACK_MSG_DEVICES.
	 */
	private void getMsgDevices(Object argv) {
		Logger.debug(TAG, "getMsgDevices enter");
		Request req = (Request)argv;
		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
		
		// add it to data manager
		DataManager dataMgr = DataManager.getInstance();
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}
	
	/**
	 * Its log text says getMsgDeliveryDetail; the steps are the usual queue-then-store ones.
	 */
	private void getMsgDeviceDetail(Object argv) {
		Logger.debug(TAG, "getMsgDeliveryDetail enter");
		Request req = (Request)argv;
		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
		
		// add it to data manager
		DataManager dataMgr = DataManager.getInstance();
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}
	
	/**
	 * Same queue-then-store steps, reached through MSG_TYPE_TRACK_BATCH_MSG_DEVICES.
	 */
	private void getBatchMsgDevices(Object argv) {
		Logger.debug(TAG, "getBatchMsgDevices enter");
		Request req = (Request)argv;
		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
		
		// add it to data manager
		DataManager dataMgr = DataManager.getInstance();
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}
	
	/**
	 * Same queue-then-store steps, reached through MSG_TYPE_TRACK_BATCH_MSG_DEVICE_DETAIL.
	 */
	private void getBatchMsgDeviceDetail(Object argv) {
		Logger.debug(TAG, "getBatchMsgDeviceDetail enter");
		Request req = (Request)argv;
		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
		
		// add it to data manager
		DataManager dataMgr = DataManager.getInstance();
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}
	
	/**
	 * Its log text names setMsgTrackingStateListener, but it follows the same queue-then-store
	 * steps as the other tracking handlers.
	 */
	private void setAutoMsgTracking(Object argv) {
		Logger.debug(TAG, "setMsgTrackingStateListener enter");
		Request req = (Request)argv;
		
		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
		
		// add it to data manager
		DataManager dataMgr = DataManager.getInstance();
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}

	/**
	 * Push sends only queue the delimited JSON; unlike the group, certificate, tracking and sync
	 * handlers, they store nothing in DataManager.
	 */
	private void sendMulticastMsg(Object argv) {
		Logger.debug(TAG, "onSendMulticastMsg enter");
		Request req = (Request)argv;

		// create request message
		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();

		// put it to send queue
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
	}
	
	private void sendBroadcastMsg(Object argv) {
		// Logs the same entry text as sendMulticastMsg, so log lines alone do not tell a broadcast
		// from a multicast; the steps are the same.
		Logger.debug(TAG, "onSendMulticastMsg enter");
		Request req = (Request)argv;
		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();

		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
	}
	
	/**
	 * Queue-only, like the other push sends; reached through MSG_TYPE_SEND_GROUP_MSG.
	 */
	private void sendGroupMsg(Object argv) {
		Logger.debug(TAG, "sendGroupMsg enter");
		Request req = (Request)argv;

		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();

		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
	}
	
	/**
	 * Server-to-server messages use the same queue-only path as device pushes.
	 */
	private void sendS2SMsg(Object argv) {
		Logger.debug(TAG, "sendS2SMsg enter");
		Request req = (Request)argv;

		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();

		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
	}
	
	/**
	 * Custom pushes take the same queue-only path as the plain push sends.
	 */
	private void sendMulticastCustomPush(Object argv) {
		Logger.debug(TAG, "sendMulticastCustomPush enter");
		Request req = (Request)argv;

		// create request message
		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();

		// put it to send queue
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
	}
	
	/**
	 * Queue-only, reached through MSG_TYPE_SEND_BROADCAST_CUSTOM_PUSH.
	 */
	private void sendBroadcastCustomPush(Object argv) {
		Logger.debug(TAG, "sendBroadcastCustomPush enter");
		Request req = (Request)argv;

		// create request message
		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();

		// put it to send queue
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
	}
	
	/**
	 * Queue-only, reached through MSG_TYPE_SEND_GROUP_CUSTOM_PUSH.
	 */
	private void sendGroupCustomPush(Object argv) {
		Logger.debug(TAG, "sendGroupCustomPush enter");
		Request req = (Request)argv;

		// create request message
		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();

		// put it to send queue
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
	}
	
	/**
	 * A retry is queued the same way as a new custom push; nothing marks it as a repeat apart from
	 * the Request's own JSON.
	 */
	private void retryCustomPush(Object argv) {
		Logger.debug(TAG, "retryCustomPush enter");
		Request req = (Request)argv;

		// create request message
		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();

		// put it to send queue
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
	}
	
	/**
	 * Sync handlers store the Request in DataManager after queueing it, like the group handlers.
	 */
	private void unregDevices(Object argv) {
		Logger.debug(TAG, "unregDevices enter");
		Request req = (Request)argv;
		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
		
		// add it to data manager
		DataManager dataMgr = DataManager.getInstance();
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}
	
	/**
	 * Same queue-then-store steps, reached through MSG_TYPE_SYNC_GET_DEVICE_IDS.
	 */
	private void getDeviceIds(Object argv) {
		Logger.debug(TAG, "getDeviceIds enter");
		Request req = (Request)argv;
		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
		
		// add it to data manager
		DataManager dataMgr = DataManager.getInstance();
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}
	
	/**
	 * Same queue-then-store steps, reached through MSG_TYPE_SYNC_GET_DEVICE_SIZE.
	 */
	private void getDeviceSize(Object argv) {
		Logger.debug(TAG, "getDeviceSize enter");
		Request req = (Request)argv;
		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
		
		// add it to data manager
		DataManager dataMgr = DataManager.getInstance();
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}
	
	/**
	 * Same queue-then-store steps, reached through MSG_TYPE_SYNC_GET_DEVICE_IDS_IN_GRP.
	 */
	private void getGroupDeviceIds(Object argv) {
		Logger.debug(TAG, "getGroupDeviceIds enter");
		Request req = (Request)argv;
		String data = new StringBuilder().append(req.toJsonString()).append("&#|").toString();
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mData = data;
		sendQ.enqueueMsg(msg);
		
		// add it to data manager
		DataManager dataMgr = DataManager.getInstance();
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}
	
	/**
	 * Expects mData to be the channel URL string and passes it on unchanged.
	 */
	private void initPushService(Object argv) {
		String channelUrl = (String)argv;
		setupChannel(channelUrl);
	}
	
	/**
	 * Reads the gate's reply until it ends with the "&#|" delimiter or the server closes, growing
	 * the buffer as needed; the returned buffer's position is the number of bytes read.
	 */
	private ByteBuffer readReply(SocketChannel channel) {
		// Starts at 2048 bytes; longer replies grow it by doubling.
		ByteBuffer resBuffer = ByteBuffer.allocate(2048);
		try {
			// A read that returns 0 or -1 also stops the loop, so an empty read ends it just as
			// the marker or a closed stream does.
			while (channel.read(resBuffer) > 0) {
				int bytesRead = resBuffer.position();
				// Checks only the last three bytes received so far, so the marker is found even
				// when it arrives split across two reads; after 10 bytes, it compares bytes 7, 8
				// and 9 with '&', '#' and '|'.
				if (bytesRead >= 3 && resBuffer.get(bytesRead - 1) == '|' && resBuffer.get(bytesRead - 2) == '#' && resBuffer.get(bytesRead - 3) == '&')
					break;
				// When full, copies the bytes read into a buffer twice the size (2048, then 4096
				// and so on); flip limits the copy to the bytes read, and put leaves the new
				// position at that count, so the next read appends.
				if (!resBuffer.hasRemaining())
					resBuffer = ByteBuffer.allocate(resBuffer.capacity() * 2).put(resBuffer.flip());
			}
		} catch (IOException e) {
			// On an I/O error the bytes gathered so far are still returned; callers treat a reply
			// without the marker as result -1.
			e.printStackTrace();
		}
		return resBuffer;
	}

	/**
	 * Registers this app server with the gate over a socket used for this one request: connect,
	 * write the request with the end marker, read the reply and parse it into a ServerRegRes. On
	 * success or an already-registered name it stores the ids and channel details in DataManager
	 * and starts the app server. The listener then receives the result code, or -1 if the
	 * connection could not be opened.
	 */
	private void appServerRegister(Object argv) {
		Logger.debug(TAG, "onAppServerRegisterPush enter");
		ServerRegRes res = null;
		String resStr = null;
		// Starts at -1, the code reported when no usable reply arrives.
		int resultCode = -1;
		String resultMsg = null;
		
		String serverRegId = null;
		String serverRegName = null;
		
		// create request message
		ServerRegReq dReq = (ServerRegReq)argv;
		
		// get gate server URL
		DataManager dataMgr = DataManager.getInstance();
		String reqPushUrl = dataMgr.getGateServerUrl();
		// The gate URL is host:port split at its first colon; gate:7000 gives host gate and port
		// 7000, and the text after the colon must parse as an integer.
		int idx = reqPushUrl.indexOf(":");
		String host = reqPushUrl.substring(0, idx);
		int port = Integer.parseInt(reqPushUrl.substring(idx + 1));
		/* create an InetSocketAddress for the specified host and port */
		InetSocketAddress socketAddress = new InetSocketAddress( host, port );
		SocketChannel channel = null;
		try {
			// Blocking connect; on failure the listener gets -1 with its message and nothing is
			// sent.
			channel = SocketChannel.open( socketAddress );
		} catch (IOException e2) {
			e2.printStackTrace();
			if (mPushResultListener != null)
				mPushResultListener.onRegisterResult(-1, Result.getResultMessage(-1), null, null);
			return;
		}
		
		// send registration request to gate server
		String reqStr = new StringBuilder().append(dReq.toJsonString()).append("&#|").toString();
        CharBuffer cBuffer = CharBuffer.wrap( reqStr );
        // encode consumes all remaining characters of cBuffer, so one pass normally empties it and
        // ends the loop.
        while( cBuffer.hasRemaining() ) {
        	try {
	        	channel.write( mCharset.encode( cBuffer ) );
        	} catch (CharacterCodingException e) {
        		e.printStackTrace();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
        
        // get registration result from gate server
        resStr = null;
        ByteBuffer resBuffer = readReply(channel);
        // readReply leaves the position at the byte count, so this is the reply length.
        int bytesRead = resBuffer.position();
        byte[] data = null;
        
        if( bytesRead > 0 ) {
            // make buffer ready for read
        	resBuffer.flip();
            
            // get the data and tail delimiter from buffer
            int dataSize = resBuffer.remaining();
            // Stays -1 unless a full &#| marker is found, which leaves resStr null.
            int index = -1;
            if (dataSize > 0) {
            	data = new byte[dataSize];
            	/* read bytes from this buffer into the given array */
                resBuffer.get(data);
            	// Rewinds so the next get copies again from the first byte; the full copy above is
            	// used only to search for the marker.
            	resBuffer.rewind();
            	// find the tail delimiter '&#|'
                for (int i = dataSize - 1 ; i >=0 ; --i) {
                	// Scans backwards and stops at the last &#| in the reply; index becomes the
                	// position of its '|'.
                	byte value = data[i];
                	if (value == '|' && i >= 2 && data[i - 1] == '#' && data[i-2] == '&') {
                		index = i;
                		break;
                	}
                }
                if (index >= 0) {
                	// get the result string without tail delimiter(3 bytes)
                	data = new byte[index - 2];
                	resBuffer.get(data, 0, index - 2);
                	resStr = new String(data, mCharset);
                	Logger.debug(TAG, resStr);
                }
            }
        }
        
        // A missing marker or an empty reply leaves resStr null and gives -1; otherwise the code
        // comes from the parsed reply.
        if (resStr == null) {
        	resultCode = -1;
        } else {
	        res = new ServerRegRes(resStr, true);
	        resultCode = res.getResultCode();
        }
        resultMsg = Result.getResultMessage(resultCode);
        
        // success or already registered
        if (resultCode == Result.RESULT_OK || resultCode == Result.RESULT_SERVER_REGNAME_ALREADY_REGISTERED) {
        	serverRegId = res.getServerRegId();
        	serverRegName = res.getServerRegName();
        	
        	String channelUrl = res.getChannelUrl();
        	int channelCnt = res.getChannelCount();
        	
            // The service id comes from the request; the registration id, channel URL and channel
            // count come from the reply.
            dataMgr.setAppServerRegId(serverRegId);
            dataMgr.setServiceId(dReq.getServiceId());
            dataMgr.setChannelUrl(channelUrl);
            dataMgr.setChannelCount(channelCnt);
            
            // initialize the App Server with the registration result
            AppServerManager mgr = AppServerManager.getInstance();
    		// Called only after DataManager holds the new registration id, service id, channel URL
    		// and channel count.
    		mgr.initAppServer();
        }
        
        // notify registration result to registration result listener
        if (mPushResultListener != null)
        	mPushResultListener.onRegisterResult(resultCode, resultMsg, serverRegId, serverRegName);
        
        // close socket channel
        try {
			// Closed only after the listener returns, so a listener that blocks keeps the socket
			// open until it is done.
			channel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unregisters from the gate with the same connect, write and read steps as appServerRegister,
	 * but only when the request's registration id and service id equal those stored in
	 * DataManager. On a mismatch it logs an error and returns without contacting the gate or
	 * notifying the listener.
	 */
	private void appServerUnregister(Object argv) {
		Logger.debug(TAG, "onDeviceUnregisterPush enter");
		// verify app server regiration id and service id
		DataManager dataMgr = DataManager.getInstance();
		ServerUnregReq dReq = (ServerUnregReq)argv;
		String serverReqId = dReq.getServerRegId();
		String serviceId = dReq.getServiceId();
		if (!serverReqId.equals(dataMgr.getAppServerRegId()) 
				|| !serviceId.equals(dataMgr.getServiceId())) {
			Logger.error(TAG, "server registration id or service id is not identical!!");
			return;
		}
		
		// create result variables
		ServerUnregRes res = null;
		String resStr = null;
		int resultCode = -1;
		String resultMsg = null;
		
		// get gate server URL
		String pushUrl = dataMgr.getGateServerUrl();
		// Same host:port split at the first colon as in appServerRegister.
		int idx = pushUrl.indexOf(":");
		String host = pushUrl.substring(0, idx);
		int port = Integer.parseInt(pushUrl.substring(idx + 1));
		/* create an InetSocketAddress for the specified host and port */
		InetSocketAddress socketAddress = new InetSocketAddress( host, port );
		// open socket channel with gate server
		SocketChannel channel = null;
		try {
			// On connect failure the listener gets -1, and the channel release at the end is
			// skipped.
			channel = SocketChannel.open( socketAddress );
		} catch (IOException e2) {
			e2.printStackTrace();
			if (mPushResultListener != null)
				mPushResultListener.onUnregisterResult(-1, Result.getResultMessage(-1));
			return;
		}
		
		// send unregistration request to gate server
		String reqStr = new StringBuilder().append(dReq.toJsonString()).append("&#|").toString();
        CharBuffer cBuffer = CharBuffer.wrap( reqStr );
        while( cBuffer.hasRemaining() ) {
        	try {
	        	channel.write( mCharset.encode( cBuffer ) );
        	} catch (CharacterCodingException e) {
        		e.printStackTrace();
        	} catch (IOException e) {
        		e.printStackTrace();
        	}
        }
        
        // get unregistration result from gate server
        resStr = null;
        // The reply is trimmed of its &#| marker by the same backward search used in
        // appServerRegister.
        ByteBuffer resBuffer = readReply(channel);
        int bytesRead = resBuffer.position();
        byte[] data = null;
        
        if( bytesRead > 0 ) {
            // make buffer ready for read
        	resBuffer.flip();
            
            // get the data and tail delimiter from buffer
            int dataSize = resBuffer.remaining();
            int index = -1;
            if (dataSize > 0) {
            	data = new byte[dataSize];
            	/* read bytes from this buffer into the given array */
                resBuffer.get(data);
            	resBuffer.rewind();
            	// find the tail delimiter '&#|'
                for (int i = dataSize - 1 ; i >=0 ; --i) {
                	byte value = data[i];
                	if (value == '|' && i >= 2 && data[i - 1] == '#' && data[i-2] == '&') {
                		index = i;
                		break;
                	}
                }
                if (index >= 0) {
                	// get the result string without tail delimiter(3 bytes)
                	data = new byte[index - 2];
                	resBuffer.get(data, 0, index - 2);
                	resStr = new String(data, mCharset);
                	Logger.debug(TAG, resStr);
                }
            }
        }
        
        if (resStr == null) {
        	resultCode = -1;
        } else {
	        res = new ServerUnregRes(resStr, true);
	        resultCode = res.getResultCode();
        }
        // Only RESULT_OK clears the stored registration id; the service id, channel URL and
        // channel count stay in DataManager.
        resultMsg = Result.getResultMessage(resultCode);
        
        // unregister success
        if (resultCode == Result.RESULT_OK) {
        	// remove App Server Registration information
        	dataMgr.setAppServerRegId(null);
        }
        
        // notify unregistration result to unregistration result listener
        if (mPushResultListener != null)
        	mPushResultListener.onUnregisterResult(resultCode, resultMsg);
        
        // close socket channel
        try {
			// Closed after the listener has been notified.
			channel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        
        // release channel
        ChannelManager chMgr = ChannelManager.getInstance();
        // Releases the ChannelManager channel whatever result code came back, as long as the gate
        // was reached; the mismatch and connect-failure returns above skip this.
        chMgr.releaseChannel();
	}
	
	/**
	 * Used only by MSG_TYPE_INIT; all channel handling is left to ChannelManager.
	 */
	private void setupChannel(String channelUrl) {
		Logger.debug(TAG, "setupChannel enter");
		ChannelManager chMgr = ChannelManager.getInstance();
		chMgr.setupChannel(channelUrl);
	}
}
