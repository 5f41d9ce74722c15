/*
 * Drives one file upload from a single thread: run takes messages from its own UploadQueue, which
 * the channel threads fill, and handles them one at a time until the queue is destroyed. It
 * records which channels are ready, removes finished sequence numbers for progress, and resends
 * missed chunks round-robin over the ready channels. On completion or failure it tells the
 * listener and calls release. release destroys the queue, closes every channel and shuts down the
 * channel group, so nothing more is handled after it.
 */
package com.miledor.minerva.appserver.storage;

import com.miledor.minerva.appserver.Result;
import com.miledor.minerva.appserver.StorageTransferListener;
import com.miledor.minerva.appserver.data.Constants;
import com.miledor.minerva.appserver.data.DataManager;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.util.Logger;

import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousChannelGroup;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;

public class UploadHandler extends Thread {
	private static final String TAG = "UploadHandler";
	private UploadQueue mMsgQueue;
	private AsynchronousChannelGroup mChannelGroup;
	private UploadChannelClient[] mUploadChannels;
	private StorageTransferListener mStorageTransferListener;
	
	private Constants.FileItem mFile;
	/**
	 * Every chunk of the file by sequence number, used for resends.
	 */
	byte[][] mAllChunk;
	
	/**
	 * Ready channel indexes, with key and value the same; only these channels are picked for
	 * resends.
	 */
	private Hashtable<Integer, Integer> mReadyChHash;
	/**
	 * Sequence numbers not yet confirmed, filled with 0 to mTotalSequence-1 by the constructor.
	 */
	private Hashtable<Integer, Integer> mRemainChunkHash;

	private static Charset utf8Charset = Charset.forName("UTF-8"); 
	
    public UploadHandler(Constants.FileItem file, 
    		byte[][] allChunk,
    		UploadChannelClient[] channels,
    		AsynchronousChannelGroup channelGroup,
    		StorageTransferListener lsr) {
    	super("DownloadHandler");
    	mMsgQueue = new UploadQueue();
    	mChannelGroup = channelGroup;
    	mUploadChannels = channels;
    	mStorageTransferListener = lsr;
    	mFile = file;
    	mAllChunk = allChunk;
    	mReadyChHash = new Hashtable<Integer, Integer>();
    	mRemainChunkHash = new Hashtable<Integer, Integer>();
    	int allSeqs = file.mTotalSequence;
    	for(int i=0;i<allSeqs;i++) {
    		mRemainChunkHash.put(i, i);
    	}
    }
    
    public UploadQueue getMessageQueue() {
   		return mMsgQueue;
   	}

	@Override
	public void run() {
		Logger.debug(TAG, "run enter");
		
		UploadQueue.UploadMessage msg = null;
		
		// deQ blocks while the queue is empty and returns null once release has run, which ends
		// the loop.
		while((msg = mMsgQueue.deQ()) != null) {
			handleMsg(msg);
		}

		// May run a second time after COMPLETED or FAIL; it repeats notifyDestroy, closeChannel
		// and the group shutdown.
		release();
	}
	
