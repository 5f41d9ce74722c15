package com.miledor.minerva.appserver;

import com.miledor.minerva.appserver.channel.ChannelManager;
import com.miledor.minerva.appserver.data.DataManager;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.cs.server.register.ServerRegReq;
import com.miledor.minerva.appserver.protocol.cs.server.tracking.BatchMsgDeviceDetailReq;
import com.miledor.minerva.appserver.protocol.cs.server.tracking.BatchMsgDevicesReq;
import com.miledor.minerva.appserver.protocol.cs.server.tracking.MsgDetailReq;
import com.miledor.minerva.appserver.protocol.cs.server.tracking.MsgDevicesReq;
import com.miledor.minerva.appserver.protocol.cs.server.tracking.MsgStatsReq;
import com.miledor.minerva.appserver.protocol.cs.server.unregister.ServerUnregReq;
import com.miledor.minerva.appserver.protocol.devicegroup.stable.add.DeviceGrpAddReq;
import com.miledor.minerva.appserver.protocol.devicegroup.stable.create.DeviceGrpCreateReq;
import com.miledor.minerva.appserver.protocol.devicegroup.stable.delete.DeviceGrpDeleteReq;
import com.miledor.minerva.appserver.protocol.devicegroup.stable.subtract.DeviceGrpSubtractReq;
import com.miledor.minerva.appserver.protocol.msg.custompush.broadcast.SendBroadcastCustomPushReq;
import com.miledor.minerva.appserver.protocol.msg.custompush.group.SendGroupCustomPushReq;
import com.miledor.minerva.appserver.protocol.msg.custompush.multicast.SendMulticastCustomPushReq;
import com.miledor.minerva.appserver.protocol.msg.custompush.retry.RetryCustomPushReq;
import com.miledor.minerva.appserver.protocol.msg.downstream.broadcast.SendBroadcastMsgReq;
import com.miledor.minerva.appserver.protocol.msg.downstream.multicast.SendMulticastMsgReq;
import com.miledor.minerva.appserver.protocol.msg.group.downstream.SendGroupMsgReq;
import com.miledor.minerva.appserver.reqhandler.ReqHandler;
import com.miledor.minerva.appserver.reqhandler.ReqMsgQueue;
import com.miledor.minerva.appserver.storagehandler.StorageHandler;
import com.miledor.minerva.appserver.storagehandler.StorageMsgQueue;
import com.miledor.minerva.appserver.util.Logger;
import com.miledor.minerva.appserver.util.RegIdGen;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;

/**
 * Facade for the app server side: every public call builds a request, hands it to a queue owned by
 * ReqHandler or StorageHandler and returns at once; results arrive later through the registered
 * listeners, matched by the returned request id.
 */
public class AppServerManager {
	private static final String TAG = "PushManager";

	/**
	 * Values passed as encryptSet to the custom push sends; the short overloads use
	 * MSG_ENCRYPT_UNSET.
	 */
	public static final int MSG_ENCRYPT_UNSET = 0;
	public static final int MSG_ENCRYPT_SET = 1;

	private static AppServerManager instance;
	
	/**
	 * Lazily creates the one shared instance on first call.
	 */
	public static AppServerManager getInstance() {
		if (instance == null) {
			instance = new AppServerManager();
		}
		
		return instance;
	}
	
	private AppServerManager() {
		
	}
	
	/**
	 * Listeners are stored on ReqHandler, ChannelManager or StorageHandler, not here, so they
	 * apply to every user of those singletons.
	 */
	public void setRegisterResultListener(AppServerRegisterResultListener listener) {
		ReqHandler handler = ReqHandler.getInstance();
		handler.setRegisterResultListener(listener);
	}

	public void clearRegisterResultListener() {
		ReqHandler handler = ReqHandler.getInstance();
		handler.clearRegisterResultListener();
	}

