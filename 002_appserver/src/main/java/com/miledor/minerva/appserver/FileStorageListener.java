/*
 * Callback for file transfers: progress and final results of uploads and downloads, with each
 * download identified by its download key.
 */
package com.miledor.minerva.appserver;

import java.nio.file.Path;

public interface FileStorageListener {
	
	void onUploadProgress(String fileName, int percent, long sentBytes, long totalBytes);	
	
	void onUploadResult(String downloadKey, String fileName, int resultCode, String resultMsg);
	
	
	/**
	 * Unlike onUploadProgress, the byte counts come in the order total first, then received.
	 */
	void onDownloadProgress(String downloadKey, String fileName, int percent, long totalBytes, long receiveBytes);
	
	
	void onDownloadResult(String downloadKey, Path storePath, int resultCode, String resultMsg);
}
