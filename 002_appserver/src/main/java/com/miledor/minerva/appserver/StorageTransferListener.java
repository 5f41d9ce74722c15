/*
 * Callbacks for uploading and downloading files, each keyed by the file's Path. Progress calls
 * report a percentage and byte counts, and result calls report a code and message.
 */
package com.miledor.minerva.appserver;

import java.nio.file.Path;

/**
 * Storage Transfer listener.
 * 
 */
public interface StorageTransferListener {

	/**
	 * Byte counts are longs, so sizes beyond the int range can be reported.
	 */
	void onUploadProgress(Path filePath, int transferPercent, long bytesWritten, long bytesTotal);
	
	void onUploadResult(Path filePath, int resultCode, String resultMessage);
	
	void onDownloadProgress(Path filePath, int transferPercent, long bytesRead, long bytesTotal);
	
	void onDownloadResult(Path filePath, int resultCode, String resultMessage);
}
