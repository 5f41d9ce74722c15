/*
 * Runs one background thread that takes requests from a ReqMsgQueue and handles them one at a
 * time. Registration and unregistration talk to the gate server directly: the handler opens a
 * socket to the host:port stored in DataManager, writes the request JSON ended by "&#|", reads
 * until that delimiter, parses the reply and reports to the registered listener. Every other
 * request type is turned into JSON with the same delimiter and handed, tagged with a numeric code,
 * to the DataSender queue. Group and tracking requests are also stored in DataManager under their
 * request id. Callers get the thread through getInstance, post work via getMessageQueue and end it
 * with stopHandler.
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
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * Extends Thread so the whole request loop, including the blocking socket writes and reads of
 * registration and unregistration, runs off the caller's thread.
 */
public class ReqHandler extends Thread {

	private static final String TAG = "ReqHandler";

	/**
	 * Shared instance. getInstance replaces it once its thread has finished, because a Java Thread
	 * cannot be started a second time.
	 */
	private static ReqHandler instance = null;

	/**
	 * Inbound work queue read by run. It is created once per instance, so a replacement instance
	 * starts with an empty queue.
	 */
	private ReqMsgQueue mMsgQueue = null;
	/**
	 * Receives register and unregister outcomes, and its callbacks fire on this handler thread.
	 * When it is null, results are still computed but not reported. The field belongs to one
	 * instance, so a listener set on a handler whose thread has ended is not carried over to the
	 * replacement that getInstance builds.
	 */
	private AppServerRegisterResultListener mPushResultListener = null;

    /**
     * UTF-8 charset used both to encode outgoing requests and to decode gate replies.
     */
    private Charset mCharset = null;
    /**
     * Set to REPLACE for malformed and unmappable input, so encode substitutes characters instead
     * of throwing. The encoder keeps state between calls. It is used only by appServerRegister and
     * appServerUnregister, which run on this thread through handleMsg.
     */
    private CharsetEncoder mEncoder = null;


    /**
     * Returns a live handler, building and starting one when needed. On the first call instance is
     * null, so a new handler is built, and since it is not alive yet it is started. A call made
     * after the thread has exited finds isAlive false, builds a fresh handler and starts that one.
     */
    public static ReqHandler getInstance() {
		Logger.debug(TAG, "getInstance enter");
		if (instance == null || !instance.isAlive()) {

			instance = new ReqHandler();
		}
		// Starts only a freshly built handler. A live instance skips both branches, so start is
		// never called twice on the same thread.
		if (!instance.isAlive()) {

			instance.start();

		}

		return instance;
	}

	/**
	 * Private so that instances come only from getInstance. The thread is named by TAG.
	 */
	private ReqHandler() {
		super(TAG);

		mMsgQueue = new ReqMsgQueue();

		mCharset = Charset.forName("UTF-8");
		mEncoder = mCharset.newEncoder().onMalformedInput(CodingErrorAction.REPLACE).onUnmappableCharacter(CodingErrorAction.REPLACE);
	}

	/**
	 * Producers post ReqMessage items here, and run takes them one at a time.
	 */
	public ReqMsgQueue getMessageQueue() {

		return mMsgQueue;
	}


