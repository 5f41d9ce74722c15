/*
 * Runs one download connection on its own thread. It connects to a host:port and sends one
 * download request for each assigned sequence number. After that it keeps reading responses until
 * it is closed. Each response is decoded from a reused input buffer and turned into a
 * DownloadQueue message that carries the sequence and its bytes; readiness and breakage go through
 * the same queue, tagged with this channel's index. The handler sends extra requests for missed
 * chunks through downloadChunk, and their responses arrive on the same read loop. Every path out
 * of run closes the socket.
 */
package com.miledor.minerva.appserver.storage;

import com.miledor.minerva.appserver.Result;
import com.miledor.minerva.appserver.StorageTransferListener;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.util.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousChannelGroup;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/**
 * The thread's run method owns the socket. mChannel, mInputBuffer and mIsSetup are created in run
 * and cleared by release; the other fields except the listener are set once in the constructor.
 */
class DownloadChannelClient extends Thread {
	private static final String TAG = "DownloadFileChannelClient";
	private static Charset utf8Charset = Charset.forName("UTF-8");
	private String mChannelUrl;
	private int mChunkSize;
	private String mSvcId;
	private String mRegId;
	private String mStorageFilePath;
	private int mChannelIdx;
	private int mChannelSize;
	
	/**
	 * Sequence numbers this channel requests in the initial phase, one request and one read per
	 * entry, in list order.
	 */
	private ArrayList<Integer> mSeqs;
	
	/**
	 * Set by closeChannel or by a failed read. It ends both loops in run, and after the initial
	 * phase it makes run report the channel as broken.
	 */
	private boolean mFinalized;

	private DownloadQueue mDownReadyQ;
	private StorageTransferListener mStorageTransferListener;

	private int mInputBufferSize;
	private ByteBuffer mInputBuffer;

	private AsynchronousChannelGroup mChannelGroup;
	private AsynchronousSocketChannel mChannel;
	private boolean mIsSetup;

	DownloadChannelClient(AsynchronousChannelGroup channelGroup,
			String upChannelHost, String svcId, String regId,
			String storageFilePath, int chunkSize, int chIdx,
			int channelSize, DownloadQueue downReadyQ, ArrayList<Integer> seqs) {
		super(TAG);
		mChannelGroup = channelGroup;
		mChannelUrl = upChannelHost;
		mSvcId = svcId;
		mRegId = regId;
		mStorageFilePath = storageFilePath;
		mChunkSize = chunkSize;
		// Sized so that one whole chunk plus the response header (DOWNLOAD_PREFIX_BUFFER_SIZE)
		// fits in the input buffer.
		mInputBufferSize = chunkSize + StorageHandler.DOWNLOAD_PREFIX_BUFFER_SIZE;
		mChannelIdx = chIdx;
		mChannelSize = channelSize;
		mDownReadyQ = downReadyQ;

		mSeqs = seqs;
	}

	/**
	 * True only while the thread is running and its connect has finished; release resets mIsSetup
	 * on each exit path from run.
	 */
	boolean isConnected() {
		boolean isAvail = false;

		if (isAlive()) {
			if (mIsSetup) {
				isAvail = true;
			}
		}

		return isAvail;
	}

	/**
	 * Sets the flag before interrupting, so the loop sees it and exits instead of resuming. An
	 * interrupt that arrives during a pending read fails that read, which also finalizes the
	 * channel.
	 */
	void closeChannel() {
		mFinalized = true;
		interrupt();
	}

	/**
	 * Interrupts without setting mFinalized. If the thread is sleeping, run clears the input
	 * buffer and keeps looping; if it is waiting on a read, that read's catch finalizes the
	 * channel.
	 */
	void resetChannel() {
		interrupt();
	}

