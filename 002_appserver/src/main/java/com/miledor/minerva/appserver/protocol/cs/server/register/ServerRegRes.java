/*
 * Holds the result of an app server registration: a registration id, a registration name, a
 * channel URL and a channel count. Outgoing replies start from a result code, with the command id
 * put under cId in mResultJson, and the setters fill mParams and the matching field together.
 * Incoming replies hand the JSON to the superclass and then copy all four values out of mParams.
 */
package com.miledor.minerva.appserver.protocol.cs.server.register;

import com.miledor.minerva.appserver.protocol.MinervaProtocol;
import com.miledor.minerva.appserver.protocol.Request;
import com.miledor.minerva.appserver.protocol.Response;

import java.util.Map;

public class ServerRegRes extends Response {

	public static final String JSON_KEY_RESULT_SERVER_REG_ID = "sRId";

	public static final String JSON_KEY_RESULT_SERVER_REG_NAME = "rn";

	public static final String JSON_KEY_RESULT_CHANNEL_URL = "cu";

	public static final String JSON_KEY_RESULT_CHANNEL_COUNT = "cc";

	private String mServerRegId;

	private String mServerRegName;

	private String mChannelUrl;

	/**
	 * Held as an Integer, so a reply without cc leaves it null rather than 0.
	 */
	private Integer mChannelCount;

	// Outgoing
	public ServerRegRes(int resultCode) {
		super(resultCode);

		this.mCmdId = MinervaProtocol.CS_SERVER_REG_CMD_ID;
		mResultJson.put("cId", mCmdId);
	}

	// Outgoing Error
	public ServerRegRes(Request req, int resultCode) {
		super(req, resultCode);
	}

	// Incoming
	public ServerRegRes(String resJSON, boolean isRead) {
		// Plain casts with no unboxing, so any of the four keys may be missing, and its field is
		// then null.
		super(resJSON);
		this.mServerRegId = (String) mParams.get(JSON_KEY_RESULT_SERVER_REG_ID);
		this.mServerRegName = (String) mParams.get(JSON_KEY_RESULT_SERVER_REG_NAME);
		this.mChannelUrl = (String) mParams.get(JSON_KEY_RESULT_CHANNEL_URL);
		this.mChannelCount = (Integer) mParams.get(JSON_KEY_RESULT_CHANNEL_COUNT);

	}

	// Incoming
	public ServerRegRes(Map<String, Object> resJSON, boolean isRead) {
		super(resJSON);
		this.mServerRegId = (String) mParams.get(JSON_KEY_RESULT_SERVER_REG_ID);
		this.mServerRegName = (String) mParams.get(JSON_KEY_RESULT_SERVER_REG_NAME);
		this.mChannelUrl = (String) mParams.get(JSON_KEY_RESULT_CHANNEL_URL);
		this.mChannelCount = (Integer) mParams.get(JSON_KEY_RESULT_CHANNEL_COUNT);

	}

	@Override
	public String describe() {
		// Log label with the registration id and the result code; the id prints as null when the
		// incoming JSON had no sRId.
		StringBuffer strBuf = new StringBuffer();

		strBuf.append("[서버 등록 요청 완료] ").append("서버:").append(this.mServerRegId).append(", 결과:")
				.append(this.mResultCode);

		return strBuf.toString();
	}

	public String getServerRegId() {
		return mServerRegId;
	}

	public void setServerRegId(String serverRegId) {
		mParams.put(JSON_KEY_RESULT_SERVER_REG_ID, serverRegId);

		this.mServerRegId = serverRegId;
	}

	public String getServerRegName() {
		return mServerRegName;
	}

	public void setServerRegName(String serverRegName) {
		mParams.put(JSON_KEY_RESULT_SERVER_REG_NAME, serverRegName);

		this.mServerRegName = serverRegName;
	}

	public String getChannelUrl() {
		return mChannelUrl;
	}

	/**
	 * There is no setter for the count; only the incoming constructors assign it, from cc.
	 */
	public int getChannelCount() {
		return mChannelCount;
	}

	public void setChannelUrl(String channelUrl) {
		mParams.put(JSON_KEY_RESULT_CHANNEL_URL, channelUrl);

		this.mChannelUrl = channelUrl;
	}

}
