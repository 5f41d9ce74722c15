/*
 * Carries a list of message maps under the "msgs" key of the parameter map inherited from Request.
 * Both receiving constructors copy that list into a field, and the setter writes the map and the
 * field together so the two stay in step.
 */
package com.miledor.minerva.appserver.protocol.cs.server.trackinglsr;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/***
 * 0x156 (AutoMsgTrackCallbackReq)
 * 
 */
public class AutoMsgTrackCallbackReq extends Request {

	public static final String JSON_KEY_MSGS = "msgs";
	public static final String JSON_KEY_MSG_ID = "mId";
	public static final String JSON_KEY_DEVICE_IDS = "dIds";
	public static final String JSON_KEY_DEVICE_ID = "dId";
	public static final String JSON_KEY_STATE = "s";
	public static final String JSON_KEY_NOTI_TIME = "nt";
	public static final String JSON_KEY_DESTINY_TIME = "dt";

	private ArrayList<Map<String, Object>> mMsgs;

	public AutoMsgTrackCallbackReq() {
		super(MinervaProtocol.CS_AUTO_MSG_TRACK_CALLBACK_CMD_ID);
	}
	
	/**
	 * 수신된 맵으로 부터 객체 생성 코드.
	 */
	public AutoMsgTrackCallbackReq(HashMap<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
		// The raw cast does not check element types, so a received "msgs" value that is not an
		// ArrayList throws ClassCastException here, while an absent value leaves the field null.
		mMsgs = (ArrayList) mParams.get(JSON_KEY_MSGS);
	}

	/**
	 * 수신된 json 스트링으로 부터 객체 생성 코드.
	 * @param reqJSON
	 */
	public AutoMsgTrackCallbackReq(String reqJSON, boolean isRead) {
		super(reqJSON);
		mMsgs = (ArrayList) mParams.get(JSON_KEY_MSGS);
	}

	/**
	 * 이 객체가 표현하는 정보
	 */
	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("\uba54\uc2dc\uc9c0 \ud2b8\ub798\ud0b9 \ucf5c\ubc31");
		return strBuf.toString();
	}

	public ArrayList<Map<String, Object>> getMsgs() {
		return mMsgs;
	}

	public void setMsgs(ArrayList<Map<String, Object>> mMsgs) {
		// The map entry is written before the field, so after this call getMsgs returns the same
		// list that is stored under "msgs".
		mParams.put(JSON_KEY_MSGS, mMsgs);
		this.mMsgs = mMsgs;
	}
}