	/*
	 * message-callback
	 */
	public void setMsgListener(MessageListener listener) {
		ChannelManager chMgr = ChannelManager.getInstance();
		chMgr.setMsgListener(listener);
	}
	
	public void clearMsgListener() {
		ChannelManager chMgr = ChannelManager.getInstance();
		chMgr.clearMsgListener();
	}

	/*
	 * device-group-callback
	 */
	public void setDeviceGroupListener(DeviceGroupListener listener) {
		ChannelManager chMgr = ChannelManager.getInstance();
		chMgr.setDeviceGroupListener(listener);
	}
	
	public void clearDeviceGroupListener() {
		ChannelManager chMgr = ChannelManager.getInstance();
		chMgr.clearDeviceGroupListener();
	}

	/*
	 * message-tracking-callback
	 */
	public void setMsgTrackingListener(MsgTrackingListener listener) {
		ChannelManager chMgr = ChannelManager.getInstance();
		chMgr.setMsgTrackingListener(listener);
	}
	
	public void clearMsgTrackingListener() {
		ChannelManager chMgr = ChannelManager.getInstance();
		chMgr.clearMsgTrackingListener();
	}

	/*
	 * file-upload/download-callback
	 */
	public void setFileStorageListener(FileStorageListener listener) {
		StorageHandler handler = StorageHandler.getInstance();
		handler.setFileStorageListener(listener);
	}
	
	public void clearFileStorageListener() {
		StorageHandler handler = StorageHandler.getInstance();
		handler.clearFileStorageListener();
	}

	/**
	 * Server 등록
	 * @param serviceId
	 * @param regName
	 * @return : request id
	 */
	public String registerAppServer(String serviceId, String regName, String gateHost, int gatePort) {
		// Defaults isPrivateNetwork to false.
		return registerAppServer(serviceId, regName, gateHost, gatePort, false);
	}

	public String registerAppServer(String serviceId, String regName, 
			String gateHost, int gatePort, boolean isPrivateNetwork) {
		Logger.debug(TAG, "registerAppServer enter");
		
		/*
		 * data manager setup
		 */
		DataManager dataMgr = DataManager.getInstance();
		// The gate address is stored as "host:port", for example "gate.local" and 5000 give
		// "gate.local:5000"; it must be stored before the request is queued so the handler can see
		// it.
		String gateUrl = gateHost + ":" + gatePort;
		dataMgr.setGateServerUrl(gateUrl);

		/*
		 * make request
		 */
		ServerRegReq req = new ServerRegReq();
		req.setServiceId(serviceId);
		req.setRegisterName(regName);
		// The type is always 1 for this request; only the private network flag changes with the
		// caller's input.
		req.setType(MinervaProtocol.SERVER_TYPE_JAVA);

		// The flag is set only when true; otherwise the request keeps its own default.
		if (isPrivateNetwork) {
			req.setPrivateNetwork(1);
		}
		
		/*
		 * send to request handler
		 */
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		// Each request kind is queued with its own message code (2 here, 3 for unregister, 11 to
		// 14 for device groups, 22 to 24 and 32 to 36 for sends, 41 to 47 for tracking); the
		// request handler dispatches on this code, so the code and the request class must change
		// together.
		ReqMsgQueue.ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_REGISTER, req);
		msgQueue.sendMessage(msg);
		
