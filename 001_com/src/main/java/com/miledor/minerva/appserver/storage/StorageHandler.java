/*
 * Runs one background thread that takes storage messages from a StorageMsgQueue and hands each
 * known type to a five-thread pool, where MsgQueuingWorker calls the matching operation. Each
 * operation opens a socket to the storage host on REQ_PORT and writes a Jackson-serialized request
 * followed by the terminator "&#|". It makes one read of the reply, cuts the reply at the last
 * terminator, parses it into the matching response class and passes the result code to a listener.
 * On OK, upload and download also split the chunk sequence numbers round-robin over up to
 * MAX_CHANNEL_SIZE channel clients, which share one asynchronous channel group and the queue of a
 * newly started handler thread. Failures along the way are reported with result code -1.
 */
package com.miledor.minerva.appserver.storage;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.miledor.minerva.appserver.Result;
import com.miledor.minerva.appserver.StorageManageListener;
import com.miledor.minerva.appserver.StorageTransferListener;
import com.miledor.minerva.appserver.data.Constants;
import com.miledor.minerva.appserver.data.DataManager;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.storage.Manage;
import com.miledor.minerva.appserver.protocol.storage.Transfer;
import com.miledor.minerva.appserver.util.Logger;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.AsynchronousChannelGroup;
import java.nio.channels.CompletionHandler;
import java.nio.channels.FileChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The thread's run loop is the only consumer of mMsgQueue. Heavy work happens on mExecutor, so the
 * loop only takes messages and hands them off.
 */
public class StorageHandler extends Thread {
	private static final String TAG = "StorageHandler";
	
	/**
	 * Setup and management requests all go to REQ_PORT. Chunk transfers use UPLOAD_PORT or
	 * DOWNLOAD_PORT, which are joined to the host as a "host:port" string for each channel client.
	 */
	public static final int REQ_PORT = 8001;
	public static final int UPLOAD_PORT = 8002;
	public static final int DOWNLOAD_PORT = 8003;
	
	/**
	 * Caps the number of channel clients per transfer. A transfer with fewer chunks than this gets
	 * one client per chunk.
	 */
	public static final int MAX_CHANNEL_SIZE = 200;
	public static final int DOWNLOAD_PREFIX_BUFFER_SIZE = 300;
	
	
	/**
	 * The singleton is replaced whenever it is not alive, so a finished thread is followed by a
	 * new object with its own queue, executor and null listeners. Listeners set on the old object
	 * do not carry over.
	 */
	private static StorageHandler instance = null;
	
	/**
	 * One static mapper serializes every request and parses every reply, shared by all pool
	 * threads.
	 */
	private static ObjectMapper mapper = new ObjectMapper();
	
	/**
	 * Creates the instance without starting it. An instance that was never started is not alive,
	 * so a second call, or a later getInstance or init, replaces it with a new object.
	 */
	public static void initialize() {
		Logger.debug(TAG, "initialize enter");
		if(instance == null || !instance.isAlive()) {
			instance = new StorageHandler();
		}
	}
	
	/**
	 * Returns a running instance, building and starting a new one when the current one is missing
	 * or not alive. The object made by initialize is therefore dropped here, because it was never
	 * started.
	 */
	public static StorageHandler getInstance() {
		Logger.debug(TAG, "getInstance enter");
		if(instance == null || !instance.isAlive()) {
			instance = new StorageHandler();
		}
		
		// Right after a replacement this check is always true, because a new Thread is not alive
		// until start is called.
		if(!instance.isAlive()) {
			instance.start();
		}
		
		return instance;
	}
	
	/**
	 * Does the same as getInstance but returns nothing and logs nothing.
	 */
	public static void init() {
		if(instance == null || !instance.isAlive()) {
			instance = new StorageHandler();
		}
		
		if(!instance.isAlive()) {
			instance.start();
		}		
	}
	
	/**
	 * Filled by other code through getMessageQueue and drained by run. A null message from it ends
	 * the loop and the thread.
	 */
	private StorageMsgQueue mMsgQueue = new StorageMsgQueue();
	/**
	 * At most five operations run at once, and the rest wait in the pool. Upload and download
	 * return once their handler and channel threads are started, so a transfer holds a pool thread
	 * only during setup.
	 */
	private ExecutorService mExecutor = Executors.newFixedThreadPool(5);
	
	/**
	 * These are read each time an operation reports, so a change applies to operations that report
	 * afterwards. Upload and download also hand the current transfer listener to their handler and
	 * channel clients when the transfer starts.
	 */
	private StorageTransferListener mStorageTransferListener;
	private StorageManageListener mStorageManageListener;
	
	
	
	/**
	 * UTF-8 is used both to encode requests and to decode replies.
	 */
	private Charset mCharset = Charset.forName("UTF-8");	
	
	private StorageHandler() {
		super("StorageHandler");
	}
		
	public StorageMsgQueue getMessageQueue() {
		return mMsgQueue;
	}

	/**
	 * Messages are handled one at a time in the order the queue yields them. The loop does no
	 * blocking work of its own besides getMessage.
	 */
	public void run() {
		Logger.debug(TAG, "run enter");
		
		while (true) {
			StorageMsgQueue.StorageMessage msg = mMsgQueue.getMessage();
			
			if(msg == null) { //thread destroy
				return;
			}	
			
			handleMsg(msg);
		}
	}
	
	/**
	 * notifyDestroy stops the run loop through the queue. shutdown lets queued and running
	 * operations finish but accepts no new ones.
	 */
	public void stopHandler() {
		mMsgQueue.notifyDestroy();
		mExecutor.shutdown();
		
		// Returns only after every submitted operation has finished. Since uploads and downloads
		// return after starting their own threads, transfers still running in those threads are
		// not waited for.
		while(!mExecutor.isTerminated()) {
			
		}
	}
	
	public void setStorageTransferListener(StorageTransferListener listener) {
		this.mStorageTransferListener = listener;
	}
	
	/**
	 * Clearing affects only callbacks made by this class after the change. Handlers and channel
	 * clients of transfers already started keep the listener they were given.
	 */
	public void clearStorageTransferListener() {
		this.mStorageTransferListener = null;
	}
	
	public void setStorageManageListener(StorageManageListener listener) {
		this.mStorageManageListener = listener;
	}
	
	public void clearStorageManageListener() {
		this.mStorageManageListener = null;
	}
	
