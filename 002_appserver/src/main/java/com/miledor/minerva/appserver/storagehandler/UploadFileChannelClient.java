/*
 * Runs as a thread that opens a non-blocking TCP connection to a "host:port" string, streams its
 * assigned base64 chunks as JSON frames ending in "&#|", and reports channel state through a
 * shared ChannelReadyQueue. run connects, sends each sequence in mSeqs with one read and a 500 ms
 * sleep after each, posts READY, and then keeps reading acknowledgements until it is closed or the
 * connection breaks. handleData splits the inbound frames and handleUploadRes turns them into
 * queue messages or listener progress callbacks. Other threads may write extra frames through
 * uploadChunk, downloadChunk and sendData, which share mOutChannelLock with run's writes.
 */
package com.miledor.minerva.appserver.storagehandler;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.miledor.minerva.appserver.FileStorageListener;
import com.miledor.minerva.appserver.Result;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.storage.download.FileDownloadReq;
import com.miledor.minerva.appserver.protocol.storage.upload.AsyncResFileUploaded;
import com.miledor.minerva.appserver.protocol.storage.upload.FileUploadReq;
import com.miledor.minerva.appserver.storagehandler.ChannelReadyQueue.ChannelReadyMessage;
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
import java.util.ArrayList;
import java.util.Map;

class UploadFileChannelClient extends Thread {
	private static final String TAG = "ChannelClient";
	/**
	 * Holds received bytes between reads until a complete frame delimiter has arrived; 1048576 is
	 * 1024 × 1024 bytes.
	 */
	private static final int INPUT_BUFFER_SIZE = 1048576;

	private static Charset charset = Charset.forName("UTF-8");
	
	private SocketChannel mChannel;
	
	private String mChannelUrl;
	private String mSvcId;
	private String mRegId;
	private String mFileId;
	private String mFileName;
	private long mFileSize;
	private int mChunkSize;
	private int mChannelIdx;
	private int mUploadType;
	private int mChannelSize;
	private int mAllChunkCount;
	private ChannelReadyQueue mUpReadyQ;
	
	/**
	 * Each value in mSeqs is used directly as an index into mBase64Data, so every sequence must
	 * lie in 0..mBase64Data.length-1.
	 */
	private ArrayList<Integer> mSeqs;
	private String[] mBase64Data;
	/**
	 * True only between a successful finishConnect and shutdownChannel; isConnected also requires
	 * the thread to be alive.
	 */
	private boolean mIsSetup;
	
	/**
	 * Set by closeChannel, or by run when a read fails or the peer closes the connection. It ends
	 * the acknowledgement loop and, in the send phase, makes run post BROKEN instead of READY.
	 */
	private boolean mFinalized;
	private ByteBuffer mInputBuffer;
	private CharsetEncoder mEncoder;
	private ObjectMapper mMapper;
	private Object mOutChannelLock;
	private FileStorageListener mFileStorageListener;
	
	UploadFileChannelClient(String upChannelHost, String svcId,
			String regId, String fileId,
			String fileName, long fileSize, int chunkSize,
			int chIdx, int uploadType, int channelSize, int allChunkCnt,
			ChannelReadyQueue upReadyQ, ArrayList<Integer> seqs,
			String[] base64Data) {
		super(TAG);

		mChannelUrl = upChannelHost;
		mSvcId = svcId;
		mRegId = regId;
		mFileId = fileId;
		mFileName = fileName;
		mFileSize = fileSize;
		mChunkSize = chunkSize;
		mChannelIdx = chIdx;
		mUploadType = uploadType;
		mChannelSize = channelSize;
		mAllChunkCount = allChunkCnt;
		
		mUpReadyQ = upReadyQ;
		mSeqs = seqs;
		mBase64Data = base64Data;
		
		mOutChannelLock = new Object();
		mMapper = new ObjectMapper();		
		mEncoder = charset.newEncoder();
	}
	
	boolean isConnected() {
		return this.isAlive() && mIsSetup;
	}
	
