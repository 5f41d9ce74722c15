/*
 * Holds a multicast custom-push request. It carries service, message and server registration IDs,
 * a list of device registration IDs, a map payload, and silent and encryption flags. Each value
 * lives twice: in a typed field and in the inherited mParams map under the short keys below. The
 * setters write both copies so they stay in step, and the parsing constructors copy mParams into
 * the fields. describe builds its summary from the fields alone.
 */
package com.miledor.minerva.appserver.protocol.msg.custompush.multicast;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SendMulticastCustomPushReq extends Request {

	/**
	 * Keys into mParams; a setter and the parsing constructors must use the same constant, or a
	 * value written one way will not read back the other way.
	 */
	public static final String JSON_KEY_SERVICE_ID = "sId";
	public static final String JSON_KEY_MSG_ID = "mId";
	public static final String JSON_KEY_RESERVE_ID = "rId";
	public static final String JSON_KEY_SERVER_REG_ID = "sRId";
	public static final String JSON_KEY_DEVICE_REG_IDS = "dRIds";
	public static final String JSON_KEY_SILENT_PUSH = "s";
	public static final String JSON_KEY_ENCRYPT_SET = "es";
	public static final String JSON_KEY_DATA = "data";
	
	private String mServiceId;
	private String mMsgId;
	private String mReserveId;
	private String mServerRegId;
	private ArrayList<String> mDeviceRegIds;
	private int mSilentPush;
	private int mEncryptSet;
	private Map<String, Object> mData;

	public SendMulticastCustomPushReq() {
		super(MinervaProtocol.MSG_SEND_MULTICAST_CUSTOM_PUSH_CMD_ID);	// 552: minerva custom push multicast protocol number
		// Going through the setter also puts s=0 into mParams, so an outgoing request carries the
		// silent flag even if the caller never sets it.
		setSilentPush(0);
	}

	/**
	 * Reads every field from mParams after super(reqJSON) has run. Each value is cast to its
	 * expected type, so a value of another type throws ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	public SendMulticastCustomPushReq(HashMap<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);

		mDeviceRegIds = (ArrayList<String>) mParams.get(JSON_KEY_DEVICE_REG_IDS);
		mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);
		// A missing silent flag defaults to 0, and that 0 is also written back into mParams.
		if(mParams.containsKey(JSON_KEY_SILENT_PUSH)) {
			mSilentPush = (Integer) mParams.get(JSON_KEY_SILENT_PUSH);
		} else {
			setSilentPush(0);
		}
		// es has no presence check: if it is absent, unboxing null throws NullPointerException, so
		// incoming requests must include it.
		mEncryptSet = (Integer) mParams.get(JSON_KEY_ENCRYPT_SET);
		mData = (Map<String, Object>) mParams.get(JSON_KEY_DATA);
		// The reserve ID is optional and stays null when its key is absent.
		if(mParams.containsKey(JSON_KEY_RESERVE_ID)) {
			mReserveId = (String) mParams.get(JSON_KEY_RESERVE_ID);
		}
	}
	
	/**
	 * Does the same extraction as the map constructor, for a request that arrives as a JSON
	 * string.
	 */
	@SuppressWarnings("unchecked")
	public SendMulticastCustomPushReq(String reqJSON, boolean isRead) {
		super(reqJSON);

		mDeviceRegIds = (ArrayList<String>) mParams.get(JSON_KEY_DEVICE_REG_IDS);
		mMsgId = (String) mParams.get(JSON_KEY_MSG_ID);
		mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		mServerRegId = (String) mParams.get(JSON_KEY_SERVER_REG_ID);		
		if(mParams.containsKey(JSON_KEY_SILENT_PUSH)) {
			mSilentPush = (Integer) mParams.get(JSON_KEY_SILENT_PUSH);
		} else {
			setSilentPush(0);
		}
		mEncryptSet = (Integer) mParams.get(JSON_KEY_ENCRYPT_SET);
		mData = (Map<String, Object>) mParams.get(JSON_KEY_DATA);
		if(mParams.containsKey(JSON_KEY_RESERVE_ID)) {
			mReserveId = (String) mParams.get(JSON_KEY_RESERVE_ID);
		}
	}
	
	/**
	 * Calls mDeviceRegIds.size(), so the list must be set or parsed first. With three IDs the
	 * summary ends with ", 3 target device".
	 */
	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("[multicast 요청]")
			  .append(" serviceId:").append(mServiceId)
			  .append(", server:").append(mServerRegId)  
			  .append(", ").append(mDeviceRegIds.size()).append(" target device");
		
		return strBuf.toString();
	}

	public String getServiceId() {
		return mServiceId;
	}

	public void setServiceId(String serviceId) {
		mParams.put(JSON_KEY_SERVICE_ID, serviceId);
		this.mServiceId = serviceId;
	}

	public String getMsgId() {
		return mMsgId;
	}

	public void setMsgId(String msgId) {
		mParams.put(JSON_KEY_MSG_ID, msgId);
		this.mMsgId = msgId;
	}

	public String getReserveId() {
		return mReserveId;
	}

	public void setReserveId(String mReserveId) {
		mParams.put(JSON_KEY_RESERVE_ID, mReserveId);
		this.mReserveId = mReserveId;
	}

	public String getServerRegId() {
		return mServerRegId;
	}

	public void setServerRegId(String serverRegId) {
		mParams.put(JSON_KEY_SERVER_REG_ID, serverRegId);
		this.mServerRegId = serverRegId;
	}

	/**
	 * Returns the list object that mParams also holds, so changing its elements changes what the
	 * request carries.
	 */
	public ArrayList<String> getDeviceRegIds() {
		return mDeviceRegIds;
	}

	public void setDeviceRegIds(ArrayList<String> deviceRegIds) {
		mParams.put(JSON_KEY_DEVICE_REG_IDS, deviceRegIds);
		this.mDeviceRegIds = deviceRegIds;
	}

	public int getSilentPush() {
		return mSilentPush;
	}

	/**
	 * The parameter is put into mParams first and then stored in the field; the other setters
	 * follow the same pattern.
	 */
	public void setSilentPush(int SilentPush) {
		mParams.put(JSON_KEY_SILENT_PUSH, SilentPush);
		this.mSilentPush = SilentPush;
	}

	public int getEncryptSet() {
		return mEncryptSet;
	}

	public void setEncryptSet(int encrypt) {
		mParams.put(JSON_KEY_ENCRYPT_SET, encrypt);
		this.mEncryptSet = encrypt;
	}

	public Map<String, Object> getData() {
		return mData;
	}

	/**
	 * The payload here is a map, unlike the string payload of the two downstream request types.
	 */
	public void setData(Map<String, Object> data) {
		mParams.put(JSON_KEY_DATA, data);
		this.mData = data;
	}

}
