package com.miledor.minerva.appserver.protocol.cs.server.tracking;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.Map;

/**
 * 동시성 단일 메시지에 대한 메시지 상태별 단말앱 목록 조회 요청 데이터
 */
public class MsgDevicesReq extends Request {
    
    public static final String JSON_KEY_SERVICE_ID = "sId";                     // 서비스 ID
    public static final String JSON_KEY_SERVER_REG_ID = "srId";                 // 응용서버 RegId
    public static final String JSON_KEY_MESSAGE_ID = "mId";                     // 메시지 ID
    public static final String JSON_KEY_MESSAGE_STATE = "ms";                   // 메시지 상태
    public static final String JSON_KEY_DEVICE_TYPE = "dt";                     // 디바이스 유형
    public static final String JSON_KEY_START_INDEX = "si";                     // 시작 위치 지정
    public static final String JSON_KEY_FETCH_SIZE = "fs";                      // 가져올 수량 
    
    private String mServiceId;                  // 서비스 ID
    private String mServerRegId;                // 응용서버 RegId
    private String mMsgId;                      // 메시지 ID
    private int mMsgState;                      // 메시지 상태
    private int mDeviceType;                    // 디바이스 유형
    private int mStartIndex;                    // 시작 위치
    private int mFetchSize;                     // 가져올 수량
    
    /**
     * Builds an empty outgoing request with request code 332; fields stay null or zero until the
     * setters fill them.
     */
    public MsgDevicesReq() {
        super(MinervaProtocol.CS_TRACKING_MSG_DEVICES_CMD_ID);
    }
    
    /**
     * Reads a request that has already been parsed; the isRead flag is never used here.
     */
    public MsgDevicesReq(Map<String , Object> reqJSON, boolean isRead) {
        super(reqJSON);
        // The String fields may end up null when their keys are missing, and nothing here checks
        // for that.
        this.mServiceId = (String) this.mParams.get(JSON_KEY_SERVICE_ID);
        this.mServerRegId = (String) this.mParams.get(JSON_KEY_SERVER_REG_ID);
        this.mMsgId = (String) this.mParams.get(JSON_KEY_MESSAGE_ID);
        // Each of these four int reads unboxes, so "ms", "dt", "si" and "fs" must all be present
        // Integers, or construction throws.
        this.mMsgState = (Integer) this.mParams.get(JSON_KEY_MESSAGE_STATE);
        this.mDeviceType = (Integer) this.mParams.get(JSON_KEY_DEVICE_TYPE);
        // The start index and fetch size are copied as given; no range check is made, so a
        // negative or zero value is passed on unchanged.
        this.mStartIndex = (Integer) this.mParams.get(JSON_KEY_START_INDEX);
        this.mFetchSize = (Integer) this.mParams.get(JSON_KEY_FETCH_SIZE);
    }
    
    /**
     * Same field reading as the map constructor, but the parsing is left to Request.
     */
    public MsgDevicesReq(String reqJSON, boolean isRead) {
        super(reqJSON);
        this.mServiceId = (String) this.mParams.get(JSON_KEY_SERVICE_ID);
        this.mServerRegId = (String) this.mParams.get(JSON_KEY_SERVER_REG_ID);
        this.mMsgId = (String) this.mParams.get(JSON_KEY_MESSAGE_ID);
        this.mMsgState = (Integer) this.mParams.get(JSON_KEY_MESSAGE_STATE);
        this.mDeviceType = (Integer) this.mParams.get(JSON_KEY_DEVICE_TYPE);
        this.mStartIndex = (Integer) this.mParams.get(JSON_KEY_START_INDEX);
        this.mFetchSize = (Integer) this.mParams.get(JSON_KEY_FETCH_SIZE);
    }
    
    @Override
    public String describe() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append( "메시지 상세 전달 요청" );
        return strBuf.toString();
    }

    /**
     * 
     * 서비스 아이디 가져오기
     *
     * @return 서비스 아이디
     */
    public String getServiceId() {
        return mServiceId;
    }

    /**
     * 
     * 서비스 아이디 설정하기
     *
     * @param mServiceId 서비스아이디
     */
    public void setServiceId(String mServiceId) {
        // Every setter writes the parameter map before the field, so what is sent and what the
        // getters return stay the same.
        this.mParams.put(JSON_KEY_SERVICE_ID, mServiceId);
        this.mServiceId = mServiceId;
    }

    /**
     * 
     * 메시지 아이디 가져오기
     *
     * @return 메시지 아이디
     */
    public String getMsgId() {
        return mMsgId;
    }

    /**
     * 
     * 메시지 아이디 설정하기
     *
     * @param mMsgId 메시지아이디
     */
    public void setMsgId(String mMsgId) {
        this.mParams.put(JSON_KEY_MESSAGE_ID, mMsgId);
        this.mMsgId = mMsgId;
    }

    /**
     * 
     * 메시지 상태 가져오기
     *
     * @return 메시지 상태
     */
    public int getMsgState() {
        return mMsgState;
    }

    /**
     * 
     * 메시지 상태 설정하기
     *
     * @param mMsgState 메시지 상태
     */
    public void setMsgState(int mMsgState) {
        this.mParams.put(JSON_KEY_MESSAGE_STATE, mMsgState);
        this.mMsgState = mMsgState;
    }

    /**
     * 
     * 디바이스 유형 가져오기
     *
     * @return 디바이스 유형
     */
    public int getDeviceType() {
        return mDeviceType;
    }

    /**
     * 
     * 디바이스 유형 설정하기
     *
     * @param mDeviceType 디바이스 유형
     */
    public void setDeviceType(int mDeviceType) {
        this.mParams.put(JSON_KEY_DEVICE_TYPE, mDeviceType);
        this.mDeviceType = mDeviceType;
    }

    /**
     * 
     * 시작 위치 지정 가져오기
     *
     * @return 시작 위치 지정
     */
    public int getStartIndex() {
        return mStartIndex;
    }

    /**
     * 
     * 시작 위치 지정 설정하기
     *
     * @param mStartIndex 시작 위치 지정
     */
    public void setStartIndex(int mStartIndex) {
        // Together with the fetch size this selects one page of devices, for example start 0 and
        // fetch 50 for the first fifty.
        this.mParams.put(JSON_KEY_START_INDEX, mStartIndex);
        this.mStartIndex = mStartIndex;
    }

    /**
     * 
     * 가져올 수량 가져오기
     *
     * @return 가져올 수량
     */
    public int getFetchSize() {
        return mFetchSize;
    }

    /**
     * 
     * 가져올 수량 설정하기
     *
     * @param mFetchSize 가져올 수량
     */
    public void setFetchSize(int mFetchSize) {
        // Stored as given, with no upper or lower limit.
        this.mParams.put(JSON_KEY_FETCH_SIZE, mFetchSize);
        this.mFetchSize = mFetchSize;
    }

    /**
     * 
     * 응용서버 RegId 가져오기
     *
     * @return 응용서버 RegId
     */
    public String getServerRegId() {
        return mServerRegId;
    }

    /**
     * 
     * 응용서버 RegId 설정하기
     *
     * @param mServerRegId 응용서버 RegId
     */
    public void setServerRegId(String mServerRegId) {
        this.mParams.put(JSON_KEY_SERVER_REG_ID, mServerRegId);
        this.mServerRegId = mServerRegId;
    }
}
