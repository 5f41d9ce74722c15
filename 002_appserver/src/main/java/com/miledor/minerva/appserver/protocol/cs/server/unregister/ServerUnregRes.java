package com.miledor.minerva.appserver.protocol.cs.server.unregister;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;
import com.miledor.minerva.appserver.protocol.Response;

import java.util.Map;

/**
 * 서버 등록 해제 요청에 대한 응답 커맨드
 * 
 */
public class ServerUnregRes extends Response {

	/**
	 * 생성자
	 * 
	 * @param resultCode 해당 요청에 대한 응답 코드 
	 */
    public ServerUnregRes(int resultCode) {
        super(resultCode);
        
        // Here mCmdId is set after super, and only in this constructor. The id must match
        // ServerUnregReq's 302 so a response pairs with its request.
        mCmdId = MinervaProtocol.CS_SERVER_UNREG_CMD_ID;
        
        // The cId entry is written by hand because super(resultCode) got no command id; without it
        // the result JSON carries no command id.
        mResultJson.put("cId", mCmdId);
    }
    
    /**
     * 생성자
     * 
     * @param req 응답 생성을 위한 원본 요청 커맨드
     * @param resultCode 해당 요청에 대한 응답 코드
     */
    public ServerUnregRes(Request req, int resultCode) {
        // The request-based constructor leaves the command id to super, which gets the original
        // request.
        super(req, resultCode);
    }
    
    /**
     * 생성자
     * 
     * @param resJSON 기 생성된 JSON Map
     * @param isRead JSON Map을 넘기는 생성자임을 구별하기 위한 구분자
     */
    public ServerUnregRes(Map<String, Object> resJSON, boolean isRead) {
        super(resJSON);
    }
    
    /**
     * JSON을 기반으로 하는 생성자
     * 
     * @param resJSON 기 생성된 JSON 문자열
     * @param isRead JSON을 넘기는 생성자임을 구별하기 위한 구분자
     */
    public ServerUnregRes(String resJSON, boolean isRead) {
        super(resJSON);
    }

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("[서버 등록 해제 요청 완료]")
			.append(" , 결과:")
			.append(mResultCode);
		return strBuf.toString();
	}
}
