package com.miledor.minerva.appserver;

import java.util.ArrayList;

/**
 * Storage Manage listener.
 * 
 */
public interface StorageManageListener {

	/**
	 * Every callback passes resultCode and its resultMsg first, followed by the paths the request
	 * named.
	 */
	void onMakeStorageDirResult(int resultCode, String resultMsg, String dirPath);
	
	void onRenameStorageDirResult(int resultCode, String resultMsg, String oriDirPath, String newDirName);
	
	void onDeleteStorageDirResult(int resultCode, String resultMsg,  String dirPath);
	
	/**
	 * usage and createTime are passed as long values; subDirCount and fileCount give the number of
	 * entries directly under dirPath.
	 */
	void onGetStorageDirInfoResult(int resultCode, String resultMsg, String dirPath,
			long usage, long createTime, int subDirCount, int fileCount);
	
	/**
	 * Subdirectory names and file names arrive in separate lists.
	 */
	void onGetStorageDirListResult(int resultCode, String resultMsg, String dirPath, ArrayList<String> dirNameList, ArrayList<String> fileNameList);
	
	void onRenameStorageFileResult(int resultCode, String resultMsg, String oriFilePath, String newFileName);
	
	void onDeleteStorageFileResult(int resultCode, String resultMsg, String deletedFilePath);

	/**
	 * A move can cover several source files but has one destination directory, newDirPath.
	 */
	void onMoveStorageFileResult(int resultCode, String resultMsg, ArrayList<String> oriFilePathList, String prevDirPath, String newDirPath);

	void onGetStorageFileInfoResult(int resultCode, String resultMsg, String filePath, String fileName, int fileSize, long uploadTime);

	/**
	 * Used and total volume are longs, so free space is totalVolume minus usedVolume.
	 */
	void onGetStorageUsageResult(int resultCode, String resultMsg, long usedVolume, long totalVolume);
}
