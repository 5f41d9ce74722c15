/*
 * Runs one upload connection as its own thread: run parses mChannelUrl, connects through the
 * shared channel group, then for each sequence number in mSeqs sends a request frame carrying that
 * chunk of mAllChunks and reads one reply before sending the next. Replies go to handleUploadRes,
 * which reports progress to the listener and posts completion, missed-chunk lists and failure to
 * the UploadQueue shared with the handler. Once its own chunks are sent, the thread posts
 * TYPE_CHANNEL_READY and keeps reading replies until it is closed or broken. Meanwhile the handler
 * thread may write resent chunks on the same channel through uploadChunk. closeChannel and
 * resetChannel steer the thread by interrupting it.
 */
package com.miledor.minerva.appserver.storage;

import com.miledor.minerva.appserver.Result;
import com.miledor.minerva.appserver.StorageTransferListener;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.util.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.channels.AsynchronousChannelGroup;
import java.nio.channels.AsynchronousSocketChannel;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

class UploadChannelClient extends Thread{
	private static final String TAG = "ChannelClient";
	/**
	 * Group the channel is opened in; UploadHandler.release shuts it down after closing every
	 * channel.
	 */
	private AsynchronousChannelGroup mChannelGroup;
	private AsynchronousSocketChannel mChannel;
	private StorageTransferListener mStorageTransferListener;
	private String mChannelUrl;
	private String mSvcId;
	private String mRegId;
	private String mStorageFilePath;
	private Path mFilePath;
	private long mFileSize;
	private int mChunkSize;
	/**
	 * Index of this channel; it goes into every frame and every queue message, and UploadHandler
	 * uses it as the position in its channel array.
	 */
	private int mChannelIdx;
	private int mUploadType;
	private int mChannelSize;
	private int mAllChunkCount;
	/**
	 * Every chunk of the file, indexed by sequence number; mSeqs picks the ones this channel sends
	 * first.
	 */
	private byte[][] mAllChunks;
	private ArrayList<Integer> mSeqs;
	private UploadQueue mUpReadyQ;
	/**
	 * Set by closeChannel or by a failed read; it ends both the send loop and the read loop in
	 * run.
	 */
	private boolean mFinalized;
	/**
	 * True from a successful connect until release.
	 */
	private boolean mIsSetup;
	/**
	 * 1 MiB; a single read takes at most this many bytes of reply.
	 */
	private static final int INPUT_BUFFER_SIZE = 1048576;
	private ByteBuffer mInputBuffer;
	
	private static Charset charset = Charset.forName("UTF-8"); 
	
    UploadChannelClient(AsynchronousChannelGroup channelGroup, 
    		String upChannelHost, 
    		String svcId, String regId,
    		String storageFilePath,
    		Path filePath,
    		long fileSize,
    		int chunkSize,
    		int chIdx,
    		int uploadType,
    		int channelSize,
    		int allChunkCnt,
    		UploadQueue upReadyQ,
    		ArrayList<Integer> seqs,
    		byte[][] allChunks) {
    	super(TAG);
    	
    	mChannelGroup = channelGroup;
    	mChannelUrl = upChannelHost;
    	mSvcId = svcId;
    	mRegId = regId;
    	mStorageFilePath = storageFilePath;
    	mFilePath = filePath;
    	mFileSize = fileSize;
    	mChunkSize = chunkSize;
    	mChannelIdx = chIdx;
    	mUploadType = uploadType;
    	mChannelSize = channelSize;
    	mAllChunkCount = allChunkCnt;
    	mUpReadyQ = upReadyQ;
    	mSeqs = seqs;
    	mAllChunks = allChunks;
    }
    
    /**
     * Both checks are needed: mIsSetup stays false until connect returns and again after release,
     * and isAlive turns false once run returns.
     */
    boolean isConnected() {
    	boolean isAvail = false;
    	if(isAlive() && mIsSetup) {
    		isAvail = true;
    	}

    	return isAvail;
    }
    
    void closeChannel() {
    	// Set before interrupting so that, when the interrupt lands in sleep, the read loop in run
    	// sees the flag and ends.
    	mFinalized = true;
    	
    	interrupt();
    }
    
    void resetChannel() {
    	// Interrupts without setting mFinalized: an interrupt during sleep only skips that wait
    	// and the loop goes on, while one during a pending read makes the read's catch treat the
    	// channel as broken.
    	interrupt();
    }
    
