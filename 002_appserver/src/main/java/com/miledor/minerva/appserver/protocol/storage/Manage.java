/*
 * Defines the JSON request and response messages for storage management commands: making,
 * renaming, deleting, inspecting and listing directories; renaming, deleting, moving and
 * inspecting files; and reading total storage usage. Every request names its target by service ID
 * and registration ID, plus a path or file list where one applies. Every response returns the
 * command ID and a result code. Each request/response pair shares one command ID constant from
 * MinervaProtocol. Jackson maps the short JSON keys to the fields through @JsonProperty.
 */
package com.miledor.minerva.appserver.protocol.storage;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;

import java.util.ArrayList;

/**
 * Holds no state of its own and serves only as a namespace. The nested classes are static, so
 * Jackson can build them with their default constructors without an enclosing Manage instance.
 */
public class Manage {

    public static class DirMakeReq {
        @JsonProperty("cId")
        public int mCid = MinervaProtocol.DIR_MAKE_CMD_ID;
        @JsonProperty("sId")
        public String mServiceId;
        @JsonProperty("rId")
        public String mRegId;  // 단말기등록ID
        @JsonProperty("path")
        public String mPath;
    }

    public static class DirMakeRes {
        @JsonProperty("cId")
        public int mCid = MinervaProtocol.DIR_MAKE_CMD_ID;
        @JsonProperty("rc")
        public int mResultCode;  // 결과코드
    }

    public static class DirRenameReq {
        @JsonProperty("cId")
        public int mCid = MinervaProtocol.DIR_RENAME_CMD_ID;
        @JsonProperty("sId")
        public String mServiceId;
        @JsonProperty("rId")
        public String mRegId;  // 단말기등록ID
        @JsonProperty("path")
        public String mPath;
        @JsonProperty("nd")
        public String mNewDirName; // 새로운디렉토리명. 전체디렉토리경로 아님.
    }

    public static class DirRenameRes {
        @JsonProperty("cId")
        public int mCid = MinervaProtocol.DIR_RENAME_CMD_ID;
        @JsonProperty("rc")
        public int mResultCode;  // 결과코드
    }

    public static class DirDeleteReq {
        @JsonProperty("cId")
        public int mCid = MinervaProtocol.DIR_DELETE_CMD_ID;
        @JsonProperty("sId")
        public String mServiceId;
        @JsonProperty("rId")
        public String mRegId;  // 단말기등록ID
        @JsonProperty("path")
        public String mPath;
    }

    public static class DirDeleteRes {
        @JsonProperty("cId")
        public int mCid = MinervaProtocol.DIR_DELETE_CMD_ID;
        @JsonProperty("rc")
        public int mResultCode;  // 결과코드
    }

    public static class DirGetInfoReq {
        @JsonProperty("cId")
        public int mCid = MinervaProtocol.DIR_GET_INFO_CMD_ID;
        @JsonProperty("sId")
        public String mServiceId;
        @JsonProperty("rId")
        public String mRegId;  // 단말기등록ID
        @JsonProperty("path")
        public String mPath;
    }

    public static class DirGetInfoRes {
        @JsonProperty("cId")
        public int mCid = MinervaProtocol.DIR_GET_INFO_CMD_ID;
        @JsonProperty("rc")
        public int mResultCode;  // 결과코드
        @JsonProperty("u")
        public long mUsage; // 해당 디렉토리 usage
        @JsonProperty("ct")
        public long mCreateTime; // 디렉토리 생성일자

        @JsonProperty("sd")
        public int mSubDirCnt; // 서브디렉토리 cnt
        @JsonProperty("f")
        public int mFileCnt; // 해당 디렉토리의 파일 cnt
    }

    public static class DirListReq {
        @JsonProperty("cId")
        public int mCid = MinervaProtocol.DIR_LIST_CMD_ID;
        @JsonProperty("sId")
        public String mServiceId;
        @JsonProperty("rId")
        public String mRegId;  // 단말기등록ID
        @JsonProperty("path")
        public String mPath;
    }

