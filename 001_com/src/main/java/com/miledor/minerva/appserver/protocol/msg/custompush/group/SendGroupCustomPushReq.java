package com.miledor.minerva.appserver.protocol.msg.custompush.group;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * group message 를 보내기 위한 요청 
 */
public class SendGroupCustomPushReq extends Request {
	/**
	 * JSON 용 키
	 */
	public final static String JSON_KEY_SERVICE_ID = "sId";
	public final static String JSON_KEY_MSG_ID = "mId";
	public final static String JSON_KEY_RESERVE_ID = "rId";
	public final static String JSON_KEY_SERVER_REG_ID = "sRId";
	public final static String JSON_KEY_DEVICE_GROUP_ID = "gId";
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
	 * 단말 그룹 아이디
	 */
	private String mDeviceGroupId;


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
	public SendGroupCustomPushReq() {
		// Command 554. Same layout as the broadcast request plus a device group ID; silent push
		// defaults to 0 so the key is always sent.
		super(MinervaProtocol.MSG_SEND_GROUP_CUSTOM_PUSH_CMD_ID);
		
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
	public SendGroupCustomPushReq(HashMap<String,Object> reqJSON, boolean isRead) {
		super(reqJSON);
		
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
		// The group ID is a plain cast, so a missing key gives null and no error is raised here.
		mDeviceGroupId = (String) mParams.get(JSON_KEY_DEVICE_GROUP_ID);
				
		// A missing silent flag is filled in as 0 and also written into mParams.
		if (mParams.containsKey(JSON_KEY_SILENT_PUSH) == true) {
			mSilentPush = (int)mParams.get(JSON_KEY_SILENT_PUSH);
		} else {
			setSilentPush(0);
		}
		// "es" is required: a missing key throws NullPointerException, and a non-Integer value
		// throws ClassCastException.
		mEncryptSet = (int)mParams.get(JSON_KEY_ENCRYPT_SET);
		mData = (Map<String, Object>)mParams.get(JSON_KEY_DATA);
		// The reservation ID is read only when present; otherwise it stays null.
		if (mParams.containsKey(JSON_KEY_RESERVE_ID) == true) {
			mReserveId = (String)mParams.get(JSON_KEY_RESERVE_ID);
		}
	}

	
	/**
	 * 수신
	 * @param reqJSON
	 * @param isRead
	 */
	public SendGroupCustomPushReq(String reqJSON, boolean isRead) {
		super(reqJSON);
		
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
		mDeviceGroupId = (String) mParams.get(JSON_KEY_DEVICE_GROUP_ID);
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
		// Only the service ID is logged; the group and message IDs are left out.
		strBuf.append("[group message 발신] serviceId:" + mServiceId);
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
	 * 단말 그룹 아이디
	 * @return
	 */
	public String getDeviceGroupId() {
		return mDeviceGroupId;
	}


	/**
	 * 단말 그룹 아이디
	 * @param mDeviceGroupId
	 */
	public void setDeviceGroupId(String mDeviceGroupId) {
		// A null argument still writes the key with a null value into mParams.
		mParams.put(JSON_KEY_DEVICE_GROUP_ID, mDeviceGroupId);
		this.mDeviceGroupId = mDeviceGroupId;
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
		// The map is shared rather than copied, so the caller's later edits are sent with the
		// request.
		mParams.put(JSON_KEY_DATA, data);
		mData = data;
	}

}
