package com.miledor.minerva.appserver;

public interface MessageListener {
	
	/**
	 * Each send result carries msgStatsId, which identifies the message in tracking requests.
	 */
	void onSendMulticastMsgResult(int resultCode, String resultMsg, String msgId, String msgStatsId);
	void onSendBroadcastMsgResult(int resultCode, String resultMsg, String msgId, String msgStatsId);
	void onSendGroupMsgResult(int resultCode, String resultMsg, String msgId, String msgStatsId);
	
	void onSendMulticastCustomPushResult(int resultCode, String resultMsg, String msgId, String msgStatsId);
	void onSendBroadcastCustomPushResult(int resultCode, String resultMsg, String msgId, String msgStatsId);
	void onSendGroupCustomPushResult(int resultCode, String resultMsg, String msgId, String msgStatsId);
	
	void onSendS2SMsgResult(int resultCode, String resultMsg, String msgId, String msgStatsId);
	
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
