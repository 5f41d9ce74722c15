package com.miledor.minerva.appserver;

public interface MessageListener {
	
	/**
	 * Each send result carries the message id and the requestId of the send it answers.
	 */
	void onSendMulticastMsgResult(int resultCode, String resultMsg, String msgId, String requestId);
	void onSendBroadcastMsgResult(int resultCode, String resultMsg, String msgId, String requestId);
	void onSendGroupMsgResult(int resultCode, String resultMsg, String msgId, String requestId);
	
	void onSendMulticastCustomPushResult(int resultCode, String resultMsg, String msgId, String requestId);
	void onSendBroadcastCustomPushResult(int resultCode, String resultMsg, String msgId, String requestId);
	void onSendGroupCustomPushResult(int resultCode, String resultMsg, String msgId, String requestId);
	
	void onSendS2SMsgResult(int resultCode, String resultMsg, String msgId, String requestId);
	
	/**
	 * Called for a message a device sent up to this server; sendTime is taken from the packet as
	 * sent.
	 */
	void onUpstreamMsgReceived(String srcDeviceId, long sendTime, String msg);
	
	/**
	 * Called for a message another app server sent to this one.
	 */
	void onS2SMsgReceived(String srcServerRegId, long sendTime, String msg);
}
