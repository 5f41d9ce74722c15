/*
 * Runs one background thread that takes upload and download messages from a queue and hands each
 * to a fixed pool of 50 worker threads, so each transfer runs on its own pool thread. Each
 * transfer first sends a JSON setup request ending in "&#|" over a blocking socket to the request
 * port and reads one reply, which is cut at the last delimiter. An upload then splits the file
 * into Base64 chunks, deals them round-robin to at most 100 channel clients, and acts on ready,
 * broken, progress, missed, completed and error events from a ChannelReadyQueue. A download
 * collects chunks by sequence number until none is missing, then joins them and writes the file
 * asynchronously. Results and progress go to the shared FileStorageListener, which is read each
 * time a transfer uses it.
 */
package com.miledor.minerva.appserver.storagehandler;

import com.miledor.minerva.appserver.FileStorageListener;
import com.miledor.minerva.appserver.Result;
import com.miledor.minerva.appserver.data.DataManager;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.storage.download.AsyncResFileDownloaded;
import com.miledor.minerva.appserver.protocol.storage.download.FileDownloadReq;
import com.miledor.minerva.appserver.protocol.storage.download.SetupFileDownloadReq;
import com.miledor.minerva.appserver.protocol.storage.download.SetupFileDownloadRes;
import com.miledor.minerva.appserver.protocol.storage.upload.FileUploadReq;
import com.miledor.minerva.appserver.protocol.storage.upload.SetupFileUploadReq;
import com.miledor.minerva.appserver.protocol.storage.upload.SetupFileUploadRes;
import com.miledor.minerva.appserver.util.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.AsynchronousFileChannel;
import java.nio.channels.CompletionHandler;
import java.nio.channels.SocketChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A process-wide singleton thread that consumes mMsgQueue until it yields a null message.
 */
public class StorageHandler extends Thread {
	private static final String TAG = "ReqHandler";
	public static final int REQ_PORT = 8001;
	public static final int UPLOAD_PORT = 8002;
	public static final int DOWNLOAD_PORT = 8003;
	/**
	 * Caps parallel channels per transfer; a transfer with fewer chunks gets one channel per
	 * chunk.
	 */
	public static final int MAX_CHANNEL_SIZE = 100;
	public static final int DOWNLOAD_PREFIX_BUFFER_SIZE = 300;
	
	/**
	 * Replaced whenever it is null or no longer alive, because a Thread that has finished cannot
	 * be started again.
	 */
	private static StorageHandler instance; 
	
	private StorageMsgQueue mMsgQueue = new StorageMsgQueue();
	/**
	 * A transfer holds a pool thread from setup until its last event, so at most 50 transfers run
	 * at once and later ones wait in the executor's queue.
	 */
	private ExecutorService mExecutor = Executors.newFixedThreadPool(50);
	
	private FileStorageListener mFileStorageListener;
	/**
	 * One handler serves every download's file write; the data for each write travels in its
	 * attachment array.
	 */
	private FileWriteCompletionHandler mFileWriteComHandler;
	
	/**
	 * Encodes setup requests and decodes setup replies.
	 */
	private Charset mCharset = Charset.forName("UTF-8");
	
	/**
	 * Creates the instance but does not start it; only getInstance calls start.
	 */
	public static void initialize() {
		Logger.debug(TAG, "initialize enter");
		if((instance == null) || (!instance.isAlive())) {
			instance = new StorageHandler();
		}
	}
	
	public static StorageHandler getInstance() {
		Logger.debug(TAG, "getInstance enter");
		if((instance == null) || (!instance.isAlive())) {
			instance = new StorageHandler();
		}
		// A freshly created instance is never alive, so the new thread is started here before it
		// is returned.
		if(!instance.isAlive()) {
			instance.start();
		}
		return instance;
	}
	
	private StorageHandler() {
		super(TAG);
		
		mFileWriteComHandler = new FileWriteCompletionHandler();
	}
	
	public StorageMsgQueue getMessageQueue() {
		return mMsgQueue;
	}
	
