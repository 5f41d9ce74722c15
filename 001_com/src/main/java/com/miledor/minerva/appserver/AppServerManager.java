/*
 * Acts as the public entry point of the app server client. Each call builds a protocol request
 * object and fills it with the service id and app server registration id held by DataManager. It
 * wraps the request in a typed message and posts it to the ReqHandler queue; file storage calls
 * instead post an argument array to the StorageHandler queue. The method then returns an id
 * without reading any reply, and results reach the caller only through listeners, which are
 * forwarded to ReqHandler, ChannelManager or StorageHandler. initAppServer does nothing until
 * DataManager holds a channel URL, and otherwise starts the four handler singletons and queues the
 * init message.
 */
package com.miledor.minerva.appserver;

import com.miledor.minerva.appserver.channel.ChannelManager;
import com.miledor.minerva.appserver.channel.ChannelMsgHandler;
import com.miledor.minerva.appserver.data.DataManager;
import com.miledor.minerva.appserver.datasender.DataSender;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.apns.register.InternalApnsCertRegReq;
import com.miledor.minerva.appserver.protocol.apns.update.InternalApnsCertUpdateReq;
import com.miledor.minerva.appserver.protocol.cs.server.register.ServerRegReq;
import com.miledor.minerva.appserver.protocol.cs.server.sync.GetDeviceIdsInGroupReq;
import com.miledor.minerva.appserver.protocol.cs.server.sync.GetDeviceIdsReq;
import com.miledor.minerva.appserver.protocol.cs.server.sync.GetDeviceSizeReq;
import com.miledor.minerva.appserver.protocol.cs.server.sync.ServerUnregDevicesReq;
import com.miledor.minerva.appserver.protocol.cs.server.tracking.BatchMsgDeviceDetailReq;
import com.miledor.minerva.appserver.protocol.cs.server.tracking.BatchMsgDevicesReq;
import com.miledor.minerva.appserver.protocol.cs.server.tracking.MsgDetailReq;
import com.miledor.minerva.appserver.protocol.cs.server.tracking.MsgDevicesReq;
import com.miledor.minerva.appserver.protocol.cs.server.tracking.MsgStatsReq;
import com.miledor.minerva.appserver.protocol.cs.server.trackinglsr.SetAutoMsgTrackReq;
import com.miledor.minerva.appserver.protocol.cs.server.unregister.ServerUnregReq;
import com.miledor.minerva.appserver.protocol.devicegroup.stable.add.DeviceGrpAddReq;
import com.miledor.minerva.appserver.protocol.devicegroup.stable.create.DeviceGrpCreateReq;
import com.miledor.minerva.appserver.protocol.devicegroup.stable.delete.DeviceGrpDeleteReq;
import com.miledor.minerva.appserver.protocol.devicegroup.stable.subtract.DeviceGrpSubtractReq;
import com.miledor.minerva.appserver.protocol.fcm.register.InternalFcmCertRegReq;
import com.miledor.minerva.appserver.protocol.fcm.update.InternalFcmCertUpdateReq;
import com.miledor.minerva.appserver.protocol.msg.custompush.broadcast.SendBroadcastCustomPushReq;
import com.miledor.minerva.appserver.protocol.msg.custompush.group.SendGroupCustomPushReq;
import com.miledor.minerva.appserver.protocol.msg.custompush.multicast.SendMulticastCustomPushReq;
import com.miledor.minerva.appserver.protocol.msg.custompush.retry.RetryCustomPushReq;
import com.miledor.minerva.appserver.protocol.msg.downstream.broadcast.SendBroadcastMsgReq;
import com.miledor.minerva.appserver.protocol.msg.downstream.multicast.SendMulticastMsgReq;
import com.miledor.minerva.appserver.protocol.msg.group.downstream.SendGroupMsgReq;
import com.miledor.minerva.appserver.protocol.msg.serverp2p.SendSvrP2PMsgReq;
import com.miledor.minerva.appserver.reqhandler.ReqHandler;
import com.miledor.minerva.appserver.reqhandler.ReqMsgQueue;
import com.miledor.minerva.appserver.reqhandler.ReqMsgQueue.ReqMessage;
import com.miledor.minerva.appserver.storage.StorageHandler;
import com.miledor.minerva.appserver.storage.StorageMsgQueue;
import com.miledor.minerva.appserver.storage.StorageMsgQueue.StorageMessage;
import com.miledor.minerva.appserver.util.Logger;
import com.miledor.minerva.appserver.util.RegIdGen;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;

/**
 * Keeps no state besides its own instance. Every operation reaches the handler singletons through
 * their getInstance methods on each call, so the shared data lives in DataManager and in the
 * handlers' queues.
 */
public class AppServerManager
{
	// constants
	private static final String TAG = "PushManager";
	/**
	 * Values written into the silent push field of custom push requests: a true isSilentPush
	 * becomes 1 and a false one becomes 0.
	 */
	public static final int SILENT_PUSH_UNSET = 0; 
	public static final int SILENT_PUSH_SET = 1;

	/**
	 * Values written into the encryption field of custom push requests, chosen from the encryptSet
	 * boolean the same way: true becomes 1, false becomes 0.
	 */
	public static final int MSG_ENCRYPT_UNSET = 0; 
	public static final int MSG_ENCRYPT_SET = 1;

	// static
	private static AppServerManager instance = null;

	// get instance
	public static AppServerManager getInstance()
	{
		// Creates the instance on the first call and hands back that same object on every later
		// call; the private constructor makes this method the only way to get one.
		if (instance == null) {
			instance = new AppServerManager();
		}
		
		return instance;
	}
	
	// constructor
	private AppServerManager()
	{
		// nothing to do
	}

	/**
	 * The register result listener is held by the ReqHandler singleton, not by this class, so it
	 * outlives any reference to this manager.
	 */
	public void setRegisterResultListener(AppServerRegisterResultListener listener)
	{
		ReqHandler handler = ReqHandler.getInstance();
		handler.setRegisterResultListener(listener);
	}
	
	/**
	 * Removes the listener from ReqHandler. Any result the handler produces afterwards has no
	 * register result listener to reach.
	 */
	public void clearRegisterResultListener()
	{
		ReqHandler handler = ReqHandler.getInstance();
		handler.clearRegisterResultListener();
	}

	public String registerAppServer(final String serviceId, final String regName,
		final String gateHost, final int gatePort)
	{
		// Defaults to a public network. Passing false means the private network field of the
		// request is never written and keeps the value ServerRegReq starts with.
		return registerAppServer(serviceId, regName, gateHost, gatePort, false);
	}
	