	/**
	 * The flag is set before the interrupt, so the acknowledgement loop sees it when the interrupt
	 * breaks its sleep and then exits without posting any message.
	 */
	void closeChannel() {
		mFinalized = true;
		this.interrupt();
	}
	
	/**
	 * Interrupts without finalizing. If the interrupt lands in sleep, run clears the flag and
	 * carries on. If it lands during a channel read or write, NIO closes the channel and later I/O
	 * fails.
	 */
	void resetChannel() {
		this.interrupt();
	}
	
	/**
	 * Writes nothing when the channel is not yet open or has been released. I/O errors are
	 * printed, not thrown.
	 */
	void uploadChunk(FileUploadReq req) {
		Logger.error(TAG, "uploadSequence enter");
		if(mChannel != null) {
			try {
				String bufData = req.toJsonString() + "&#|";

				final CharBuffer cBuffer = CharBuffer.wrap(bufData);
				synchronized (mOutChannelLock) {
					// A non-blocking write may take only part of the buffer, so it loops until all
					// encoded bytes are sent; the lock keeps frames from different threads from
					// interleaving.
					ByteBuffer bBuffer = mEncoder.encode(cBuffer);
					while (bBuffer.hasRemaining()) {
						mChannel.write(bBuffer);
					}
				}
				Logger.debug(TAG, "total:" + req.getTotalSequence() + " seq:" + req.getSequence());
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
	}
	
	/**
	 * Uses the same framing and lock as uploadChunk, and likewise writes nothing while mChannel is
	 * null.
	 */
	void downloadChunk(FileDownloadReq req) {
		Logger.debug(TAG, "downloadChunk enter");
		if(mChannel != null) {
			try {
				String bufData = req.toJsonString() + "&#|";
				final CharBuffer cBuffer = CharBuffer.wrap(bufData);
				synchronized (mOutChannelLock) {
					ByteBuffer bBuffer = mEncoder.encode(cBuffer);
					while (bBuffer.hasRemaining()) {
						mChannel.write(bBuffer);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
	}
	
	/**
	 * Writes data exactly as given, with no delimiter appended, so the caller must include "&#|"
	 * if the peer expects a framed message.
	 */
	void sendData(String data) {
		Logger.debug(TAG, "sendData enter");
		if(mChannel != null) {
			try {
				final CharBuffer cBuffer = CharBuffer.wrap(data);
				// Like the chunk senders, this write holds mOutChannelLock, so it cannot interleave
				// with a concurrent frame.
				synchronized (mOutChannelLock) {
					ByteBuffer bBuffer = mEncoder.encode(cBuffer);
					while (bBuffer.hasRemaining()) {
						mChannel.write(bBuffer);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
	}
	
	public void setFileStorageListener(FileStorageListener listener) {
		mFileStorageListener = listener;
	}
	
	public void clearFileStorageListener() {
		mFileStorageListener = null;
	}
	
	public void run() {
		Logger.debug(TAG, "run enter");
		FileUploadReq req = null;
		
		/* extract address and port */
		int idx = mChannelUrl.indexOf(":");
		String serverAddr = mChannelUrl.substring(0, idx);
		int port = Integer.parseInt(mChannelUrl.substring(idx+1));
		SocketAddress socketAddress = new InetSocketAddress(serverAddr, port);
		
		mInputBuffer = ByteBuffer.allocate(INPUT_BUFFER_SIZE);
		
		int bytesRead = 0;
		String availData = null;
		
		try {
			mIsSetup = false;

			if (mChannel == null) {
				mChannel = SocketChannel.open();
				mChannel.configureBlocking(false);
				mChannel.socket().setReuseAddress(true);
			}
			
			// A non-blocking connect returns at once, so finishConnect is polled until the
			// connection completes.
			mChannel.connect(socketAddress);
			while (!mChannel.finishConnect()) {
			}
			mIsSetup = true;
		} catch (Exception e) {
			e.printStackTrace();
			// A failed connect posts BROKEN with this channel's index and ends the thread before
			// any chunk is sent.
			release();

			ChannelReadyMessage msg = new ChannelReadyMessage();
			msg.mMsgType = ChannelReadyQueue.TYPE_CHANNEL_BROKEN;
			msg.mArgv = new Object[] { mChannelIdx };
			mUpReadyQ.enQ(msg);
			return;
		}
				
		if(mChannel != null) {
			
			int seqSize = mSeqs.size();
			Logger.error(TAG, "size" + seqSize);
			// Each pass builds the request for one sequence, writes its frame, makes one
			// non-blocking read and sleeps 500 ms, so for example 200 sequences take at least 100
			// s.
			for(int i=0; i<seqSize; i++) {
				try{
					int seq = mSeqs.get(i);
					// Logs only sequences 2, 102, 202 and so on, to limit log volume.
					if(seq % 100 == 2) {
						Logger.error(TAG, seq + " remain:" + (seqSize-i));
					}
					
					req = new FileUploadReq();
					req.setServiceId(mSvcId);
					req.setRegId(mRegId);
					req.setFileId(mFileId);
					req.setChIdx(mChannelIdx);
					req.setSrcType(MinervaProtocol.STORAGE_SERVER_TYPE_JAVA);
					req.setUploadType(mUploadType);
					req.setTotalChannelCnt(mChannelSize);
					req.setTotalSequence(mAllChunkCount);
					req.setSequence(seq);
					req.setData(mBase64Data[seq]);
					
					String bufData = req.toJsonString() + "&#|";

					final CharBuffer cBuffer = CharBuffer.wrap(bufData);
					synchronized (mOutChannelLock) {
						ByteBuffer bBuffer = mEncoder.encode(cBuffer);
						while (bBuffer.hasRemaining()) {
							mChannel.write(bBuffer);
						}
					}
					try {
						// A non-blocking read returns 0 when nothing has arrived and -1 when the
						// peer has closed the connection.
						bytesRead = mChannel.read(mInputBuffer);
					} catch (IOException e) {
						mFinalized = true;
						break;
					}
					
					if (bytesRead > 0) {
						// The buffer is flipped and copied, then scanned backwards for the last
						// "&#|". Only the bytes up to that delimiter are taken, and the rest stays
						// in the buffer. For example, "A&#|B&#|C" hands "A&#|B&#|" (8 bytes) to
						// handleData and keeps "C".
						mInputBuffer.flip();
						int dataSize = mInputBuffer.remaining();
						
						if (dataSize > 0) {
							byte [] data = new byte[dataSize];
							mInputBuffer.get(data);
							// Rewinding returns the position to 0, so the second get re-reads from
							// the start of the received data.
							mInputBuffer.rewind();
							int index = -1;
							
							for(int j=dataSize-1; j>=0; j--) {
								byte b = data[j];
								if(b == '|' && j>=2) { // 아스키코드로 0124는 통신 구분자 3자리로 '&#|'
									if(data[j-1] == '#' && data[j-2] == '&') {
										index = j;
										break;
									}
								}
							}
							
							if(index >= 0) {
								data = new byte[index + 1];
								mInputBuffer.get(data, 0, index + 1);
								availData = new String(data, charset);
								Logger.debug(TAG, availData);
							}
							
							// Moves any bytes after the last delimiter to the front so the next
							// read appends to them. When no delimiter was found, the position is
							// still 0, so every byte is kept.
							mInputBuffer.compact();
						}
						
						// availData is reset once handled, so a read with no complete frame
						// handles nothing.
						if(availData != null) {
							handleData(availData);
							availData = null;
						}						
						
					} else if (bytesRead == 0) {
					} else {
						Logger.error(TAG, "channel disconnected!!! byteRead=" + bytesRead);
						mFinalized = true;
						break;
					}

					Thread.sleep(500);
				} catch(InterruptedException ie) {
					Thread.interrupted();
					mInputBuffer.clear();
					ie.printStackTrace();
				} catch(ClosedByInterruptException ce) {
					Thread.interrupted();
					mInputBuffer.clear();
					ce.printStackTrace();
				} catch (IOException e) {
					mInputBuffer.clear();
					e.printStackTrace();
				} catch (Exception e) {
					mInputBuffer.clear();
					e.printStackTrace();
				}				
			}

			// A failed read or a closed peer during sending reports BROKEN instead of READY.
			if(mFinalized) {
				release();
				
				ChannelReadyMessage msg = new ChannelReadyMessage();
				msg.mMsgType = ChannelReadyQueue.TYPE_CHANNEL_BROKEN;
				Object[] argv = new Object[1];
				argv[0] = mChannelIdx;
				msg.mArgv = argv;
				mUpReadyQ.enQ(msg);
				return;
			}
			
			// READY is posted only after every assigned sequence has been written. The thread then
			// stays alive to receive acknowledgements.
			ChannelReadyMessage msg = new ChannelReadyMessage();
			msg.mMsgType = ChannelReadyQueue.TYPE_CHANNEL_READY;
			Object[] argv = new Object[1];
			argv[0] = mChannelIdx;
			msg.mArgv = argv;
			mUpReadyQ.enQ(msg);
			
			/* waiting for ack remaining */
			while (!mFinalized) {
				try {
					try {
						bytesRead = mChannel.read(mInputBuffer);
					} catch (IOException e) {
						mFinalized = true;
						
						msg = new ChannelReadyMessage();
						msg.mMsgType = ChannelReadyQueue.TYPE_CHANNEL_BROKEN;
						argv = new Object[1];
						argv[0] = mChannelIdx;
						msg.mArgv = argv;
						mUpReadyQ.enQ(msg);
						break;
					}
					
					if (bytesRead > 0) {
						mInputBuffer.flip();
						int dataSize = mInputBuffer.remaining();
						
						if (dataSize > 0) {
							byte [] data = new byte[dataSize];
							mInputBuffer.get(data);
							mInputBuffer.rewind();
							int index = -1;
							
							for(int i=dataSize-1; i>=0; i--) {
								byte b = data[i];
								if(b == '|' && i>=2) { // 아스키코드로 0124는 통신 구분자 3자리로 '&#|'
									if(data[i-1] == '#' && data[i-2] == '&') {
										index = i;
										break;
									}
								}
							}
							
							if(index >= 0) {
								data = new byte[index + 1];
								mInputBuffer.get(data, 0, index + 1);
								availData = new String(data, charset);
								Logger.debug(TAG, availData);
							}
							
							mInputBuffer.compact();
						}
												
						if(availData != null) {
							handleData(availData);
							availData = null;
						}						
						
					} else if (bytesRead == 0) {
					} else {
						Logger.error(TAG, "channel disconnected!!! byteRead=" + bytesRead);
						msg = new ChannelReadyMessage();
						msg.mMsgType = ChannelReadyQueue.TYPE_CHANNEL_BROKEN;
						msg.mArgv = new Object[] { mChannelIdx };
						mUpReadyQ.enQ(msg);
						break;
					}

					Thread.sleep(500);
				} catch(InterruptedException ie) {
					// Clearing the interrupt flag lets the loop re-check mFinalized: after
					// closeChannel it exits, and after resetChannel it keeps reading.
					Thread.interrupted();
					mInputBuffer.clear();
					ie.printStackTrace();
				} catch (Exception e) {
					mInputBuffer.clear();
					e.printStackTrace();
				}				
			}
		}
		
		// Reached after the acknowledgement loop ends, so the socket is closed however that loop
		// exits.
		release();
		Logger.debug(TAG, "run end");
	}
	
	/**
	 * Splits data on "&#|" and parses each piece as a JSON map. A map with "rc" is a response and
	 * is not acted on. A map with only "cId" is a request, and cId 11902 is passed to
	 * handleUploadRes. The first parse error stops processing of the remaining frames.
	 */
	private void handleData(String data) {
		Logger.error(TAG, data);
		
		if(data == null) {
			return;
		}
		
		data.trim();
		
		/* handle messages */
		int idx = -1;
		Map<String, Object> jObj = null;
		
		// The loop needs the delimiter at an index greater than 0, so a frame with an empty
		// payload at the front ends processing.
		while((idx = data.indexOf("&#|")) > 0) {
			int length = data.length();
			
			String value = data.substring(0, idx);
			try {
				jObj = mMapper.readValue(value,
						new TypeReference<Map<String, Object>>() {});
				
				if(jObj.containsKey("rc")) { //Response
					int cId = (int)jObj.get("cId");
					
				} else if(jObj.containsKey("cId")) { //Request
					int cId = (int)jObj.get("cId");
					
					switch(cId) {
					case 11902: // asynchronous file-uploaded notification
						AsyncResFileUploaded asyncRes = new AsyncResFileUploaded(jObj, true);
						handleUploadRes(asyncRes);
						break;
					}
				} else {
					Logger.debug(TAG, "handleMsg error3");
				}				
			} catch (IOException e1) {
				e1.printStackTrace();
				break;
			}
			
			// Drops the handled frame and its delimiter. For "A&#|B&#|", the first pass leaves
			// "B&#|"; the second pass sees length 4 <= 1+3 and stops.
			data = data.substring(idx+3);
			if(length <= idx+3) {
				break;
			}
		}
	}
		
	/**
	 * Maps a successful notification's state to a queue message or a listener callback. Any non-OK
	 * result code posts ERROR with no arguments.
	 */
	private void handleUploadRes(AsyncResFileUploaded cRes) {
		ChannelReadyMessage msg;

		int aSyncResultCode = cRes.getAsyncResultCode();
		
		if(aSyncResultCode == Result.RESULT_OK) { // success
			int completedSeq;
			switch(cRes.getState()) {
			case MinervaProtocol.UPLOAD_STATE_PROGRESS: // chunk received
				completedSeq = cRes.getSequence();
				
				msg = new ChannelReadyMessage();
				msg.mMsgType = ChannelReadyQueue.TYPE_PROGRESS;
				Object[] argv = new Object[1];
				argv[0] = completedSeq;
				msg.mArgv = argv;
				mUpReadyQ.enQ(msg);
				break;
				
			case MinervaProtocol.UPLOAD_STATE_COMPLETED: // upload completed
				msg = new ChannelReadyMessage();
				msg.mMsgType = ChannelReadyQueue.TYPE_COMPLETED;
				mUpReadyQ.enQ(msg);
				break;
				
			case MinervaProtocol.UPLOAD_STATE_MISSED: // some sequences must be resent
				ArrayList<Integer> missedSeqs = cRes.getMissedSequences();
				msg = new ChannelReadyMessage();
				msg.mMsgType = ChannelReadyQueue.TYPE_MISSED;
				Object[] argv1 = new Object[1];
				argv1[0] = missedSeqs;
				msg.mArgv = argv1;
				mUpReadyQ.enQ(msg);
				break;
				
			case MinervaProtocol.UPLOAD_STATE_MISSED_PROGRESS: // transfer in progress
				if(mFileStorageListener != null) {
					int percent = cRes.getPercent();
					int remainChunk = cRes.getRemainChunk();
					
					// Estimates bytes sent on the assumption that every chunk is full-size. For
					// example, 100 chunks with 30 remaining and a chunk size of 65536 gives 70 ×
					// 65536 = 4587520. The cast to long happens before the multiplication, so
					// large products do not overflow int.
					long uploadFileSize = (long) (mAllChunkCount-remainChunk) * mChunkSize;
					mFileStorageListener.onUploadProgress(mFileName, percent, uploadFileSize, mFileSize);
				}
				break;
				
			default:
				break;
			}
		} else {
			msg = new ChannelReadyMessage();
			msg.mMsgType = ChannelReadyQueue.TYPE_ERROR;
			mUpReadyQ.enQ(msg);
		}
	}
	
	/**
	 * Both steps check their fields for null, so calling this again has no further effect.
	 */
	private void release() {
		if(mInputBuffer != null) {
			mInputBuffer.clear();
			mInputBuffer = null;
		}
		shutdownChannel();
	}
	
	/**
	 * mChannel is set to null in the finally block even when close fails, so later calls to
	 * uploadChunk, downloadChunk or sendData skip writing.
	 */
	private void shutdownChannel() {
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
