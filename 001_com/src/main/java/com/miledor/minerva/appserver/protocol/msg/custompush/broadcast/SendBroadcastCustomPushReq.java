package com.miledor.minerva.appserver.protocol.msg.custompush.broadcast;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 모든 단말에 broadcast 요청
 */
public class SendBroadcastCustomPushReq extends Request {
	/**
	 * JSON 용 키
	 */
	public final static String JSON_KEY_SERVICE_ID = "sId";
	public final static String JSON_KEY_MSG_ID = "mId";
	public final static String JSON_KEY_RESERVE_ID = "rId";
	public final static String JSON_KEY_SERVER_REG_ID = "sRId";
	public final static String JSON_KEY_SILENT_PUSH = "s";
	public final static String JSON_KEY_ENCRYPT_SET = "es";
	public final static String JSON_KEY_DATA = "data";

	
	/**
	 * 서비스 아이디
	 */
	private String mServiceId;
	

	/**
	 * 메시지 아이디
	 */
	private String mMsgId;
	

	/**
	 * 예약 아이디
	 */
	private String mReserveId;
	
	
	/**
	 * 서버 고유 아이디
	 */
	private String mServerRegId;
	
	
	/**
	 * 알림 발생 여부 플래그다. 중요도가 낮은 메시지일 경우 1로 설정하여 보내지는 경우, 해당 메시지를 받게 되는 사용자에게 아무런 알림이 발생하지 않으며, 메시지만 확인할 수 있게 된다.
	 */
	private int mSilentPush;

	
	/**
	 * 암호화 여부
	 */
	private int mEncryptSet;

	
	/**
	 * 전송 데이터
	 */
	private Map<String, Object> mData;
	

	/**
	 * 생성자
	 */
	public SendBroadcastCustomPushReq() {
		// Command 553. Silent push defaults to 0 so that the key is always present in outgoing
		// parameters.
		super(MinervaProtocol.MSG_SEND_BROADCAST_CUSTOM_PUSH_CMD_ID);
		
		/**
		 * silent 디폴트 설정
		 */
		setSilentPush(0);
	}

	
	/**
	 * 수신
	 * @param reqJSON
	 * @param isRead
	 */
	public SendBroadcastCustomPushReq(HashMap<String,Object> reqJSON, boolean isRead) {
		super(reqJSON);
		
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
		if (mParams.containsKey(JSON_KEY_SILENT_PUSH) == true) {
			// The cast needs an Integer value; a number parsed as any other type throws
			// ClassCastException.
			mSilentPush = (int)mParams.get(JSON_KEY_SILENT_PUSH);
		} else {
			// A missing flag is written back into mParams as 0, so the received parameter map
			// gains the key.
			setSilentPush(0);
		}
		// Unlike the silent flag, "es" is required: a missing value unboxes null and throws
		// NullPointerException.
		mEncryptSet = (int)mParams.get(JSON_KEY_ENCRYPT_SET);
		// The data map is shared by reference with mParams, not copied.
		mData = (Map<String, Object>)mParams.get(JSON_KEY_DATA);
		if (mParams.containsKey(JSON_KEY_RESERVE_ID) == true) {
			// The reservation ID is optional; without it the field stays null and the key is not
			// added.
			mReserveId = (String)mParams.get(JSON_KEY_RESERVE_ID);
		}
	}

	
	/**
	 * 수신
	 * @param reqJSON
	 * @param isRead
	 */
	public SendBroadcastCustomPushReq(String reqJSON, boolean isRead) {
		super(reqJSON);
		
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
		if (mParams.containsKey(JSON_KEY_SILENT_PUSH) == true) {
			mSilentPush = (int)mParams.get(JSON_KEY_SILENT_PUSH);
		} else {
			setSilentPush(0);
		}
		mEncryptSet = (int)mParams.get(JSON_KEY_ENCRYPT_SET);
		mData = (Map<String, Object>)mParams.get(JSON_KEY_DATA);
		if (mParams.containsKey(JSON_KEY_RESERVE_ID) == true) {
			mReserveId = (String)mParams.get(JSON_KEY_RESERVE_ID);
		}
	}

	
	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("[broadcast 요청] serviceId:" + mServiceId + ", server:" + mServerRegId);
		return strBuf.toString();
	}
	
	
	/**
	 * 서비스 아이디 가져오기
	 * @return
	 */
	public String getServiceId() {
		return mServiceId;
	}
	

	/**
	 * 서비스아이디 설정
	 * @param serviceId
	 */
	public void setServiceId(String serviceId) {
		mParams.put(JSON_KEY_SERVICE_ID, serviceId);
		mServiceId = serviceId;
	}
	

	/**
	 * 메시지 아이디 가져오기
	 * @return
	 */
	public String getMsgId() {
		return mMsgId;
	}
	

	/**
	 * 메시지 아이디 설정
	 * @param msgId
	 */
	public void setMsgId(String msgId) {
		mParams.put(JSON_KEY_MSG_ID, msgId);
		mMsgId = msgId;
	}
	
	
	/**
	 * 예약 아이디
	 * @return
	 */
	public String getReserveId() {
		return mReserveId;
	}
	

	/**
	 * 예약 아이디
	 * @param mReserveId
	 */
	public void setReserveId(String mReserveId) {
		// Storing null here still adds the key with a null value, which differs from the key being
		// absent on receipt.
		mParams.put(JSON_KEY_RESERVE_ID, mReserveId);
		this.mReserveId = mReserveId;
	}

	
	/**
	 * 서버 고유 아이디 가져오기
	 * @return
	 */
	public String getServerRegId() {
		return mServerRegId;
	}
	

	/**
	 * 서버 고유 아이디 설정
	 * @param serverRegId
	 */
	public void setServerRegId(String serverRegId) {
		mParams.put(JSON_KEY_SERVER_REG_ID, serverRegId);
		mServerRegId = serverRegId;
	}


	/**
	 * 알림 발생 여부 플래그다. 중요도가 낮은 메시지일 경우 1로 설정하여 보내지는 경우, 해당 메시지를 받게 되는 사용자에게 아무런 알림이 발생하지 않으며, 메시지만 확인할 수 있게 된다.
	 * @return
	 */
	public int getSilentPush() {
		return mSilentPush;
	}


	/**
	 * 알림 발생 여부 플래그다. 중요도가 낮은 메시지일 경우 1로 설정하여 보내지는 경우, 해당 메시지를 받게 되는 사용자에게 아무런 알림이 발생하지 않으며, 메시지만 확인할 수 있게 된다.
	 * @param SilentPush
	 */
	public void setSilentPush(int SilentPush) {
		// The flag is written into mParams as given; only 0 and 1 are described, but no range is
		// checked.
		mParams.put(JSON_KEY_SILENT_PUSH, SilentPush);
		mSilentPush = SilentPush;
	}


	/**
	 * 암호화 여부
	 * @return
	 */
	public int getEncryptSet() {
		return mEncryptSet;
	}


	/**
	 * 암호화 여부
	 * @param encrypt
	 */
	public void setEncryptSet(int encrypt) {
		mParams.put(JSON_KEY_ENCRYPT_SET, encrypt);
		mEncryptSet = encrypt;
	}


	/**
	 * 데이터
	 * @return
	 */
	public Map<String, Object> getData() {
		return mData;
	}


	/**
	 * 데이터
	 * @param data
	 */
	public void setData(Map<String, Object> data) {
		// The caller's map is stored as given, so later changes made by the caller show up in the
		// outgoing request.
		mParams.put(JSON_KEY_DATA, data);
		mData = data;
	}

}