	/**
	 * Chooses only whether a message goes to the pool. The actual dispatch is repeated in
	 * MsgQueuingWorker, so a new type must be added to both switches or it is ignored.
	 */
	private void handleMsg(StorageMsgQueue.StorageMessage msg) {
		Logger.debug(TAG, "handleMsg enter");
		
		Runnable worker = null;
		
		int type = msg.mMsgType;
		
		// Every listed type goes through the same worker. The worker switches on the type again
		// inside the pool thread.
		switch (type) {
		case StorageMsgQueue.MSG_TYPE_UPLOAD:
		case StorageMsgQueue.MSG_TYPE_DOWNLOAD:
		case StorageMsgQueue.MSG_TYPE_DIR_MAKE:
		case StorageMsgQueue.MSG_TYPE_DIR_RENAME:
		case StorageMsgQueue.MSG_TYPE_DIR_DELETE:
		case StorageMsgQueue.MSG_TYPE_DIR_INFO:
		case StorageMsgQueue.MSG_TYPE_DIR_LIST:
		case StorageMsgQueue.MSG_TYPE_FILE_RENAME:
		case StorageMsgQueue.MSG_TYPE_FILE_DELETE:
		case StorageMsgQueue.MSG_TYPE_FILE_MOVE:
		case StorageMsgQueue.MSG_TYPE_FILE_INFO:
		case StorageMsgQueue.MSG_TYPE_STORAGE_USAGE:
			worker = new MsgQueuingWorker(msg);
			mExecutor.execute(worker);
			break;
		// Unknown types are dropped with no callback and no log.
		default:
			break;
		}
	}
	
	
	/**
	 * Expects argv as {String storage host, Path local file, String storage directory}. The setup
	 * reply supplies the chunk size and total sequence count, and the file is then read into
	 * per-sequence chunks that the channel clients send.
	 */
	private void uploadFile(Object argv) {
		Logger.debug(TAG, "uploadFile enter");
		
		// A wrong element type here throws ClassCastException, which the outer catch reports to
		// the transfer listener as -1.
		Object[] argvs = (Object[])argv;
		String storageHost = (String)argvs[0];
		Path localFilePath = (Path)argvs[1];
		String storageDirPath = (String)argvs[2];
		
		String svcId = null;
		String regId = null;
		
		String fileName = null;
		String storageFilePath = null;
		
		SocketChannel channel = null;
		UploadChannelClient[] channels = null;

		Constants.FileItem file = new Constants.FileItem();
		
	
		try {			
			// The service id and app server registration id from DataManager go into every request
			// this class sends.
			DataManager dataMgr = DataManager.getInstance();
			svcId = dataMgr.getServiceId();
			regId = dataMgr.getAppServerRegId();
			fileName = localFilePath.getFileName().toString();
			// The size is held as an int, and every chunk offset below is an int product of it.
			int fileSize = (int)Files.size(localFilePath);
			
			Transfer.SetupFileUploadReq req = new Transfer.SetupFileUploadReq();
			
			req.mServiceId = svcId;
			req.mRegId = regId;			
			req.mSrcType = MinervaProtocol.STORAGE_SERVER_TYPE_JAVA;
			// Forces a leading and trailing slash before the file name is appended. For example
			// "docs" becomes "/docs/", and with file a.txt the storage path is "/docs/a.txt";
			// "/docs/" is left as it is.
			if(!storageDirPath.startsWith("/")) {
				storageDirPath = "/" + storageDirPath;
			}
			
			if(!storageDirPath.endsWith("/")) {
				storageDirPath = storageDirPath + "/";
			}
			
			// This storage path goes into the request, the FileItem and every channel client, so
			// all of them name the same remote file.
			storageFilePath = storageDirPath + fileName;			
			req.mStorageFilePath = storageFilePath;
			req.mFileSize = fileSize;
			
			// The setup request uses the control port. Chunks later go to UPLOAD_PORT.
			InetSocketAddress socketAddress = new InetSocketAddress(storageHost, REQ_PORT);
			
			try {
				// A failed connection goes to the outer catch, which reports -1 to the listener.
				channel = SocketChannel.open(socketAddress);
			} catch (IOException e2) {
				e2.printStackTrace();		
				throw e2;
			}
			
			// Every request is the JSON text followed by the three characters &#|, and replies are
			// split on the same marker.
			String reqStr = mapper.writeValueAsString(req) + "&#|";
			CharBuffer cBuffer = CharBuffer.wrap(reqStr);
			
			// Charset.encode() consumes the whole CharBuffer at once, replacing what it cannot
			// encode, so this loop runs once.
			while(cBuffer.hasRemaining()) {
				try {
					// A failed write is only printed. The method still goes on to read a reply.
					channel.write(mCharset.encode(cBuffer));
				} catch (CharacterCodingException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			String resStr = null;
			// Only one read is made. The reply is parsed only if its terminator arrives in this
			// first read and within these 2048 bytes; otherwise resStr stays null and the result
			// is -1.
			ByteBuffer resBuffer = ByteBuffer.allocate(2048 * 1);
			int bytesRead = 0;
			
			try {
				bytesRead = channel.read(resBuffer);
				// Each connection carries exactly one request and one reply and is closed right
				// after the read.
				channel.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			// A read of -1 (end of stream) or 0 skips parsing and leaves resStr null.
			if(bytesRead > 0) {
				resBuffer.flip();
				int dataSize = resBuffer.remaining();
				if(dataSize > 0) {
					byte[] data = new byte[dataSize];
					resBuffer.get(data);
					// The copy above moved the position to the end. Rewinding lets the payload be
					// read again from byte 0.
					resBuffer.rewind();
						
					// search backwards for the "&#|" terminator
					int index = -1;
					for(int i = dataSize-1 ; i >= 0 ; i--) {
						byte b = data[i];
						// The i >= 2 test keeps data[i-2] in bounds. Scanning from the end finds
						// the last terminator in the buffer.
						if(b == '|' && (i >= 2) && data[i-1] == '#' && data[i-2] == '&') {
							index = i;
							break;
						}
					}
					
					if(index >= 0) {
						// index points at the '|', so the payload is the index-2 bytes before the
						// '&'. For example, with {"a":1}&#| in ten bytes, '|' is at 9 and the
						// seven-byte JSON is kept.
						data = new byte[index-2];
						resBuffer.get(data, 0, index-2);
						resStr = new String(data, mCharset);
						Logger.debug(TAG, resStr);
					}
				}
			}
			
			int resultCode = -1;
			Transfer.SetupFileUploadRes res = null;
			
			// A missing or unterminated reply becomes result -1 without touching res.
			if(resStr == null) {
				resultCode = -1;
			} else {
				// Malformed JSON makes readValue throw, and the outer catch reports -1.
				res = mapper.readValue(resStr, Transfer.SetupFileUploadRes.class);
				resultCode = res.mResultCode;
			}
			
			if(resultCode == Result.RESULT_OK) {
				// The whole file is mapped read-only. Under FileChannel's contract the mapping
				// stays valid after the channel is closed on the next line.
				FileChannel fileChannel = FileChannel.open(localFilePath, StandardOpenOption.READ);
				MappedByteBuffer mappedBuffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, fileChannel.size());
				fileChannel.close();
				
				// The chunk size comes from the server. A value of zero makes the division below
				// throw ArithmeticException, which is reported as -1.
				int chunkSize = res.mChunkSize;
				// Counts the full chunks. For example, a 10,000-byte file with chunk size 4,096
				// gives 2 full chunks and a 1,808-byte remainder stored in chunks[2], so a total
				// sequence count of 3 fits.
				int chunkCnt = fileSize/chunkSize;
				byte[] chunkBytes = null;
				
				// The array is sized by the server's total and indexed by sequence number. If the
				// file needs more slots than that total, the stores below throw and the upload is
				// reported as -1.
				int allChunkCnt = res.mTotalSequence;
				byte[][] chunks = new byte[allChunkCnt][];
				
				for(int i = 0; i < chunkCnt ; i++) {
					chunkBytes = new byte[chunkSize];
					// Each chunk is located by its absolute offset, so its content does not depend
					// on earlier reads.
					mappedBuffer.position(i*chunkSize);
					mappedBuffer.get(chunkBytes);
					
					chunks[i] = chunkBytes;
				}
				
				// A remainder of zero means the file divides evenly, and no short final chunk is
				// made.
				int lastChunkSize = fileSize%chunkSize;
				if(lastChunkSize > 0) {
					byte[] lastChunkBytes = new byte[lastChunkSize];
					mappedBuffer.position(chunkCnt * chunkSize);
					mappedBuffer.get(lastChunkBytes);
							
					
					chunks[chunkCnt] = lastChunkBytes;
				}

				// The FileItem describes the whole transfer to the handler. mLastOpTime starts at
				// the setup time.
				file.mLocalDir = localFilePath.getParent();
				file.mFileName = fileName;
				file.mFileSize = fileSize;
				file.mStorageFilePath = storageFilePath;
				file.mTotalSequence = allChunkCnt;
				file.mChunkSize = chunkSize;
				file.mLastOpTime = System.currentTimeMillis();
				
				// Takes the smaller of the total sequence count and MAX_CHANNEL_SIZE. For example,
				// 450 chunks give 200 channels and 30 chunks give 30.
				int channelSize = allChunkCnt > MAX_CHANNEL_SIZE ? MAX_CHANNEL_SIZE : allChunkCnt;
				channels = new UploadChannelClient[channelSize];
				
				// Every channel client of this transfer shares this one group. It runs on a cached
				// pool with an initial size of 5, and the handler also receives it.
				AsynchronousChannelGroup asyncChannelGroup = AsynchronousChannelGroup.withCachedThreadPool(Executors.newCachedThreadPool(Executors.defaultThreadFactory()), 5);
				
				// The handler is started and its queue obtained before any client is built,
				// because each client is constructed with that queue. The handler also holds the
				// channels array, which fills in below.
				UploadHandler upHandler = new UploadHandler(file, chunks, channels, asyncChannelGroup, mStorageTransferListener);
				upHandler.start();
				
				UploadQueue uploadQ = upHandler.getMessageQueue();
				
				UploadChannelClient ch = null;
				ArrayList<Integer> seqs = null;
				
				// Channel i is given sequences i, i+channelSize, i+2*channelSize and so on. For
				// example, with 450 chunks and 200 channels, channel 0 gets 0, 200 and 400, while
				// channel 50 gets only 50 and 250.
				for(int i = 0 ; i < channelSize ; i++) {
					seqs = new ArrayList<Integer>();
					for(int j = 0 ; ((channelSize * j) + i) < allChunkCnt; j++) {
						seqs.add((channelSize * j) + i);
					}
					
					// Builds the upload address as a "host:8002" string.
					String upChannelHost = storageHost + ":" + UPLOAD_PORT;
					ch = new UploadChannelClient(asyncChannelGroup, upChannelHost, svcId, regId, storageFilePath, localFilePath, 
							fileSize, chunkSize, i, MinervaProtocol.UPLOAD_TYPE_SEQUENCE, channelSize, allChunkCnt, uploadQ, seqs, chunks);
					// Each client gets the listener as it is now; a later clear on this class does
					// not reach it.
					ch.setStorageTransferListener(mStorageTransferListener);
					
					// The slot is filled before start, so the handler's shared array holds the
					// client by the time it can run.
					channels[i] = ch;
					ch.start();
					
					try {
						// A 50 ms pause between client starts. With 200 channels, starting them
						// takes about ten seconds.
						Thread.sleep(50);
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}
			} else {
				// A non-OK setup reply ends the upload before any chunk is sent and passes the
				// server's code on.
				if(mStorageTransferListener != null) {
					mStorageTransferListener.onUploadResult(localFilePath, resultCode, Result.getResultMessage(resultCode));
				}				
			}
		} catch(Exception e) {
			// Any exception thrown during setup, including a refused connection, bad JSON or a
			// file read error, is reported as -1.
			if(mStorageTransferListener != null) {
				mStorageTransferListener.onUploadResult(localFilePath, -1, Result.getResultMessage(-1));
			}
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects argv as {String storage host, String storage file path, Path local directory, String
	 * file name}. Unlike upload, the file size, chunk size and total sequence count all come from
	 * the setup reply.
	 */
	private void downloadFile(Object argv) {
		Logger.debug(TAG, "downloadFile enter");
		
		Object[] argvs = (Object[])argv;
		String storageHost = (String)argvs[0];
		String storageFilePath = (String)argvs[1];		
		Path dirPath = (Path)argvs[2];
		String fileName = (String)argvs[3];
		
		String svcId = null;
		String regId = null;
		
		DownloadChannelClient[] channels = null;
		
	
		try {			
			DataManager dataMgr = DataManager.getInstance();
			svcId = dataMgr.getServiceId();
			regId = dataMgr.getAppServerRegId();
			
			Transfer.SetupFileDownloadReq req = new Transfer.SetupFileDownloadReq();
			
			req.mServiceId = svcId;
			req.mRegId = regId;			
			req.mSrcType = MinervaProtocol.STORAGE_SERVER_TYPE_JAVA;
			// The request carries only the remote path. Sizes come back in the reply.
			req.mStorageFilePath = storageFilePath;
			
			InetSocketAddress socketAddress = new InetSocketAddress(storageHost, REQ_PORT);
			
			SocketChannel channel = null;
			
			try {
				channel = SocketChannel.open(socketAddress);
			} catch (IOException e2) {
				e2.printStackTrace();		
				throw e2;
			}
			
			String reqStr = mapper.writeValueAsString(req) + "&#|";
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
			// The same single-read, 2048-byte limit applies as in the upload setup.
			ByteBuffer resBuffer = ByteBuffer.allocate(2048 * 1);
			int bytesRead = 0;
			
			try {
				bytesRead = channel.read(resBuffer);
				channel.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			if(bytesRead > 0) {
				resBuffer.flip();
				int dataSize = resBuffer.remaining();
				if(dataSize > 0) {
					byte[] data = new byte[dataSize];
					resBuffer.get(data);
					resBuffer.rewind();
						
					int index = -1;
					for(int i = dataSize-1 ; i >= 0 ; i--) {
						byte b = data[i];
						if(b == '|' && (i >= 2) && data[i-1] == '#' && data[i-2] == '&') {
							index = i;
							break;
						}
					}
					
					if(index >= 0) {
						data = new byte[index-2];
						resBuffer.get(data, 0, index-2);
						resStr = new String(data, mCharset);
						Logger.debug(TAG, resStr);
					}
				}
			}
			
			int resultCode = -1;
			Transfer.SetupFileDownloadRes res = null;
			
			if(resStr == null) {
				resultCode = -1;
			} else {
				res = mapper.readValue(resStr, Transfer.SetupFileDownloadRes.class);
				resultCode = res.mResultCode;
			}
			
			if(resultCode == Result.RESULT_OK) {
				int chunkSize = res.mChunkSize;
				
				int allChunkCnt = res.mTotalSequence;
				// The remote file size is taken from the reply as an int and stored in the
				// FileItem for the handler.
				int fileSize = res.mFileSize;
				
				HashMap<Integer, Integer> seqCheck = new HashMap<Integer, Integer>();
				for(int i = 0 ; i < allChunkCnt ; i++) {
					seqCheck.put(i, i);
				}

				// The local target is described as directory plus name. The failure paths below
				// rebuild the same target path with dirPath.resolve(fileName).
				Constants.FileItem file = new Constants.FileItem();
				
				file.mStorageFilePath = storageFilePath;
				file.mLocalDir = dirPath;
				file.mFileName = fileName ;
				file.mFileSize = fileSize;
				file.mTotalSequence = allChunkCnt;
				file.mChunkSize = chunkSize;
				file.mLastOpTime = System.currentTimeMillis();
				
				// Takes the smaller of the total sequence count and MAX_CHANNEL_SIZE, as in
				// upload.
				int channelSize = allChunkCnt > MAX_CHANNEL_SIZE ? MAX_CHANNEL_SIZE : allChunkCnt;
				channels = new DownloadChannelClient[channelSize];
				
				// One asynchronous group shared by every download client of this transfer and by
				// the handler.
				AsynchronousChannelGroup asyncChannelGroup = AsynchronousChannelGroup.withCachedThreadPool(Executors.newCachedThreadPool(Executors.defaultThreadFactory()), 5);
				
				// Unlike upload, the handler gets no chunk array, only the file description, the
				// clients and the group.
				DownloadHandler downHandler = new DownloadHandler(file, channels, asyncChannelGroup, mStorageTransferListener);
				downHandler.start();
				DownloadQueue downloadQ = downHandler.getMessageQueue();
				
				DownloadChannelClient ch = null;
				ArrayList<Integer> seqs = null;
				
				// Round-robin split as in upload: channel i requests sequences i, i+channelSize
				// and so on.
				for(int i = 0 ; i < channelSize ; i++) {
					seqs = new ArrayList<Integer>();
					for(int j = 0 ; ((channelSize * j) + i) < allChunkCnt; j++) {
						seqs.add((channelSize * j) + i);
					}
					
					// Builds the download address as a "host:8003" string.
					String downChannelHost = storageHost + ":" + DOWNLOAD_PORT;
					ch = new DownloadChannelClient(asyncChannelGroup, downChannelHost, svcId, regId, storageFilePath, 
							chunkSize, i, channelSize, downloadQ, seqs);
					ch.setStorageTransferListener(mStorageTransferListener);
					
					channels[i] = ch;
					ch.start();
					
					try {
						// A shorter 10 ms stagger than upload, so 200 channels start in about two
						// seconds.
						Thread.sleep(10);
					} catch (Exception e) {
						e.printStackTrace();
					}					
				}
			} else {
				// A non-OK setup reply is reported against the local target path, and no channel
				// is opened.
				if(mStorageTransferListener != null) {
					Path filePath = dirPath.resolve(fileName);
					mStorageTransferListener.onDownloadResult(filePath, resultCode, Result.getResultMessage(resultCode));
				}				
			}
		} catch(Exception e) {
			// Exceptions here are reported as -1 but, unlike upload, not printed.
			if(mStorageTransferListener != null) {
				Path filePath = dirPath.resolve(fileName);
				mStorageTransferListener.onDownloadResult(filePath, -1, Result.getResultMessage(-1));
			}
		}
	}
	
	
	/**
	 * argv is {String host, String storage dir path}. The listener gets -1 when no response is
	 * parsed or the connection fails.
	 */
	private void makeDir(Object argv) {
		Logger.debug(TAG, "makeDir enter");
		
		Object[] argvs = (Object[])argv;
		String storageHost = (String)argvs[0];
		// The directory path is sent as given. Unlike upload, no slashes are added.
		String storageDirPath = (String)argvs[1];
		
		String svcId = null;
		String regId = null;
		
		SocketChannel channel = null;
	
		try {			
			DataManager dataMgr = DataManager.getInstance();
			svcId = dataMgr.getServiceId();
			regId = dataMgr.getAppServerRegId();
			
			Manage.DirMakeReq req = new Manage.DirMakeReq();
			
			req.mServiceId = svcId;
			req.mRegId = regId;			
			req.mPath = storageDirPath;			
			
			InetSocketAddress socketAddress = new InetSocketAddress(storageHost, REQ_PORT);
			
			try {
				channel = SocketChannel.open(socketAddress);
			} catch (IOException e2) {
				e2.printStackTrace();		
				throw e2;
			}
			
			String reqStr = mapper.writeValueAsString(req) + "&#|";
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
			// Management replies are read into 200 bytes in one read. A reply whose terminator is
			// not within those bytes leaves resStr null and gives -1.
			ByteBuffer resBuffer = ByteBuffer.allocate(200 * 1);
			int bytesRead = 0;
			
			try {
				bytesRead = channel.read(resBuffer);
				channel.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			if(bytesRead > 0) {
				resBuffer.flip();
				int dataSize = resBuffer.remaining();
				if(dataSize > 0) {
					byte[] data = new byte[dataSize];
					resBuffer.get(data);
					resBuffer.rewind();
						
					int index = -1;
					for(int i = dataSize-1 ; i >= 0 ; i--) {
						byte b = data[i];
						if(b == '|' && (i >= 2) && data[i-1] == '#' && data[i-2] == '&') {
							index = i;
							break;
						}
					}
					
					if(index >= 0) {
						data = new byte[index-2];
						resBuffer.get(data, 0, index-2);
						resStr = new String(data, mCharset);
						Logger.debug(TAG, resStr);
					}
				}
			}
			
			int resultCode = -1;
			Manage.DirMakeRes res = null;
			
			if(resStr == null) {
				resultCode = -1;
			} else {
				res = mapper.readValue(resStr, Manage.DirMakeRes.class);
				resultCode = res.mResultCode;
			}
			
			// The code is passed on as it is, whether it came from the server or is -1 for no
			// reply.
			if(mStorageManageListener != null) {
				mStorageManageListener.onMakeStorageDirResult(resultCode, Result.getResultMessage(resultCode), storageDirPath);
			}
		} catch(Exception e) {
			e.printStackTrace();
			// A connection or parse failure reports -1 with the requested path.
			if(mStorageManageListener != null) {
				mStorageManageListener.onMakeStorageDirResult(-1, Result.getResultMessage(-1), storageDirPath);
			}			
		}		
	}

	/**
	 * Expects argv as {String storage host, String directory path, String new directory name}. The
	 * request and the callback carry both the path and the new name.
	 */
	private void renameDir(Object argv) {
		Logger.debug(TAG, "makeDir enter");
		
		Object[] argvs = (Object[])argv;
		String storageHost = (String)argvs[0];
		String storageDirPath = (String)argvs[1];
		String newDirName = (String)argvs[2];
		
		String svcId = null;
		String regId = null;
		
		SocketChannel channel = null;
	
		try {			
			DataManager dataMgr = DataManager.getInstance();
			svcId = dataMgr.getServiceId();
			regId = dataMgr.getAppServerRegId();
			
			Manage.DirRenameReq req = new Manage.DirRenameReq();
			
			req.mServiceId = svcId;
			req.mRegId = regId;			
			req.mPath = storageDirPath;
			// Only the new name is sent, not a full new path.
			req.mNewDirName = newDirName;
			
			InetSocketAddress socketAddress = new InetSocketAddress(storageHost, REQ_PORT);
			
			try {
				channel = SocketChannel.open(socketAddress);
			} catch (IOException e2) {
				e2.printStackTrace();		
				throw e2;
			}
			
			String reqStr = mapper.writeValueAsString(req) + "&#|";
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
			// Same 200-byte, single-read limit as the other management requests.
			ByteBuffer resBuffer = ByteBuffer.allocate(200 * 1);
			int bytesRead = 0;
			
			try {
				bytesRead = channel.read(resBuffer);
				channel.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			if(bytesRead > 0) {
				resBuffer.flip();
				int dataSize = resBuffer.remaining();
				if(dataSize > 0) {
					byte[] data = new byte[dataSize];
					resBuffer.get(data);
					resBuffer.rewind();
						
					int index = -1;
					for(int i = dataSize-1 ; i >= 0 ; i--) {
						byte b = data[i];
						if(b == '|' && (i >= 2) && data[i-1] == '#' && data[i-2] == '&') {
							index = i;
							break;
						}
					}
					
					if(index >= 0) {
						data = new byte[index-2];
						resBuffer.get(data, 0, index-2);
						resStr = new String(data, mCharset);
						Logger.debug(TAG, resStr);
					}
				}
			}
			
			int resultCode = -1;
			Manage.DirRenameRes res = null;
			
			if(resStr == null) {
				resultCode = -1;
			} else {
				res = mapper.readValue(resStr, Manage.DirRenameRes.class);
				resultCode = res.mResultCode;
			}
			
			if(mStorageManageListener != null) {
				// The callback echoes the requested path and new name, not values from the reply.
				mStorageManageListener.onRenameStorageDirResult(resultCode, Result.getResultMessage(resultCode), storageDirPath, newDirName);
			}
		} catch(Exception e) {
			e.printStackTrace();
			if(mStorageManageListener != null) {
				mStorageManageListener.onRenameStorageDirResult(-1, Result.getResultMessage(-1), storageDirPath, newDirName);
			}
		}	
	}

	/**
	 * Expects argv as {String storage host, String directory path}, sent in a DirDeleteReq.
	 */
	private void deleteDir(Object argv) {
		Logger.debug(TAG, "makeDir enter");
		
		Object[] argvs = (Object[])argv;
		String storageHost = (String)argvs[0];
		String storageDirPath = (String)argvs[1];
		
		String svcId = null;
		String regId = null;
		
		SocketChannel channel = null;
	
		try {			
			DataManager dataMgr = DataManager.getInstance();
			svcId = dataMgr.getServiceId();
			regId = dataMgr.getAppServerRegId();
			
			Manage.DirDeleteReq req = new Manage.DirDeleteReq();
			
			req.mServiceId = svcId;
			req.mRegId = regId;			
			// The path is sent as given, with no normalization.
			req.mPath = storageDirPath;
			
			InetSocketAddress socketAddress = new InetSocketAddress(storageHost, REQ_PORT);
			
			try {
				channel = SocketChannel.open(socketAddress);
			} catch (IOException e2) {
				e2.printStackTrace();		
				throw e2;
			}
			
			String reqStr = mapper.writeValueAsString(req) + "&#|";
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
			// Same 200-byte, single-read limit as the other management requests.
			ByteBuffer resBuffer = ByteBuffer.allocate(200 * 1);
			int bytesRead = 0;
			
			try {
				bytesRead = channel.read(resBuffer);
				channel.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			if(bytesRead > 0) {
				resBuffer.flip();
				int dataSize = resBuffer.remaining();
				if(dataSize > 0) {
					byte[] data = new byte[dataSize];
					resBuffer.get(data);
					resBuffer.rewind();
						
					int index = -1;
					for(int i = dataSize-1 ; i >= 0 ; i--) {
						byte b = data[i];
						if(b == '|' && (i >= 2) && data[i-1] == '#' && data[i-2] == '&') {
							index = i;
							break;
						}
					}
					
					if(index >= 0) {
						data = new byte[index-2];
						resBuffer.get(data, 0, index-2);
						resStr = new String(data, mCharset);
						Logger.debug(TAG, resStr);
					}
				}
			}
			
			int resultCode = -1;
			Manage.DirDeleteRes res = null;
			
			if(resStr == null) {
				resultCode = -1;
			} else {
				res = mapper.readValue(resStr, Manage.DirDeleteRes.class);
				resultCode = res.mResultCode;
			}
			
			// The code from the reply, or -1, is reported together with the requested path.
			if(mStorageManageListener != null) {
				mStorageManageListener.onDeleteStorageDirResult(resultCode, Result.getResultMessage(resultCode), storageDirPath);
			}
		} catch(Exception e) {
			e.printStackTrace();
			if(mStorageManageListener != null) {
				mStorageManageListener.onDeleteStorageDirResult(-1, Result.getResultMessage(-1), storageDirPath);
			}
		}		
	}

	/**
	 * Expects argv as {String storage host, String directory path}. On a parsed reply the listener
	 * gets usage, creation time and counts of subdirectories and files from it.
	 */
	private void getDirInfo(Object argv) {
		Logger.debug(TAG, "makeDir enter");
		
		Object[] argvs = (Object[])argv;
		String storageHost = (String)argvs[0];
		String storageDirPath = (String)argvs[1];
		
		String svcId = null;
		String regId = null;
		
		SocketChannel channel = null;
	
		try {			
			DataManager dataMgr = DataManager.getInstance();
			svcId = dataMgr.getServiceId();
			regId = dataMgr.getAppServerRegId();
			
			Manage.DirGetInfoReq req = new Manage.DirGetInfoReq();
			
			req.mServiceId = svcId;
			req.mRegId = regId;			
			req.mPath = storageDirPath;
			
			InetSocketAddress socketAddress = new InetSocketAddress(storageHost, REQ_PORT);
			
			try {
				channel = SocketChannel.open(socketAddress);
			} catch (IOException e2) {
				e2.printStackTrace();		
				throw e2;
			}
			
			String reqStr = mapper.writeValueAsString(req) + "&#|";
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
			// The whole info reply must fit in 200 bytes, including the terminator.
			ByteBuffer resBuffer = ByteBuffer.allocate(200 * 1);
			int bytesRead = 0;
			
			try {
				bytesRead = channel.read(resBuffer);
				channel.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			if(bytesRead > 0) {
				resBuffer.flip();
				int dataSize = resBuffer.remaining();
				if(dataSize > 0) {
					byte[] data = new byte[dataSize];
					resBuffer.get(data);
					resBuffer.rewind();
						
					int index = -1;
					for(int i = dataSize-1 ; i >= 0 ; i--) {
						byte b = data[i];
						if(b == '|' && (i >= 2) && data[i-1] == '#' && data[i-2] == '&') {
							index = i;
							break;
						}
					}
					
					if(index >= 0) {
						data = new byte[index-2];
						resBuffer.get(data, 0, index-2);
						resStr = new String(data, mCharset);
						Logger.debug(TAG, resStr);
					}
				}
			}
			
			int resultCode = -1;
			Manage.DirGetInfoRes res = null;
			
			if(resStr == null) {
				resultCode = -1;
			} else {
				res = mapper.readValue(resStr, Manage.DirGetInfoRes.class);
				resultCode = res.mResultCode;
			}
			
			if(mStorageManageListener != null) {
				// The fields are read from res even when the code is not OK. When no reply was
				// parsed, res is null, this line throws, and the catch below delivers -1 values
				// instead.
				mStorageManageListener.onGetStorageDirInfoResult(resultCode, Result.getResultMessage(resultCode), storageDirPath, res.mUsage, res.mCreateTime, res.mSubDirCnt, res.mFileCnt);
			}			
			
		} catch(Exception e) {
			e.printStackTrace();
			if(mStorageManageListener != null) {
				// The failure callback uses -1 for every numeric field.
				mStorageManageListener.onGetStorageDirInfoResult(-1, Result.getResultMessage(-1), storageDirPath, -1L, -1L, -1, -1);
			}
		}	
	}

	/**
	 * Expects argv as {String storage host, String directory path}. The reply's subdirectory and
	 * file lists are passed to the listener unchanged.
	 */
	private void getDirList(Object argv) {
		Logger.debug(TAG, "makeDir enter");
		
		Object[] argvs = (Object[])argv;
		String storageHost = (String)argvs[0];
		String storageDirPath = (String)argvs[1];
		
		String svcId = null;
		String regId = null;
		
		SocketChannel channel = null;
	
		try {			
			DataManager dataMgr = DataManager.getInstance();
			svcId = dataMgr.getServiceId();
			regId = dataMgr.getAppServerRegId();
			
			Manage.DirListReq req = new Manage.DirListReq();
			
			req.mServiceId = svcId;
			req.mRegId = regId;			
			req.mPath = storageDirPath;
			
			InetSocketAddress socketAddress = new InetSocketAddress(storageHost, REQ_PORT);
			
			try {
				channel = SocketChannel.open(socketAddress);
			} catch (IOException e2) {
				e2.printStackTrace();		
				throw e2;
			}
			
			String reqStr = mapper.writeValueAsString(req) + "&#|";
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
			// The listing reply, lists included, must arrive within 200 bytes in one read to be
			// parsed.
			ByteBuffer resBuffer = ByteBuffer.allocate(200 * 1);
			int bytesRead = 0;
			
			try {
				bytesRead = channel.read(resBuffer);
				channel.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			if(bytesRead > 0) {
				resBuffer.flip();
				int dataSize = resBuffer.remaining();
				if(dataSize > 0) {
					byte[] data = new byte[dataSize];
					resBuffer.get(data);
					resBuffer.rewind();
						
					int index = -1;
					for(int i = dataSize-1 ; i >= 0 ; i--) {
						byte b = data[i];
						if(b == '|' && (i >= 2) && data[i-1] == '#' && data[i-2] == '&') {
							index = i;
							break;
						}
					}
					
					if(index >= 0) {
						data = new byte[index-2];
						resBuffer.get(data, 0, index-2);
						resStr = new String(data, mCharset);
						Logger.debug(TAG, resStr);
					}
				}
			}
			
			int resultCode = -1;
			Manage.DirListRes res = null;
			
			if(resStr == null) {
				resultCode = -1;
			} else {
				res = mapper.readValue(resStr, Manage.DirListRes.class);
				resultCode = res.mResultCode;
			}
			
			if(mStorageManageListener != null) {
				// When no reply was parsed, res is null and reading its lists throws, which leads
				// to the catch below.
				mStorageManageListener.onGetStorageDirListResult(resultCode, Result.getResultMessage(resultCode), storageDirPath, res.mSubDirList, res.mFileList);
			}	
		} catch(Exception e) {
			e.printStackTrace();
			if(mStorageManageListener != null) {
				// The failure callback passes null for both lists.
				mStorageManageListener.onGetStorageDirListResult(-1, Result.getResultMessage(-1), storageDirPath, null, null);
			}
		}			
	}

	/**
	 * Expects argv as {String storage host, String storage file path, String new file name}.
	 */
	private void renameFile(Object argv) {
		Logger.debug(TAG, "makeDir enter");
		
		Object[] argvs = (Object[])argv;
		String storageHost = (String)argvs[0];
		String storageFilePath = (String)argvs[1];
		String newFileName = (String)argvs[2];
		
		String svcId = null;
		String regId = null;
		
		SocketChannel channel = null;
	
		try {			
			DataManager dataMgr = DataManager.getInstance();
			svcId = dataMgr.getServiceId();
			regId = dataMgr.getAppServerRegId();
			
			Manage.FileRenameReq req = new Manage.FileRenameReq();

			req.mServiceId = svcId;
			req.mRegId = regId;			
			req.mFilePath = storageFilePath;
			// Only the new name is sent; the file stays in its directory as far as this request
			// goes.
			req.mNewFileName = newFileName;
			
			InetSocketAddress socketAddress = new InetSocketAddress(storageHost, REQ_PORT);
			
			try {
				channel = SocketChannel.open(socketAddress);
			} catch (IOException e2) {
				e2.printStackTrace();		
				throw e2;
			}
			
			String reqStr = mapper.writeValueAsString(req) + "&#|";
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
			ByteBuffer resBuffer = ByteBuffer.allocate(200 * 1);
			int bytesRead = 0;
			
			try {
				bytesRead = channel.read(resBuffer);
				channel.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			if(bytesRead > 0) {
				resBuffer.flip();
				int dataSize = resBuffer.remaining();
				if(dataSize > 0) {
					byte[] data = new byte[dataSize];
					resBuffer.get(data);
					resBuffer.rewind();
						
					int index = -1;
					for(int i = dataSize-1 ; i >= 0 ; i--) {
						byte b = data[i];
						if(b == '|' && (i >= 2) && data[i-1] == '#' && data[i-2] == '&') {
							index = i;
							break;
						}
					}
					
					if(index >= 0) {
						data = new byte[index-2];
						resBuffer.get(data, 0, index-2);
						resStr = new String(data, mCharset);
						Logger.debug(TAG, resStr);
					}
				}
			}
			
			int resultCode = -1;
			Manage.FileRenameRes res = null;
			
			if(resStr == null) {
				resultCode = -1;
			} else {
				res = mapper.readValue(resStr, Manage.FileRenameRes.class);
				resultCode = res.mResultCode;
			}
			
			// On a reply, the callback echoes the requested path and new name.
			if(mStorageManageListener != null) {
				mStorageManageListener.onRenameStorageFileResult(resultCode, Result.getResultMessage(resultCode), storageFilePath, newFileName);
			}
		} catch(Exception e) {
			e.printStackTrace();
			if(mStorageManageListener != null) {
				// Unlike the other handlers, the failure callback passes null for the path and the
				// new name rather than the requested values.
				mStorageManageListener.onRenameStorageFileResult(-1, Result.getResultMessage(-1), null, null);
			}
		}	
	}

	/**
	 * Expects argv as {String storage host, String storage file path}.
	 */
	private void deleteFile(Object argv) {
		Logger.debug(TAG, "makeDir enter");
		
		Object[] argvs = (Object[])argv;
		String storageHost = (String)argvs[0];
		String storageFilePath = (String)argvs[1];
	
		String svcId = null;
		String regId = null;
		
		SocketChannel channel = null;
	
		try {			
			DataManager dataMgr = DataManager.getInstance();
			svcId = dataMgr.getServiceId();
			regId = dataMgr.getAppServerRegId();
			
			Manage.FileDeleteReq req = new Manage.FileDeleteReq();

			req.mServiceId = svcId;
			req.mRegId = regId;			
			// The path is sent as given, with no normalization.
			req.mFilePath = storageFilePath;
			
			InetSocketAddress socketAddress = new InetSocketAddress(storageHost, REQ_PORT);
			
			try {
				channel = SocketChannel.open(socketAddress);
			} catch (IOException e2) {
				e2.printStackTrace();		
				throw e2;
			}
			
			String reqStr = mapper.writeValueAsString(req) + "&#|";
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
			// Same 200-byte, single-read limit as the other management requests.
			ByteBuffer resBuffer = ByteBuffer.allocate(200 * 1);
			int bytesRead = 0;
			
			try {
				bytesRead = channel.read(resBuffer);
				channel.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			if(bytesRead > 0) {
				resBuffer.flip();
				int dataSize = resBuffer.remaining();
				if(dataSize > 0) {
					byte[] data = new byte[dataSize];
					resBuffer.get(data);
					resBuffer.rewind();
						
					int index = -1;
					for(int i = dataSize-1 ; i >= 0 ; i--) {
						byte b = data[i];
						if(b == '|' && (i >= 2) && data[i-1] == '#' && data[i-2] == '&') {
							index = i;
							break;
						}
					}
					
					if(index >= 0) {
						data = new byte[index-2];
						resBuffer.get(data, 0, index-2);
						resStr = new String(data, mCharset);
						Logger.debug(TAG, resStr);
					}
				}
			}
			
			int resultCode = -1;
			Manage.FileDeleteRes res = null;
			
			if(resStr == null) {
				resultCode = -1;
			} else {
				res = mapper.readValue(resStr, Manage.FileDeleteRes.class);
				resultCode = res.mResultCode;
			}
			
			// The code from the reply, or -1, is reported together with the requested path.
			if(mStorageManageListener != null) {
				mStorageManageListener.onDeleteStorageFileResult(resultCode, Result.getResultMessage(resultCode), storageFilePath);
			}				
		} catch(Exception e) {
			e.printStackTrace();
			if(mStorageManageListener != null) {
				mStorageManageListener.onDeleteStorageFileResult(-1, Result.getResultMessage(-1), storageFilePath);
			}
		}	
	}

	/**
	 * Expects argv as {String storage host, ArrayList of file names, String previous directory
	 * path, String new directory path}. One request moves all the named files.
	 */
	private void moveFile(Object argv) {
		Logger.debug(TAG, "makeDir enter");
		
		Object[] argvs = (Object[])argv;
		String storageHost = (String)argvs[0];
		// The cast is unchecked: a list with non-String elements is not caught here, and Jackson
		// serializes whatever it holds.
		ArrayList<String> files = (ArrayList<String>)argvs[1];
		String prevDirPath = (String) argvs[2];
	    String newDirPath = (String) argvs[3];
	
		String svcId = null;
		String regId = null;
		
		SocketChannel channel = null;
	
		try {			
			DataManager dataMgr = DataManager.getInstance();
			svcId = dataMgr.getServiceId();
			regId = dataMgr.getAppServerRegId();
			
			Manage.FileMoveReq req = new Manage.FileMoveReq();

			req.mServiceId = svcId;
			req.mRegId = regId;			
			// The list object itself goes into the request and is passed back to the listener, so
			// changes made to it meanwhile show in both.
			req.mFileNames = files;
			req.mPrevDirPath = prevDirPath;
			req.mNewDirPath = newDirPath;
			
			InetSocketAddress socketAddress = new InetSocketAddress(storageHost, REQ_PORT);
			
			try {
				channel = SocketChannel.open(socketAddress);
			} catch (IOException e2) {
				e2.printStackTrace();		
				throw e2;
			}
			
			String reqStr = mapper.writeValueAsString(req) + "&#|";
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
			ByteBuffer resBuffer = ByteBuffer.allocate(200 * 1);
			int bytesRead = 0;
			
			try {
				bytesRead = channel.read(resBuffer);
				channel.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			if(bytesRead > 0) {
				resBuffer.flip();
				int dataSize = resBuffer.remaining();
				if(dataSize > 0) {
					byte[] data = new byte[dataSize];
					resBuffer.get(data);
					resBuffer.rewind();
						
					int index = -1;
					for(int i = dataSize-1 ; i >= 0 ; i--) {
						byte b = data[i];
						if(b == '|' && (i >= 2) && data[i-1] == '#' && data[i-2] == '&') {
							index = i;
							break;
						}
					}
					
					if(index >= 0) {
						data = new byte[index-2];
						resBuffer.get(data, 0, index-2);
						resStr = new String(data, mCharset);
						Logger.debug(TAG, resStr);
					}
				}
			}
			
			int resultCode = -1;
			Manage.FileMoveRes res = null;
			
			if(resStr == null) {
				resultCode = -1;
			} else {
				res = mapper.readValue(resStr, Manage.FileMoveRes.class);
				resultCode = res.mResultCode;
			}
			
			if(mStorageManageListener != null) {
				// The callback echoes the file names and both directory paths from argv.
				mStorageManageListener.onMoveStorageFileResult(resultCode, Result.getResultMessage(resultCode), files, prevDirPath, newDirPath);
			}			
		} catch(Exception e) {
			e.printStackTrace();
			if(mStorageManageListener != null) {
				mStorageManageListener.onMoveStorageFileResult(-1, Result.getResultMessage(-1), files, prevDirPath, newDirPath);
			}
		}	
	}

	/**
	 * Expects argv as {String storage host, String storage file path}. A parsed reply gives the
	 * file name, size and upload time.
	 */
	private void getFileInfo(Object argv) {
		Logger.debug(TAG, "makeDir enter");
		
		Object[] argvs = (Object[])argv;
		String storageHost = (String)argvs[0];
		String storageFilePath = (String)argvs[1];
	
		String svcId = null;
		String regId = null;
		
		SocketChannel channel = null;
	
		try {			
			DataManager dataMgr = DataManager.getInstance();
			svcId = dataMgr.getServiceId();
			regId = dataMgr.getAppServerRegId();
			
			Manage.FileGetInfoReq req = new Manage.FileGetInfoReq();

			req.mServiceId = svcId;
			req.mRegId = regId;			
			req.mFilePath = storageFilePath;
			
			InetSocketAddress socketAddress = new InetSocketAddress(storageHost, REQ_PORT);
			
			try {
				channel = SocketChannel.open(socketAddress);
			} catch (IOException e2) {
				e2.printStackTrace();		
				throw e2;
			}
			
			String reqStr = mapper.writeValueAsString(req) + "&#|";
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
			// The info reply must fit in 200 bytes to be parsed.
			ByteBuffer resBuffer = ByteBuffer.allocate(200 * 1);
			int bytesRead = 0;
			
			try {
				bytesRead = channel.read(resBuffer);
				channel.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			if(bytesRead > 0) {
				resBuffer.flip();
				int dataSize = resBuffer.remaining();
				if(dataSize > 0) {
					byte[] data = new byte[dataSize];
					resBuffer.get(data);
					resBuffer.rewind();
						
					int index = -1;
					for(int i = dataSize-1 ; i >= 0 ; i--) {
						byte b = data[i];
						if(b == '|' && (i >= 2) && data[i-1] == '#' && data[i-2] == '&') {
							index = i;
							break;
						}
					}
					
					if(index >= 0) {
						data = new byte[index-2];
						resBuffer.get(data, 0, index-2);
						resStr = new String(data, mCharset);
						Logger.debug(TAG, resStr);
					}
				}
			}
			
			int resultCode = -1;
			Manage.FileGetInfoRes res = null;
			
			if(resStr == null) {
				resultCode = -1;
			} else {
				res = mapper.readValue(resStr, Manage.FileGetInfoRes.class);
				resultCode = res.mResultCode;
			}
			
			// When no reply was parsed, res is null and reading its fields throws, so the catch
			// below reports instead.
			if(mStorageManageListener != null) {
				mStorageManageListener.onGetStorageFileInfoResult(resultCode, Result.getResultMessage(resultCode), storageFilePath, res.mFileName, res.mFileSize, res.mUploadTime);
			}				
		
		} catch(Exception e) {
			e.printStackTrace();
			if(mStorageManageListener != null) {
				// On failure the name is null, the size is -1 and the upload time is -1L.
				mStorageManageListener.onGetStorageFileInfoResult(-1, Result.getResultMessage(-1), storageFilePath, null, -1, -1L);
			}
		}	
	}

	/**
	 * Expects argv with only the storage host at index 0; the request carries just the two ids.
	 */
	private void getStorageUsage(Object argv) {
		Logger.debug(TAG, "makeDir enter");
		
		Object[] argvs = (Object[])argv;
		String storageHost = (String)argvs[0];
	
		String svcId = null;
		String regId = null;
		
		SocketChannel channel = null;
	
		try {			
			DataManager dataMgr = DataManager.getInstance();
			svcId = dataMgr.getServiceId();
			regId = dataMgr.getAppServerRegId();
			
			// The request carries no path, only the service and registration ids set below.
			Manage.GetStorageUsageReq req = new Manage.GetStorageUsageReq();

			req.mServiceId = svcId;
			req.mRegId = regId;			
			
			InetSocketAddress socketAddress = new InetSocketAddress(storageHost, REQ_PORT);
			
			try {
				channel = SocketChannel.open(socketAddress);
			} catch (IOException e2) {
				e2.printStackTrace();		
				throw e2;
			}
			
			String reqStr = mapper.writeValueAsString(req) + "&#|";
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
			ByteBuffer resBuffer = ByteBuffer.allocate(200 * 1);
			int bytesRead = 0;
			
			try {
				bytesRead = channel.read(resBuffer);
				channel.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
			if(bytesRead > 0) {
				resBuffer.flip();
				int dataSize = resBuffer.remaining();
				if(dataSize > 0) {
					byte[] data = new byte[dataSize];
					resBuffer.get(data);
					resBuffer.rewind();
						
					int index = -1;
					for(int i = dataSize-1 ; i >= 0 ; i--) {
						byte b = data[i];
						if(b == '|' && (i >= 2) && data[i-1] == '#' && data[i-2] == '&') {
							index = i;
							break;
						}
					}
					
					if(index >= 0) {
						data = new byte[index-2];
						resBuffer.get(data, 0, index-2);
						resStr = new String(data, mCharset);
						Logger.debug(TAG, resStr);
					}
				}
			}
			
			int resultCode = -1;
			Manage.GetStorageUsageRes res = null;
			
			if(resStr == null) {
				resultCode = -1;
			} else {
				res = mapper.readValue(resStr, Manage.GetStorageUsageRes.class);
				resultCode = res.mResultCode;
			}
			
			// Passes used and total storage from the reply. When no reply was parsed, res is null
			// and this throws into the catch below.
			if(mStorageManageListener != null) {
				mStorageManageListener.onGetStorageUsageResult(resultCode, Result.getResultMessage(resultCode), res.mUsedStorage, res.mTotalStorage);
			}	
		
		} catch(Exception e) {
			e.printStackTrace();
			if(mStorageManageListener != null) {
				// On failure both amounts are reported as -1L.
				mStorageManageListener.onGetStorageUsageResult(-1, Result.getResultMessage(-1), -1L, -1L);
			}
		}	
	}

	/**
	 * Runs one message on a pool thread. mData is the Object[] argv whose layout each operation
	 * expects. As an inner class it calls the private methods of the StorageHandler instance that
	 * built it.
	 */
	public class MsgQueuingWorker implements Runnable {
		private StorageMsgQueue.StorageMessage mMsg;
		
		public MsgQueuingWorker(StorageMsgQueue.StorageMessage msg) {
			this.mMsg = msg;
		}
		
		@Override
		public void run() {
						
			// The type is read once from the message; handleMsg has already limited it to the
			// cases below.
			int msgType = mMsg.mMsgType;
			
			// Each operation catches its own exceptions, so one failed message does not end the
			// pool thread.
			switch (msgType) {
			case StorageMsgQueue.MSG_TYPE_UPLOAD:
				uploadFile(mMsg.mData);
				break;
			case StorageMsgQueue.MSG_TYPE_DOWNLOAD:
				downloadFile(mMsg.mData);
				break;		
			case StorageMsgQueue.MSG_TYPE_DIR_MAKE:
				makeDir(mMsg.mData);
				break;
			case StorageMsgQueue.MSG_TYPE_DIR_RENAME:
				renameDir(mMsg.mData);
				break;
			case StorageMsgQueue.MSG_TYPE_DIR_DELETE:
				deleteDir(mMsg.mData);
				break;
			case StorageMsgQueue.MSG_TYPE_DIR_INFO:
				getDirInfo(mMsg.mData);
				break;
			case StorageMsgQueue.MSG_TYPE_DIR_LIST:
				getDirList(mMsg.mData);
				break;
			case StorageMsgQueue.MSG_TYPE_FILE_RENAME:
				renameFile(mMsg.mData);
				break;
			case StorageMsgQueue.MSG_TYPE_FILE_DELETE:
				deleteFile(mMsg.mData);
				break;
			case StorageMsgQueue.MSG_TYPE_FILE_MOVE:
				moveFile(mMsg.mData);
				break;
			case StorageMsgQueue.MSG_TYPE_FILE_INFO:
				getFileInfo(mMsg.mData);
				break;	
			case StorageMsgQueue.MSG_TYPE_STORAGE_USAGE:
				getStorageUsage(mMsg.mData);
				break;	
			default:
				break;
			}
		}
	}
	
	/**
	 * Completion handler for an asynchronous write whose attachment is {StorageTransferListener,
	 * Path}. It turns a positive write into a download result callback.
	 */
	public class FileWriteCompletionHandler implements CompletionHandler<Integer, Object[]> {
		@Override
		public void completed(Integer bytesWrite, Object[] attachment) {
			StorageTransferListener fileStorageListener = (StorageTransferListener)attachment[0];
			Path filePath = (Path)attachment[1];
			
			// Any positive byte count counts as success and is reported with code 1 and its
			// message for the attached path.
			if(bytesWrite > 0) {
				if(fileStorageListener != null) {
					fileStorageListener.onDownloadResult(filePath, 1, Result.getResultMessage(1));
				}
			} else if(bytesWrite == 0) {
				// A zero-byte write is only logged, and no callback is made.
				Logger.error(TAG, "FileWriteCompletionHandler o byte done!! what can i do?");
			}
		}
		
		@Override
		public void failed(Throwable e, Object[] attachment) {
			// A failed write is only logged; the attached listener is not called.
			Logger.error(TAG, "FileWriteCompletionHandler failed");
		}

	}
}
