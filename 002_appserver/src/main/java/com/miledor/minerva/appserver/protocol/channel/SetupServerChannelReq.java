/*
 * Carries a setup-server-channel request as a JSON parameter map, mParams, plus typed fields that
 * mirror it. Outgoing constructors fill both the fields and mParams under the short keys declared
 * below. Incoming constructors hand the JSON to the superclass and then copy sId, rId and st out
 * of mParams. Each setter writes mParams first and then the field, so the two stay equal.
 */
package com.miledor.minerva.appserver.protocol.channel;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;

import java.util.Map;

public class SetupServerChannelReq extends Request {

	/**
	 * Short wire keys: every typed field below is stored in mParams under one of these.
	 */
	public static final String JSON_KEY_SERVICE_ID = "sId";

	public static final String JSON_KEY_REG_ID = "rId";

	public static final String JSON_KEY_SRC_TYPE = "st";

	public static final String JSON_KEY_CHANNEL_IDX = "chIdx";

	public static final String JSON_KEY_CHANNEL_SIZE = "tch";

	private String mServiceId;

	private String mRegId;

	private int mSrcType;

	private int mChannelIdx;

	private int mChannelSize;

	// Incoming Constructor
	public SetupServerChannelReq() {
		super(MinervaProtocol.CH_SETUP_SERVER_CHANNEL_CMD_ID);
	}

	/**
	 * Reads only sId, rId and st. st must be present and hold an Integer, or the cast and unboxing
	 * throw, while a missing sId or rId simply leaves that field null.
	 */
	public SetupServerChannelReq(Map<String, Object> reqJSON, boolean isRead) {
		super(reqJSON);
		this.mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		this.mRegId = (String) mParams.get(JSON_KEY_REG_ID);
		this.mSrcType = ((Integer) mParams.get(JSON_KEY_SRC_TYPE)).intValue();
	}

	public SetupServerChannelReq(String reqJSON, boolean isRead) {
		super(reqJSON);
		this.mServiceId = (String) mParams.get(JSON_KEY_SERVICE_ID);
		this.mRegId = (String) mParams.get(JSON_KEY_REG_ID);
		this.mSrcType = ((Integer) mParams.get(JSON_KEY_SRC_TYPE)).intValue();
	}

	// Outgoing Constructor
	public SetupServerChannelReq(String serviceId, String regId, int srcType) {
		// The command id comes first, and then each value goes into both its field and mParams, so
		// the payload and the getters agree from the start.
		super(MinervaProtocol.CH_SETUP_SERVER_CHANNEL_CMD_ID);
		this.mServiceId = serviceId;
		this.mRegId = regId;
		this.mSrcType = srcType;

		this.mParams.put(JSON_KEY_SERVICE_ID, serviceId);
		this.mParams.put(JSON_KEY_REG_ID, regId);
		this.mParams.put(JSON_KEY_SRC_TYPE, srcType);
	}

	/**
	 * Chains to the three-argument constructor first, so mParams ends up with five entries: sId,
	 * rId, st, chIdx and tch.
	 */
	public SetupServerChannelReq(String serviceId, String regId, int srcType, int channelIdx, int channelSize) {
		this(serviceId, regId, srcType);
		this.mChannelIdx = channelIdx;
		this.mChannelSize = channelSize;

		this.mParams.put(JSON_KEY_CHANNEL_IDX, channelIdx);
		this.mParams.put(JSON_KEY_CHANNEL_SIZE, channelSize);
	}

	@Override
	public String describe() {
		StringBuffer strBuf = new StringBuffer();

		strBuf.append("[서버채널 설정 요청] ").append("server:").append(mRegId).append(", service:").append(mServiceId);

		return strBuf.toString();
	}

	public String getRegId() {
		return mRegId;
	}

	public void setRegId(String regId) {
		mParams.put(JSON_KEY_REG_ID, regId);

		this.mRegId = regId;
	}

	public int getSrcType() {
		return mSrcType;
	}

	public void setSrcType(int srcType) {
		this.mParams.put(JSON_KEY_SRC_TYPE, srcType);

		this.mSrcType = srcType;
	}

	public String getServiceId() {
		return mServiceId;
	}

	public void setServiceId(String mServiceId) {
		this.mParams.put(JSON_KEY_SERVICE_ID, mServiceId);

		this.mServiceId = mServiceId;
	}

}