	/**
	 * Blocks the calling thread until the write completes and does nothing if no socket is open.
	 * The reply is read by run, not here.
	 */
	void downloadChunk(ByteBuffer chunk) {
		Logger.error(TAG, "downloadChunk enter");

		if (mChannel != null) {
			try {
				Future<Integer> writeval = mChannel.write(chunk);
				writeval.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}
	}

	public void setStorageTransferListener(StorageTransferListener listener) {
		mStorageTransferListener = listener;
	}

	public void clearStorageTransferListener() {
		mStorageTransferListener = null;
	}

	@Override
	public void run() {
		Logger.debug(TAG, "run enter");

		int idx = mChannelUrl.indexOf(":");
		String serverAddr = mChannelUrl.substring(0, idx);
		int port = Integer.parseInt(mChannelUrl.substring(idx+1));
		
		SocketAddress socketAddress = new InetSocketAddress(serverAddr, port);
		
		int bytesRead = 0;
		// A new buffer is allocated on each run, and release sets it back to null.
		mInputBuffer = ByteBuffer.allocate(mInputBufferSize);

		try {
			// Not connected until the connection below is made.
			mIsSetup = false;
			if (mChannel == null) {
				mChannel = AsynchronousSocketChannel.open(mChannelGroup);
			}
			
			// Waits for the connection. Any failure releases the socket and reports
			// TYPE_CHANNEL_BROKEN so the handler drops this channel index.
			Future<Void> conResult = mChannel.connect(socketAddress);
			conResult.get();
			mIsSetup = true;
		} catch (Exception e) {
			e.printStackTrace();
			release();

			DownloadQueue.DownloadMessage msg = new DownloadQueue.DownloadMessage();
			msg.mMsgType = DownloadQueue.TYPE_CHANNEL_BROKEN;
			msg.mArgv = new Object[] { mChannelIdx };
			mDownReadyQ.enQ(msg);
			return;
		}

		if (mChannel != null) {
			// send init msg down
			int seqSize = mSeqs.size();
			int cId = MinervaProtocol.FILE_DOWNLOAD_CMD_ID;
			byte[] svcIdBytes = mSvcId.getBytes(utf8Charset);
			int svcIdLen = svcIdBytes.length;
			byte[] regIdBytes = mRegId.getBytes(utf8Charset);
			int regIdLen = regIdBytes.length;
			byte[] storageFilePathBytes = mStorageFilePath.getBytes(utf8Charset);
			int pathLen = storageFilePathBytes.length;

			int srcType = MinervaProtocol.STORAGE_SERVER_TYPE_JAVA;
			int totalChannel = mChannelSize;
			// Holds one request: the three id byte arrays plus 40 bytes of ints.
			ByteBuffer buf = ByteBuffer.allocate(40 + svcIdLen + regIdLen + pathLen);
			// Sends one request per sequence and reads once before sending the next. A response
			// split across reads is kept by handleDownloadResponses and finished by a later read.
			for (int i = 0; i < seqSize; i++) {
				try {
					int seq = mSeqs.get(i).intValue();

					buf.putInt(cId);
					buf.putInt(svcIdLen);
					buf.put(svcIdBytes);
					buf.putInt(regIdLen);
					buf.put(regIdBytes);
					buf.putInt(pathLen);
					buf.put(storageFilePathBytes);
					buf.putInt(srcType);
					buf.putInt(MinervaProtocol.DOWNLOAD_STATE_SEQEUNCE_ING);
					buf.putInt(totalChannel);
					buf.putInt(mChannelIdx);
					buf.putInt(seq);
					// flip limits the write to the bytes just put, and the clear after the write
					// lets the next request reuse the same buffer.
					buf.flip();

					Future<Integer> writeval = mChannel.write(buf);
					writeval.get();

					buf.clear();

					try {
						Future<Integer> readval = mChannel.read(mInputBuffer);
						bytesRead = readval.get().intValue();
					} catch (Exception e) {
						// A failed read, including an interrupt while waiting on it, ends the
						// initial phase and leads to a broken report below.
						mFinalized = true;
						break;
					}

					if (bytesRead > 0) {
						mInputBuffer.flip();
						handleDownloadResponses(mInputBuffer);
					} else if (bytesRead == 0) {
					} else {
						// A negative count means end of stream, that is, the server closed the
						// connection.
						Logger.error(TAG, "channel disconnected!!! byteRead="
								+ bytesRead);
						break;
					}

					// sleep before next loop
					Thread.sleep(200);
				} catch (InterruptedException ignore) {
					// Clears any remaining interrupt flag and drops whatever partial input was
					// buffered.
					Thread.interrupted();
					mInputBuffer.clear();
					ignore.printStackTrace();
				} catch (Exception e) {
					mInputBuffer.clear();
					e.printStackTrace();
				}
			}

			if (mFinalized) {
				release();

				DownloadQueue.DownloadMessage msg = new DownloadQueue.DownloadMessage();
				msg.mMsgType = DownloadQueue.TYPE_CHANNEL_BROKEN;
				msg.mArgv = new Object[] { mChannelIdx };
				mDownReadyQ.enQ(msg);

				return;
			} else {
				// up ready
				DownloadQueue.DownloadMessage msg = new DownloadQueue.DownloadMessage();
				// Tells the handler this channel index can now carry missed-chunk requests.
				msg.mMsgType = DownloadQueue.TYPE_CHANNEL_READY;
				msg.mArgv = new Object[] { mChannelIdx };
				mDownReadyQ.enQ(msg);
			}

			// init done; wait for chunk resp
			while (!mFinalized) {
				// Reads until closed; responses to requests sent later through downloadChunk
				// arrive here.
				try {
					
					try {
						Future<Integer> readval = mChannel.read(mInputBuffer);
						bytesRead = readval.get().intValue();
					} catch (Exception e) {
						mFinalized = true;
						DownloadQueue.DownloadMessage msg = new DownloadQueue.DownloadMessage();
						msg.mMsgType = DownloadQueue.TYPE_CHANNEL_BROKEN;
						msg.mArgv = new Object[] { mChannelIdx };
						mDownReadyQ.enQ(msg);
						break;
					}

					if (bytesRead > 0) {
						mInputBuffer.flip();
						handleDownloadResponses(mInputBuffer);
					} else if (bytesRead == 0) {
					} else {
						Logger.error(TAG, "channel disconnected!!! byteRead="
								+ bytesRead);
						break;
					}

					// sleep before next loop
					Thread.sleep(200);
				} catch (InterruptedException ignore) {
					Thread.interrupted();
					mInputBuffer.clear();
					ignore.printStackTrace();
				} catch (Exception e) {
					mInputBuffer.clear();
					e.printStackTrace();
				}
			}
		}

		// Reached after end of stream or when the loop exits on mFinalized; closes the socket and
		// drops the input buffer.
		release();

		Logger.debug(TAG, "run end");
	}

	/**
	 * Handles every whole response in the buffer and keeps the start of an incomplete one for the
	 * next read.
	 */
	private void handleDownloadResponses(ByteBuffer buf) {
		// Example: a read of 30 bytes holding one 20-byte response and the first 10 bytes of the
		// next one handles the first response and underflows on the second. It then resets to the
		// start of the second, and compact moves those 10 bytes to the front with position 10,
		// ready for the next read.
		try {
			while (buf.hasRemaining()) {
				buf.mark();
				handleDownloadRes(buf);
			}
		} catch (BufferUnderflowException e) {
			buf.reset();
		}
		buf.compact();
	}

	/**
	 * Reads one response: reply id, result code, then on success a length-prefixed byte array and
	 * a state, and for both chunk states a sequence and a length-prefixed chunk. Any get past the
	 * limit throws BufferUnderflowException, which the caller treats as an incomplete response.
	 */
	private void handleDownloadRes(ByteBuffer buf) {
		int replyId = buf.getInt();
		int resultCode = buf.getInt();
		
		if(resultCode == Result.RESULT_OK) {
			int byteLen = buf.getInt();
			
			// Checks the declared length against the bytes read so far: a bad length cannot
			// allocate a huge array, and a longer one waits for the rest of the response.
			if (byteLen < 0) {
				Logger.error(TAG, "invalid download response length");
				return;
			}
			if (byteLen > buf.remaining()) {
				throw new BufferUnderflowException();
			}
			byte[] tmpByte = new byte[byteLen];
			buf.get(tmpByte);
			
			int state = buf.getInt();
			// States other than the two chunk states consume nothing more.
			switch (state) {
			case MinervaProtocol.DOWNLOAD_STATE_SEQEUNCE_ING: {
				int seq = buf.getInt();
	
				int dataLen = buf.getInt();
				if (dataLen < 0) {
					Logger.error(TAG, "invalid chunk length");
					break;
				}
				if (dataLen > buf.remaining()) {
					throw new BufferUnderflowException();
				}
				byte[] chunk = new byte[dataLen];
				buf.get(chunk);
	
					DownloadQueue.DownloadMessage msg = new DownloadQueue.DownloadMessage();
					// The handler writes the chunk at seq times the chunk size and skips sequences
					// already written.
					msg.mMsgType = DownloadQueue.TYPE_SEQUENCE_ING;
					msg.mArgv = new Object[] { seq, chunk };
					
					mDownReadyQ.enQ(msg);
	
					break;
				}
	
				case MinervaProtocol.DOWNLOAD_STATE_MISSED_ING: {
					int seq = buf.getInt();
	
					int dataLen = buf.getInt();
					if (dataLen < 0) {
						Logger.error(TAG, "invalid chunk length");
						break;
					}
					if (dataLen > buf.remaining()) {
						throw new BufferUnderflowException();
					}
					byte[] chunk = new byte[dataLen];
					buf.get(chunk);
	
					DownloadQueue.DownloadMessage msg = new DownloadQueue.DownloadMessage();
					msg.mMsgType = DownloadQueue.TYPE_MISSED_ING;
					msg.mArgv = new Object[] { seq, chunk };
	
					mDownReadyQ.enQ(msg);
	
					break;
				}
	
				default:
					break;
			}
		} else {
			// A failed result consumes only the 8 header bytes.
			Logger.error(TAG, "download file chunk fail");
		}
		
	}

	/**
	 * Checks both fields for null, so a second call only resets mIsSetup.
	 */
	private void release() {
		if (mInputBuffer != null) {
			mInputBuffer.clear();
			mInputBuffer = null;
		}
		shutdownChannel();
	}

	private void shutdownChannel() {
		if (mChannel != null) {
			try {
				mChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Cleared even when close throws, so isConnected and downloadChunk then treat the
				// channel as gone.
				mChannel = null;
			}
		}
		mIsSetup = false;
	}
}