	@Override
	public void run() {		
		Logger.debug(TAG, "run enter");
		while( true ) {
			// Blocks until a message arrives; a null message is the stop signal and ends the
			// thread.
			StorageMsgQueue.StorageMessage msg = mMsgQueue.getMessage();
			if( msg == null ) break;
			handleMsg(msg);
		}
	}
	
	/**
	 * Stops the queue, lets the pool refuse new work, then spins until every running transfer has
	 * finished, so the caller blocks for as long as the slowest transfer takes.
	 */
	public void stopHandler() {
		mMsgQueue.notifyDestroy();
		mExecutor.shutdown();
		while(!mExecutor.isTerminated()) {
			
		}
	}
	
	/**
	 * Read each time a transfer reports, so replacing or clearing it redirects later callbacks of
	 * transfers already running; upload channel clients get the value current when they are
	 * created.
	 */
	public void setFileStorageListener(FileStorageListener paramListener) {
		mFileStorageListener = paramListener;
	}
	
	public void clearFileStorageListener() {
		mFileStorageListener = null;
	}

	private void handleMsg(StorageMsgQueue.StorageMessage msg) {
		Logger.debug(TAG, "handleMsg enter");
		int type, errorType;
		type = msg.mMsgType;
		errorType = -1;
		// 1: upload file, 2: download file
		switch(type) {
		case StorageMsgQueue.MSG_TYPE_UPLOAD:
		case StorageMsgQueue.MSG_TYPE_DOWNLOAD:
			errorType = 0;
			break;
		default:
			errorType = -1;			
		}
		
		// Only upload and download messages reach the pool; any other type is dropped without a
		// log entry.
		if(errorType == 0) {		
			MsgQueuingWorker msgQueuingWorker = new MsgQueuingWorker(msg);  
			mExecutor.execute(msgQueuingWorker);
		}
	}
	
	/**
	 * Reads the attachment laid out by downloadFile: slot 0 the listener, 1 the save path, 3 the
	 * file id, 6 the open file channel; slots 2, 4 and 5 are not read here.
	 */
	public class FileWriteCompletionHandler implements CompletionHandler<Integer, Object[]> {
		@Override
		public void completed(Integer bytesWrite, Object[] attachment) {			
			FileStorageListener fileStorageListener = (FileStorageListener)attachment[0];
			Path filePath = (Path)attachment[1];
			String fileId = (String)attachment[3];
			// Any positive count is reported as result 1, whatever number of bytes was written.
			if(bytesWrite > 0) {
				if(fileStorageListener != null){
					fileStorageListener.onDownloadResult(fileId, filePath, 1, Result.getResultMessage(1));
				}
			} else if(bytesWrite == 0) {
				Logger.error(TAG, "FileWriteCompletionHandler o byte done!! what can i do?");
			}
			// The file channel is closed here and in failed, so each download's channel is
			// released on either outcome.
			close((AsynchronousFileChannel)attachment[6]);
		}		
 
		@Override
		public void failed(Throwable e, Object[] attachment) {
			Logger.error(TAG, "FileWriteCompletionHandler failed");
			close((AsynchronousFileChannel)attachment[6]);
		}