	public String registerAppServer(final String serviceId, final String regName,
		final String gateHost, final int gatePort, final boolean isPrivateNetwork)
	{
		Logger.debug(TAG, "registerAppServer enter");
		
		// store gate server url
		DataManager dataMgr = DataManager.getInstance();
		// Records the gate address in DataManager before anything is queued, as host and port
		// joined by a colon. For example, host "gate" and port 7000 give "gate:7000". The port is
		// not range-checked.
		String gateUrl = gateHost + ":" + gatePort;
		dataMgr.setGateServerUrl(gateUrl);
		
		// create the request
		ServerRegReq req = new ServerRegReq();
		req.setServiceId(serviceId);
		req.setRegisterName(regName);
		// Marks the registering server as a Java app server in the request.
		req.setType(MinervaProtocol.SERVER_TYPE_JAVA); // app server
		
		// Only a true flag writes 1; false skips the setter instead of writing 0.
		if (isPrivateNetwork) {
			req.setPrivateNetwork(1);
		}
		
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		// Unlike most calls here, registration takes its service id from the argument, because
		// DataManager is not read for ids. The request is queued under MSG_TYPE_REGISTER.
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_REGISTER, req);
		msgQueue.sendMessage(msg);
		
		// set request id
		String reqId = RegIdGen.setRequestId(req);
		