    /**
     * Blocks until the whole chunk is written. It is called from the handler thread while this
     * thread may be reading; a null channel silently drops the chunk.
     */
    void uploadChunk(ByteBuffer chunk) {
    	Logger.error(TAG, "uploadChunk enter");
    	Future<Integer> writeval = null;
        if(mChannel != null) {
        	try {
        		while(chunk.hasRemaining()) {
        			writeval = mChannel.write(chunk);
        			// get blocks until this write is done, since the channel allows only one
        			// pending write at a time; on an interrupt or a failed write the rest of the
        			// chunk stays unsent and the caller is not told.
        			writeval.get();
        		}
        	} catch(InterruptedException e) {
        		e.printStackTrace();
        	} catch(ExecutionException e) {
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
    public void run(){
    	Logger.debug(TAG, "run enter");

    	int bytesRead = 0;

    	// mChannelUrl is host:port split at the first colon; for "storage:7000" the host is
    	// "storage" and the port is 7000.
    	int idx = mChannelUrl.indexOf(":");
    	
    	String serverAddr = mChannelUrl.substring(0, idx);
    	int port = Integer.parseInt(mChannelUrl.substring(idx + 1));
    	
        SocketAddress socketAddress = new InetSocketAddress(serverAddr, port);
        
        mInputBuffer = ByteBuffer.allocate(INPUT_BUFFER_SIZE);
        
        // create a socket & asynchronous I/O channel
		Future<Void> conResult;
		
		try {
			mIsSetup = false;
			if(mChannel == null) {
        		mChannel = AsynchronousSocketChannel.open(mChannelGroup);
        	}
            
	        conResult = mChannel.connect(socketAddress);
	        conResult.get();
	        mIsSetup = true;
		} catch(Exception e) {
			e.printStackTrace();
			// A failed connect closes everything and reports the channel broken, so the handler
			// never counts it as ready; run then returns without sending anything.
			release();

			UploadQueue.UploadMessage msg = new UploadQueue.UploadMessage();
			msg.mMsgType = UploadQueue.TYPE_CHANNEL_BROKEN;
			msg.mArgv = new Object[] {mChannelIdx};
			mUpReadyQ.enQ(msg);
			return;
		}
		
		if(mChannel != null) {

			// Only the sequence numbers in mSeqs go out here; each must be a valid index into
			// mAllChunks.
			int seqSize = mSeqs.size();
			
			// file upload request command
			int cId = MinervaProtocol.FILE_UPLOAD_CMD_ID;
			byte[] svcIdBytes = mSvcId.getBytes(charset);
			int svcIdLen = svcIdBytes.length;
			byte[] regIdBytes = mRegId.getBytes(charset);
			int regIdLen = regIdBytes.length;
			byte[] storageFilePathBytes = mStorageFilePath.getBytes(charset);
			int pathLen = storageFilePathBytes.length;
			int uploadType = mUploadType;
			int srcType = MinervaProtocol.STORAGE_SERVER_TYPE_JAVA;
			int totalChannel = mChannelSize;
			int totalSeq = mAllChunkCount;

			// Besides the chunk, a frame holds the 44 bytes of header ints plus the id and path bytes.
			ByteBuffer buf = ByteBuffer.allocate(mChunkSize + 44 + svcIdLen + regIdLen + pathLen);

			for(int i=0;i < seqSize;i++) {

				try {
					int seq = mSeqs.get(i);
					// A frame left behind by a failed write is dropped.
					buf.clear();
					
					buf.putInt(cId);
					buf.putInt(svcIdLen);
					buf.put(svcIdBytes);
					buf.putInt(regIdLen);
					buf.put(regIdBytes);
					buf.putInt(pathLen);
					buf.put(storageFilePathBytes);
					buf.putInt(uploadType);
					buf.putInt(srcType);
					buf.putInt(totalChannel);
					buf.putInt(mChannelIdx);
					buf.putInt(totalSeq);
					buf.putInt(seq);
					buf.putInt(mAllChunks[seq].length);
					// Each chunk must be at most mChunkSize bytes; a larger one overflows buf, the
					// generic catch below logs it, and that sequence is skipped.
					buf.put(mAllChunks[seq]);

					// flip makes the written bytes readable for write; a write may take only part
					// of them, so it goes on until the whole frame is sent.
					buf.flip();
					while(buf.hasRemaining()) {
						Future<Integer> writeval = mChannel.write(buf);
						writeval.get();
					}
					
					buf.clear();
					
					try {
						// One read per frame: whatever has arrived is handed to handleUploadRes,
						// which parses one reply from its start, and the clear then drops any
						// bytes beyond it.
						Future<Integer> readval = mChannel.read(mInputBuffer);
						bytesRead = readval.get();
					} catch(Exception e) {
						mFinalized = true;
						break;
					}
		
	    			// -1 means the peer closed the stream; a read of 0 bytes is ignored and the
	    			// loop moves to the next frame.
	    			if(bytesRead > 0) {
	    				mInputBuffer.flip();
	    				handleUploadRes(mInputBuffer);
	    				mInputBuffer.clear();
	    			} else if(bytesRead != 0) {
	    				Logger.error(TAG, "channel disconnected!!! byteRead=" + bytesRead);
	    				mFinalized = true;
	    				break;
	    			}
	    		

		            // Paces frames 200 ms apart; an interrupt here is caught below and only skips
		            // the wait.
		            sleep(200);
				} catch(InterruptedException e) {
					Thread.interrupted();
					mInputBuffer.clear();
					e.printStackTrace();
					
				} catch(Exception e) {
		    			// Any other failure, such as a failed write, skips only the current
		    			// sequence, and the loop goes on with the next one.
		    			mInputBuffer.clear();
		    			e.printStackTrace();
		        }
	        }

			// A read failure or a closed connection during the initial send reports the channel
			// as broken instead of ready, so the handler never picks it for resending missed chunks.
			if(mFinalized) {
				release();

				UploadQueue.UploadMessage msg = new UploadQueue.UploadMessage();
				msg.mMsgType = UploadQueue.TYPE_CHANNEL_BROKEN;
				msg.mArgv = new Object[] {mChannelIdx};
				
				mUpReadyQ.enQ(msg);

				return;
			}
        	
        	// The channel is posted as ready only now, after its initial frames, so the handler's
        	// resend writes through uploadChunk do not overlap this thread's own writes.
        	UploadQueue.UploadMessage msg = new UploadQueue.UploadMessage();
		msg.mMsgType = UploadQueue.TYPE_CHANNEL_READY;
		msg.mArgv = new Object[] {mChannelIdx};
		
		mUpReadyQ.enQ(msg);
			
        	// From here the thread only reads; it stops on closeChannel, on a failed or
        	// interrupted read, or at end of stream, and the last two cases post
        	// TYPE_CHANNEL_BROKEN.
        	while(mFinalized == false) {
	        	
	        	try {
	        		try {
	        			Future<Integer> readval = mChannel.read(mInputBuffer);
		        		bytesRead = readval.get();
	        		} catch(Exception e) {
	        			mFinalized = true;
	        			
	        			msg = new UploadQueue.UploadMessage();
	        			msg.mMsgType = UploadQueue.TYPE_CHANNEL_BROKEN;
	        			msg.mArgv = new Object[] {mChannelIdx};
	        			
	        			mUpReadyQ.enQ(msg);
	        			
	        			break;
	        		}
				
	    			if(bytesRead > 0) {
	    				mInputBuffer.flip();
	    				handleUploadRes(mInputBuffer);
	    				mInputBuffer.clear();
	    			} else if(bytesRead != 0) {
	    				Logger.error(TAG, "channel disconnected!!! byteRead=" + bytesRead);
	    				msg = new UploadQueue.UploadMessage();
	    				msg.mMsgType = UploadQueue.TYPE_CHANNEL_BROKEN;
	    				msg.mArgv = new Object[] {mChannelIdx};
	    				mUpReadyQ.enQ(msg);
	    				// Breaks without setting mFinalized; release below still closes the
	    				// channel.
	    				break;
	    			}

		            sleep(200);
				} catch(InterruptedException e) {
					Thread.interrupted();
					mInputBuffer.clear();
					e.printStackTrace();
					
				} catch(Exception e) {
		    			mInputBuffer.clear();
		    			e.printStackTrace();
		        }
	        }
		}
		
		// Reached after the read loop ends or when there is no channel; the early returns above
		// have already released.
		release();

		Logger.debug(TAG, "run end");
   }
    
   /**
    * Reads one reply: command id, result code, then on success a length-prefixed path and an
    * upload state whose own fields follow, all in ByteBuffer's default big-endian order.
    */
   private void handleUploadRes(ByteBuffer buf) {

		int commandId = buf.getInt();
		
		int resultCode = buf.getInt();
		
		if(resultCode == Result.RESULT_OK) {
			int byteLen = buf.getInt();
			// Rejects a length the buffer cannot hold, so the get below cannot underflow; the
			// reply is dropped.
			if(byteLen < 0 || byteLen > buf.remaining()) {
				Logger.error(TAG, "file upload upnormal case!");
				return;
			}
			byte[] tmpByte = new byte[byteLen];
			buf.get(tmpByte);
			String encodedFilePath = new String(tmpByte, charset);
			
			int state = buf.getInt();
			
			switch(state) {
	   	        case MinervaProtocol.UPLOAD_STATE_PROGRESS: {
	   	        	int chIdx = buf.getInt();
	   	        	int remainChunkCnt = buf.getInt();
	   	        	int percent = buf.getInt();
	   	        	
		        	if(mStorageTransferListener != null) {
		        		// Counts each done chunk as a full mChunkSize: with 10 chunks, 3 remaining
		        		// and 65536-byte chunks, it reports 7 * 65536 = 458752 bytes.
		        		long uploadFileSize = (mAllChunkCount - remainChunkCnt) * mChunkSize;
		    			mStorageTransferListener.onUploadProgress(mFilePath, percent, uploadFileSize, mFileSize);
		    		}
	   	        }break;
	   	        
		   	    case MinervaProtocol.UPLOAD_STATE_COMPLETED: {
		   	    	UploadQueue.UploadMessage msg = new UploadQueue.UploadMessage();
		   	    	msg.mMsgType = UploadQueue.TYPE_COMPLETED;
		   	    	
		   	    	// Only the handler acts on completion; this thread keeps reading until
		   	    	// closeChannel.
		   	    	mUpReadyQ.enQ(msg);
		        }break;
		        
		        case MinervaProtocol.UPLOAD_STATE_MISSED: {
		        	Logger.test(TAG, "missed");
		        	int missedSize = buf.getInt();
		        	// The count must fit the bytes left at four per sequence number; for example,
		        	// 3 missed sequences need 12 bytes after the count.
		        	if(missedSize < 0 || missedSize > buf.remaining() / 4) {
		        		Logger.error(TAG, "file upload upnormal case!");
		        		return;
		        	}
		        	byte[] byteArr = new byte[missedSize * 4];
		        	buf.get(byteArr);
		        	
		        	ByteBuffer byteBuf = ByteBuffer.wrap(byteArr);
		        	// Views the bytes as big-endian ints, the same order getInt uses.
		        	IntBuffer intBuffer = byteBuf.asIntBuffer();
		        	
		        	int[] mssedSeqs = new int[missedSize];
		        	intBuffer.get(mssedSeqs);
		        	
		        	UploadQueue.UploadMessage msg = new UploadQueue.UploadMessage();
		        	msg.mMsgType = UploadQueue.TYPE_MISSED;
		        	msg.mArgv = new Object[] {mssedSeqs};
		        	
		        	// The handler resends these over its ready channels.
		        	mUpReadyQ.enQ(msg);
		        }break;
		        
		        case MinervaProtocol.UPLOAD_STATE_MISSED_PROGRESS: {
		   	    	int chIdx = buf.getInt();
		   	    	int remainChunkCnt = buf.getInt();
		   	    	int percent = buf.getInt();
		   	    	
		        	if(mStorageTransferListener != null) {
		        		// Same estimate as in the progress case.
		        		long uploadFileSize = (mAllChunkCount - remainChunkCnt) * mChunkSize;
		    			mStorageTransferListener.onUploadProgress(mFilePath, percent, uploadFileSize, mFileSize);
		    		}
		        }break;
			}
		} else if(resultCode == -1101){
			Logger.test(TAG, "upload fail");
			UploadQueue.UploadMessage msg = new UploadQueue.UploadMessage();
   	    	msg.mMsgType = UploadQueue.TYPE_FAIL;
   	    	
   	    	mUpReadyQ.enQ(msg);
		} else if(resultCode == -1103) {
			Logger.test(TAG, "upload chunk fail");
		} else {
			Logger.error(TAG, "file upload upnormal case!");
		}
   }
   
	/**
	 * Called on every exit path of run; because of the null checks, a second call only resets
	 * mIsSetup.
	 */
	private void release() {
		if(mInputBuffer != null) {
			mInputBuffer.clear();
			mInputBuffer = null;
		}

		shutdownChannel();
	}
	
	private void shutdownChannel() {
		if(mChannel != null) {
			try {
				mChannel.close();
			} catch(IOException e) {
				e.printStackTrace();
			} finally {
				// Cleared even if close throws, so the channel is not closed again and uploadChunk
				// drops writes from then on.
				mChannel = null;
			}
		}
		
		// Makes isConnected false from here on.
		mIsSetup = false;
	}
   
}
