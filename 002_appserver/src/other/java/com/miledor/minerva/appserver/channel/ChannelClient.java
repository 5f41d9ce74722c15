/*
 * Runs a thread that holds a non-blocking TCP channel to the push server and reconnects in a loop
 * until closeChannel is called. Each attempt parses host:port, connects and sends a setup request
 * ending in "&#|". It then polls reads and cuts the received bytes at the last delimiter.
 * handleData routes each complete JSON frame by its cId. Keep-alive and setup responses are
 * handled on this thread, and every other frame becomes a Packet queued to ReceiveHandler. A
 * successful setup response starts a Timer-driven KeepAliveSender, which queues heartbeats through
 * DataSender instead of writing to the socket. The channel and the keep-alive event are static, so
 * all instances share them.
 */
package com.miledor.minerva.appserver.channel;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.miledor.minerva.appserver.Result;
import com.miledor.minerva.appserver.data.DataManager;
import com.miledor.minerva.appserver.datasender.DataSendQueue;
import com.miledor.minerva.appserver.datasender.DataSender;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Packet;
import com.miledor.minerva.appserver.protocol.Request;
import com.miledor.minerva.appserver.protocol.channel.SetupServerChannelReq;
import com.miledor.minerva.appserver.protocol.channel.SetupServerChannelRes;
import com.miledor.minerva.appserver.protocol.cs.server.tracking.AsyncResBatchMsgDeviceDetail;
import com.miledor.minerva.appserver.protocol.cs.server.tracking.AsyncResBatchMsgDevices;
import com.miledor.minerva.appserver.protocol.cs.server.tracking.AsyncResMsgDetail;
import com.miledor.minerva.appserver.protocol.cs.server.tracking.AsyncResMsgDevices;
import com.miledor.minerva.appserver.protocol.cs.server.tracking.AsyncResMsgStats;
import com.miledor.minerva.appserver.protocol.devicegroup.stable.add.AsyncResDeviceGrpAdded;
import com.miledor.minerva.appserver.protocol.devicegroup.stable.create.AsyncResDeviceGrpCreated;
import com.miledor.minerva.appserver.protocol.devicegroup.stable.delete.AsyncResDeviceGrpDeleted;
import com.miledor.minerva.appserver.protocol.devicegroup.stable.subtract.AsyncResDeviceGrpSubtracted;
import com.miledor.minerva.appserver.protocol.event.KeepAliveServerEvent;
import com.miledor.minerva.appserver.protocol.msg.custompush.broadcast.SendBroadcastCustomPushRes;
import com.miledor.minerva.appserver.protocol.msg.custompush.group.SendGroupCustomPushRes;
import com.miledor.minerva.appserver.protocol.msg.custompush.multicast.SendMulticastCustomPushRes;
import com.miledor.minerva.appserver.protocol.msg.downstream.broadcast.SendBroadcastMsgRes;
import com.miledor.minerva.appserver.protocol.msg.downstream.multicast.SendMulticastMsgRes;
import com.miledor.minerva.appserver.protocol.msg.group.downstream.SendGroupMsgRes;
import com.miledor.minerva.appserver.protocol.msg.upstream.DeliverUpstreamMsgReq;
import com.miledor.minerva.appserver.receivehandler.ReceiveHandler;
import com.miledor.minerva.appserver.receivehandler.ReceiveQueue;
import com.miledor.minerva.appserver.util.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

class ChannelClient extends Thread {
	private static final String TAG = "ChannelClient";
	
	/**
	 * 10 MiB. Bytes after the last complete frame stay here until later reads finish that frame.
	 */
	private static final int INPUT_BUFFER_SIZE = 1024*1024*10;
	
	private static ObjectMapper mapper = new ObjectMapper();
	private static Charset charset = Charset.forName("UTF-8");
	private static CharsetEncoder encoder = charset.newEncoder();
	
	/**
	 * Built once at class load with the ids current at that time, and reused for every heartbeat.
	 */
	private static KeepAliveServerEvent keepAliveEvt;
	private static SocketChannel channel;
	
