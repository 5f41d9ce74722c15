package com.miledor.minerva.appserver.protocol.cs.server.tracking;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.ArrayList;
import java.util.Map;

/**
 * 일괄 발송의 각 세그먼트 별 모든 메시지를 아우르는 메시지 상태별 단말앱 목록 조회 요청 데이터
 */
public class BatchMsgDevicesReq extends Request {
    
    public static final String JSON_KEY_SERVICE_ID = "sId";                     // 서비스 ID
    public static final String JSON_KEY_SERVER_REG_ID = "srId";                 // 응용서버 RegId
    public static final String JSON_KEY_MESSAGE_STATE = "ms";                   // 메시지 상태 
    public static final String JSON_KEY_MSG_IDS = "mIds";                       // 메시지 아이디 목록 
    
    private String mServiceId;                  // 서비스 ID
    private String mServerRegId;                // 응용서버 RegId
    private int mMsgState;                      // 메시지 상태
    private ArrayList<String> mMsgIds;          // 메시지아이디 목록

    /**
     * Builds an empty outgoing request; fields stay null or zero until the setters fill both the
     * field and the parameter map.
     */
    public BatchMsgDevicesReq() {
        // 336 is this class's request code and is different from the 337 used by the device detail
        // request.
        super(MinervaProtocol.CS_TRACKING_BATCH_MSG_DEVICES_CMD_ID);
    }
    
    /**
     * Reads a request that has already been parsed; the isRead flag is never used here.
     */
    public BatchMsgDevicesReq(Map<String, Object> reqJSON, boolean isRead) {
        super(reqJSON);
        this.mServiceId = (String) this.mParams.get(JSON_KEY_SERVICE_ID);
        this.mServerRegId = (String) this.mParams.get(JSON_KEY_SERVER_REG_ID);
        // Unboxing throws a NullPointerException if "ms" is missing, and a ClassCastException if
        // it holds anything other than an Integer.
        this.mMsgState = (Integer) this.mParams.get(JSON_KEY_MESSAGE_STATE);
        // The cast is unchecked, so the element type is not checked here.
        this.mMsgIds = (ArrayList<String>) this.mParams.get(JSON_KEY_MSG_IDS);
    }
    
    /**
     * Same field reading as the map constructor, but the parsing is left to Request.
     */
    public BatchMsgDevicesReq(String reqJSON, boolean isRead) {
        super(reqJSON);
        this.mServiceId = (String) this.mParams.get(JSON_KEY_SERVICE_ID);
        this.mServerRegId = (String) this.mParams.get(JSON_KEY_SERVER_REG_ID);
        this.mMsgState = (Integer) this.mParams.get(JSON_KEY_MESSAGE_STATE);
        this.mMsgIds = (ArrayList<String>) this.mParams.get(JSON_KEY_MSG_IDS);
    }
    
    @Override
    public String describe() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append( "메시지 상태별 단말앱 목록 요청" );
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
     * @param serviceId 서비스아이디
     */
    public void setServiceId(String serviceId) {
        // Every setter writes the parameter map before the field, so what is sent and what the
        // getters return stay the same.
        this.mParams.put(JSON_KEY_SERVICE_ID, serviceId);
        this.mServiceId = serviceId;
    }

    /**
     * 
     * 메시지 아이디 목록 가져오기
     *
     * @return 메시지 아이디 목록
     */
    public ArrayList<String> getMsgIds() {
        return mMsgIds;
    }

    /**
     * 
     * 메시지 아이디 목록 설정하기
     *
     * @param mMsgIds 메시지 아이디 목록
     */
    public void setMsgIds(ArrayList<String> mMsgIds) {
        // The list is stored by reference in both places, so changing it later also changes the
        // request.
        this.mParams.put(JSON_KEY_MSG_IDS, mMsgIds);
        this.mMsgIds = mMsgIds;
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

}
