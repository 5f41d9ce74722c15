/*
 * Runs one client connection to the server channel on its own thread, reconnecting until closed.
 * run() connects, sends a setup request and then polls the socket, cutting the input at the last
 * "&#|" delimiter and queueing the complete text to ChannelMsgHandler. The reply to the setup
 * request comes back through onResSetupChannel, which marks the client ready for isConnected and
 * starts a timer that sends keep-alive events. Writes from callers and from that timer share one
 * lock. On any failure the thread releases the socket, waits, and reconnects, until closeChannel
 * sets the stop flag.
 */
package com.miledor.minerva.appserver.channel;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.miledor.minerva.appserver.data.DataManager;
import com.miledor.minerva.appserver.protocol.Request;
import com.miledor.minerva.appserver.protocol.channel.SetupServerChannelReq;
import com.miledor.minerva.appserver.protocol.channel.SetupServerChannelRes;
import com.miledor.minerva.appserver.protocol.event.KeepAliveServerEvent;
import com.miledor.minerva.appserver.util.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.AlreadyConnectedException;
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
	 * Bytes read stay here until a full delimited message is present, so a single buffered message
	 * can be at most 10,000,000 bytes.
	 */
	private static final int INPUT_BUFFER_SIZE = 10000000;
	private SocketChannel mChannel;
	/**
	 * Stop flag for the run loop. closeChannel sets it, and setupChannel clears it again.
	 */
	private boolean mFinalized = false;
	private ObjectMapper mMapper = new ObjectMapper();
	private KeepAliveServerEvent mKeepAliveEvt;
	/**
	 * True only after the server has accepted the setup or answered a keep-alive. release() clears
	 * it on every reconnect.
	 */
	private boolean mIsSetup;
	private KeepAliveSender mKeepAliveSender;

	/**
	 * Serialises sendData between caller threads and the keep-alive timer thread. This stops
	 * encoded messages from interleaving on the socket and keeps mEncoder in use by one thread at
	 * a time.
	 */
	private Object mOutChannelLock;

	private ByteBuffer mInputBuffer;
	/**
	 * This client's index among mChSize channels. It goes into the setup request and sets the
	 * reconnect back-off.
	 */
	private int mChIdx;
	private int mChSize;
	private Charset mCharset = Charset.forName("UTF-8");
	private CharsetEncoder mEncoder = mCharset.newEncoder();

	class KeepAliveSender extends TimerTask{

		@Override
		public void run() {
			
			// Runs on the Timer thread, so the event is stamped again for each send before it goes
			// through the shared sendData path.
			mKeepAliveEvt.setSrcTime(System.currentTimeMillis());
			String data = mKeepAliveEvt.toJsonString() + ChannelManager.JSON_DELIM_STR;
			sendData(data);

		}
	}

	ChannelClient(int chIdx, int chSize) {
		super("ChannelClient");
		this.mChIdx = chIdx;
		this.mChSize = chSize;
		mOutChannelLock = new Object();
		DataManager dataMgr = DataManager.getInstance();
		String serviceId = dataMgr.getServiceId();
		String regId = dataMgr.getAppServerRegId();

		mKeepAliveEvt = new KeepAliveServerEvent(regId, serviceId, 1);

		// On failure the channel is left null, and run() opens a new one before it connects.
		try {
			mChannel = SocketChannel.open ();
			mChannel.configureBlocking (false);
		} catch (IOException e) {
			e.printStackTrace();
			mChannel = null;
		}
	}

	/**
	 * The first call starts the thread. Later calls interrupt the running thread so that it drops
	 * its socket and reconnects.
	 */
	void setupChannel() {
		mFinalized = false;
		if (!isAlive()) {
			start();
		} else {
			resetChannel();
		}
	}

	void closeChannel() {
		// The flag is set before the interrupt so that the loop stops after release() instead of
		// reconnecting.
		mFinalized = true;
		this.interrupt();
	}

	void resetChannel() {
		this.interrupt();
	}

	boolean isConnected() {
		boolean isAvail = false;
		if (isAlive() && mIsSetup) {
			isAvail = true;
		}
		return isAvail;
	}

	void sendData(String data) {
		Logger.debug(TAG, "sendData enter");
		if (mChannel != null) {
			try {
				CharBuffer cBuffer = CharBuffer.wrap(data);
				synchronized (mOutChannelLock) {
				    // The channel is non-blocking, so one write may send only part of the bytes.
				    // The loop keeps writing until the whole message is sent. IOException is only
				    // printed, so callers cannot tell whether a send failed.
				    ByteBuffer bBuffer = mEncoder.encode ( cBuffer );
				    while ( bBuffer.hasRemaining () ) {
				      mChannel.write ( bBuffer );
				    }
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	public void run() {
		Logger.debug(TAG, "run enter");
		DataManager dataMgr = DataManager.getInstance();
		String channelUrl = dataMgr.getChannelUrl();
		int idx = channelUrl.indexOf(":");
		String hostname = channelUrl.substring(0, idx);
		int port = Integer.parseInt(channelUrl.substring(idx+1));

		SocketAddress socketAddress = new InetSocketAddress(hostname, port);
		mInputBuffer = ByteBuffer.allocate(INPUT_BUFFER_SIZE);
		int bytesRead = 0;
		String availData = null;
		while (!mFinalized) {
			try {
				mIsSetup = false;
				if ( mChannel == null ) {
					mChannel = SocketChannel.open ();
					mChannel.configureBlocking (false);
					mChannel.socket().setReuseAddress(true);
				}
				mChannel.connect(socketAddress);
				//FIXME timeout is not available in SocketChannel. Need to create thread or timer
				while(!mChannel.finishConnect());

				Thread.sleep(100);

				// send setup channel
				String serviceId = dataMgr.getServiceId();
				String regId = dataMgr.getAppServerRegId();
				// The setup request must be the first message on a new connection. Its answer is
				// what makes isConnected return true.
				Request req = new SetupServerChannelReq(serviceId, regId, 1, mChIdx, mChSize);
				if (mChannel != null) {
					String data = req.toJsonString() + ChannelManager.JSON_DELIM_STR;
					sendData(data);
				}
				while (true) {
					bytesRead = mChannel.read(mInputBuffer);
					if (bytesRead > 0) {
			            mInputBuffer.flip();
			            int dataSize = mInputBuffer.remaining();
			            if (dataSize > 0) {
			                byte[] data = new byte[dataSize];
			                mInputBuffer.get(data);
			                // Puts the position back at 0 so that the complete part can be read
			                // out again below.
			                mInputBuffer.rewind(); // rewind for the removal operation 
			                // find the last complete delimiter "&#|"
			                int index = -1;
			                // Scans backwards for '&', '#', '|' in a row, with index at the '|'.
			                // For "{a}&#|{b" the index is 5, so "{a}&#|" (6 bytes) is taken and
			                // "{b" is kept.
			                for (int i=dataSize-1; i>=0; i--) {
			                	byte b = data[i];
			                	if (b == ChannelManager.JSON_DELIM_BYTE_1 && i >= 2) {
			                		byte b1 = data[i-1];
			                		byte b2 = data[i-2];
			                		if (b1 == ChannelManager.JSON_DELIM_BYTE_2 
			                				&& b2 == ChannelManager.JSON_DELIM_BYTE_3) {
			                			index = i;
			                			break;
			                		}
			                	}
			                }

			                // The taken text may hold several delimited messages. If no delimiter
			                // is found, nothing is taken.
			                if (index >= 0) {
			                	data = new byte[index+1];
			                	mInputBuffer.get(data, 0, index+1);
			                	availData = new String(data, mCharset);
			                	Logger.debug(TAG, availData);
			                }
			                // Moves the leftover partial message to the front so the next read
			                // appends to it. With no delimiter the position is 0, so the whole
			                // read is kept.
			                mInputBuffer.compact(); // call after flip so it compress remaining elements
			            }
			    	
						if (availData != null) {
							ChannelMsgHandler handler = ChannelMsgHandler.getInstance();
							ChannelMsgQueue sendQ = handler.getMessageQueue();
							ChannelMsgQueue.ChannelMessage sendMsg = sendQ.createMessage();
							// Only slot 0 (the text) and slot 1 (the client that received it) are
							// filled.
							Object[] argv = new Object[5];
							argv[0] = availData;
							argv[1] = this;
							sendMsg.mArgv = argv;
			    			sendQ.sendMessage(sendMsg);
							availData = null;
						}
					} else if (bytesRead == 0) {
						// A read of 0 means no data on the non-blocking channel, so the loop polls
						// every 100 ms.
						Thread.sleep(100);
					} else {
						// -1 means the peer closed the stream. Breaking out leads to release and a
						// reconnect.
						Logger.error(TAG, "channel disconnected!!! byteRead="+bytesRead);
						// try channel connection again.
						break;
					}
				}
			} catch (InterruptedException e) {
				// Clears the interrupt status left by resetChannel or closeChannel, so the
				// back-off sleep and the next connect are not cut short.
				Thread.interrupted();
				e.printStackTrace();
			} catch (ClosedByInterruptException e) {
				Thread.interrupted();
				e.printStackTrace();
			} catch (AlreadyConnectedException e) {
				e.printStackTrace();
				Logger.error(TAG, "what the ... bye~~");
				// This is the only exception that leaves the outer loop. The thread then ends
				// without reconnecting.
				break;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			release();
			try {
				// Staggers reconnects by index: channel 0 waits 50 ms and channel 2 waits 150 ms.
				// An interrupt here is ignored, and the loop checks mFinalized again.
				Thread.sleep(50*(mChIdx+1));
			} catch (Exception e) {
			}
		}
		release();
		Logger.debug(TAG, "run end");
	}

	/**
	 * Any keep-alive reply also marks the client as set up.
	 */
	void onResKeepAlive(Map<String, Object> jObj) throws IOException {
		Logger.debug(TAG, "onResKeepAlive enter");
		mIsSetup = true;
	}

	void onResSetupChannel(Map<String, Object> jObj) throws IOException {
		Logger.debug(TAG, "onResSetupChannel enter");
		// The parsed map is turned back into JSON text because SetupServerChannelRes is built from
		// a string.
		String jsonStr = mMapper.writeValueAsString(jObj);
		SetupServerChannelRes res = new SetupServerChannelRes(jsonStr, true);
		int result = res.getResultCode();
		// Only a result code of 1 with a positive interval marks the client ready. Any other reply
		// leaves isConnected false.
		if (result == 1) {
			int keepAliveInterval = res.getKeepAlive();
			if (keepAliveInterval > 0) {
				mIsSetup = true;
				DataManager dataMgr = DataManager.getInstance();
				dataMgr.setKeepAliveInterval(keepAliveInterval);
				if (mKeepAliveSender != null) {
					mKeepAliveSender.cancel();
				}
				mKeepAliveSender = new KeepAliveSender();
				Timer timer = new Timer();
				// The first keep-alive goes after 1 second, then one every interval minutes. For
				// example, an interval of 5 gives 300000 ms.
				timer.schedule(mKeepAliveSender, 1000, keepAliveInterval*1000*60);
			}
		}

	}

	/**
	 * Called after every connection attempt. It discards any partial input, stops keep-alives and
	 * drops the socket, so the next loop iteration opens a fresh channel.
	 */
	private void release() {
		if (mInputBuffer != null) {
			mInputBuffer.clear();
		}
		if (mKeepAliveSender != null) {
			mKeepAliveSender.cancel();
			mKeepAliveSender = null;
		}
		if (mChannel != null) {
			try {
				mChannel.socket().close();
				mChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				mChannel = null;
			}
		}

		mIsSetup = false;
	}
}