		private void close(AsynchronousFileChannel fileChannel) {
			try {
				fileChannel.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs one queued message on a pool thread; handleMsg has already filtered the types, so the
	 * switch needs no default.
	 */
	public class MsgQueuingWorker implements Runnable {
		private StorageMsgQueue.StorageMessage mMsg;
		
		public MsgQueuingWorker(StorageMsgQueue.StorageMessage msg) {
			mMsg = msg;
		}
		
		@Override
		public void run() {
			int msgType = mMsg.mMsgType;
			switch(msgType) {
			case StorageMsgQueue.MSG_TYPE_UPLOAD:
				uploadFile(mMsg.mData);
				break;
			case StorageMsgQueue.MSG_TYPE_DOWNLOAD:
				downloadFile(mMsg.mData);
				break;
			}			
		}		
	}
	
	/**
	 * Expects mData to be an Object[] whose first element is the Path of the file to send.
	 */
	private void uploadFile(Object argv) {
		Logger.debug(TAG, "uploadFile enter");
			
		Object[] argvs = (Object[]) argv;		
		
		Path filePath = (Path)argvs[0];
		
		String svcId = null, regId = null;		
		String fileName = null;	
		SocketChannel channel = null;		
		ChannelReadyQueue upReadyQ = null;
		UploadFileChannelClient[] channels = null;
		try {
			DataManager dataMgr = DataManager.getInstance();
			svcId = dataMgr.getServiceId();
			regId = dataMgr.getAppServerRegId();
			fileName = filePath.getFileName().toString();
			long fileSize = Files.size(filePath);
			SetupFileUploadReq req = new SetupFileUploadReq();
			req.setServiceId(svcId);
			req.setRegId(regId);
			req.setSrcType(1);
			req.setFileName(fileName);
			req.setFileSize(fileSize);
			
			// synchronous file upload setup request		
			InetSocketAddress socketAddress = new InetSocketAddress("203.0.113.10", REQ_PORT);
			try {
				channel = SocketChannel.open(socketAddress);
			} catch(IOException openEx) {
				openEx.printStackTrace();
				throw openEx;
			}
			
			// "&#|" ends a message on this protocol; the reply is cut at the same marker.
			String reqStr = req.toJsonString() + "&#|";		
			CharBuffer cBuffer = CharBuffer.wrap(reqStr);
			
			// mCharset.encode reads all remaining characters, so one pass normally empties cBuffer
			// and ends the loop.
			while(cBuffer.hasRemaining()) {	
				try {
					channel.write(mCharset.encode(cBuffer));
				} catch (CharacterCodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			String resStr = null;
			ByteBuffer resBuffer = ByteBuffer.allocate(2048);
			
			int bytesRead = 0;
			try {
				// The reply comes from a single read of up to 2048 bytes; if the delimiter is not
				// in those bytes, resStr stays null and the setup counts as result -1.
				bytesRead = channel.read(resBuffer);
			} catch(IOException readEx) {
				readEx.printStackTrace();
			}
			
			if(bytesRead > 0) {
				resBuffer.flip();
				int dataSize = resBuffer.remaining();
				if(dataSize > 0) {
					byte[] data = new byte[dataSize];
					resBuffer.get(data);
					// Puts the position back at 0 so the message bytes are read again from the
					// start below.
					resBuffer.rewind();
					
					int preIdx = 0, index = -1;
					byte delimiter4, delimiter5, delimiter6;
					// search backwards for the last "&#|" delimiter
					for(int i = dataSize - 1; i >= 0; i--) {			
						// Scanning from the end finds the last "&#|"; if one read held two
						// messages, everything before the last delimiter, the first delimiter
						// included, becomes resStr.
						delimiter5 = data[i];
						if(delimiter5 == '|') {
							if(i >= 2) {
								delimiter4 = data[i-1];
								delimiter6 = data[i-2];
								if((delimiter4 == '#') && 
								   (delimiter6 == '&')) 
								{
									index = i;
									break;
								}					
							}
						}						
					}
					if(index >= 0) {
						// index points at '|', so index-2 is both the position of '&' and the
						// message length; for "abcd&#|" index is 6 and the message is the 4 bytes
						// "abcd".
						data = new byte[index-2-preIdx];
						resBuffer.get(data, preIdx, index-2-preIdx);
						resStr = new String(data, mCharset);
						Logger.debug(TAG, resStr);
					}
				}		
			}
			
			int resultCode = -1;
			SetupFileUploadRes res = null;
			if(resStr == null) {
				resultCode = -1;
			} else {
				res = new SetupFileUploadRes(resStr, true);
				resultCode = res.getResultCode();
			}
			
			if(resultCode == Result.RESULT_OK) {
				// asynchronous file upload start		
				byte[] fileBytes = Files.readAllBytes(filePath);
				int chunkSize = res.getChunkSize();
				String fileId = res.getFileId();
				// A positive chunk size is required before the division and modulo below.
				if(chunkSize <= 0) {
					throw new IOException("invalid chunk size: " + chunkSize);
				}
				
				// For fileSize 2500 and chunkSize 1000: chunkCnt is 2, lastChunkSize is 500 and
				// expectedChunkCnt is 3.
				int chunkCnt = (int)(fileSize / chunkSize);
				int lastChunkSize = (int)(fileSize % chunkSize);
				int allChunkCnt = res.getTotalSequence();
				int expectedChunkCnt = chunkCnt + (lastChunkSize > 0 ? 1 : 0);
				// The server total must equal the computed count, except that an empty file, with
				// an expected count of 0, may also be given 1.
				if(allChunkCnt < expectedChunkCnt || allChunkCnt > Math.max(expectedChunkCnt, 1)) {
					throw new IOException("invalid total sequence: " + allChunkCnt);
				}
				// Reused for every full chunk, since each one is encoded before the next copy
				// overwrites it.
				byte[] chunkBytes = new byte[(int)Math.min(chunkSize, fileSize)];
				byte[] lastChunkBytes;
				String[] base64Data = new String[allChunkCnt];
				// Holds the sequences not yet confirmed; progress is derived from its size.
				HashMap<Integer, Integer> seqCheck = new HashMap<Integer, Integer>();
				
				for(int i = 0; i < chunkCnt; i++) {
					seqCheck.put(i, i);
					System.arraycopy(fileBytes, i*chunkSize, chunkBytes, 0, chunkSize);
					String base64data = new String(Base64.getEncoder().encode(chunkBytes), StandardCharsets.UTF_8); 				
					base64Data[i] = base64data;
				}
				if(lastChunkSize > 0) {
					seqCheck.put(chunkCnt, chunkCnt);
					lastChunkBytes = new byte[lastChunkSize];
					System.arraycopy(fileBytes, chunkCnt*chunkSize, lastChunkBytes, 0, lastChunkSize);
					String base64data = new String(Base64.getEncoder().encode(lastChunkBytes), StandardCharsets.UTF_8); 				
					base64Data[chunkCnt] = base64data;
				}
				
				upReadyQ = new ChannelReadyQueue();
				
				int channelSize = allChunkCnt > MAX_CHANNEL_SIZE ? MAX_CHANNEL_SIZE : allChunkCnt;
				channels = new UploadFileChannelClient[channelSize];
				ArrayList<Integer> arraylist;
				
				for(int i = 0; i < channelSize; i++) {
					arraylist = new ArrayList<Integer>();
					// Channel i gets sequences i, i+channelSize, i+2*channelSize and so on; with
					// 250 chunks on 100 channels, channel 5 gets 5, 105 and 205.
					for(int j = 0; ; j++) {
						if((j*channelSize + i) >= allChunkCnt) break;
						arraylist.add(j*channelSize + i);
					}
					String upChannelHost = new StringBuilder("").append("203.0.113.10").append(":").append(UPLOAD_PORT).toString();
					UploadFileChannelClient ch = new UploadFileChannelClient(upChannelHost, svcId, regId, fileId, fileName, fileSize, chunkSize, i, 1, channelSize, allChunkCnt, upReadyQ, arraylist, base64Data);
					ch.setFileStorageListener(mFileStorageListener);
					channels[i] = ch;
					ch.start();	
					try {
			            // 30 ms between channel starts, so starting 100 channels takes about three
			            // seconds.
			            Thread.sleep(30);
			        } catch(Exception e) {
			            e.printStackTrace();
			        }
				}
				ChannelReadyQueue.ChannelReadyMessage msg;
				HashMap<Integer, Integer> readyChHash = new HashMap<Integer, Integer>();
				UploadFileChannelClient ch = null;
				boolean brk = false;
	        	// Runs until a completed or error event, or until deQ returns null.
	        	while(!brk) {
	        		msg = upReadyQ.deQ();
	        		if(msg == null) break;
	        		int msgType = msg.mMsgType;
	        		Object[] readyArgv = msg.mArgv;	
	        		int chIdx, completedSeq, remainChunk, percent;
	        		long uploadFileSize;
	        		switch(msgType) {	        		
	        		case ChannelReadyQueue.TYPE_CHANNEL_READY: // channel ready
	        			chIdx = (int)readyArgv[0];
	        			// readyChHash holds the channels that reported ready and have not broken
	        			// since; only these receive retried chunks.
	        			readyChHash.put(chIdx, chIdx);	        			
	        			break;
	        		case ChannelReadyQueue.TYPE_CHANNEL_BROKEN: // channel failed
	        			chIdx = (int)readyArgv[0];
	        			readyChHash.remove(Integer.valueOf(chIdx));	        			
	        			break;
	        		case ChannelReadyQueue.TYPE_PROGRESS: // chunk sequence uploaded
	        			completedSeq = (int)readyArgv[0];
	        			seqCheck.remove(Integer.valueOf(completedSeq));
	        			if(mFileStorageListener != null) {
	        				remainChunk = seqCheck.size();
	        				// With 250 chunks and 50 still unconfirmed, percent is 100*200/250 =
	        				// 80; the byte count treats each confirmed chunk as a full chunk.
	        				percent = 100*(allChunkCnt-remainChunk)/allChunkCnt;
	        				uploadFileSize = (allChunkCnt-remainChunk) * chunkSize;
	        				mFileStorageListener.onUploadProgress(fileName, percent, uploadFileSize, fileSize);
	        			}	        			
	        			break;
	        		case ChannelReadyQueue.TYPE_MISSED: // retry missed chunk sequences
	        			// Missed sequences are spread round-robin over the ready channels, not
	        			// necessarily their first owners; with no ready channel the modulo by zero
	        			// throws and the catch block reports result -1.
	        			ArrayList<Integer> missedSeqs = (ArrayList<Integer>)readyArgv[0];
	        			ArrayList<Integer> availChs = new ArrayList<Integer>(readyChHash.values());
	        			
	        			int missedSeq;
	        			for(int i = 0; i < missedSeqs.size(); i++) {
	        				chIdx = availChs.get(i % availChs.size());
	        				missedSeq = missedSeqs.get(i);
	        				FileUploadReq cReq = new FileUploadReq();
	        				cReq.setServiceId(svcId);
	        				cReq.setRegId(regId);
	        				cReq.setFileId(fileId);
	        				cReq.setChIdx(chIdx);
	        				cReq.setSrcType(MinervaProtocol.STORAGE_SERVER_TYPE_JAVA);
	        				cReq.setUploadType(MinervaProtocol.UPLOAD_TYPE_MISSED);
	        				cReq.setTotalChannelCnt(channels.length);
	        				cReq.setTotalSequence(allChunkCnt);
	        				cReq.setSequence(missedSeq);
	        				cReq.setData(base64Data[missedSeq]);
	        				
	        				// The request is handed straight to the chosen channel client, with 10
	        				// ms between retries.
	        				ch = channels[chIdx];
	        				ch.uploadChunk(cReq);	        				
	    					try {
	    			            Thread.sleep(10);
	    			        } catch(Exception e) {
	    			            e.printStackTrace();
	    			        }
	        			}
	        			break;
	        		case ChannelReadyQueue.TYPE_COMPLETED: // upload succeeded
	        			if(mFileStorageListener != null) {
	        				mFileStorageListener.onUploadResult(fileId, fileName, 1, Result.getResultMessage(1));
	        			}
	        			brk = true;
	        			break;
	        		case ChannelReadyQueue.TYPE_ERROR: // upload failed
	        			if(mFileStorageListener != null) {
	        				mFileStorageListener.onUploadResult(null, fileName, -1, Result.getResultMessage(-1));
	        			}
	        			brk = true;
	        			break;
	        		}
	        	}
						
			} else if(mFileStorageListener != null) {
				// setup failed
				mFileStorageListener.onUploadResult(null, fileName, resultCode, Result.getResultMessage(resultCode));
			}
			
			// Reached only on the normal path; when an exception is thrown this socket is not
			// closed by the finally block.
			if(channel != null)
				channel.close();
		} catch (Exception e) {
			if(mFileStorageListener != null) {
				mFileStorageListener.onUploadResult(null, fileName, -1, Result.getResultMessage(-1));
			}	   
			e.printStackTrace();
		} finally {
			// Runs whether the upload ends normally or by exception, stopping the event queue and
			// every channel client created.
			if(upReadyQ != null) upReadyQ.notifyDestroy();
			if(channels != null) {
				for(UploadFileChannelClient ch : channels) {
					if(ch != null)
						ch.closeChannel();
				}
			}
		}    
	}
	
	/**
	 * Expects an Object[] holding the file id and then the Path to save to.
	 */
	private void downloadFile(Object argv) {
		Logger.debug(TAG, "downloadFile enter");		
			
		Object[] argvs = (Object[]) argv;	
		
		String fileId = (String)argvs[0];
		Path savePath = (Path)argvs[1];
				
		String svcId = null, regId = null;
		ChannelReadyQueue downReadyQ = null;
		UploadFileChannelClient[] channels = null;
		FileDownloadReq cReq;
		int curSeq = 0;
		try {
			DataManager dataMgr = DataManager.getInstance();
			svcId = dataMgr.getServiceId();
			regId = dataMgr.getAppServerRegId();			
			SetupFileDownloadReq req = new SetupFileDownloadReq();
			req.setServiceId(svcId);
			req.setRegId(regId);
			req.setSrcType(1);
			req.setFileId(fileId);
			
			// synchronous file download setup request		
			InetSocketAddress socketAddress = new InetSocketAddress("203.0.113.10", REQ_PORT);
			
			SocketChannel channel = null;
			try {
				channel = SocketChannel.open(socketAddress);
			} catch(IOException openEx) {
				openEx.printStackTrace();
				throw openEx;
			}
			
			String reqStr = req.toJsonString() + "&#|";		
			CharBuffer cBuffer = CharBuffer.wrap(reqStr);
			
			while(cBuffer.hasRemaining()) {			
				try {
					channel.write(mCharset.encode(cBuffer));
				} catch (CharacterCodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			String resStr = null;
			ByteBuffer resBuffer = ByteBuffer.allocate(2048);
			
			int bytesRead = 0;
			try {
				bytesRead = channel.read(resBuffer);
			} catch(IOException readEx) {
				readEx.printStackTrace();
			}
			
			if(bytesRead > 0) {
				resBuffer.flip();
				int dataSize = resBuffer.remaining();
				if(dataSize > 0) {
					byte[] data = new byte[dataSize];
					int preIdx = 0, index = -1;
					resBuffer.get(data);
					resBuffer.rewind();
					
					byte delimiter4, delimiter5, delimiter6;
					// search backwards for the last "&#|" delimiter
					for(int i = dataSize - 1; i >= 0; i--) {			
						delimiter5 = data[i];
						if(delimiter5 == '|') {
							if(i >= 2) {
								delimiter4 = data[i-1];
								delimiter6 = data[i-2];
								if((delimiter4 == '#') && 
								   (delimiter6 == '&')) 
								{
									index = i;
									break;
								}					
							}
						}						
					}
					if(index >= 0) {
						data = new byte[index-2-preIdx];
						resBuffer.get(data, preIdx, index-2-preIdx);
						resStr = new String(data, mCharset);
						Logger.debug(TAG, resStr);
					}
				}		
			}
			
			int resultCode = -1;
			SetupFileDownloadRes res = null;
			if(resStr == null) {
				resultCode = -1;
			} else {
				res = new SetupFileDownloadRes(resStr, true);
				resultCode = res.getResultCode();
			}
			
			if(resultCode == Result.RESULT_OK) {
				// The server's total sets the size of the chunk array, and seqCheck starts with
				// every sequence marked missing.
				int allChunkCnt = res.getTotalSequence();
				String[] base64Data = new String[allChunkCnt];
				HashMap<Integer, Integer> seqCheck = new HashMap<Integer, Integer>();
				for(int i = 0; i < allChunkCnt; i++) {
					seqCheck.put(i, i);
				}
				
				downReadyQ = new ChannelReadyQueue();
				
				int channelSize = allChunkCnt > MAX_CHANNEL_SIZE ? MAX_CHANNEL_SIZE : allChunkCnt;
				
				channels = new UploadFileChannelClient[channelSize];
				UploadFileChannelClient ch = null;
				
				for(int i = 0; i < channels.length; i++) {
					cReq = new FileDownloadReq();
					cReq.setServiceId(svcId);
					cReq.setRegId(regId);
					cReq.setFileId(fileId);
					cReq.setChIdx(i);
					cReq.setSrcType(MinervaProtocol.STORAGE_SERVER_TYPE_JAVA);
					cReq.setState(1);
					cReq.setTotalChannelCnt(channels.length);
					cReq.setTotalSequence(allChunkCnt);
					// In the first round sequence i is paired with channel i; curSeq then points
					// to the first sequence past that round.
					cReq.setSequence(i);
					
					String downChannelHost = new StringBuilder("").append("203.0.113.10").append(":").append(DOWNLOAD_PORT).toString();
					channels[i] = ch;
					ch.start();
		
					try {
			            Thread.sleep(10);
			        } catch(Exception e) {
			            e.printStackTrace();
			        }
				}
				curSeq = channels.length;
				
				ChannelReadyQueue.ChannelReadyMessage msg;
				AsyncResFileDownloaded cRes;
				int aSyncResultCode;
				ArrayList<byte[]> byteChunks;
				byte[] byteChunk = null;
	        	int byteLen, arrLen;
	        	byte[] byteChunkArr;
	        	boolean quit = false;
	        	int completedSeq;
	        	int chIdx = 0;
	        	int recvCnt = 0;
	        	while(!quit) {
	        		msg = downReadyQ.deQ();
	        		if(msg == null) break;
	        		recvCnt++;
	        		cRes = new AsyncResFileDownloaded();
	        		// Only a RESULT_OK response stores a chunk; any other code is reported and,
	        		// when a listener is set, ends the loop.
	        		aSyncResultCode = cRes.getAsyncResultCode();
	        		if(aSyncResultCode == Result.RESULT_OK) {
	        			completedSeq = cRes.getSequence();
	        			String base64data = cRes.getData();
	        			base64Data[completedSeq] = base64data;
	        			// A repeated sequence just overwrites its slot, and removing an absent key
	        			// does nothing, so duplicates do not change the count.
	        			seqCheck.remove(Integer.valueOf(completedSeq));
	        			
	        			// An empty seqCheck means every sequence has arrived, so the file is
	        			// assembled.
	        			if(seqCheck.size() == 0) {
	        				if(!Files.exists(savePath)) {
	        					// WRITE alone needs an existing file; without TRUNCATE_EXISTING,
	        					// bytes past the new length in an older file stay in place.
	        					Files.createFile(savePath);
	        				}	        					
	        				
	        				AsynchronousFileChannel fileChannel = AsynchronousFileChannel
	        		                .open(savePath, StandardOpenOption.WRITE);
	        				
	        				byteChunks = new ArrayList<byte[]>();
	        				byteLen = 0;
	        				// Decodes in sequence order and then copies into one exactly sized
	        				// array; chunks of 3, 3 and 2 bytes give an 8-byte array with offsets
	        				// 0, 3 and 6.
	        				for(int i = 0; i < allChunkCnt; i++) {
	        					byteChunk = Base64.getDecoder().decode(base64Data[i].getBytes(StandardCharsets.UTF_8));
	        					byteChunks.add(byteChunk);
	        					byteLen += byteChunk.length;
	        				}
	        				
	        				byteChunkArr = new byte[byteLen];
	        				arrLen = 0;
	        				for(int i = 0; i < allChunkCnt; i++) {
	        					byteChunk = byteChunks.get(i);
	        					System.arraycopy(byteChunk, 0, byteChunkArr, arrLen, byteChunk.length);
	        					arrLen += byteChunk.length;
	        				}
	        				
	        				ByteBuffer buffer = ByteBuffer.wrap(byteChunkArr);
	        				
	        				// The slots match what FileWriteCompletionHandler reads.
	        				Object[] attach = new Object[7];
	        				attach[0] = mFileStorageListener;
	        				attach[1] = savePath;
	        				attach[2] = svcId;
	        				attach[3] = fileId;
	        				attach[4] = buffer;
	        				attach[5] = byteLen;
	        				attach[6] = fileChannel;
	        				
	        				// Returns at once; the outcome is reported from the completion
	        				// handler, which also closes fileChannel.
	        				fileChannel.write(buffer, 0, attach, mFileWriteComHandler);
	        				
	        				// State 2 marks the final request naming the last sequence received.
	        				cReq = new FileDownloadReq();
	        				cReq.setServiceId(svcId);
	        				cReq.setRegId(regId);
	        				cReq.setFileId(fileId);
	        				cReq.setChIdx(chIdx);
	        				cReq.setSrcType(MinervaProtocol.STORAGE_SERVER_TYPE_JAVA);
	        				cReq.setState(2);
	        				cReq.setTotalChannelCnt(channels.length);
	        				cReq.setTotalSequence(allChunkCnt);
	        				cReq.setSequence(completedSeq);
	        				
	        				quit = true;
	        				continue;
	        			}

	        			// chIdx stays 0 in this loop, so each follow-up request names channel 0
	        			// and takes the next unassigned sequence.
	        			if(curSeq < allChunkCnt - 1) {
	        				cReq = new FileDownloadReq();
		        			cReq.setServiceId(svcId);
		        			cReq.setRegId(regId);
		        			cReq.setFileId(fileId);
		        			cReq.setChIdx(chIdx);
		        			cReq.setSrcType(MinervaProtocol.STORAGE_SERVER_TYPE_JAVA);
		        			cReq.setState(1);
		        			cReq.setTotalChannelCnt(channels.length);
		        			cReq.setTotalSequence(allChunkCnt);
		        			cReq.setSequence(curSeq);
		        			
		        			ch = channels[chIdx];
		        			curSeq++;
	        			} else {
	        				// recvCnt counts every message, duplicates included; once it reaches
	        				// the total while chunks are still missing an error is reported, but
	        				// the loop continues.
	        				if(recvCnt >= allChunkCnt) {
	        					Logger.error(TAG, "download error 3");
	        					if(mFileStorageListener != null){
		        					mFileStorageListener.onDownloadResult(fileId, savePath, -1, Result.getResultMessage(-1));
		        				}
	        				}
	        			}
	        			
	        			if(mFileStorageListener != null){
	        				int remainChunk = seqCheck.size();
	        				// Only the percentage is reported; both byte counts are passed as 0.
	        				int percent = 100*(allChunkCnt-remainChunk)/allChunkCnt;
	        				mFileStorageListener.onDownloadProgress(fileId, savePath.getFileName().toString(), percent, 0, 0);
	        			}
	        		} else {
	        			if(mFileStorageListener != null){
	        				mFileStorageListener.onDownloadResult(fileId, savePath, aSyncResultCode, Result.getResultMessage(aSyncResultCode));
	        				quit = true;
	        			}
	        		}
	        	}
			} else {
				// setup failed
				if(mFileStorageListener != null){
					mFileStorageListener.onDownloadResult(fileId, savePath, resultCode, Result.getResultMessage(resultCode));
				}
				
			}
			// channel is local to the try block, so it is closed only on the normal path.
			if(channel != null)
				channel.close();
		} catch (Exception e) {
			// Any exception, including a failed setup connection, is reported as result -1 without
			// a stack trace.
			if(mFileStorageListener != null){
				mFileStorageListener.onDownloadResult(fileId, savePath, -1, Result.getResultMessage(-1));
			}
		} finally {
			// Stops the event queue and closes the channel clients on both the normal and the
			// exception path.
			if(downReadyQ != null) downReadyQ.notifyDestroy();
			if(channels != null) {
				for(UploadFileChannelClient ch : channels) {
					if(ch != null)
						ch.closeChannel();
				}
			}
		}
	}
}