	/**
	 * Held while the setup request is written in run.
	 */
	private Object mOutChannelLock;
	private ByteBuffer mInputBuffer;
	
	/**
	 * Set to true only by closeChannel. It is checked at the top of each reconnect iteration in
	 * run.
	 */
	private boolean mFinalized = false;
	/**
	 * Cleared at the start of every connection attempt and by shutdownChannel. It is set once a
	 * setup response is OK with a positive keep-alive interval, or once any keep-alive response
	 * arrives.
	 */
	private boolean mIsSetup;
	
	private KeepAliveSender mKeepAliveSender;
	
	static {
		// DataManager must already hold the service id and registration id when this class first
		// loads. If opening fails, channel stays null and run opens a new one.
		try {
			DataManager dataMgr = DataManager.getInstance();
			String serviceId = dataMgr.getServiceId();
			String regId = dataMgr.getAppServerRegId();
			keepAliveEvt = new KeepAliveServerEvent(regId, serviceId, 1);
			
			channel = SocketChannel.open();
			channel.configureBlocking(false);
			
		} catch (IOException e) {
			e.printStackTrace();
			channel = null;
		}
	}
	
	ChannelClient() {
		super("ChannelClient");
		mOutChannelLock = new Object();
	}
	
	/**
	 * The first call starts the thread. Later calls while it runs interrupt the current attempt,
	 * so run closes the channel and reconnects. A Thread can be started only once, so once run has
	 * returned, start throws IllegalThreadStateException.
	 */
	void setupChannel() {
		mFinalized = false;
		if (!isAlive()) {
			start();
		} else {
			resetChannel();
		}
	}
	
	/**
	 * The flag is set before the interrupt, so when the interrupted attempt ends, the loop exits
	 * and release runs.
	 */
	void closeChannel() {
		mFinalized = true;
		interrupt();
	}
	
	/**
	 * The interrupt ends the current attempt in run through a sleep or channel call. The finally
	 * block closes the channel and the loop opens a new one.
	 */
	void resetChannel() {
		interrupt();
	}
	
	/**
	 * This needs both a live thread and a server answer, so a socket that is connected but has no
	 * setup response yet counts as not connected.
	 */
	boolean isConnected() {
		boolean isAvail = false;
		if (isAlive() && mIsSetup)
			isAvail = true;
		return isAvail;
	}
	