    public static class DirListRes {
        @JsonProperty("cId")
        public int mCid = MinervaProtocol.DIR_LIST_CMD_ID;
        @JsonProperty("rc")
        public int mResultCode;  // 결과코드
        @JsonProperty("sd")
        public ArrayList<String> mSubDirList; // 해당서브디렉토리의 디렉토리리스트. 디렉토리명.
        @JsonProperty("f")
        public ArrayList<String> mFileList; // 해당 디렉토리의 파일 리스트
    }

    public static class FileRenameReq {
        @JsonProperty("cId")
        public int mCid = MinervaProtocol.FILE_RENAME_CMD_ID;
        @JsonProperty("sId")
        public String mServiceId;
        @JsonProperty("rId")
        public String mRegId;  // 단말기등록ID
        @JsonProperty("fp")
        public String mFilePath;
        @JsonProperty("nf")
        public String mNewFileName; // 새로운 파일명. 디렉토리경로는 포함되지 않는다.
    }

    public static class FileRenameRes {
        @JsonProperty("cId")
        public int mCid = MinervaProtocol.FILE_RENAME_CMD_ID;
        @JsonProperty("rc")
        public int mResultCode;  // 결과코드
    }

    public static class FileDeleteReq {
        @JsonProperty("cId")
        public int mCid = MinervaProtocol.FILE_DELETE_CMD_ID;
        @JsonProperty("sId")
        public String mServiceId;
        @JsonProperty("rId")
        public String mRegId;  // 단말기등록ID
        @JsonProperty("fp")
        public String mFilePath;
    }

    public static class FileDeleteRes {
        @JsonProperty("cId")
        public int mCid = MinervaProtocol.FILE_DELETE_CMD_ID;
        @JsonProperty("rc")
        public int mResultCode;  // 결과코드
    }

    public static class FileMoveReq {
        @JsonProperty("cId")
        public int mCid = MinervaProtocol.FILE_MOVE_CMD_ID;
        @JsonProperty("sId")
        public String mServiceId;
        @JsonProperty("rId")
        public String mRegId;  // 단말기등록ID
        @JsonProperty("files")
        public ArrayList<String> mFileNames;
        @JsonProperty("pdp")
        public String mPrevDirPath;
        @JsonProperty("ndp")
        public String mNewDirPath;
    }

    public static class FileMoveRes {
        @JsonProperty("cId")
        public int mCid = MinervaProtocol.FILE_MOVE_CMD_ID;
        @JsonProperty("rc")
        public int mResultCode;  // 결과코드
    }

    public static class FileGetInfoReq {
        @JsonProperty("cId")
        public int mCid = MinervaProtocol.FILE_GET_INFO_CMD_ID;
        @JsonProperty("sId")
        public String mServiceId;
        @JsonProperty("rId")
        public String mRegId;  // 단말기등록ID
        @JsonProperty("fp")
        public String mFilePath;
    }

    public static class FileGetInfoRes {
        @JsonProperty("cId")
        public int mCid = MinervaProtocol.FILE_GET_INFO_CMD_ID;
        @JsonProperty("rc")
        public int mResultCode;  // 결과코드
        @JsonProperty("n")
        public String mFileName; // 파일명. 디렉토리 경로는 미포함.
        @JsonProperty("fs")
        public int mFileSize; // 파일 size
        @JsonProperty("ut")
        public long mUploadTime; // 단말이 업로드한 녹화인 경우 업로드된 일자. 단말이 업로드 안한경우 0.
    }

    /**
     * Carries no path, so the query covers the whole storage named by the service and registration
     * IDs.
     */
    public static class GetStorageUsageReq {
        @JsonProperty("cId")
        public int mCid = MinervaProtocol.STORAGE_GET_USAGE_CMD_ID;
        @JsonProperty("sId")
        public String mServiceId;
        @JsonProperty("rId")
        public String mRegId;  // 단말기등록ID
    }

    public static class GetStorageUsageRes {
        @JsonProperty("cId")
        public int mCid = MinervaProtocol.STORAGE_GET_USAGE_CMD_ID;
        @JsonProperty("rc")
        public int mResultCode;  // 결과코드
        @JsonProperty("t")
        public long mTotalStorage;   // 단말의  전체 storage 용량
        @JsonProperty("u")
        public long mUsedStorage;  // 단말의 전체 storage 사용량
    }
}
