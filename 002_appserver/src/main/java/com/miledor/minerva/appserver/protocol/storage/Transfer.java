package com.miledor.minerva.appserver.protocol.storage;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;

/**
 * Setup messages for chunked transfer: 901 starts an upload and 905 starts a download. Each
 * response repeats its request's cId.
 */
public class Transfer {

    public static class SetupFileUploadReq {
        @JsonProperty("cId")
        public int mCid = MinervaProtocol.FILE_UPLOAD_INIT_CMD_ID;
        @JsonProperty("sId")
        public String mServiceId;
        @JsonProperty("rId")
        public String mRegId;  // 단말기등록ID
        @JsonProperty("st")
        public int mSrcType; // 업로드 파일의 타입. 사진, 영상, 앱저장파일 (snap shot, recorded media, application file)
        @JsonProperty("path")
        public String mStorageFilePath; // 저장할 파일의 전체 경로. 디렉토리명 및 파일명 포함.
        @JsonProperty("fs")
        public int mFileSize; // 파일의 size
    }

    public static class SetupFileUploadRes {
        @JsonProperty("cId")
        public int mCid = MinervaProtocol.FILE_UPLOAD_INIT_CMD_ID;
        @JsonProperty("rc")
        public int mResultCode;  // 결과코드
        @JsonProperty("cs")
        public int mChunkSize;
        @JsonProperty("path")
        public String mStorageFilePath;
        @JsonProperty("ts")
        public int mTotalSequence;
    }

    public static class SetupFileDownloadReq {
        @JsonProperty("cId")
        public int mCid = MinervaProtocol.FILE_DOWNLOAD_INIT_CMD_ID;
        @JsonProperty("sId")
        public String mServiceId;
        @JsonProperty("rId")
        public String mRegId;  // 단말기등록ID
        @JsonProperty("st")
        public int mSrcType; // 다운로드할 파일의 저장위치 타입. 사진, 영상, 앱저장파일 (snap shot, recorded media, application file)
        @JsonProperty("path")
        public String mStorageFilePath; // 파일의 전체 경로. 디렉토리명 및 파일명 포함.
    }

    public static class SetupFileDownloadRes {
        @JsonProperty("cId")
        public int mCid = MinervaProtocol.FILE_DOWNLOAD_INIT_CMD_ID;
        @JsonProperty("rc")
        public int mResultCode;  // 결과코드
        @JsonProperty("path")
        public String mStorageFilePath; // 파일의 전체 경로. 디렉토리명 및 파일명 포함.
        @JsonProperty("cs")
        public int mChunkSize;
        @JsonProperty("ts")
        public int mTotalSequence;
        /**
         * Same int range limit as the upload size.
         */
        @JsonProperty("fs")
        public int mFileSize; // 파일의 size
    }

}
