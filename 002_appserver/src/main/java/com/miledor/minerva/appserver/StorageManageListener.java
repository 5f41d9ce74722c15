package com.miledor.minerva.appserver;

import java.util.ArrayList;

/**
 * Storage Manage listener.
 * 
 */
public interface StorageManageListener {

	/**
	 * Every callback passes resultCode and the caller's requestId first, so a response can be
	 * matched to its request.
	 */
	void onMakeStorageDirResult(int resultCode, String requestId, String dirPath);
	
	void onRenameStorageDirResult(int resultCode, String requestId, String oriDirPath, String modifiedDirPath);
	
	void onDeleteStorageDirResult(int resultCode, String requestId,  String dirPath);
	
	/**
	 * Timestamps are passed as long values; subdir_count and file_count give the number of entries
	 * directly under dirPath.
	 */
	void onGetStorageDirInfoResult(int resultCode, String requestId, String dirPath,
			long created_time, long modified_time, int subdir_count, int file_count);
	
	/**
	 * Subdirectory names and file names arrive in separate lists.
	 */
	void onGetStorageDirListResult(int resultCode, String requestId, String dirPath, ArrayList<String> dirNameList, ArrayList<String> fileNameList);
	
	void onRenameStorageFileResult(int resultCode, String requestId, String oriFilePath, String modifiedFileName);
	
	void onDeleteStorageFileResult(int resultCode, String requestId, String deletedFilePath);

	/**
	 * A move can cover several source files but has one destination; only this callback and the
	 * usage callback lack a result message.
	 */
	void onMoveStorageFileResult(int resultCode, String requestId, ArrayList<String> oriFilePathList, String destPath, String resultMessage);

	void onGetStorageFileInfoResult(int resultCode, String requestId, String filePath, String fileHash, int fileType, long fileSize);

	/**
	 * Used and total volume are longs, so free space is totalVolume minus usedVolume, for example
	 * 1000 minus 250 gives 750.
	 */
	void onGetStorageUsageResult(int resultCode, String requestId, long usedVolume, long totalVolume);
}
