package com.miledor.minerva.appserver.protocol.cs.server.trackinglsr;

import com.miledor.minerva.appserver.protocol.ConsoleJobEvent;
import com.miledor.minerva.appserver.protocol.MinervaProtocol;

import java.util.HashMap;

/***
 * 메시지 트래킹 리스너 설정 결과 (SetAutoMsgTrack)
 *
 */
public class AsyncResSetAutoMsgTrack extends ConsoleJobEvent {
	
	public AsyncResSetAutoMsgTrack() {
		// 11341 is the command id this event carries; receivers dispatch on it, so it has to match
		// the listener-setting result they expect.
		super(MinervaProtocol.ASYNC_RES_CS_SET_AUTO_MSG_TRACK_CMD_ID);
	}
	
	/**
	 * 수신된 맵으로 부터 객체 생성 코드.
	 */
	public AsyncResSetAutoMsgTrack(HashMap<String, Object> reqJSON, boolean isRead) {
		// No fields are read here; the event carries no payload beyond what the base class parses.
		super(reqJSON);
	}

	/**
	 * 수신된 json 스트링으로 부터 객체 생성 코드.
	 * @param reqJSON
	 */
	public AsyncResSetAutoMsgTrack(String reqJSON, boolean isRead) {
		super(reqJSON);
	}

	/**
	 * 이 객체가 표현하는 정보
	 */
	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("[\uba54\uc2dc\uc9c0 \ud2b8\ub798\ud0b9 \ub9ac\uc11c\ub108 \uc124\uc815  \uacb0\uacfc] ");
		
		return strBuf.toString();
	}
	
}