	/**
	 * Writes data exactly as given and adds no "&#|" delimiter. It does nothing while channel is
	 * null between attempts, and an IOException is printed and the data is dropped.
	 */
	void sendData(String data) {
		Logger.debug(TAG, "sendData enter");
		if (channel != null) {
			try {
				CharBuffer cBuffer = CharBuffer.wrap(data);
				
				// A non-blocking write may take only part of the bytes, so this loops until all
				// the encoded bytes are written.
				ByteBuffer bBuffer = encoder.encode(cBuffer);
				while(bBuffer.hasRemaining()) 
					channel.write(bBuffer);
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}
	
	@Override
	public void run() {
		Logger.debug(TAG, "run enter");
		DataManager dataMgr = DataManager.getInstance();
		String channelUrl = dataMgr.getChannelUrl();
		int idx = channelUrl.indexOf(":");
		String serverAddr = channelUrl.substring(0, idx);
		int port = Integer.parseInt(channelUrl.substring(idx + 1));

		SocketAddress socketAddress = new InetSocketAddress(serverAddr, port);
		
		mInputBuffer = ByteBuffer.allocate(INPUT_BUFFER_SIZE);
		int bytesRead = 0;
		String availData = null;
		// Each pass is one connection attempt. The finally block always closes the channel, so the
		// next pass reconnects unless closeChannel was called.
		while (!mFinalized) {
			try {
				mIsSetup = false;
				// shutdownChannel nulls the channel after every attempt, so each later attempt
				// opens a new one here.
				if (channel == null) {
					channel = SocketChannel.open();
					channel.configureBlocking(false);
				}
				channel.connect(socketAddress);
				// Spins until the non-blocking connect completes. A refused connection throws an
				// IOException, which ends the attempt, and the loop retries with no delay.
				while (!channel.finishConnect())
					;
				Thread.sleep(100);
				
				// Send Setup Channel Request
				String serviceId = dataMgr.getServiceId();
				String regId = dataMgr.getAppServerRegId();
				Request req = new SetupServerChannelReq(serviceId, regId, 1);
				
				if (channel != null) {
					try {
				        
				        // "&#|" ends every frame, and it is the same marker the read side splits
				        // on.
				        String bufData = req.toJsonString() + "&#|";
				        CharBuffer cBuffer = CharBuffer.wrap(bufData);
						
						synchronized (mOutChannelLock) {
							while(cBuffer.hasRemaining())
								channel.write(encoder.encode(cBuffer));
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				while(true) {
					// A non-blocking read returns 0 when nothing is waiting and -1 when the server
					// closed the stream.
					bytesRead = channel.read(mInputBuffer);
					if(bytesRead > 0) {
						// After the flip, the buffer covers the new bytes plus any partial frame
						// left over from earlier reads.
						mInputBuffer.flip();					
						
						int dataSize = mInputBuffer.remaining();	
						if(dataSize > 0) {					
							// The bytes are copied out only to search them. rewind moves back to
							// position 0 so the complete frames can be read again.
							byte[] data = new byte[dataSize];
							mInputBuffer.get(data);
							mInputBuffer.rewind();
							
							// Find the last "&#|" delimiter in the received bytes
							int index = -1;
							// Searches backward for the last delimiter. For "{a}&#|{b", the '|' is
							// at index 5, so 6 bytes are handed on and "{b" stays for the next
							// read.
							for(int i = dataSize - 1; i >=0 ; i--) {
								byte b = data[i];
								
								// The check i>=2 keeps data[i-2] within bounds.
								if(b == '|' && i>=2 && data[i-1] == '#' && data[i-2] == '&') {
									index = i;
									break;
								}
							}
							
							// With no delimiter nothing is consumed. compact then keeps all the
							// bytes, and the partial frame waits for more data.
							if(index >= 0) {
								data = new byte[index + 1];
								mInputBuffer.get(data, 0, index + 1);						
								availData = new String(data, charset);
								
								Logger.debug(TAG, availData);
							}
							
							//Remove the received data from InputBuffer.
							mInputBuffer.compact();
						}
						
						// availData can hold several frames, and handleData splits them.
						if(availData != null) {
							handleData(availData);
							availData = null;
						}
					}
					else {
						// An empty poll waits 100 ms and does not count as a disconnect.
						if(bytesRead == 0) {
							Thread.sleep(100);
							continue;
						}
					
						// Only -1 reaches this point. The break leaves the loop through finally,
						// and the channel reconnects.
						Logger.error(TAG, "channel disconnected!!! byteRead=" + bytesRead);
						break;
					}
				}
			} catch (InterruptedException e1) {
				// Clears the interrupt status so the next attempt's sleep or channel call is not
				// interrupted at once. ClosedByInterruptException also sets that status.
				Thread.interrupted();
				e1.printStackTrace();
			} catch (ClosedByInterruptException e) {
				Thread.interrupted();
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				// Any other failure, such as a ClassCastException in handleData, also ends this
				// attempt and triggers a reconnect.
				e.printStackTrace();
			} finally {
				shutdownChannel();
			}
		}
		// Runs only after closeChannel. It drops the buffer, cancels the heartbeat task and closes
		// the channel.
		release();
		Logger.debug(TAG, "run end");
	}
	
	/**
	 * Splits the text at each "&#|" and parses each piece into a JSON map. Only keep-alive and
	 * setup responses are handled here, and any other known cId is wrapped in a Packet.
	 */
	@SuppressWarnings({ "unchecked" })
	private void handleData(String data) throws IOException { 
		if(data == null) 
			return;
		
		data.trim();
		int idx = -1;
		Map<String, Object> jObj = null;
		// The loop runs while a delimiter follows at least one character. A delimiter at index 0
		// ends the loop, and the rest of the text is skipped.
		while ((idx = data.indexOf("&#|")) > 0) {
			int length = data.length();
			String value = data.substring(0, idx);
			try {
				jObj = mapper.readValue(value, new TypeReference<Map<String, Object>>(){});
				Packet pack = null;
				// Frames with an "rc" key go to the first switch. Frames with only "cId" go to the
				// second: upstream delivery, tracking and device-group results. A frame with
				// neither key is only logged.
				if (jObj.containsKey("rc")) {
					// Jackson gives an Integer for a JSON int. Any other type throws
					// ClassCastException, which is not an IOException, so it ends the connection
					// in run.
					int cId = (Integer) jObj.get("cId");
					switch (cId) {
					// Keep Alive
					case MinervaProtocol.EVT_HEARTBEAT_SERVER_CMD_ID:
						// Keep-alive and setup responses change this object's state directly and
						// produce no Packet.
						onResKeepAlive(jObj);
						break;

					// Setup Server Channel
					case MinervaProtocol.CH_SETUP_SERVER_CHANNEL_CMD_ID:
						onResSetupChannel(jObj);
						break;

					case MinervaProtocol.MSG_SEND_MULTICAST_CMD_ID:
						pack = new SendMulticastMsgRes(jObj, true);
						break;

					case MinervaProtocol.MSG_SEND_BROADCAST_CMD_ID:
						pack = new SendBroadcastMsgRes(jObj, true);
						break;
						
					case MinervaProtocol.MSG_SEND_MULTICAST_CUSTOM_PUSH_CMD_ID:
						pack = new SendMulticastCustomPushRes(jObj, true);
						break;
						
					case MinervaProtocol.MSG_SEND_BROADCAST_CUSTOM_PUSH_CMD_ID:
						pack = new SendBroadcastCustomPushRes(jObj, true);
						break;	
						
					case MinervaProtocol.MSG_SEND_GROUP_CUSTOM_PUSH_CMD_ID:
						pack = new SendGroupCustomPushRes(jObj, true);
						break;
						
					case MinervaProtocol.MSG_SEND_GROUP_CMD_ID:
						pack = new SendGroupMsgRes(jObj, true);
						break;	
						
					default:
						break;
					}
				} else if (jObj.containsKey("cId")) {
					int cId = (Integer) jObj.get("cId");
	
					switch (cId) {
					// Upstream Message
					case MinervaProtocol.MSG_DELIVER_UPSTREAM_CMD_ID:
						pack = new DeliverUpstreamMsgReq(jObj, true);
						break;
						
					// 1:1 Tracking
					case MinervaProtocol.ASYNC_RES_CS_TRACKING_MSG_STATS_CMD_ID:
						pack = new AsyncResMsgStats(jObj, true);
						break;
						
					case MinervaProtocol.ASYNC_RES_CS_TRACKING_MSG_DEVICES_CMD_ID:
						pack = new AsyncResMsgDevices(jObj, true);
						break;	
						
					case MinervaProtocol.ASYNC_RES_CS_TRACKING_MSG_DEVICE_DETAIL_CMD_ID:
						pack = new AsyncResMsgDetail(jObj, true);
						break;	
						
					// Tracking in Batch	
					case MinervaProtocol.ASYNC_RES_CS_TRACKING_BATCH_MSG_DEVICES_CMD_ID:
						pack = new AsyncResBatchMsgDevices(jObj, true);
						break;
						
					case MinervaProtocol.ASYNC_RES_CS_TRACKING_BATCH_MSG_DEVICE_DETAIL_CMD_ID:
						pack = new AsyncResBatchMsgDeviceDetail(jObj, true);
						break;
						
					// Stable Device Group
					case MinervaProtocol.ASYNC_RES_DEVICE_GRP_CREATE_CMD_ID:
						pack = new AsyncResDeviceGrpCreated(jObj, true);
						break;
					case MinervaProtocol.ASYNC_RES_DEVICE_GRP_ADD_CMD_ID:
						pack = new AsyncResDeviceGrpAdded(jObj, true);
						break;	
					case MinervaProtocol.ASYNC_RES_DEVICE_GRP_SUBTRACT_CMD_ID:
						pack = new AsyncResDeviceGrpSubtracted(jObj, true);
						break;	
					case MinervaProtocol.ASYNC_RES_DEVICE_GRP_DELETE_CMD_ID:
						pack = new AsyncResDeviceGrpDeleted(jObj, true);
						break;								
						
					default:
						break;
					}
				} else {
					Logger.debug(TAG, "handleMsg error3");
				}
				
				// Packets are handed to ReceiveHandler's queue, so listener work happens off this
				// reading thread.
				if (pack != null) {
					ReceiveHandler handler = ReceiveHandler.getInstance();
			        ReceiveQueue q = handler.getMessageQueue();
			        q.enqueueMsg(pack);
				}
			} catch (IOException e) {
				// A frame that fails to parse also drops every frame after it in this chunk.
				e.printStackTrace();
				return;
			}

			// Stops when the delimiter ends the text. Otherwise it continues past the 3-character
			// delimiter, so "{x}&#|{y}&#|" of length 12 with idx 3 continues with "{y}&#|".
			if (length <= idx + 3)
				break;
			data = data.substring(idx + 3);
		}
	}
	
	private void onResKeepAlive(Map<String, Object> jObj) throws IOException {
		Logger.debug(TAG, "onResKeepAlive enter");
		// Any keep-alive response counts as proof that the channel is set up.
		mIsSetup = true;
	}
	
	private void onResSetupChannel(Map<String, Object> jObj) throws IOException {
		Logger.debug(TAG, "onResSetupChannel enter");
		
		// The map is written back to JSON because SetupServerChannelRes is built from a string.
		String jsonStr = mapper.writeValueAsString(jObj);
		SetupServerChannelRes res = new SetupServerChannelRes(jsonStr, true);
		int result = res.getResultCode();
		if(result == Result.RESULT_OK) {
			int keepAliveInterval = res.getKeepAlive();
			// A zero or negative interval leaves mIsSetup false and starts no heartbeats.
			if(keepAliveInterval > 0) {
				mIsSetup = true;
				DataManager dataMgr = DataManager.getInstance();
				dataMgr.setKeepAliveInterval(keepAliveInterval);
				// Cancels the previous task so that reconnects do not stack several heartbeat
				// schedules.
				if(mKeepAliveSender != null)
					mKeepAliveSender.cancel();
				
				mKeepAliveSender = new KeepAliveSender();
				
				Timer timer = new Timer();
				// The interval is in minutes: 3 gives a period of 180000 ms, with the first
				// heartbeat after 1 s.
				timer.schedule(mKeepAliveSender, 1000, keepAliveInterval*1000*60);
			}
		}
	}
	
	private void release() {
		if(mInputBuffer != null) {
			mInputBuffer.clear();
			mInputBuffer = null;
		}
		stopTimer();
		shutdownChannel();
	}
	
	/**
	 * Closes the socket and the channel and nulls the shared channel even if close fails, so run's
	 * next pass opens a new one.
	 */
	private void shutdownChannel() {
		if (channel != null) {
			try {
				channel.socket().close();
				channel.close();			
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				channel = null;
			}
		}
		
		mIsSetup = false;
	}
	
	private void stopTimer() {
		if(mKeepAliveSender != null) {
			mKeepAliveSender.cancel();
			mKeepAliveSender = null;
		}
	}
	
	/**
	 * A static nested class, so it uses only the static keepAliveEvt. Each run stamps the current
	 * time and queues the event JSON with the delimiter on DataSender's queue.
	 */
	static class KeepAliveSender extends TimerTask {

		@Override
		public void run() {
			keepAliveEvt.setSrcTime(System.currentTimeMillis());
			
			DataSender sender = DataSender.getInstance();
			DataSendQueue sendQ = sender.getMessageQueue();
			DataSendQueue.DataSendMsg msg = new DataSendQueue.DataSendMsg();
			
			msg.mMsgType = 1;
			msg.mData = keepAliveEvt.toJsonString() + "&#|";
			
			sendQ.enqueueMsg(msg);
		}
		
	}
	
}
