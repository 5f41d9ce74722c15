/*
 * Drives one file download. Channel clients post chunks, readiness and breakage to mMsgQueue, and
 * run handles them one at a time on this thread. Each chunk not yet written is written
 * asynchronously at seq times the chunk size; its write completion removes the sequence from
 * mRemainChunkHash and reports progress, or posts completion once none remain. A Timer checks
 * every second how long ago the last chunk arrived: after 2 s it asks ready channels again for all
 * remaining sequences, and after 7 s it fails the download. Completion or failure reports to the
 * listener, and release stops the queue, timer, file, channels and channel group.
 */
package com.miledor.minerva.appserver.storage;

import com.miledor.minerva.appserver.Result;
import com.miledor.minerva.appserver.StorageTransferListener;
import com.miledor.minerva.appserver.data.Constants;
import com.miledor.minerva.appserver.data.DataManager;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.util.Logger;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousChannelGroup;
import java.nio.channels.AsynchronousFileChannel;
import java.nio.channels.CompletionHandler;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class DownloadHandler extends Thread {
	private static final String TAG = "DownloadHandler";

	/**
	 * Runs on the file channel's threads, not the handler thread; mRemainChunkHash is a Hashtable,
	 * so its remove and size calls are synchronized.
	 */
	class FileChunkWriteCompletionHandler implements
			CompletionHandler<Integer, Object[]> {
		@Override
		public void completed(Integer bytesWrite, Object[] attachment) {

			if (bytesWrite > 0) {
				int seq = (Integer) attachment[0];
				mRemainChunkHash.remove(seq);

				int remainSize = mRemainChunkHash.size();
				if (remainSize == 0) {
					// 마지막이라면 먼저 보내주자. 조금더 빨리..
					DownloadQueue.DownloadMessage msg = new DownloadQueue.DownloadMessage();
					msg.mMsgType = DownloadQueue.TYPE_COMPLETE_DETECT;
					
					msg.mArgv = new Object[] { seq };
					mMsgQueue.enQ(msg);

				} else {

					if (mStorageTransferListener != null) {

						// Example: 10 sequences with 3 remaining gives 100 * 7 / 10 = 70 percent
						// and 7 * mChunkSize bytes.
						int percent = 100 * (mFile.mTotalSequence - remainSize)
								/ mFile.mTotalSequence;
						Path filePath = mFile.mLocalDir
								.resolve(mFile.mFileName);
						mStorageTransferListener.onDownloadProgress(filePath,
								percent, (mFile.mTotalSequence - remainSize)
										* mFile.mChunkSize, mFile.mFileSize);
					}
				}
			} else if(bytesWrite == 0) {
				// A zero-byte write leaves the sequence in mRemainChunkHash, so the next missed
				// check asks for it again.
				Logger.debug(TAG, "o byte done!! what can i do?");
			}
		}

		@Override
		public void failed(Throwable e, Object[] attachment) {
			Logger.error(TAG, "failed");
			// A chunk that cannot be written fails the download.
			DownloadQueue.DownloadMessage msg = new DownloadQueue.DownloadMessage();
			msg.mMsgType = DownloadQueue.TYPE_FAIL_DETECT;
			mMsgQueue.enQ(msg);
		}
	}

	/**
	 * Runs on the Timer thread and only posts messages, so the resulting actions run on the
	 * handler thread.
	 */
	class DownloadChecker extends TimerTask {
		@Override
		public void run() {
			checkDownload();
		}

	}

	private static Charset utf8Charset = Charset.forName("UTF-8");
	private DownloadQueue mMsgQueue = new DownloadQueue();
	private Path mFilePath;
	private Constants.FileItem mFile;
	/**
	 * Used as a set: key and value are both the ready channel index.
	 */
	private Hashtable<Integer, Integer> mReadyChHash;
	/**
	 * Sequences not yet written, filled with 0 to mTotalSequence-1 in the constructor; empty means
	 * every chunk is in the file.
	 */
	private Hashtable<Integer, Integer> mRemainChunkHash;
	private AsynchronousFileChannel mFileChannel;
	private FileChunkWriteCompletionHandler mFileWriteComHandler;

	private AsynchronousChannelGroup mChannelGroup;
	private DownloadChannelClient[] mDownloadChannels;
	private StorageTransferListener mStorageTransferListener;

	private DownloadChecker mDownloadChecker;
	private Timer mTimer;


	public DownloadHandler(Constants.FileItem file,
			DownloadChannelClient[] channels, AsynchronousChannelGroup channelGroup, StorageTransferListener lsr) {
		super(TAG);
		
		mChannelGroup = channelGroup;
		
		if(mDownloadChecker != null) {
			mDownloadChecker.cancel();
		}
		mDownloadChecker = new DownloadChecker();
		
		mTimer = new Timer("mDownloadChecker");
		// Checks every second after a 1 s delay; release cancels the task and the Timer thread.
		mTimer.schedule(mDownloadChecker, 1000, 1000);
		
		mDownloadChannels = channels;
		mStorageTransferListener = lsr;

		mFile = file;
		mReadyChHash = new Hashtable<Integer, Integer>();
		mRemainChunkHash = new Hashtable<Integer, Integer>();

		int allSeqs = file.mTotalSequence;
		for (int i = 0; i < allSeqs; i++) {
			mRemainChunkHash.put(i, i);
		}

		try {
			if (!Files.exists(file.mLocalDir)) {
				// Creates only the last directory level, and the returned path replaces mLocalDir.
				file.mLocalDir = Files.createDirectory(file.mLocalDir);
			}

			mFilePath = file.mLocalDir.resolve(file.mFileName);

			if (!Files.exists(mFilePath)) {
				Files.createFile(mFilePath);
			}

			// Opened with WRITE only, so an existing file is not truncated.
			mFileChannel = AsynchronousFileChannel.open(mFilePath,
					StandardOpenOption.WRITE);

			mFileWriteComHandler = new FileChunkWriteCompletionHandler();
		} catch (IOException e) {
			e.printStackTrace();
			Logger.error(TAG, "DownloadHandler constructor error1");
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "DownloadHandler constructor error2");
		}
		// Without a file to write to, the download fails as soon as the handler runs.
		if (mFileChannel == null) {
			DownloadQueue.DownloadMessage msg = new DownloadQueue.DownloadMessage();
			msg.mMsgType = DownloadQueue.TYPE_FAIL_DETECT;
			mMsgQueue.enQ(msg);
		}
	}

	public DownloadQueue getMessageQueue() {
		return mMsgQueue;
	}

	@Override
	public void run() {
		Logger.debug(TAG, "run enter");

		// Ends when deQ returns null, which happens once release has called notifyDestroy.
		for (;;) {
			DownloadQueue.DownloadMessage msg = mMsgQueue.deQ();
			if (msg != null) {
				handleMsg(msg);
			} else {
				release();
				break;
			}
		}
	}

	void handleMsg(DownloadQueue.DownloadMessage msg) {
		Logger.debug(TAG, "handleMsg enter");
		int msgType = msg.mMsgType;
		Object[] argv = (Object[]) msg.mArgv;

		switch (msgType) {
		case DownloadQueue.TYPE_CHANNEL_READY: {
			int chIdx = (Integer) argv[0];
			mReadyChHash.put(chIdx, chIdx);
			break;
		}

		case DownloadQueue.TYPE_CHANNEL_BROKEN: {
			int chIdx = (Integer) argv[0];
			mReadyChHash.remove(chIdx);
			break;
		}

		case DownloadQueue.TYPE_SEQUENCE_ING:
		case DownloadQueue.TYPE_MISSED_ING: {
			
			// Each received chunk resets the stall time that checkDownload measures.
			mFile.mLastOpTime = System.currentTimeMillis();
			
			boolean isDown = false;
			int seq = (Integer) argv[0];
			byte[] chunk = (byte[]) argv[1];

			// 이미 down 되었다면 skip
			if (!mRemainChunkHash.containsKey(seq)) {
				isDown = true;
			}

			// A chunk longer than mChunkSize would spill into the next sequence's bytes, so it is
			// dropped and stays remaining for a later request.
			if (!isDown && chunk.length > mFile.mChunkSize) {
				Logger.error(TAG, "chunk larger than chunk size, seq=" + seq);
				isDown = true;
			}

			if (!isDown) {
				// Cast to long before multiplying so large files do not overflow int; for example,
				// seq 3 with 4096-byte chunks writes at 12288.
				long position = (long) seq * mFile.mChunkSize;
				Object[] attach = new Object[] { seq };
				// The sequence leaves mRemainChunkHash only when this write completes, so a
				// duplicate that arrives before then is written again at the same position.
				mFileChannel.write(ByteBuffer.wrap(chunk), position, attach,
						mFileWriteComHandler);
			}

			break;
		}

		case DownloadQueue.TYPE_MISS_DETECT: {
			ArrayList<Integer> missedSeqs = (ArrayList<Integer>) argv[0];
			
			sendMissedDownloadChunk(missedSeqs);			
			break;
		}

		case DownloadQueue.TYPE_COMPLETE_DETECT: {
			if (mStorageTransferListener != null) {
				// The listener gets result code 1 on completion and -1 on failure, each with its
				// message from Result.
				int res = 1;
				mStorageTransferListener.onDownloadResult(mFilePath, res, Result.getResultMessage(res));
			}
			
			release();
			break;
		}
		
		case DownloadQueue.TYPE_FAIL_DETECT: {
			if (mStorageTransferListener != null) {
				int res = -1;
				mStorageTransferListener.onDownloadResult(mFilePath, res, Result.getResultMessage(res));
			}
			
			release();
			break;
		}

		default:
			break;
		}
	}

	/**
	 * Stops everything this handler uses: the queue stops delivering, the timer thread ends, the
	 * file closes, each channel client is finalized, and the channel group shuts down.
	 */
	public void release() {
		mMsgQueue.notifyDestroy();
		
		if(mDownloadChecker != null) {
			mDownloadChecker.cancel();
			mDownloadChecker = null;
		}
		mTimer.cancel();

		if (mFileChannel != null) {
			try {
				mFileChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		if (mDownloadChannels != null) {
			int size = mDownloadChannels.length;
			for (int i = 0; i < size; i++) {
				DownloadChannelClient ch = mDownloadChannels[i];
				if (ch != null) {
					ch.closeChannel();
				}
			}
		}

		mChannelGroup.shutdown();
	}

	/**
	 * Builds one MISSED_ING request per sequence in the same layout as the channel's initial
	 * requests and writes it through a ready channel. The chunk comes back on that channel's read
	 * loop.
	 */
	private void sendMissedDownloadChunk(ArrayList<Integer> missedSeqs) {
		Logger.debug(TAG, "uploadFileChunk enter");

		int seqSize = missedSeqs.size();
		ArrayList<Integer> availChs = new ArrayList<Integer>(
				mReadyChHash.values());
		

		int cId = MinervaProtocol.FILE_DOWNLOAD_CMD_ID;
		DataManager dataMgr = DataManager.getInstance();
		String svcId = dataMgr.getServiceId();
		String regId = dataMgr.getAppServerRegId();
		byte[] svcIdBytes = svcId.getBytes(utf8Charset);
		int svcIdLen = svcIdBytes.length;
		byte[] regIdBytes = regId.getBytes(utf8Charset);
		int regIdLen = regIdBytes.length;
		
		byte[] storageFilePathBytes = mFile.mStorageFilePath.getBytes(utf8Charset);
		int pathLen = storageFilePathBytes.length;

		int srcType = MinervaProtocol.STORAGE_SERVER_TYPE_JAVA;
		ByteBuffer buf = ByteBuffer.allocate(40 + svcIdLen + regIdLen + pathLen);
		// With no ready channel nothing is asked, and the download fails once no chunk has come
		// for 7 s.
		if (availChs.isEmpty()) {
			return;
		}
		for (int i = 0; i < seqSize; i++) {
			// Spreads missed sequences round-robin over ready channels.
			int chIdx = availChs.get(i % availChs.size());
			// Example: ready channels [0, 2] and missed [5, 6, 7] send 5 and 7 on channel 0 and 6
			// on channel 2.
			int seq = missedSeqs.get(i);

			buf.putInt(cId);
			buf.putInt(svcIdLen);
			buf.put(svcIdBytes);
			buf.putInt(regIdLen);
			buf.put(regIdBytes);
			buf.putInt(pathLen);
			buf.put(storageFilePathBytes);
			buf.putInt(srcType);
			buf.putInt(MinervaProtocol.DOWNLOAD_STATE_MISSED_ING);
			// Sends the total channel count, not the number of ready channels.
			buf.putInt(mDownloadChannels.length);
			buf.putInt(chIdx);
			buf.putInt(seq);
			buf.flip();

			DownloadChannelClient ch = mDownloadChannels[chIdx];
			// Blocks until the request is written.
			ch.downloadChunk(buf);

			buf.clear();

			try {
				// Paces the requests 10 ms apart.
				Thread.sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Example: if the last chunk came 3 s ago, every remaining sequence is asked for again, and
	 * this repeats on each one-second tick until 7 s; at 8 s the download fails.
	 */
	private void checkDownload() {
		long curTime = System.currentTimeMillis();
		long timeDif = curTime - mFile.mLastOpTime;
		
		if(timeDif > 7000) {
			DownloadQueue.DownloadMessage msg = new DownloadQueue.DownloadMessage();
			msg.mMsgType = DownloadQueue.TYPE_FAIL_DETECT;
			
			mMsgQueue.enQ(msg);
		} else if(timeDif > 2000) {
			int remainSize = mRemainChunkHash.size();
			if(remainSize > 0) {
				ArrayList<Integer> remainSeqs = new ArrayList<Integer>(mRemainChunkHash.keySet());
				
				DownloadQueue.DownloadMessage msg = new DownloadQueue.DownloadMessage();
				msg.mMsgType = DownloadQueue.TYPE_MISS_DETECT;
				msg.mArgv = new Object[] { remainSeqs };
				
				mMsgQueue.enQ(msg);
			}
			
		}
	}
}
