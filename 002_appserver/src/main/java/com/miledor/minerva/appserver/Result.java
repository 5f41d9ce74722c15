/*
 * Maps each numeric result code to a fixed message string. Positive 1 means success and the
 * negative codes mean failures. getResultMessage looks up the message for a code, so callbacks can
 * report a code together with its text.
 */
package com.miledor.minerva.appserver;

public class Result {

	public static final int RESULT_OK = 1;
	public static final int RESULT_UNKNOWN_ERROR = -1;
	/**
	 * Failure codes are grouped by range: the -100s are the server registration cases and the
	 * -300s are the channel, network and argument cases.
	 */
	public static final int RESULT_SERVER_NOT_YET_REGISTERED = -101;
	public static final int RESULT_SERVER_REGNAME_ALREADY_REGISTERED = -102;
	public static final int RESULT_OTHER_SERVER_ALREADY_REGISTERED = -103;
	public static final int RESULT_SERVER_ID_NOT_MATCH = -104;
	public static final int RESULT_CHANNEL_ALREADY_CONNECTED = -301;
	public static final int RESULT_CHANNEL_IS_NOT_AVAILABLE = -302;
	public static final int RESULT_NETWORK_IS_NOT_AVAILABLE = -303;
	public static final int RESULT_INVALID_ARGUMENT = -304;
	
	/**
	 * Each *_MSG constant pairs with the code constant of the same name minus the suffix, and
	 * getResultMessage returns it for that code.
	 */
	public static final String RESULT_OK_MSG = "작업이  성공 했습니다.";
	public static final String RESULT_UNKNOWN_ERROR_MSG = "알 수 없는 에러입니다.";
	public static final String RESULT_SERVER_NOT_YET_REGISTERED_MSG = "App 서버가 아직 등록되지 않았습니다.";
	public static final String RESULT_SERVER_REGNAME_ALREADY_REGISTERED_MSG = "이미 동일한 서버 등록 이름이  동일 서비스내에 존재합니다.";
	public static final String RESULT_OTHER_SERVER_ALREADY_REGISTERED_MSG = "이미 다른 App 서버가 등록되었습니다";
	public static final String RESULT_SERVER_ID_NOT_MATCH_MSG = "서버 등록ID가 잘못되었습니다.";
	public static final String RESULT_CHANNEL_ALREADY_CONNECTED_MSG = "채널이 이미 연결되어 있습니다.";
	public static final String RESULT_CHANNEL_IS_NOT_AVAILABLE_MSG = "채널이 가용하지 않은 상태입니다.";
	public static final String RESULT_NETWORK_IS_NOT_AVAILABLE_MSG = "네트워크 연결이 끊어져 있습니다.";
	public static final String RESULT_INVALID_ARGUMENT_MSG = "전달 인자가 잘못되엇습니다.";
	
	/**
	 * The switch uses literal values that equal the constants above, so a new code needs both a
	 * constant and a case here. Any code not listed, for example -200 or 0, falls to default and
	 * gets the unknown-error message.
	 */
	public static String getResultMessage(int resultCode) {
		String msg = "";
		switch (resultCode) {
		case -1:
			msg = RESULT_UNKNOWN_ERROR_MSG;
			break;
		case 1:
			msg = RESULT_OK_MSG;
			break;
		case -101:
			msg = RESULT_SERVER_NOT_YET_REGISTERED_MSG;
			break;
		case -102:
			msg = RESULT_SERVER_REGNAME_ALREADY_REGISTERED_MSG;
			break;
		case -103:
			msg = RESULT_OTHER_SERVER_ALREADY_REGISTERED_MSG;
			break;
		case -104:
			msg = RESULT_SERVER_ID_NOT_MATCH_MSG;
			break;
		case -301:
			msg = RESULT_CHANNEL_ALREADY_CONNECTED_MSG;
			break;
		case -302:
			msg = RESULT_CHANNEL_IS_NOT_AVAILABLE_MSG;
			break;
		case -303:
			msg = RESULT_NETWORK_IS_NOT_AVAILABLE_MSG;
			break;
		case -304:
			msg = RESULT_INVALID_ARGUMENT_MSG;
			break;
		default:
			msg = RESULT_UNKNOWN_ERROR_MSG;
		}
		return msg;
	}
}