		// Returns the id that RegIdGen stored on req. It is assigned after the message was handed
		// to the queue.
		return reqId;
	}
	
	/**
	 * Takes both the service id and the server registration id from the caller instead of
	 * DataManager, so an app server can be unregistered by id without those values being stored
	 * locally.
	 */
	public String unregisterAppServer(final String serviceId, final String serverRegId)
	{
		Logger.debug(TAG, "unregisterAppServer enter");

		ServerUnregReq req = new ServerUnregReq();
		req.setServiceId(serviceId);
		req.setServerRegId(serverRegId);

		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_UNREGISTER, req);
		msgQueue.sendMessage(msg);

		// set request id
		String reqId = RegIdGen.setRequestId(req);
		// As in registration, the request id is set on req after sendMessage and then returned.
		return reqId;
	}

	// device group
	public void setDeviceGroupListener(DeviceGroupListener listener)
	{
		// Device group results are delivered through ChannelManager, so the listener is stored
		// there.
		ChannelManager chMgr = ChannelManager.getInstance();
		chMgr.setDeviceGroupListener(listener);
	}
	
	public void clearDeviceGroupListener()
	{
		ChannelManager chMgr = ChannelManager.getInstance();
		chMgr.clearDeviceGroupListener();
	}
	
	/**
	 * Builds a create request from the name, description and device list. The service id and
	 * server registration id are whatever DataManager holds at call time, and no null check is
	 * made on them, unlike in sendS2SMsg.
	 */
	public String createDeviceGroup(String groupName, String groupDesc, ArrayList<String> deviceList)
	{
		Logger.debug(TAG, "createDeviceGroup enter");
		
		DataManager dataMgr = DataManager.getInstance();
		
		// create the device group create request
		DeviceGrpCreateReq req = new DeviceGrpCreateReq();
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		req.setGroupName(groupName);
		req.setGroupDesc(groupDesc);
		req.setDeviceList(deviceList);
		
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		// Queued under MSG_TYPE_DEVICE_GRP_CREATE; the returned id is set on req right after
		// queuing.
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_DEVICE_GRP_CREATE, req);
		msgQueue.sendMessage(msg);
		
		// set request id
		String reqId = RegIdGen.setRequestId(req);
		
		return reqId;
	}
	
	/**
	 * Adds the listed devices to an existing group identified by groupId. It follows the same
	 * build, queue and stamp order as createDeviceGroup.
	 */
	public String addDeviceGroup(String groupId, ArrayList<String> deviceList)
	{
		Logger.debug(TAG, "addDeviceGroup enter");
		
		DataManager dataMgr = DataManager.getInstance();
		
		// create the device group add request
		DeviceGrpAddReq req = new DeviceGrpAddReq();
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		req.setGrpId(groupId);
		req.setDeviceList(deviceList);
		
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		// Each group operation uses its own message type, so the request class and the type
		// constant must be changed together.
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_DEVICE_GRP_ADD, req);
		msgQueue.sendMessage(msg);
		
		// set request id
		String reqId = RegIdGen.setRequestId(req);
		
		return reqId;
	}
	
	/**
	 * Removes the listed devices from the group. The request has the same shape as the add
	 * request, but a different class and message type.
	 */
	public String subtractDeviceGroup(String groupId, ArrayList<String> deviceList)
	{
		Logger.debug(TAG, "subtractDeviceGroup enter");
		
		DataManager dataMgr = DataManager.getInstance();
		
		// create the device group subtract request
		DeviceGrpSubtractReq req = new DeviceGrpSubtractReq();
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		req.setGrpId(groupId);
		req.setDeviceList(deviceList);
		
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_DEVICE_GRP_SUBTRACT, req);
		msgQueue.sendMessage(msg);
		
		// set request id
		String reqId = RegIdGen.setRequestId(req);
		
		return reqId;
	}
	
	/**
	 * Deletes a group by id only; no device list is sent.
	 */
	public String deleteDeviceGroup(String groupId)
	{
		Logger.debug(TAG, "deleteDeviceGroup enter");
		
		DataManager dataMgr = DataManager.getInstance();
		
		// create the device group delete request
		DeviceGrpDeleteReq req = new DeviceGrpDeleteReq();
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		req.setGrpId(groupId);
		
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_DEVICE_GRP_DELETE, req);
		msgQueue.sendMessage(msg);
		
		// set request id
		String reqId = RegIdGen.setRequestId(req);
		
		return reqId;
	}
	
	// service job
	public void setServiceJobListener(ServiceJobListener listener)
	{
		// Service job events are delivered through ChannelManager, which keeps this listener.
		ChannelManager chMgr = ChannelManager.getInstance();
		chMgr.setServiceJobListener(listener);
	}
	
	public void clearServiceJobListener()
	{
		ChannelManager chMgr = ChannelManager.getInstance();
		chMgr.clearServiceJobListener();
	}

	// register apns certificate
	public String registerApnsP8Cert(final String serviceId, final int certType,
		final String bundleId, final String certName,
		final String keyId, final String teamId, final String base64Data)
	{
		Logger.debug(TAG, "deleteDeviceGroup enter");
		
		DataManager dataMgr = DataManager.getInstance();
		
		InternalApnsCertRegReq req = new InternalApnsCertRegReq();
		// Stamps the request with the current wall clock time in milliseconds since the epoch.
		req.setSrcTime(System.currentTimeMillis());
		// The ids placed in the request come from DataManager, so registration must have stored
		// them for the certificate to be tied to this server.
		req.setServiceId(dataMgr.getServiceId());
		req.setRegId(dataMgr.getAppServerRegId());
		// Marks the request as coming from an app server, as opposed to other request sources the
		// protocol defines.
		req.setReqSrc(MinervaProtocol.REQ_SRC_APP_SERVER); // app server
		// Auth type 1 marks a p8 key, which travels with keyId and teamId. The p12 methods write 2
		// and send a password instead.
		req.setAuthType(1); // p8 key
		req.setCertType(certType);
		req.setBundleId(bundleId);
		req.setCertName(certName);
		req.setData(base64Data);
		req.setKeyId(keyId);
		req.setTeamId(teamId);
		
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		// The p8 and p12 uploads share one request class but go out under different message types,
		// so the auth type and the message type must agree.
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_REG_APNS_P8, req);
		msgQueue.sendMessage(msg);
		
		// set request id
		String reqId = RegIdGen.setRequestId(req);
		
		return reqId;
	}
	
	public String registerApnsP12Cert(final String serviceId, final int certType,
		final String bundleId, final String certName,
		final String password, final String base64Data)
	{
		Logger.debug(TAG, "deleteDeviceGroup enter");
		
		DataManager dataMgr = DataManager.getInstance();
		
		InternalApnsCertRegReq req = new InternalApnsCertRegReq();
		req.setSrcTime(System.currentTimeMillis());
		req.setServiceId(dataMgr.getServiceId());
		req.setRegId(dataMgr.getAppServerRegId());
		req.setReqSrc(MinervaProtocol.REQ_SRC_APP_SERVER); // app server
		// Auth type 2 marks a p12 certificate; its password goes with the base64 data in the same
		// request.
		req.setAuthType(2); // p12 certificate
		req.setCertType(certType);
		req.setBundleId(bundleId);
		req.setCertName(certName);
		req.setPassword(password);
		req.setData(base64Data);
		
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_REG_APNS_P12, req);
		msgQueue.sendMessage(msg);
		
		// set request id
		String reqId = RegIdGen.setRequestId(req);
		
		return reqId;
	}
	
	public String updateApnsP8Cert(final String serviceId, final int certType,
		final String bundleId, final String certName,
		final String keyId, final String teamId,
		final int dataFlag, final String base64Data)
	{
		Logger.debug(TAG, "deleteDeviceGroup enter");
		
		DataManager dataMgr = DataManager.getInstance();
		
		// Updates use InternalApnsCertUpdateReq, which adds dataFlag to the same fields the
		// register request carries.
		InternalApnsCertUpdateReq req = new InternalApnsCertUpdateReq();
		req.setSrcTime(System.currentTimeMillis());
		req.setServiceId(dataMgr.getServiceId());
		req.setRegId(dataMgr.getAppServerRegId());
		req.setReqSrc(MinervaProtocol.REQ_SRC_APP_SERVER); // app server
		req.setAuthType(1); // p8 key
		req.setCertType(certType);
		req.setBundleId(bundleId);
		req.setCertName(certName);
		req.setKeyId(keyId);
		req.setTeamId(teamId);
		// dataFlag is forwarded unchanged; this method gives it no meaning of its own.
		req.setDataFlag(dataFlag);
		req.setData(base64Data);
		
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_UPDATE_APNS_P8, req);
		msgQueue.sendMessage(msg);
		
		// set request id
		String reqId = RegIdGen.setRequestId(req);
		
		return reqId;
	}
	
	public String updateApnsP12Cert(final String serviceId, final int certType,
		final String bundleId, final String certName, final String password,
		final int dataFlag, final String base64Data)
	{
		Logger.debug(TAG, "deleteDeviceGroup enter");
		
		DataManager dataMgr = DataManager.getInstance();
		
		InternalApnsCertUpdateReq req = new InternalApnsCertUpdateReq();
		req.setSrcTime(System.currentTimeMillis());
		req.setServiceId(dataMgr.getServiceId());
		req.setRegId(dataMgr.getAppServerRegId());
		req.setReqSrc(MinervaProtocol.REQ_SRC_APP_SERVER); // app server
		// Auth type 2 again marks the p12 form, paired below with MSG_TYPE_UPDATE_APNS_P12.
		req.setAuthType(2); // p12 certificate
		req.setCertType(certType);
		req.setBundleId(bundleId);
		req.setCertName(certName);
		req.setPassword(password);
		req.setDataFlag(dataFlag);
		req.setData(base64Data);
		
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_UPDATE_APNS_P12, req);
		msgQueue.sendMessage(msg);
		
		// set request id
		String reqId = RegIdGen.setRequestId(req);
		
		return reqId;
	}
	
	public String registerFcmCert(final String serviceId, final String serverKey)
	{
		Logger.debug(TAG, "deleteDeviceGroup enter");
		
		DataManager dataMgr = DataManager.getInstance();
		
		InternalFcmCertRegReq req = new InternalFcmCertRegReq();
		req.setSrcTime(System.currentTimeMillis());
		req.setServiceId(dataMgr.getServiceId());
		req.setRegId(dataMgr.getAppServerRegId());
		req.setReqSrc(MinervaProtocol.REQ_SRC_APP_SERVER); // app server
		// An FCM registration carries only the server key, in addition to the common time, id and
		// source fields.
		req.setServerKey(serverKey);
		
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_REG_FCM, req);
		msgQueue.sendMessage(msg);
		
		// set request id
		String reqId = RegIdGen.setRequestId(req);
		
		return reqId;
	}
	
	public String updateFcmCert(final String serviceId, final String serverKey)
	{
		Logger.debug(TAG, "deleteDeviceGroup enter");
		
		DataManager dataMgr = DataManager.getInstance();
		
		// Same fields as the FCM register request, but a separate request class and the
		// MSG_TYPE_UPDATE_FCM type.
		InternalFcmCertUpdateReq req = new InternalFcmCertUpdateReq();
		req.setSrcTime(System.currentTimeMillis());
		req.setServiceId(dataMgr.getServiceId());
		req.setRegId(dataMgr.getAppServerRegId());
		req.setReqSrc(MinervaProtocol.REQ_SRC_APP_SERVER); // app server
		req.setServerKey(serverKey);
		
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_UPDATE_FCM, req);
		msgQueue.sendMessage(msg);
		
		// set request id
		String reqId = RegIdGen.setRequestId(req);
		
		return reqId;
	}

	// set listener
	public void setMsgListener(MessageListener listener)
	{
		// Incoming message events are held by ChannelManager, so this listener is stored there.
		ChannelManager chMgr = ChannelManager.getInstance();
		chMgr.setMsgListener(listener);
	}
	
	public void clearMsgListener()
	{
		ChannelManager chMgr = ChannelManager.getInstance();
		chMgr.clearMsgListener();
	}
	
	// send multicast message
	public String sendMulticastMsg(String data, ArrayList<String> deviceRegIds)
	{
		// Shortest form: message queue support on, and no notification title, body or sound.
		return sendMulticastMsg(data, deviceRegIds, true, null, null, null);
	}
	
	public String sendMulticastMsg(String data, ArrayList<String> deviceRegIds, boolean supportMsgQ,
		String notiTitle, String notiBody)
	{
		Logger.debug(TAG, "sendMulticastMsg enter");
		
		// Delegates to the full overload with no sound.
		return sendMulticastMsg(data, deviceRegIds, supportMsgQ, notiTitle, notiBody, null);
	}
	
	public String sendMulticastMsg(String data, ArrayList<String> deviceRegIds, boolean supportMsgQ,
		String notiTitle, String notiBody, String notiSound)
	{
		Logger.debug(TAG, "sendMulticastMsg enter");
		
		DataManager dataMgr = DataManager.getInstance();
		
		// create the send message request
		SendMulticastMsgReq req = new SendMulticastMsgReq();
		req.setData(data);
		// Each send call draws a new unique message id from RegIdGen. That id is both placed on
		// the request and returned.
		String msgId = RegIdGen.generateUniqueId(); // unique msgId
		req.setMsgId(msgId);
		req.setDeviceRegIds(deviceRegIds); // to device ids
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		
		// Maps the boolean onto the protocol's message queue constants: true becomes MSG_Q_SUPPORT
		// and false becomes MSG_Q_NOT_SUPPORT.
		req.setSupportMsgQ((supportMsgQ) ? MinervaProtocol.MSG_Q_SUPPORT : MinervaProtocol.MSG_Q_NOT_SUPPORT);
		// Notification fields are written only when non-null, so a null argument leaves the
		// request's own default in place instead of writing null.
		if (notiTitle != null) {
			req.setNotiTitle(notiTitle);
		}
		if (notiBody != null) {
			req.setNotiBody(notiBody);
		}
		if (notiSound != null) {
			req.setNotiSound(notiSound);
		}
		
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_SEND_MULTICAST_MSG, req);
		msgQueue.sendMessage(msg);
		
		// Message sends return the message id rather than a request id; RegIdGen.setRequestId is
		// not called on send requests.
		return msgId;
	}
	
	public String sendMulticastCustomPush(Map<String, Object> data, ArrayList<String> deviceRegIds)
	{
		// Custom push defaults: not silent and not encrypted, giving 0 in both fields.
		return sendMulticastCustomPush(data, deviceRegIds, false, false);
	}
	
	public String sendMulticastCustomPush(Map<String, Object> data, ArrayList<String> deviceRegIds,
		boolean isSilentPush)
	{
		return sendMulticastCustomPush(data, deviceRegIds, isSilentPush, false);
	}
	
	public String sendMulticastCustomPush(Map<String, Object> data, ArrayList<String> deviceRegIds,
		boolean isSilentPush, boolean encryptSet)
	{
		Logger.debug(TAG, "sendMulticastCustomPush enter");
		
		DataManager dataMgr = DataManager.getInstance();
		
		// create the send custom push request
		SendMulticastCustomPushReq req = new SendMulticastCustomPushReq();
		
		// For example, isSilentPush true and encryptSet false give silent push 1 and encrypt 0.
		req.setSilentPush((isSilentPush) ? SILENT_PUSH_SET: SILENT_PUSH_UNSET);
		req.setEncryptSet((encryptSet) ? MSG_ENCRYPT_SET: MSG_ENCRYPT_UNSET);
		String msgId = RegIdGen.generateUniqueId(); // unique msgId
		req.setMsgId(msgId);
		// The payload is a key to value map rather than the string that plain messages carry.
		req.setData(data);
		req.setDeviceRegIds(deviceRegIds); // to device ids
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_SEND_MULTICAST_CUSTOM_PUSH, req);
		msgQueue.sendMessage(msg);
		
		return msgId;
	}
	
	// send broadcast message
	public String sendBroadcastMsg(String data)
	{
		// Broadcast shortest form: message queue support on and no notification fields, as in the
		// multicast default.
		return sendBroadcastMsg(data, true, null, null, null);
	}
	
	public String sendBroadcastMsg(String data, boolean supportMsgQ,
			String notiTitle, String notiBody)
	{	
		return sendBroadcastMsg(data, supportMsgQ, notiTitle, notiBody, null);
	}
	
	public String sendBroadcastMsg(String data, boolean supportMsgQ,
		String notiTitle, String notiBody, String notiSound)
	{
		Logger.debug(TAG, "sendBroadcastMsg enter");
		
		DataManager dataMgr = DataManager.getInstance();
		
		// create the send message request
		SendBroadcastMsgReq req = new SendBroadcastMsgReq();
		// Broadcast requests carry no device list; the target is implied by the message type.
		String msgId = RegIdGen.generateUniqueId(); // unique msgId
		req.setMsgId(msgId);
		req.setData(data);
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		
		// Same boolean to constant mapping and null-skipping of notification fields as the
		// multicast send.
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
		
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_SEND_BROADCAST_MSG, req);
		msgQueue.sendMessage(msg);
		
		return msgId;
	}
	
	public String sendBroadcastCustomPush(Map<String, Object> data)
	{
		// Broadcast custom push defaults to not silent and not encrypted.
		return sendBroadcastCustomPush(data, false, false);
	}
	
	public String sendBroadcastCustomPush(Map<String, Object> data, boolean isSilentPush)
	{
		return sendBroadcastCustomPush(data, isSilentPush, false);
	}
	
	public String sendBroadcastCustomPush(Map<String, Object> data, boolean isSilentPush, boolean encryptSet)
	{
		Logger.debug(TAG, "sendMulticastCustomPush enter");
		
		DataManager dataMgr = DataManager.getInstance();
		
		// create the send custom push request
		SendBroadcastCustomPushReq req = new SendBroadcastCustomPushReq();
		// Booleans map to 1 or 0 as in the multicast custom push. Here the message id is generated
		// after the ids are set, which has no effect on the result.
		req.setSilentPush((isSilentPush) ? SILENT_PUSH_SET : SILENT_PUSH_UNSET);
		req.setEncryptSet((encryptSet) ? MSG_ENCRYPT_SET: MSG_ENCRYPT_UNSET);
		req.setData(data);
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		String msgId = RegIdGen.generateUniqueId(); // unique msgId
		req.setMsgId(msgId);
		
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_SEND_BROADCAST_CUSTOM_PUSH, req);
		msgQueue.sendMessage(msg);
		
		return msgId;
	}
	
	// send group message
	public String sendGroupMsg(String data, String deviceGroupId)
	{
		// Group send default: message queue support on and no notification fields.
		return sendGroupMsg(data, deviceGroupId, true, null, null, null);
	}
	
	public String sendGroupMsg(String data, String deviceGroupId,
			boolean supportMsgQ, String notiTitle, String notiBody)
	{
		return sendGroupMsg(data, deviceGroupId, supportMsgQ, notiTitle, notiBody, null);
	}
	
	public String sendGroupMsg(String data, String deviceGroupId,
		boolean supportMsgQ, String notiTitle, String notiBody, String notiSound)
	{
		Logger.debug(TAG, "sendGroupMsg enter");
		
		DataManager dataMgr = DataManager.getInstance();
		
		// create the send message request
		SendGroupMsgReq req = new SendGroupMsgReq();
		String msgId = RegIdGen.generateUniqueId(); // unique msgId
		req.setMsgId(msgId);
		req.setData(data);
		// The target is a single device group id instead of a list of device registration ids.
		req.setDeviceGroupId(deviceGroupId); // to group id
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		
		// The queue flag and the optional notification fields follow the same rules as the other
		// plain message sends.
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
		
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_SEND_GROUP_MSG, req);
		msgQueue.sendMessage(msg);
		
		return msgId;
	}
	
	// send Server-P2P message
	public String sendS2SMsg(String data, ArrayList<String> destServers)
	{
		Logger.debug(TAG, "sendS2SMsg enter");
		
		// pmi stays null for every call; the request is always sent with no pmi value.
		String pmi = null;
		DataManager dataMgr = DataManager.getInstance();
		String svcId = dataMgr.getServiceId();
		String serverRegId = dataMgr.getAppServerRegId();
		
		// Only this send checks registration first. If either id is missing, it logs and returns
		// null without queuing, so callers must treat null as not sent.
		if (svcId == null || serverRegId == null) {
			Logger.error(TAG, "not yet registered!!");
			return null;
		}
		
		// create the send message request
		SendSvrP2PMsgReq req = new SendSvrP2PMsgReq();
		req.setServiceId(svcId);
		String msgId = RegIdGen.generateUniqueId(); // unique msgId
		req.setMsgId(msgId);
		req.setData(data);
		req.setServerRegId(serverRegId); // from server reg id
		// The destination server ids travel in the device registration id field of the request.
		req.setDeviceRegIds(destServers);
		req.setPmi(pmi); // null
		
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_SEND_SERVER_P2P_MSG, req);
		msgQueue.sendMessage(msg);
		
		return msgId;
	}
	
	public String sendGroupCustomPush(Map<String, Object> data, String deviceGroupId)
	{
		// Group custom push defaults to not silent and not encrypted.
		return sendGroupCustomPush(data, deviceGroupId, false, false);
	}
	
	public String sendGroupCustomPush(Map<String, Object> data, String deviceGroupId, boolean isSilentPush)
	{
		return sendGroupCustomPush(data, deviceGroupId, isSilentPush, false);
	}
	
	public String sendGroupCustomPush(Map<String, Object> data, String deviceGroupId, boolean isSilentPush, boolean encryptSet)
	{
		Logger.debug(TAG, "sendMulticastCustomPush enter");
		
		DataManager dataMgr = DataManager.getInstance();
		
		// create the send group custom push request
		SendGroupCustomPushReq req = new SendGroupCustomPushReq();
		// Silent and encrypt flags map to 1 or 0 as in the other custom push sends; the target is
		// one group id.
		req.setSilentPush((isSilentPush) ? SILENT_PUSH_SET: SILENT_PUSH_UNSET);
		req.setEncryptSet((encryptSet) ? MSG_ENCRYPT_SET: MSG_ENCRYPT_UNSET);
		String msgId = RegIdGen.generateUniqueId(); // unique msgId
		req.setMsgId(msgId);
		req.setData(data);
		req.setDeviceGroupId(deviceGroupId); // to group id
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_SEND_GROUP_CUSTOM_PUSH, req);
		msgQueue.sendMessage(msg);
		
		return msgId;
	}
	
	// retry custom push
	public String retryCustomPush(final String msgId, final int retryOption)
	{
		Logger.debug(TAG, "retryCustomPush enter");
		
		// Starts as null but is always replaced by the id RegIdGen assigns below.
		String reqId = null;
		
		// create the retry custom push request
		DataManager dataMgr = DataManager.getInstance();
		RetryCustomPushReq req = new RetryCustomPushReq();
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		req.setMsgId(msgId);
		// retryOption is forwarded unchanged; this method does not check its range.
		req.setOption(retryOption);
		
		// create & send msg
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_RETRY_CUSTOM_PUSH, req);
		// Here the request id is set after the message is created but before it is queued, and
		// that id is returned instead of the msgId argument.
		reqId = RegIdGen.setRequestId(req);
		msgQueue.sendMessage(msg);
		
		return reqId;
	}

	// message tracking
	public void setMsgTrackingListener(MsgTrackingListener listener)
	{
		// Tracking results are delivered through ChannelManager, which stores this listener.
		ChannelManager chMgr = ChannelManager.getInstance();
		chMgr.setMsgTrackingListener(listener);
	}
	
	public void clearMsgTrackingListener()
	{
		ChannelManager chMgr = ChannelManager.getInstance();
		chMgr.clearMsgTrackingListener();
	}
	
	public void setAutoMsgTrackingListener(AutoMsgTrackingListener listener)
	{
		// Automatic tracking events have their own listener slot in ChannelManager, separate from
		// the manual tracking listener.
		ChannelManager chMgr = ChannelManager.getInstance();
		chMgr.setAutoMsgTrackingListener(listener);
	}
	
	public void clearAutoMsgTrackingListener()
	{
		ChannelManager chMgr = ChannelManager.getInstance();
		chMgr.clearAutoMsgTrackingListener();
	}
	
	/**
	 * Asks for statistics on a list of message ids; the list goes onto the request as given.
	 */
	public String msgStatsTracking(ArrayList<String> msgIds)
	{
		Logger.debug(TAG, "msgStatsTracking enter");
		
		DataManager dataMgr = DataManager.getInstance();
		
		// create the message stats tracking request
		MsgStatsReq req = new MsgStatsReq();
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		req.setMsgIds(msgIds);
		
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_TRACK_MSG_STATS, req);
		msgQueue.sendMessage(msg);
		
		// set request id
		String reqId = RegIdGen.setRequestId(req);
		
		return reqId;
	}
	
	/**
	 * Pages through the devices of one message. The state and device type flags, start index and
	 * fetch size are forwarded without validation.
	 */
	public String msgDevicesTracking(String msgId, int msgStateFlag, int deviceTypeFlag,
			int startIndex, int fetchSize)
	{
		Logger.debug(TAG, "msgDevicesTracking enter");
		
		DataManager dataMgr = DataManager.getInstance();
		
		// create the device tracking request
		MsgDevicesReq req = new MsgDevicesReq();
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		req.setMsgId(msgId);
		req.setMsgState(msgStateFlag);
		req.setDeviceType(deviceTypeFlag);
		req.setStartIndex(startIndex);
		req.setFetchSize(fetchSize);
		
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_TRACK_MSG_DEVICES, req);
		msgQueue.sendMessage(msg);
		
		// set request id
		String reqId = RegIdGen.setRequestId(req);
		
		return reqId;
	}
	
	/**
	 * Same parameters as msgDevicesTracking but built as a detail request and queued under
	 * MSG_TYPE_TRACK_MSG_DEVICE_DETAIL.
	 */
	public String msgDeviceDetailTracking(String msgId, int msgStateFlag, int deviceTypeFlag,
			int startIndex, int fetchSize)
	{
		Logger.debug(TAG, "msgDetailTracking enter");
		
		DataManager dataMgr = DataManager.getInstance();
		
		// create the msg detail tracking request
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
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_TRACK_MSG_DEVICE_DETAIL, req);
		msgQueue.sendMessage(msg);
		
		// set request id
		String reqId = RegIdGen.setRequestId(req);
		
		return reqId;
	}
	
	/**
	 * Batch form over several message ids with one state flag; it has no paging arguments.
	 */
	public String batchMsgDevicesTracking(ArrayList<String> msgIds, int msgStateFlag)
	{
		Logger.debug(TAG, "batchMsgDevicesTracking enter");
		
		DataManager dataMgr = DataManager.getInstance();
		
		// create the batch msg tracking request
		BatchMsgDevicesReq req = new BatchMsgDevicesReq();
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		req.setMsgIds(msgIds);
		req.setMsgState(msgStateFlag);
		
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_TRACK_BATCH_MSG_DEVICES, req);
		msgQueue.sendMessage(msg);
		
		// set request id
		String reqId = RegIdGen.setRequestId(req);
		
		return reqId;
	}
	
	/**
	 * Detail variant of the batch tracking call. Unlike most requests here, it sets the request id
	 * before the message is created and queued.
	 */
	public String batchMsgDeviceDetailTracking(ArrayList<String> msgIds, int msgStateFlag)
	{
		Logger.debug(TAG, "batchMsgDeviceDetailTracking enter");
		
		DataManager dataMgr = DataManager.getInstance();
		
		// create the batch msg detail tracking request
		BatchMsgDeviceDetailReq req = new BatchMsgDeviceDetailReq();
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		req.setMsgIds(msgIds);
		req.setMsgState(msgStateFlag);
		
		// set request id
		String reqId = RegIdGen.setRequestId(req);
		
		// create & send request
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_TRACK_BATCH_MSG_DEVICE_DETAIL, req);
		msgQueue.sendMessage(msg);
		
		return reqId;
	}
	
	// set auto message tracking option
	public String setAutoMsgTracking(boolean set)
	{
		Logger.debug(TAG, "setAutoMsgTrackingListener enter");
		
		DataManager dataMgr = DataManager.getInstance();
		
		SetAutoMsgTrackReq req = new SetAutoMsgTrackReq();
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		// The on and off values are 1 and 2, not 1 and 0: true writes 1 and false writes 2.
		if (set) {
			req.setSet(1);
		}
		else {
			req.setSet(2);
		}
		
		// set request id
		String reqId = RegIdGen.setRequestId(req);
		
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		// Queued under the constant SET_MSG_TYPE_AUTO_MSG_TRACK_SET, and the result comes back
		// through the tracking listeners.
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.SET_MSG_TYPE_AUTO_MSG_TRACK_SET, req);
		msgQueue.sendMessage(msg);
		
		return reqId;
	}

	// device synchronization
	public void setDeviceSyncListener(DeviceSyncListener listener)
	{
		// Device sync results are delivered through ChannelManager, which keeps this listener.
		ChannelManager chMgr = ChannelManager.getInstance();
		chMgr.setDeviceSyncListener(listener);
	}
	
	public void clearDeviceSyncListener()
	{
		ChannelManager chMgr = ChannelManager.getInstance();
		chMgr.clearDeviceSyncListener();
	}
	
	/**
	 * Asks the server to unregister the given device ids for this service; the id list is
	 * forwarded as given.
	 */
	public String unregisterDevices(ArrayList<String> deviceIds)
	{
		Logger.debug(TAG, "unregisterDevices enter");
		
		DataManager dataMgr = DataManager.getInstance();
		
		// create the unregister devices request
		ServerUnregDevicesReq req = new ServerUnregDevicesReq();
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		req.setDeviceIds(deviceIds);
		
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_SYNC_DELETE_DEVICES, req);
		msgQueue.sendMessage(msg);
		
		// set request id
		String reqId = RegIdGen.setRequestId(req);
		
		return reqId;
	}
	
	/**
	 * Carries only the two ids; the count itself is expected through the device sync listener.
	 */
	public String getDeviceSize()
	{
		Logger.debug(TAG, "getDeviceSize enter");
		
		DataManager dataMgr = DataManager.getInstance();
		
		// create the device size request
		GetDeviceSizeReq req = new GetDeviceSizeReq();
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_SYNC_GET_DEVICE_SIZE, req);
		msgQueue.sendMessage(msg);
		
		// set request id
		String reqId = RegIdGen.setRequestId(req);
		
		return reqId;
	}
	
	/**
	 * Pages through the device ids of the service using startIndex and fetchSize, forwarded
	 * without checks.
	 */
	public String getDeviceIds(int startIndex, int fetchSize)
	{
		Logger.debug(TAG, "getDeviceIds enter");
		
		DataManager dataMgr = DataManager.getInstance();
		
		// create the device ids request
		GetDeviceIdsReq req = new GetDeviceIdsReq();
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		req.setStartIndex(startIndex);
		req.setFetchSize(fetchSize);
		
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_SYNC_GET_DEVICE_IDS, req);
		msgQueue.sendMessage(msg);
		
		// set request id
		String reqId = RegIdGen.setRequestId(req);
		
		return reqId;
	}
	
	/**
	 * Same paging as getDeviceIds, limited to one device group.
	 */
	public String getSynchronizedGroupDeviceIds(String deviceGroupId, int startIndex, int fetchSize)
	{
		Logger.debug(TAG, "getDeviceIds enter");
		
		DataManager dataMgr = DataManager.getInstance();
		
		// create the group device ids request
		GetDeviceIdsInGroupReq req = new GetDeviceIdsInGroupReq();
		req.setServiceId(dataMgr.getServiceId());
		req.setServerRegId(dataMgr.getAppServerRegId());
		req.setDeviceGroupId(deviceGroupId); // to device group id
		req.setStartIndex(startIndex);
		req.setFetchSize(fetchSize);
		
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_SYNC_GET_DEVICE_IDS_IN_GRP, req);
		msgQueue.sendMessage(msg);
		
		// set request id
		String reqId = RegIdGen.setRequestId(req);
		
		return reqId;
	}
	
	// init
	public void initAppServer()
	{
		Logger.debug(TAG, "initAppServer enter");
		
		DataManager dataMgr = DataManager.getInstance();
		String channelUrl = dataMgr.getChannelUrl();
		// Without a channel URL in DataManager it prints to standard output, not through Logger,
		// and returns before any handler is initialised or any message is queued.
		if (channelUrl == null) {
			System.out.println("app server not yet registered...");
			return;
		}
		
		// All four handler singletons are initialised before the INIT message is put on the
		// ReqHandler queue.
		ReqHandler.init(); // singleton
		DataSender.init(); // singleton
		ChannelMsgHandler.init(); // singleton
		StorageHandler.init(); // singleton
		
		ReqHandler handler = ReqHandler.getInstance();
		ReqMsgQueue msgQueue = handler.getMessageQueue();
		// The INIT message carries the channel URL string as its payload instead of a request
		// object, and no id is returned for it.
		ReqMessage msg = msgQueue.createMessage(ReqMsgQueue.MSG_TYPE_INIT, channelUrl);
		msgQueue.sendMessage(msg);
	}

	// storage transfer listener
	public void setStorageTransferListener(StorageTransferListener listener)
	{
		// Storage results bypass ChannelManager: the transfer listener is kept by StorageHandler.
		StorageHandler handler = StorageHandler.getInstance();
		handler.setStorageTransferListener(listener);
	}
	
	public void clearStorageTransferListener()
	{
		StorageHandler handler = StorageHandler.getInstance();
		handler.clearStorageTransferListener();
	}

	// storage upload
	public String uploadFile(String storageHost, Path localFile, String storageDirPath)
	{
		Logger.debug(TAG, "uploadFile enter");

		StorageHandler handler = StorageHandler.getInstance();
		StorageMsgQueue msgQueue = handler.getMessageQueue();
		// Arguments travel as an untyped array in the order host, local Path, remote directory.
		// Type and position are all that the handler of MSG_TYPE_UPLOAD receives, so both must
		// stay in step with it.
		Object[] argv = new Object[3];
		argv[0] = storageHost;
		argv[1] = localFile;
		argv[2] = storageDirPath;
		StorageMessage msg = msgQueue.createMessage(StorageMsgQueue.MSG_TYPE_UPLOAD, argv);
		msgQueue.sendMessage(msg);
		
		// The returned id is generated after queuing and is not placed in argv, so the message
		// itself does not carry it.
		String reqId = RegIdGen.generateUniqueId();
		return reqId;
	}

	// storage download
	public String downloadFile(String storageHost, String storageFilePath, Path downDirPath,
		String saveFileName)
	{
		Logger.debug(TAG, "downloadFile enter");
		
		// Download arguments in order: host, remote file path, local target directory as a Path,
		// and the name to save under.
		Object[] argv = new Object[4];
		argv[0] = storageHost;
		argv[1] = storageFilePath;
		argv[2] = downDirPath;
		argv[3] = saveFileName;
		
		StorageHandler handler = StorageHandler.getInstance();
		StorageMsgQueue msgQueue = handler.getMessageQueue();
		StorageMessage msg = msgQueue.createMessage(StorageMsgQueue.MSG_TYPE_DOWNLOAD, argv);
		msgQueue.sendMessage(msg);
		
		// As with uploads, the id is generated separately from the queued message and returned.
		String reqId = RegIdGen.generateUniqueId();
		return reqId;
	}
	
	// storage manage listener
	public void setStorageManageListener(StorageManageListener listener)
	{
		// Directory and file management results reach this listener, which StorageHandler holds
		// apart from the transfer listener.
		StorageHandler handler = StorageHandler.getInstance();
		handler.setStorageManageListener(listener);
	}
	
	public void clearStorageManageListener()
	{
		StorageHandler handler = StorageHandler.getInstance();
		handler.clearStorageManageListener();
	}
	
	// makes directory
	public String makeStorageDir(final String storageHost, final String storageDirPath)
	{
		StorageHandler handler = StorageHandler.getInstance();
		StorageMsgQueue msgQueue = handler.getMessageQueue();
		// Two elements, host then directory path; this call writes no log entry.
		Object[] argv = new Object[2];
		argv[0] = storageHost;
		argv[1] = storageDirPath;
		StorageMessage msg = msgQueue.createMessage(StorageMsgQueue.MSG_TYPE_DIR_MAKE, argv);
		msgQueue.sendMessage(msg);
		
		String reqId = RegIdGen.generateUniqueId();
		return reqId;
	}
	
	// renames the directory
	public String renameStorageDir(final String storageHost, final String storageDirPath,
		final String newDirName)
	{
		Logger.debug(TAG, "uploadFile enter");
		
		StorageHandler handler = StorageHandler.getInstance();
		StorageMsgQueue msgQueue = handler.getMessageQueue();
		// Three elements: host, the directory to rename, then the new name alone.
		Object[] argv = new Object[3];
		argv[0] = storageHost;
		argv[1] = storageDirPath;
		argv[2] = newDirName;
		StorageMessage msg = msgQueue.createMessage(StorageMsgQueue.MSG_TYPE_DIR_RENAME, argv);
		msgQueue.sendMessage(msg);
		
		String reqId = RegIdGen.generateUniqueId();
		return reqId;
	}
	
	// deletes the directory
	public String deleteStorageDir(final String storageHost, final String storageDirPath)
	{
		Logger.debug(TAG, "uploadFile enter");
		
		StorageHandler handler = StorageHandler.getInstance();
		StorageMsgQueue msgQueue = handler.getMessageQueue();
		// Two elements, host then path, queued under MSG_TYPE_DIR_DELETE.
		Object[] argv = new Object[2];
		argv[0] = storageHost;
		argv[1] = storageDirPath;
		StorageMessage msg = msgQueue.createMessage(StorageMsgQueue.MSG_TYPE_DIR_DELETE, argv);
		msgQueue.sendMessage(msg);
		
		String reqId = RegIdGen.generateUniqueId();
		return reqId;
	}
	
	// retrieves the directory information
	public String getStorageDirInfo(final String storageHost, final String storageDirPath)
	{
		Logger.debug(TAG, "uploadFile enter");
		
		StorageHandler handler = StorageHandler.getInstance();
		StorageMsgQueue msgQueue = handler.getMessageQueue();
		// Same two-element layout, queued as a directory information query.
		Object[] argv = new Object[2];
		argv[0] = storageHost;
		argv[1] = storageDirPath;
		StorageMessage msg = msgQueue.createMessage(StorageMsgQueue.MSG_TYPE_DIR_INFO, argv);
		msgQueue.sendMessage(msg);
		
		String reqId = RegIdGen.generateUniqueId();
		return reqId;
	}
	
	// retrieves sub-directories list
	public String getStorageDirList(final String storageHost, final String storageDirPath)
	{
		Logger.debug(TAG, "uploadFile enter");
		
		StorageHandler handler = StorageHandler.getInstance();
		StorageMsgQueue msgQueue = handler.getMessageQueue();
		// Same two-element layout, queued under MSG_TYPE_DIR_LIST to request the sub-directories.
		Object[] argv = new Object[2];
		argv[0] = storageHost;
		argv[1] = storageDirPath;
		StorageMessage msg = msgQueue.createMessage(StorageMsgQueue.MSG_TYPE_DIR_LIST, argv);
		msgQueue.sendMessage(msg);
		
		String reqId = RegIdGen.generateUniqueId();
		return reqId;
	}
	
	// renames the file
	public String renameStorageFile(final String storageHost, final String storageFilePath,
		final String newFileName)
	{
		Logger.debug(TAG, "uploadFile enter");
		
		StorageHandler handler = StorageHandler.getInstance();
		StorageMsgQueue msgQueue = handler.getMessageQueue();
		// Three elements: host, file path, then the new file name.
		Object[] argv = new Object[3];
		argv[0] = storageHost;
		argv[1] = storageFilePath;
		argv[2] = newFileName;
		StorageMessage msg = msgQueue.createMessage(StorageMsgQueue.MSG_TYPE_FILE_RENAME, argv);
		msgQueue.sendMessage(msg);
		
		String reqId = RegIdGen.generateUniqueId();
		return reqId;
	}
	
	// deletes the file
	public String deleteStorageFile(final String storageHost, final String storageFilePath)
	{
		Logger.debug(TAG, "uploadFile enter");
		
		StorageHandler handler = StorageHandler.getInstance();
		StorageMsgQueue msgQueue = handler.getMessageQueue();
		// Two elements, host then file path, queued under MSG_TYPE_FILE_DELETE.
		Object[] argv = new Object[2];
		argv[0] = storageHost;
		argv[1] = storageFilePath;
		StorageMessage msg = msgQueue.createMessage(StorageMsgQueue.MSG_TYPE_FILE_DELETE, argv);
		msgQueue.sendMessage(msg);
		
		String reqId = RegIdGen.generateUniqueId();
		return reqId;
	}
	
	// moves the file to another directory
	public String moveStorageFile(final String storageHost, final ArrayList<String> files,
		final String prevDirPath, final String newDirPath)
	{
		Logger.debug(TAG, "uploadFile enter");

		StorageHandler handler = StorageHandler.getInstance();
		StorageMsgQueue msgQueue = handler.getMessageQueue();
		// Four elements: host, the list of file names, the source directory and the target
		// directory. The list is placed in the array as the same object the caller passed.
		Object[] argv = new Object[4];
		argv[0] = storageHost;
		argv[1] = files;
		argv[2] = prevDirPath;
		argv[3] = newDirPath;
		StorageMessage msg = msgQueue.createMessage(StorageMsgQueue.MSG_TYPE_FILE_MOVE, argv);
		msgQueue.sendMessage(msg);
		
		String reqId = RegIdGen.generateUniqueId();
		return reqId;
	}
	
	// retrieves the file information
	public String getStorageFileInfo(final String storageHost, final String storageFilePath)
	{
		Logger.debug(TAG, "uploadFile enter");
		
		StorageHandler handler = StorageHandler.getInstance();
		StorageMsgQueue msgQueue = handler.getMessageQueue();
		// Two elements, host then file path, queued as a file information query.
		Object[] argv = new Object[2];
		argv[0] = storageHost;
		argv[1] = storageFilePath;
		StorageMessage msg = msgQueue.createMessage(StorageMsgQueue.MSG_TYPE_FILE_INFO, argv);
		msgQueue.sendMessage(msg);
		
		String reqId = RegIdGen.generateUniqueId();
		return reqId;
	}
	
	// retrieves storage usage
	public String getStorageUsage(final String storageHost)
	{
		Logger.debug(TAG, "uploadFile enter");
		
		StorageHandler handler = StorageHandler.getInstance();
		StorageMsgQueue msgQueue = handler.getMessageQueue();
		// Only the host is sent; the usage query takes no path.
		Object[] argv = new Object[1];
		argv[0] = storageHost;
		StorageMessage msg = msgQueue.createMessage(StorageMsgQueue.MSG_TYPE_STORAGE_USAGE, argv);
		msgQueue.sendMessage(msg);
		
		// As with the other storage calls, the returned id is generated separately and the queued
		// message does not carry it.
		String reqId = RegIdGen.generateUniqueId();
		return reqId;
	}
}
