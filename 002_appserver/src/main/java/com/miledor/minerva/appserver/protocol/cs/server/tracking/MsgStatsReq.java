package com.miledor.minerva.appserver.protocol.cs.server.tracking;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.ArrayList;
import java.util.Map;

/**
 * 동시성 메시지 전달 현황 통계 요청 데이터
 */
public class MsgStatsReq extends Request {
	
	public static final String JSON_KEY_SERVICE_ID = "sId";                     // 서비스 ID
    public static final String JSON_KEY_SERVER_REG_ID = "srId";                 // 응용서버 RegId
    public static final String JSON_KEY_MSG_IDS = "mIds";                       // 메시지 아이디 목록 
    
    private String mServiceId;                  // 서비스 ID
    private String mServerRegId;                // 응용서버 RegId
    private ArrayList<String> mMsgIds;          // 메시지아이디 목록

    /**
     * Builds an empty outgoing request with request code 331; fields stay null until the setters
     * fill them.
     */
    public MsgStatsReq() {
        super(MinervaProtocol.CS_TRACKING_MSG_STATS_CMD_ID);
    }
    
    /**
     * Reads a request that has already been parsed; the isRead flag is never used here. There are
     * no int fields, so missing keys leave nulls instead of throwing.
     */
    public MsgStatsReq(Map<String, Object> reqJSON, boolean isRead) {
        super(reqJSON);
        this.mServiceId = (String) this.mParams.get(JSON_KEY_SERVICE_ID);
        this.mServerRegId = (String) this.mParams.get(JSON_KEY_SERVER_REG_ID);
        // The cast is unchecked, so a value that is not an ArrayList fails here and wrong element
        // types fail later.
        this.mMsgIds = (ArrayList<String>) this.mParams.get(JSON_KEY_MSG_IDS);
    }
    
    /**
     * Same field reading as the map constructor, but the parsing is left to Request.
     */
    public MsgStatsReq(String reqJSON, boolean isRead) {
        super(reqJSON);
        this.mServiceId = (String) this.mParams.get(JSON_KEY_SERVICE_ID);
        this.mServerRegId = (String) this.mParams.get(JSON_KEY_SERVER_REG_ID);
        this.mMsgIds = (ArrayList<String>) this.mParams.get(JSON_KEY_MSG_IDS);
    }
    
    @Override
    public String describe() {
        StringBuffer strBuf = new StringBuffer();
        strBuf.append( "메시지 전달 현황 통계 요청" );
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
        // request that is sent.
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

}