		/*
		 * return the generated unique id back to the caller
		 */
		String reqId = RegIdGen.getRequestId(req);
		return reqId;
	}
	
	/**
	 * Server 등록해제
	 * @param serviceId
	 * @param serverRegId
	 * @return : request id
	 */
	public String unregisterAppServer(String serviceId, String serverRegId) {
		Logger.debug(TAG, "unregisterAppServer enter");
		
		/*
		 * make request
		 */
		ServerUnregReq req = new ServerUnregReq();
		req.setServiceId(serviceId);
		req.setServerRegId(serverRegId);
		
		/*
		 * send to request handler
		 */
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMsgQueue.ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_UNREGISTER, req);
		msgQueue.sendMessage(msg);
		
		/*
		 * return the generated unique id back to the caller
		 */
		String reqId = RegIdGen.getRequestId(req);
		return reqId;
	}
	
	/**
	 * Device Group 를 생성
	 * @param groupName
	 * @param groupDesc
	 * @param deviceList
	 * @return : request id
	 */
	public String createDeviceGroup(String groupName, String groupDesc,
			ArrayList<String> deviceList) {
		Logger.debug(TAG, "createDeviceGroup enter");
		
		/*
		 * data manager setup
		 */
		DataManager dataMgr = DataManager.getInstance();
		
		/*
		 * make request
		 */
		DeviceGrpCreateReq req = new DeviceGrpCreateReq();
		// Service id and server registration id come from DataManager, so these requests carry
		// whatever is stored there at call time; before registration completes they may be unset.
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		req.setGroupName(groupName);
		req.setGroupDesc(groupDesc);
		req.setDeviceList(deviceList);
		
		/*
		 * send to request handler
		 */
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMsgQueue.ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_DEVICE_GRP_CREATE, req);
		msgQueue.sendMessage(msg);
		
		/*
		 * return the generated unique id back to the caller
		 */
		String reqId = RegIdGen.getRequestId(req);
		return reqId;
	}
	
	/**
	 * Device Group에 Device를 추가
	 * @param groupId
	 * @param deviceList
	 * @return : request id
	 */
	public String addDeviceGroup(String groupId, 
			ArrayList<String> deviceList) {
		Logger.debug(TAG, "addDeviceGroup enter");
		
		/*
		 * data manager setup
		 */
		DataManager dataMgr = DataManager.getInstance();
		
		/*
		 * make request
		 */
		DeviceGrpAddReq req = new DeviceGrpAddReq();
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		req.setGrpId(groupId);
		req.setDeviceList(deviceList);
		
		/*
		 * send to request handler
		 */
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMsgQueue.ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_DEVICE_GRP_ADD, req);
		msgQueue.sendMessage(msg);
		
		/*
		 * return the generated unique id back to the caller
		 */
		String reqId = RegIdGen.getRequestId(req);
		return reqId;
	}
	
	/**
	 * Device Group에서 Device를 제거
	 * @param groupId
	 * @param deviceList
	 * @return
	 */
	public String subtractDeviceGroup(String groupId, 
			ArrayList<String> deviceList) {
		Logger.debug(TAG, "subtractDeviceGroup enter");
		
		/*
		 * data manager setup
		 */
		DataManager dataMgr = DataManager.getInstance();
		
		/*
		 * make request
		 */
		DeviceGrpSubtractReq req = new DeviceGrpSubtractReq();
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		req.setGrpId(groupId);
		req.setDeviceList(deviceList);
		
		/*
		 * send to request handler
		 */
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMsgQueue.ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_DEVICE_GRP_SUBTRACT, req);
		msgQueue.sendMessage(msg);
		
		/*
		 * return the generated unique id back to the caller
		 */
		String reqId = RegIdGen.getRequestId(req);
		return reqId;
	}
	
	/**
	 * Device Group을 삭제
	 * @param groupId
	 * @return
	 */
	public String deleteDeviceGroup(String groupId) {
		Logger.debug(TAG, "deleteDeviceGroup enter");
		
		/*
		 * data manager setup
		 */
		DataManager dataMgr = DataManager.getInstance();
		
		/*
		 * make request
		 */
		DeviceGrpDeleteReq req = new DeviceGrpDeleteReq();
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		req.setGrpId(groupId);

		/*
		 * send to request handler
		 */
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMsgQueue.ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_DEVICE_GRP_DELETE, req);
		msgQueue.sendMessage(msg);
		
		/*
		 * return the generated unique id back to the caller
		 */
		String reqId = RegIdGen.getRequestId(req);
		return reqId;
	}
	
	/**
	 * Multicast message 전송 요청
	 * @param data
	 * @param deviceRegIds
	 * @return :request id
	 */
	public String sendMulticastMsg(String data,
			ArrayList<String> deviceRegIds) {
		// Defaults to queuing on, with no notification title, body or sound.
		return sendMulticastMsg(data, deviceRegIds, true, null, null, null);
	}
	
	/**
	 * Multicast message 전송 요청
	 * @param data
	 * @param deviceRegIds
	 * @return :request id
	 */
	public String sendMulticastMsg(String data,
			ArrayList<String> deviceRegIds, boolean supportMsgQ,
			String notiTitle, String notiBody) {
		Logger.debug(TAG, "sendMulticastMsg enter");
		
		return  sendMulticastMsg(data, deviceRegIds, supportMsgQ, notiTitle, notiBody, null);
	}
	
	/**
	 * Multicast message 전송 요청
	 * @param data
	 * @param deviceRegIds
	 * @return :request id
	 */
	public String sendMulticastMsg(String data,
			ArrayList<String> deviceRegIds, boolean supportMsgQ,
			String notiTitle, String notiBody, String notiSound) {
		Logger.debug(TAG, "sendMulticastMsg enter");
		
		String reqId = null;

		/*
		 * data manager setup
		 */
		DataManager dataMgr = DataManager.getInstance();
		
		/*
		 * make request
		 */
		SendMulticastMsgReq req = new SendMulticastMsgReq();
		req.setData(data);
		req.setDeviceRegIds(deviceRegIds);
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		// The request carries the queue flag as an int: true becomes 1 and false becomes 0.
		req.setSupportMsgQ((supportMsgQ) ? MinervaProtocol.MSG_Q_SUPPORT : MinervaProtocol.MSG_Q_NOT_SUPPORT);
		// Null notification fields are skipped, so the request keeps its own defaults for them; an
		// empty string is still set.
		if (notiTitle != null) {
			req.setNotiTitle(notiTitle);
		}
		if (notiBody != null) {
			req.setNotiBody(notiBody);
		}
		if (notiSound != null) {
			req.setNotiSound(notiSound);
		}

		/*
		 * send to request handler
		 */ 
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		// The request id is read from req before the message is queued, so the id the caller holds
		// exists before the request handler can start on it and a quick response can be matched to
		// it.
		ReqMsgQueue.ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_SEND_MULTICAST_MSG, req);
		
		/*
		 * generate request-id and return the assigned id
		 * to the caller to be matched with the later responses
		 */
		reqId = RegIdGen.getRequestId(req);
		msgQueue.sendMessage(msg);
		
		/*
		 * return
		 */
		return reqId;
	}
	
	/**
	 * Multicast custom push message 전송 요청
	 * @param data
	 * @param deviceRegIds
	 * @return :request id
	 */
	public String sendMulticastCustomPush(Map<String, Object> data,
			ArrayList<String> deviceRegIds) {
		// Defaults to MSG_ENCRYPT_UNSET.
		return sendMulticastCustomPush(data, deviceRegIds, MSG_ENCRYPT_UNSET);
	}

	/**
	 * Multicast custom push message 전송 요청
	 * @param data
	 * @param deviceRegIds
	 * @return :request id
	 */
	public String sendMulticastCustomPush(Map<String, Object> data,
			ArrayList<String> deviceRegIds, int encryptSet) {
		Logger.debug(TAG, "sendMulticastCustomPush enter");
		
		String reqId = null;

		/*
		 * data manager setup
		 */
		DataManager dataMgr = DataManager.getInstance();
		
		/*
		 * make request
		 */
		SendMulticastCustomPushReq req = new SendMulticastCustomPushReq();
		req.setEncryptSet(encryptSet);
		req.setData(data);
		req.setDeviceRegIds(deviceRegIds);
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());

		/*
		 * send to request handler
		 */
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMsgQueue.ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_SEND_MULTICAST_CUSTOM_PUSH, req);
		
		/*
		 * generate request-id and return the assigned id
		 * to the caller to be matched with the later responses
		 */
		reqId = RegIdGen.getRequestId(req);
		msgQueue.sendMessage(msg);
		
		/*
		 * return
		 */
		return reqId;
	}
	
	/**
	 * Broadcast message 전송 요청
	 * @param data
	 * @return : request id
	 */
	public String sendBroadcastMsg(String data) {
		// Defaults to queuing on, with no notification title, body or sound.
		return sendBroadcastMsg(data, true, null, null, null);
	}

	/**
	 * Broadcast message 전송 요청
	 * @param data
	 * @param notiTitle
	 * @param notiBody
	 * @return : request id 
	 */
	public String sendBroadcastMsg(String data, boolean supportMsgQ, 
			String notiTitle, String notiBody) {
		return sendBroadcastMsg(data, supportMsgQ, notiTitle, notiBody, null);
	}

	/**
	 * Broadcast message 전송 요청
	 * @param data
	 * @param notiTitle
	 * @param notiBody
	 * @return : request id 
	 */
	public String sendBroadcastMsg(String data, boolean supportMsgQ, 
			String notiTitle, String notiBody, String notiSound) {
		Logger.debug(TAG, "sendBroadcastMsg enter");
		
		String reqId = null;

		/*
		 * data manager setup
		 */
		DataManager dataMgr = DataManager.getInstance();
		
		/*
		 * make request
		 */
		SendBroadcastMsgReq req = new SendBroadcastMsgReq();
		req.setData(data);
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		req.setSupportMsgQ((supportMsgQ) ? MinervaProtocol.MSG_Q_SUPPORT : MinervaProtocol.MSG_Q_NOT_SUPPORT);

		if (notiTitle != null) {
			req.setNotiTitle(notiTitle);
		}
		if (notiBody != null) {
			req.setNotiBody(notiBody);
		}
		if (notiSound != null) {
			req.setNotiSound(notiSound);
		}

		/*
		 * send to request handler
		 */
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMsgQueue.ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_SEND_BROADCAST_MSG, req);
		
		/*
		 * generate request-id and return the assigned id
		 * to the caller to be matched with the later responses
		 */
		reqId = RegIdGen.getRequestId(req);
		msgQueue.sendMessage(msg);
		
		/*
		 * return
		 */
		return reqId;
	}
	
	/**
	 * Broadcast custom push message 전송 요청
	 * @param data
	 * @return : request id
	 */
	public String sendBroadcastCustomPush(Map<String, Object> data) {
		return sendBroadcastCustomPush(data, MSG_ENCRYPT_UNSET);
	}

	/**
	 * Broadcast custom push message 전송 요청
	 * @param data
	 * @param encryptSet
	 * @return :request id
	 */
	public String sendBroadcastCustomPush(Map<String, Object> data, int encryptSet) {
		Logger.debug(TAG, "sendMulticastCustomPush enter");
		
		String reqId = null;

		/*
		 * data manager setup
		 */
		DataManager dataMgr = DataManager.getInstance();
		
		/*
		 * make request
		 */
		SendBroadcastCustomPushReq req = new SendBroadcastCustomPushReq();
		req.setEncryptSet(encryptSet);
		req.setData(data);
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());

		/*
		 * send to request handler
		 */
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMsgQueue.ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_SEND_BROADCAST_CUSTOM_PUSH, req);
		
		/*
		 * generate request-id and return the assigned id
		 * to the caller to be matched with the later responses
		 */
		reqId = RegIdGen.getRequestId(req);
		msgQueue.sendMessage(msg);
		
		/*
		 * return
		 */
		return reqId;
	}
	
	/**
	 * Group message 전송 요청
	 * @param data
	 * @param deviceGroupId
	 * @return : request id 
	 */
	public String sendGroupMsg(String data, String deviceGroupId) {
		// Defaults to queuing on, with no notification title, body or sound.
		return sendGroupMsg(data, deviceGroupId, true, null, null, null);
	}

	/**
	 * Group message 전송 요청
	 * @param data
	 * @param deviceGroupId
	 * @param notiTitle
	 * @param notiBody
	 * @return : request id 
	 */
	public String sendGroupMsg(String data, String deviceGroupId, boolean supportMsgQ, 
			String notiTitle, String notiBody) {
		return sendGroupMsg(data, deviceGroupId, supportMsgQ, notiTitle, notiBody, null);
	}

	/**
	 * Group message 전송 요청
	 * @param data
	 * @param deviceGroupId
	 * @param notiTitle
	 * @param notiBody
	 * @return : request id 
	 */
	public String sendGroupMsg(String data, String deviceGroupId, boolean supportMsgQ, 
			String notiTitle, String notiBody, String notiSound) {
		Logger.debug(TAG, "sendGroupMsg enter");
		
		String reqId = null;

		/*
		 * data manager setup
		 */
		DataManager dataMgr = DataManager.getInstance();
		
		/*
		 * make request
		 */
		SendGroupMsgReq req = new SendGroupMsgReq();
		req.setData(data);
		req.setDeviceGroupId(deviceGroupId);
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		req.setSupportMsgQ((supportMsgQ) ? MinervaProtocol.MSG_Q_SUPPORT : MinervaProtocol.MSG_Q_NOT_SUPPORT);
		if (notiTitle != null) {
			req.setNotiTitle(notiTitle);
		}
		if (notiBody != null) {
			req.setNotiBody(notiBody);
		}
		if (notiSound != null) {
			req.setNotiSound(notiSound);
		}

		/*
		 * send to request handler
		 */
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMsgQueue.ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_SEND_GROUP_MSG, req);
		
		/*
		 * generate request-id and return the assigned id
		 * to the caller to be matched with the later responses
		 */
		reqId = RegIdGen.getRequestId(req);
		msgQueue.sendMessage(msg);
		
		/*
		 * return
		 */
		return reqId;
	}
	
	/**
	 * Group custom push message 전송 요청
	 * @param data
	 * @param deviceGroupId
	 * @return : request id
	 */
	public String sendGroupCustomPush(Map<String, Object> data, String deviceGroupId) {
		return sendGroupCustomPush(data, deviceGroupId, MSG_ENCRYPT_UNSET);
	}

	/**
	 * Group custom push message 전송 요청
	 * @param data
	 * @param deviceGroupId
	 * @param encryptSet
	 * @return :request id
	 */
	public String sendGroupCustomPush(Map<String, Object> data, String deviceGroupId, int encryptSet) {
		Logger.debug(TAG, "sendMulticastCustomPush enter");
		
		String reqId = null;

		/*
		 * data manager setup
		 */
		DataManager dataMgr = DataManager.getInstance();
		
		/*
		 * make request
		 */
		SendGroupCustomPushReq req = new SendGroupCustomPushReq();
		req.setEncryptSet(encryptSet);
		req.setData(data);
		req.setDeviceGroupId(deviceGroupId);
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());

		/*
		 * send to request handler
		 */
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMsgQueue.ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_SEND_GROUP_CUSTOM_PUSH, req);
		
		/*
		 * generate request-id and return the assigned id
		 * to the caller to be matched with the later responses
		 */
		reqId = RegIdGen.getRequestId(req);
		msgQueue.sendMessage(msg);
		
		/*
		 * return
		 */
		return reqId;
	}
	
	/**
	 * Custom push message가 전달되지 않은 클라이언트에 대해 재전송 요청
	 * @param msgId
	 * @return : request id
	 */
	public String retryCustomPush(String msgId, int retryOption) {
		Logger.debug(TAG, "retryCustomPush enter");
		
		String reqId = null;

		/*
		 * data manager setup
		 */
		DataManager dataMgr = DataManager.getInstance();
		
		/*
		 * make request
		 */
		RetryCustomPushReq req = new RetryCustomPushReq();
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		req.setMsgId(msgId);
		// retryOption is passed through unchanged; its meaning is decided by the receiving side.
		req.setOption(retryOption);
		
		/*
		 * send to request handler
		 */
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMsgQueue.ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_RETRY_CUSTOM_PUSH, req);
		
		/*
		 * generate request-id and return the assigned id
		 * to the caller to be matched with the later responses
		 */
		reqId = RegIdGen.getRequestId(req);
		msgQueue.sendMessage(msg);
		
		/*
		 * return
		 */
		return reqId;
	}
	
	/**
	 * 메시지 전송 결과
	 * @param msgIds
	 * @return
	 */
	public String msgStatsTracking(ArrayList<String> msgIds) {
		Logger.debug(TAG, "msgStatsTracking enter");
		
		/*
		 * data manager setup
		 */
		DataManager dataMgr = DataManager.getInstance();
		
		/*
		 * make request
		 */
		MsgStatsReq req = new MsgStatsReq();
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		req.setMsgIds(msgIds);

		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMsgQueue.ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_TRACK_MSG_STATS, req);
		msgQueue.sendMessage(msg);
		
		String reqId = RegIdGen.getRequestId(req);
		return reqId;
	}

	/**
	 * 메시지별 device 전송 결과 (summary)
	 * @param msgId
	 * @param msgStateFlag
	 * @return
	 */
	public String msgDevicesTracking(
			String msgId, 
			int msgStateFlag, 
			int deviceTypeFlag, 
			int startIndex, 
			int fetchSize) {
		Logger.debug(TAG, "msgDevicesTracking enter");
		
		/*
		 * data manager setup
		 */
		DataManager dataMgr = DataManager.getInstance();
		
		/*
		 * make request
		 */
		MsgDevicesReq req = new MsgDevicesReq();
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		req.setMsgId(msgId);
		req.setMsgState(msgStateFlag);
		req.setDeviceType(deviceTypeFlag);
		// startIndex and fetchSize select a page of results and are passed through without range
		// checks.
		req.setStartIndex(startIndex);
		req.setFetchSize(fetchSize);

		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMsgQueue.ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_TRACK_MSG_DEVICES, req);
		msgQueue.sendMessage(msg);
		
		String reqId = RegIdGen.getRequestId(req);
		return reqId;
	}

	/**
	 * 메시지별 device 전송 결과 (detail)
	 * @param msgId
	 * @param msgStateFlag
	 * @return
	 */
	public String msgDeviceDetailTracking(
			String msgId, 
			int msgStateFlag,
			int deviceTypeFlag,
			int startIndex, 
			int fetchSize) {
		Logger.debug(TAG, "msgDetailTracking enter");
		
		/*
		 * data manager setup
		 */
		DataManager dataMgr = DataManager.getInstance();
		
		/*
		 * make request
		 */
		MsgDetailReq req = new MsgDetailReq();
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		req.setMsgId(msgId);
		req.setMsgState(msgStateFlag);
		req.setDeviceType(deviceTypeFlag);
		req.setStartIndex(startIndex);
		req.setFetchSize(fetchSize);

		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMsgQueue.ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_TRACK_MSG_DEVICE_DETAIL, req);
		msgQueue.sendMessage(msg);
		
		String reqId = RegIdGen.getRequestId(req);
		return reqId;
	}

	/**
	 * 메시지별 device 전송 결과 (summary)
	 * @param msgIds
	 * @param msgStateFlag
	 * @return
	 */
	public String batchMsgDevicesTracking(
			ArrayList<String> msgIds, 
			int msgStateFlag) {
		Logger.debug(TAG, "batchMsgDevicesTracking enter");
		
		/*
		 * data manager setup
		 */
		DataManager dataMgr = DataManager.getInstance();
		
		/*
		 * make request
		 */
		BatchMsgDevicesReq req = new BatchMsgDevicesReq();
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		// The whole list of message ids goes out in one request with a single state flag.
		req.setMsgIds(msgIds);
		req.setMsgState(msgStateFlag);

		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMsgQueue.ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_TRACK_BATCH_MSG_DEVICES, req);
		msgQueue.sendMessage(msg);
		
		String reqId = RegIdGen.getRequestId(req);
		return reqId;
	}

	/**
	 * 메시지별 device 전송 결과 (detail)
	 * @param msgIds
	 * @param msgStateFlag
	 * @return
	 */
	public String batchMsgDeviceDetailTracking(
			ArrayList<String> msgIds, 
			int msgStateFlag) {
		Logger.debug(TAG, "batchMsgDeviceDetailTracking enter");
		
		/*
		 * data manager setup
		 */
		DataManager dataMgr = DataManager.getInstance();
		
		/*
		 * make request
		 */
		BatchMsgDeviceDetailReq req = new BatchMsgDeviceDetailReq();
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		req.setMsgIds(msgIds);
		req.setMsgState(msgStateFlag);

		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMsgQueue.ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_TRACK_BATCH_MSG_DEVICE_DETAIL, req);
		msgQueue.sendMessage(msg);
		
		String reqId = RegIdGen.getRequestId(req);
		return reqId;
	}

	/**
	 * App Server 등록이 이미 되어있는 경우에 
	 * 채널만을 열고 맨 처음 할 일을 진행시킨다.
	 */
	public void initAppServer() {
		Logger.debug(TAG, "initAppServer enter");
		
		/*
		 * data manager setup
		 */
		DataManager dataMgr = DataManager.getInstance();
		String channelUrl = dataMgr.getChannelUrl();
		// With no stored channel URL there is nothing to reopen, so this returns without queuing
		// anything; registerAppServer must run first.
		if (channelUrl == null) {
			System.out.println("app server not yet registered...");
			return;
		}
		
		/*
		 * make init request (to set up a new channel)
		 */
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		// Message code 1 carries the channel URL string itself as the payload, not a request
		// object.
		ReqMsgQueue.ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_INIT, channelUrl);
		msgQueue.sendMessage(msg);
	}
	
	
	/**
	 * 파일 업로드
	 * @param filePath
	 * @return
	 */
	public String uploadFile(Path filePath) {
		Logger.debug(TAG, "uploadFile enter");
		
		/*
		 * setup file-transfer-request
		 */
		StorageHandler handler = StorageHandler.getInstance();
		StorageMsgQueue msgQueue = handler.getMessageQueue();
		// The storage queue takes a positional argument array: index 0 is the file path for upload
		// (code 1).
		Object[] argv = new Object[1];
		argv[0] = filePath;
		StorageMsgQueue.StorageMessage msg = msgQueue.createMessage(StorageMsgQueue.MSG_TYPE_UPLOAD, argv);
		msgQueue.sendMessage(msg);
		
		/*
		 * make request file-transfer-request-id
		 */
		String reqId = RegIdGen.generateUniqueId();
		return reqId;
	}
	

	/**
	 * 파일 다운로드
	 * @param fileId
	 * @param filePath
	 * @return
	 */
	public String downloadFile(String fileId, Path filePath) {
		Logger.debug(TAG, "downloadFile enter");
		
		/*
		 * setup file-transfer-request
		 */
		StorageHandler handler = StorageHandler.getInstance();
		StorageMsgQueue msgQueue = handler.getMessageQueue();
		// For download (code 2), index 0 is the file id and index 1 is the local target path; the
		// handler reads them by position, so the order must stay.
		Object[] argv = new Object[2];
		argv[0] = fileId;
		argv[1] = filePath;
		StorageMsgQueue.StorageMessage msg = msgQueue.createMessage(StorageMsgQueue.MSG_TYPE_DOWNLOAD, argv);
		msgQueue.sendMessage(msg);
		
		/*
		 * make request file-transfer-request-id
		 */
		String reqId = RegIdGen.generateUniqueId();
		return reqId;
	}
}