	@Override
	public void run() {

		Logger.debug(TAG, "run enter");
		// The loop's only exit is getMessage returning null. An exception thrown while handling
		// one message, such as a bad cast of its data or a malformed gate URL, is printed, and the
		// loop moves on to the next message.
		while(true) {

			ReqMsgQueue.ReqMessage msg = mMsgQueue.getMessage();
			if(msg == null)
				break;
			try {
				handleMsg(msg);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Only signals the queue through notifyDestroy. The thread stops once run sees a null message,
	 * so a message already taken is handled to the end first.
	 */
	public void stopHandler() {

		mMsgQueue.notifyDestroy();
	}

	/**
	 * Dispatches on mMsgType, and each case passes mData to a handler that casts it to the type it
	 * expects. A type with no case is logged on entry and otherwise ignored.
	 */
	private void handleMsg(ReqMsgQueue.ReqMessage msg) {

		Logger.debug(TAG, "handleMsg enter");
		int type = msg.mMsgType;
		switch(type) {
		case ReqMsgQueue.MSG_TYPE_INIT:
			Logger.debug(TAG, "handleMsg MSG_TYPE_INIT");
			initPushService(msg.mData);
			break;

		case ReqMsgQueue.MSG_TYPE_REGISTER:
			Logger.debug(TAG, "handleMsg MSG_TYPE_REGISTER");
			appServerRegister(msg.mData);
			break;

		case ReqMsgQueue.MSG_TYPE_UNREGISTER:
			Logger.debug(TAG, "handleMsg MSG_TYPE_UNREGISTER");
			appServerUnregister(msg.mData);
			break;

		case ReqMsgQueue.MSG_TYPE_DEVICE_GRP_CREATE:
			Logger.debug(TAG, "handleMsg MSG_TYPE_DEVICE_GRP_CREATE");
			createDeviceGroup(msg.mData);
			break;

		case ReqMsgQueue.MSG_TYPE_DEVICE_GRP_ADD:
			Logger.debug(TAG, "handleMsg MSG_TYPE_DEVICE_GRP_ADD");
			addDeviceGroup(msg.mData);
			break;

		case ReqMsgQueue.MSG_TYPE_DEVICE_GRP_SUBTRACT:
			Logger.debug(TAG, "handleMsg MSG_TYPE_DEVICE_GRP_SUBTRACT");
			subtractDeviceGroup(msg.mData);
			break;

		case ReqMsgQueue.MSG_TYPE_DEVICE_GRP_DELETE:
			Logger.debug(TAG, "handleMsg MSG_TYPE_DEVICE_GRP_DELETE");
			deleteDeviceGroup(msg.mData);
			break;

		case ReqMsgQueue.MSG_TYPE_SEND_MULTICAST_MSG:
			Logger.debug(TAG, "handleMsg MSG_TYPE_SEND_MULTICAST_MSG");
			sendMulticastMsg(msg.mData);
			break;

		case ReqMsgQueue.MSG_TYPE_SEND_BROADCAST_MSG:
			Logger.debug(TAG, "handleMsg MSG_TYPE_SEND_BROADCAST_MSG");
			sendBroadcastMsg(msg.mData);
			break;

		case ReqMsgQueue.MSG_TYPE_SEND_GROUP_MSG:
			Logger.debug(TAG, "handleMsg MSG_TYPE_SEND_GROUP_MSG");
			sendGroupMsg(msg.mData);
			break;

		case ReqMsgQueue.MSG_TYPE_SEND_MULTICAST_CUSTOM_PUSH:
			Logger.debug(TAG, "handleMsg MSG_TYPE_SEND_MULTICAST_CUSTOM_PUSH");
			sendMulticastCustomPush(msg.mData);
			break;

		case ReqMsgQueue.MSG_TYPE_SEND_BROADCAST_CUSTOM_PUSH:
			Logger.debug(TAG, "handleMsg MSG_TYPE_SEND_BROADCAST_CUSTOM_PUSH");
			sendBroadcastCustomPush(msg.mData);
			break;

		case ReqMsgQueue.MSG_TYPE_SEND_GROUP_CUSTOM_PUSH:
			Logger.debug(TAG, "handleMsg MSG_TYPE_SEND_GROUP_CUSTOM_PUSH");
			sendGroupCustomPush(msg.mData);
			break;

		case ReqMsgQueue.MSG_TYPE_RETRY_CUSTOM_PUSH:
			Logger.debug(TAG, "handleMsg MSG_TYPE_RETRY_CUSTOM_PUSH");
			retryCustomPush(msg.mData);
			break;

		case ReqMsgQueue.MSG_TYPE_TRACK_MSG_STATS:
			Logger.debug(TAG, "handleMsg MSG_TYPE_TRACK_MSG_STATS");
			getMsgDeliveryStats(msg.mData);
			break;

		case ReqMsgQueue.MSG_TYPE_TRACK_MSG_DEVICES:
			Logger.debug(TAG, "handleMsg MSG_TYPE_TRACK_MSG_DEVICES");
			getMsgDevices(msg.mData);
			break;

		case ReqMsgQueue.MSG_TYPE_TRACK_MSG_DEVICE_DETAIL:
			Logger.debug(TAG, "handleMsg MSG_TYPE_TRACK_MSG_DETAIL");
			getMsgDeviceDetail(msg.mData);
			break;

		case ReqMsgQueue.MSG_TYPE_TRACK_BATCH_MSG_DEVICES:
			Logger.debug(TAG, "handleMsg MSG_TYPE_TRACK_BATCH_MSG_DEVICES");
			getBatchMsgDevices(msg.mData);
			break;

		case ReqMsgQueue.MSG_TYPE_TRACK_BATCH_MSG_DEVICE_DETAIL:
			Logger.debug(TAG, "handleMsg MSG_TYPE_TRACK_BATCH_MSG_DEVICE_DETAIL");
			getBatchMsgDeviceDetail(msg.mData);
			break;
		}
	}

	/**
	 * Replaces any earlier listener. Register and unregister results go only to the listener that
	 * is set at the moment they finish.
	 */
	public void setRegisterResultListener(AppServerRegisterResultListener listener) {

		mPushResultListener = listener;
	}

	/**
	 * After this call, results are still computed, but they are dropped instead of reported.
	 */
	public void clearRegisterResultListener() {

		mPushResultListener = null;
	}

	/**
	 * Pattern shared by the group and tracking handlers below. Each one serializes the request,
	 * appends the "&#|" delimiter and enqueues it on DataSender with a fixed code (11 here). It
	 * then stores the request in DataManager under the id RegIdGen derives from it. Only the code
	 * differs between these handlers.
	 */
	private void createDeviceGroup(Object argv) {

		Logger.debug(TAG, "createDeviceGroup enter");
		Request req = (Request)argv;

		String data = req.toJsonString() + "&#|";

		// put request into data queue.
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mMsgType = 11;
		msg.mData = data;
		sendQ.enqueueMsg(msg);

		// put request into hash to make an association between request_id and response.
		DataManager dataMgr = DataManager.getInstance();
		// The request is stored after it has been enqueued. The id is derived from the request
		// itself, so two requests that yield the same id share one DataManager key.
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}

	/**
	 * Same enqueue-then-store flow as createDeviceGroup, with code 12.
	 */
	private void addDeviceGroup(Object argv) {

		Logger.debug(TAG, "addDeviceGroup enter");
		Request req = (Request)argv;

		String data = req.toJsonString() + "&#|";

		// put request into data queue.
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mMsgType = 12;
		msg.mData = data;
		sendQ.enqueueMsg(msg);

		DataManager dataMgr = DataManager.getInstance();
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}

	/**
	 * Same enqueue-then-store flow, with code 13.
	 */
	private void subtractDeviceGroup(Object argv) {

		Logger.debug(TAG, "subtractDeviceGroup enter");
		Request req = (Request)argv;

		String data = req.toJsonString() + "&#|";

		// put request into data queue.
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mMsgType = 13;
		msg.mData = data;
		sendQ.enqueueMsg(msg);

		DataManager dataMgr = DataManager.getInstance();
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}

	/**
	 * Same enqueue-then-store flow, with code 14.
	 */
	private void deleteDeviceGroup(Object argv) {

		Logger.debug(TAG, "deleteDeviceGroup enter");
		Request req = (Request)argv;

		String data = req.toJsonString() + "&#|";

		// put request into data queue.
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mMsgType = 14;
		msg.mData = data;
		sendQ.enqueueMsg(msg);

		DataManager dataMgr = DataManager.getInstance();
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}

	/**
	 * Same enqueue-then-store flow, with code 41.
	 */
	private void getMsgDeliveryStats(Object argv) {

		Logger.debug(TAG, "getMsgDeliveryStats enter");
		Request req = (Request)argv;

		String data = req.toJsonString() + "&#|";

		// put request into data queue.
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mMsgType = 41;
		msg.mData = data;
		sendQ.enqueueMsg(msg);

		DataManager dataMgr = DataManager.getInstance();
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}

	/**
	 * Same enqueue-then-store flow, with code 42.
	 */
	private void getMsgDevices(Object argv) {

		Logger.debug(TAG, "getMsgDevices enter");
		Request req = (Request)argv;

		String data = req.toJsonString() + "&#|";

		// put request into data queue.
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mMsgType = 42;
		msg.mData = data;
		sendQ.enqueueMsg(msg);

		DataManager dataMgr = DataManager.getInstance();
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}

	/**
	 * Same enqueue-then-store flow, with code 43.
	 */
	private void getMsgDeviceDetail(Object argv) {

		Logger.debug(TAG, "getMsgDeliveryDetail enter");
		Request req = (Request)argv;

		String data = req.toJsonString() + "&#|";

		// put request into data queue.
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mMsgType = 43;
		msg.mData = data;
		sendQ.enqueueMsg(msg);

		DataManager dataMgr = DataManager.getInstance();
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}

	/**
	 * Same enqueue-then-store flow, with code 46.
	 */
	private void getBatchMsgDevices(Object argv) {

		Logger.debug(TAG, "getBatchMsgDevices enter");
		Request req = (Request)argv;

		String data = req.toJsonString() + "&#|";

		// put request into data queue.
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mMsgType = 46;
		msg.mData = data;
		sendQ.enqueueMsg(msg);

		DataManager dataMgr = DataManager.getInstance();
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}

	/**
	 * Same enqueue-then-store flow, with code 47.
	 */
	private void getBatchMsgDeviceDetail(Object argv) {

		Logger.debug(TAG, "getBatchMsgDeviceDetail enter");
		Request req = (Request)argv;

		String data = req.toJsonString() + "&#|";

		// put request into data queue.
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mMsgType = 47;
		msg.mData = data;
		sendQ.enqueueMsg(msg);

		DataManager dataMgr = DataManager.getInstance();
		String reqId = RegIdGen.getRequestId(req);
		dataMgr.putRequest(reqId, req);
	}

	/**
	 * The send handlers differ from the group and tracking ones. They only enqueue the delimited
	 * JSON (code 22 here) and put nothing into DataManager, so no request is kept for pairing with
	 * a response.
	 */
	private void sendMulticastMsg(Object argv) {

		Logger.debug(TAG, "onSendMulticastMsg enter");
		Request req = (Request)argv;

		String data = req.toJsonString() + "&#|";

		// put request into data queue.
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mMsgType = 22;
		msg.mData = data;
		sendQ.enqueueMsg(msg);
	}

	/**
	 * Enqueue only, with code 23.
	 */
	private void sendBroadcastMsg(Object argv) {

		Logger.debug(TAG, "onSendMulticastMsg enter");
		Request req = (Request)argv;

		String data = req.toJsonString() + "&#|";

		// put request into data queue.
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mMsgType = 23;
		msg.mData = data;
		sendQ.enqueueMsg(msg);
	}

	/**
	 * Enqueue only, with code 24.
	 */
	private void sendGroupMsg(Object argv) {

		Logger.debug(TAG, "sendGroupMsg enter");
		Request req = (Request)argv;

		String data = req.toJsonString() + "&#|";

		// put request into data queue.
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mMsgType = 24;
		msg.mData = data;
		sendQ.enqueueMsg(msg);
	}

	/**
	 * Enqueue only, with code 32.
	 */
	private void sendMulticastCustomPush(Object argv) {

		Logger.debug(TAG, "sendMulticastCustomPush enter");
		Request req = (Request)argv;

		String data = req.toJsonString() + "&#|";

		// put request into data queue.
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mMsgType = 32;
		msg.mData = data;
		sendQ.enqueueMsg(msg);
	}

	/**
	 * Enqueue only, with code 33.
	 */
	private void sendBroadcastCustomPush(Object argv) {

		Logger.debug(TAG, "sendBroadcastCustomPush enter");
		Request req = (Request)argv;

		String data = req.toJsonString() + "&#|";

		// put request into data queue.
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mMsgType = 33;
		msg.mData = data;
		sendQ.enqueueMsg(msg);
	}

	/**
	 * Enqueue only, with code 34.
	 */
	private void sendGroupCustomPush(Object argv) {

		Logger.debug(TAG, "sendGroupCustomPush enter");
		Request req = (Request)argv;

		String data = req.toJsonString() + "&#|";

		// put request into data queue.
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mMsgType = 34;
		msg.mData = data;
		sendQ.enqueueMsg(msg);
	}

	/**
	 * Enqueue only, with code 36.
	 */
	private void retryCustomPush(Object argv) {

		Logger.debug(TAG, "retryCustomPush enter");
		Request req = (Request)argv;

		String data = req.toJsonString() + "&#|";

		// put request into data queue.
		DataSender sender = DataSender.getInstance();
		DataSendQueue sendQ = sender.getMessageQueue();
		DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
		msg.mMsgType = 36;
		msg.mData = data;
		sendQ.enqueueMsg(msg);
	}

	/**
	 * The data of an MSG_TYPE_INIT message must be the channel URL as a String, and it goes
	 * straight to ChannelManager.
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
		// Starts at 2048 bytes and doubles whenever it fills. A 5000-byte reply grows it to 4096
		// and then to 8192, ending with position 5000. A read that returns 0, or -1 when the peer
		// has closed, ends the loop. The loop also ends when the bytes read so far end with the
		// delimiter; a delimiter in the middle does not stop reading.
		ByteBuffer resBuffer = ByteBuffer.allocate(2048);
		try {
			while (channel.read(resBuffer) > 0) {
				int bytesRead = resBuffer.position();
				// Checks only the last three bytes read, so a reply that is just "&#|" (3 bytes)
				// also matches.
				if (bytesRead >= 3 && resBuffer.get(bytesRead - 1) == '|' && resBuffer.get(bytesRead - 2) == '#' && resBuffer.get(bytesRead - 3) == '&')
					break;
				// When the buffer is full, flip exposes bytes 0 to position. put then copies them
				// to the start of a buffer twice the size and leaves its position after them, so
				// reading continues where it stopped.
				if (!resBuffer.hasRemaining())
					resBuffer = ByteBuffer.allocate(resBuffer.capacity() * 2).put(resBuffer.flip());
			}
		} catch (IOException e) {
			// A read error keeps whatever arrived before it, and the caller decides from the
			// buffer's position.
			e.printStackTrace();
		}
		return resBuffer;
	}

	/**
	 * Performs one blocking request and reply with the gate server and reports the outcome.
	 * resultCode starts at -1 and stays -1 unless a delimited reply arrives and is parsed.
	 */
	private void appServerRegister(Object argv) {

		Logger.debug(TAG, "onAppServerRegisterPush enter");
		int resultCode = -1;
		ServerRegRes res = null;
		String resultMsg = null;
		String serverRegId = null;
		String serverRegName = null;

		ServerRegReq dReq = (ServerRegReq) argv;

		DataManager dataMgr = DataManager.getInstance();

		String reqPushUrl = dataMgr.getGateServerUrl();

		// Splits the gate URL at its first colon, so gatehost:7000 gives host gatehost and port
		// 7000. With no colon, substring throws. The exception then reaches run, and the listener
		// is not called.
		int idx = reqPushUrl.indexOf(":");
		String host = reqPushUrl.substring(0, idx);
		int port = Integer.parseInt(reqPushUrl.substring(idx + 1));
		InetSocketAddress socketAddress = null;
		SocketChannel channel = null;
		socketAddress = new InetSocketAddress(host, port);
		// If the connection cannot be opened, the listener gets -1 for this request.
		try {
			channel = SocketChannel.open(socketAddress);
		} catch (IOException e2) {
			e2.printStackTrace();
			if(mPushResultListener != null)
				mPushResultListener.onRegisterResult(-1, Result.getResultMessage(-1), null, null);
			return;
		}

		String reqStr = dReq.toJsonString() + "&#|";

		CharBuffer cBuffer = CharBuffer.wrap(reqStr);
		// encode() consumes the whole remaining CharBuffer, replacing what it cannot encode, so
		// this loops once.
		while(cBuffer.hasRemaining()) {

			try {
				channel.write(mEncoder.encode(cBuffer));
			} catch (CharacterCodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		String resStr = null;
		ByteBuffer resBuffer = readReply(channel);
		// position is the byte count readReply left behind. Zero means nothing arrived, so resStr
		// stays null and the result is -1.
		int bytesRead = resBuffer.position();
		if(bytesRead > 0) {
			resBuffer.flip();
			int dataSize = resBuffer.remaining();
			if(dataSize > 0) {
				byte[] data = new byte[dataSize];
				resBuffer.get(data);

				// Rewinds to 0 so the later get copies from the start, while data still holds the
				// full reply for the scan.
				resBuffer.rewind();
				// find the last "&#|" delimiter in the response.
				int index = -1;
				// The i >= 2 guard keeps i-1 and i-2 inside the array, so a '|' at index 0 or 1
				// cannot end a delimiter.
				for(int i = dataSize-1; i >= 0; i--) {

					if(data[i] == '|') {
						if(i >= 2) {
							if(data[i-1] == '#' &&
							   data[i-2] == '&') {

								index = i;
								break;
							}
						}
					}
				}

				if(index >= 0) {
					// Keeps only the bytes before the '&'. For example, a 10-byte reply with JSON
					// in bytes 0-6 and "&#|" in bytes 7-9 gives index 9, and index - 2 = 7 bytes
					// are copied. Anything after the last delimiter is dropped, and with no
					// delimiter resStr stays null.
					data = new byte[index - 2];
					resBuffer.get(data, 0, index - 2);
					resStr = new String(data, mCharset);
					Logger.debug(TAG, resStr);
				}
			}
		}

		if(resStr == null)
			resultCode = -1;
		else {
			// Parsing is left to ServerRegRes. Its result code then drives both the state update
			// and the listener call.
			res = new ServerRegRes(resStr, true/*from socket*/);
			resultCode = res.getResultCode();
		}

		resultMsg = Result.getResultMessage(resultCode);
		// An already-registered name counts as success, so the id, name and channel URL from the
		// reply are adopted in both cases.
		if(resultCode == Result.RESULT_OK ||
		   resultCode == Result.RESULT_SERVER_REGNAME_ALREADY_REGISTERED) {

			serverRegId = res.getServerRegId();
			serverRegName = res.getServerRegName();

			// retrieves channel url.
			String channelUrl = res.getChannelUrl();
			// These values are written to DataManager before initAppServer is called, so they are
			// already in place when it runs. The service id comes from the request, not from the
			// reply.
			dataMgr.setAppServerRegId(serverRegId);
			dataMgr.setServiceId(dReq.getServiceId());
			dataMgr.setChannelUrl(channelUrl);

			AppServerManager mgr = AppServerManager.getInstance();
			mgr.initAppServer();

		}
		// The listener is told after the state update. On failure, serverRegId and serverRegName
		// stay null.
		if(mPushResultListener != null) {
			mPushResultListener.onRegisterResult(resultCode, resultMsg, serverRegId, serverRegName);
		}

		// The socket is closed only after the listener returns. The early return on a failed
		// connect has nothing to close.
		try {
			channel.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Unregisters only when the request's registration id and service id both equal the ones
	 * stored in DataManager. Otherwise it logs an error, contacts nothing and does not call the
	 * listener.
	 */
	private void appServerUnregister(Object argv) {

		Logger.debug(TAG, "onDeviceUnregisterPush enter");

		DataManager dataMgr = DataManager.getInstance();
		ServerUnregReq dReq = (ServerUnregReq) argv;

		String serverReqId = dReq.getServerRegId();
		String serviceId = dReq.getServiceId();

		if(serverReqId.equals(dataMgr.getAppServerRegId()) &&
		   serviceId.equals(dataMgr.getServiceId())) {

			ServerUnregRes res = null;
			int resultCode = -1;
			String resultMsg = null;

			// Uses the same host:port split, write, read and delimiter scan as appServerRegister.
			String pushUrl = dataMgr.getGateServerUrl();

			int idx = pushUrl.indexOf(":");
			String host = pushUrl.substring(0, idx);
			int port = Integer.parseInt(pushUrl.substring(idx + 1));
			InetSocketAddress socketAddress = null;
			SocketChannel channel = null;
			socketAddress = new InetSocketAddress(host, port);
			try {
				channel = SocketChannel.open(socketAddress);
			} catch (IOException e2) {
				e2.printStackTrace();
				if(mPushResultListener != null)
					mPushResultListener.onUnregisterResult(-1, Result.getResultMessage(-1));
				return;
			}

			String reqStr = dReq.toJsonString() + "&#|";

			CharBuffer cBuffer = CharBuffer.wrap(reqStr);
			while(cBuffer.hasRemaining()) {

				try {
					channel.write(mEncoder.encode(cBuffer));
				} catch (CharacterCodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			String resStr = null;
			ByteBuffer resBuffer = readReply(channel);
			int bytesRead = resBuffer.position();
			if(bytesRead > 0) {
				resBuffer.flip();
				int dataSize = resBuffer.remaining();
				if(dataSize > 0) {
					byte[] data = new byte[dataSize];
					resBuffer.get(data);

					resBuffer.rewind();
					// find the last "&#|" delimiter in the response.
					int index = -1;
					for(int i = dataSize-1; i >= 0; i--) {

						if(data[i] == '|') {
							if(i >= 2) {
								if(data[i-1] == '#' &&
								   data[i-2] == '&') {

									index = i;
									break;
								}
							}
						}
					}

					if(index >= 0) {
						data = new byte[index - 2];
						resBuffer.get(data, 0, index - 2);
						resStr = new String(data, mCharset);
						Logger.debug(TAG, resStr);
					}
				}
			}

			if(resStr == null)
				resultCode = -1;
			else {
				res = new ServerUnregRes(resStr, true/*from socket*/);
				resultCode = res.getResultCode();
			}

			resultMsg = Result.getResultMessage(resultCode);
			// Only RESULT_OK clears the stored registration id. The service id and channel URL
			// stay as they were.
			if(resultCode == Result.RESULT_OK) {

				// clear the stored registration id.
				dataMgr.setAppServerRegId(null);

			}
			if(mPushResultListener != null) {

				mPushResultListener.onUnregisterResult(resultCode, resultMsg);
			}

			try {
				channel.close();
			} catch (IOException e) {

				e.printStackTrace();
			}

			// Runs whatever the result code once the socket has opened, so the channel is released
			// even when the gate reports a failure. A failed connect returns earlier and leaves
			// the channel in place.
			ChannelManager chMgr = ChannelManager.getInstance();
			chMgr.releaseChannel();

		} else {

			Logger.error(TAG, "server registration id or service id is not identical!!");
		}
	}

	/**
	 * Delegates entirely to ChannelManager and is reached only through MSG_TYPE_INIT.
	 */
	private void setupChannel(String channelUrl) {

		Logger.debug(TAG, "setupChannel enter");
		ChannelManager chMgr = ChannelManager.getInstance();
		chMgr.setupChannel(channelUrl);
	}
}