	void handleMsg(UploadQueue.UploadMessage msg) {
		Logger.debug(TAG, "handleMsg enter");
		int msgType = msg.mMsgType;
		Object[] argv = msg.mArgv;
		
		switch(msgType) {
			case UploadQueue.TYPE_CHANNEL_READY : {
				// argv[0] is an Integer, unboxed by the cast.
				int chIdx = (int) argv[0];
				
				mReadyChHash.put(chIdx, chIdx);
			}break;
			
			case UploadQueue.TYPE_CHANNEL_BROKEN : {
				int chIdx = (int) argv[0];
				
				mReadyChHash.remove(chIdx);
				
			}break;
			
			case UploadQueue.TYPE_PROGRESS : {
				int completedSeq = (int) argv[0];
				
				mRemainChunkHash.remove(completedSeq);
				
				if(mStorageTransferListener != null) {
					int remainChunk = mRemainChunkHash.size();
					// mTotalSequence must be nonzero; with 8 chunks and 2 remaining, percent is
					// 100 * 6 / 8 = 75.
					int percent = 100 * (mFile.mTotalSequence - remainChunk) / mFile.mTotalSequence;
					long uploadFileSize = (mFile.mTotalSequence - remainChunk) * mFile.mChunkSize;
					Path filePath = mFile.mLocalDir.resolve(mFile.mFileName);
		    		mStorageTransferListener.onUploadProgress(filePath, percent, uploadFileSize, mFile.mFileSize);
		    	}
			}break;
			
			case UploadQueue.TYPE_MISSED : {
				int[] missedSeqs = (int[])argv[0];
				// Snapshot of the ready channels at this moment, in the order Hashtable.values()
				// yields them.
				ArrayList<Integer> availChs = new ArrayList<Integer>(mReadyChHash.values());
				
				// file upload request command
				int cId = MinervaProtocol.FILE_UPLOAD_CMD_ID;
				DataManager dataMgr = DataManager.getInstance();
				String svcId = dataMgr.getServiceId();
				String regId = dataMgr.getAppServerRegId();
				byte[] svcIdBytes = svcId.getBytes(utf8Charset);
				int svcIdOffset = svcIdBytes.length;
				byte[] regIdBytes = regId.getBytes(utf8Charset);
				int regIdOffset = regIdBytes.length;
				byte[] storageFilePathBytes = mFile.mStorageFilePath.getBytes(utf8Charset);
				int pathLen = storageFilePathBytes.length;
				int uploadType = MinervaProtocol.UPLOAD_TYPE_MISSED;
				int srcType = MinervaProtocol.STORAGE_SERVER_TYPE_JAVA;
				int totalChannel = mUploadChannels.length;
				int totalSeq = mFile.mTotalSequence;

				Logger.test(TAG, "missed size:" + missedSeqs.length);

				// Same frame layout as in UploadChannelClient.run, built once and reused for each
				// chunk.
				ByteBuffer buf = ByteBuffer.allocate(mFile.mChunkSize + 44 + svcIdOffset + regIdOffset + pathLen);
				
				// With no ready channel the missed chunks cannot be sent, so the upload fails.
				if(availChs.isEmpty()) {
					UploadQueue.UploadMessage failMsg = new UploadQueue.UploadMessage();
					failMsg.mMsgType = UploadQueue.TYPE_FAIL;
					mMsgQueue.enQ(failMsg);
					break;
				}
				for(int i=0;i < missedSeqs.length;i++) {
					// Round-robin: with ready channels [0, 2] and missed [5, 6, 7], sequence 5
					// goes on channel 0, 6 on channel 2 and 7 on channel 0 again.
					int chIdx = availChs.get(i % availChs.size());
					int missedSeq = missedSeqs[i];
					// Out-of-range numbers are skipped before anything is put, so buf stays empty
					// for the next one.
					if(missedSeq < 0 || missedSeq >= mAllChunk.length) {
						continue;
					}

					buf.putInt(cId);
					buf.putInt(svcIdOffset);
					buf.put(svcIdBytes);
					buf.putInt(regIdOffset);
					buf.put(regIdBytes);
					buf.putInt(pathLen);
					buf.put(storageFilePathBytes);
					buf.putInt(uploadType);
					buf.putInt(srcType);
					buf.putInt(totalChannel);
					buf.putInt(chIdx);
					buf.putInt(totalSeq);
					buf.putInt(missedSeq);
					buf.putInt(mAllChunk[missedSeq].length);
					buf.put(mAllChunk[missedSeq]);

					buf.flip();
					// Relies on each channel's index equalling its position in mUploadChannels;
					// uploadChunk blocks this thread until the frame is written.
					UploadChannelClient ch = mUploadChannels[chIdx];
					ch.uploadChunk(buf);
					buf.clear();
					
					try {
						// Waits 10 ms between resent frames.
						Thread.sleep(10);
					} catch(Exception e) {
			            e.printStackTrace();
			        }
				}
			}break;
			
			case UploadQueue.TYPE_COMPLETED : {
				if(mStorageTransferListener != null) {
					Path filePath = mFile.mLocalDir.resolve(mFile.mFileName);
		    		// Result code 1 with its message reports success; FAIL below reports -1.
		    		mStorageTransferListener.onUploadResult(filePath, 1, Result.getResultMessage(1));
		    	}
				
				release();
			}break;
			
			case UploadQueue.TYPE_FAIL : {
				if(mStorageTransferListener != null) {
					Path filePath = mFile.mLocalDir.resolve(mFile.mFileName);
		    		mStorageTransferListener.onUploadResult(filePath, -1, Result.getResultMessage(-1));
		    	}
				
				release();
			}break;
		}
	}
	
	public void release() {
		// Destroying the queue first makes deQ in run return null, so any messages still queued
		// are dropped.
		mMsgQueue.notifyDestroy();

		if(mUploadChannels != null) {
			int size = mUploadChannels.length;
			for(int i=0;i<size;i++) {
				UploadChannelClient ch = mUploadChannels[i];
				if(ch != null) {
					// closeChannel sets each channel's finish flag and interrupts its thread.
					ch.closeChannel();
				}
			}
		}
		
		// Shut down after the channels are closed; the group then stops accepting new channels.
		mChannelGroup.shutdown();
	}
}
