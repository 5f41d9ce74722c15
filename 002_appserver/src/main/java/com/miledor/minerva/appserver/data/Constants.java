package com.miledor.minerva.appserver.data;

import java.nio.file.Path;

/**
 * Shared value types of the storage transfer.
 */
public class Constants {

    /**
     * A file being uploaded or downloaded in chunks.
     */
    public static class FileItem {
        public Path mLocalDir; // 로컬 디렉토리
        public String mFileName; // 파일명
        public int mFileSize; // 파일의 size
        public String mStorageFilePath; // 스토리지의 파일 전체 경로
        public int mTotalSequence; // 전체 chunk 수
        public int mChunkSize; // chunk size
        public long mLastOpTime; // 마지막 송수신 시간
    }
}
