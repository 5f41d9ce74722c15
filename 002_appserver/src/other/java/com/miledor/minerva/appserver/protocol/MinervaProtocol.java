/*
 * Defines the integer constants of the protocol: server types, command ids and several small state
 * codes. Each command id is a group base plus an offset. The bases are 0 for events, 300 for
 * control services, 400 for channel setup, 500 for messages, 800 for device groups and 900 for
 * files, so each *_CMD_ID's hundreds digit names its group. Async response ids add 11000 to the
 * command they answer. The storage device types, storage server types, upload formats and upload
 * and download states are separate code sets whose values overlap, so a value must be read in
 * context.
 */
package com.miledor.minerva.appserver.protocol;

public class MinervaProtocol {
	
	// Server Type
	public static final int SERVER_TYPE_JAVA          = 1;
	public static final int SERVER_TYPE_CSHART        = 2;
	public static final int SERVER_TYPE_CPP           = 3;
	public static final int SERVER_TYPE_JAVASCRIPT    = 4;
	public static final int SERVER_TYPE_PHP           = 5;
	public static final int SERVER_TYPE_PYTHON        = 6; 
	/**
	 * REST is set apart at 99 rather than following the language types at 7.
	 */
	public static final int SERVER_TYPE_REST          = 99;
	
	/*************************************************************************************************
	 ************************************************************************************************
	 ************************************************************************************************
	 * Event
	 *  
	 */
	
	public static final int EVENT_GRP_ID = 0;
	
	/**
	 * EVENT_GRP_ID is 0, so the heartbeat command id is simply 2.
	 */
	public static final int EVT_HEARTBEAT_SERVER_CMD_ID 						= (EVENT_GRP_ID+2);
	 
	/*************************************************************************************************
	 ************************************************************************************************
	 ************************************************************************************************
	 * App Server관련 Control Services 
	 * 
	 */
	public static final int CS_GRP_ID = 300;
	 
	/**
	 * Registration and unregistration are 301 and 302; the tracking commands that follow jump to
	 * offsets 31 to 37, giving 331, 332, 333, 336 and 337.
	 */
	public static final int CS_SERVER_REG_CMD_ID 								= (CS_GRP_ID+1);
	public static final int CS_SERVER_UNREG_CMD_ID 								= (CS_GRP_ID+2);	 
	public static final int CS_TRACKING_MSG_STATS_CMD_ID                        = (CS_GRP_ID+31);
	public static final int CS_TRACKING_MSG_DEVICES_CMD_ID                      = (CS_GRP_ID+32);
	public static final int CS_TRACKING_MSG_DEVICE_DETAIL_CMD_ID                = (CS_GRP_ID+33);
	public static final int CS_TRACKING_BATCH_MSG_DEVICES_CMD_ID                = (CS_GRP_ID+36);
	public static final int CS_TRACKING_BATCH_MSG_DEVICE_DETAIL_CMD_ID          = (CS_GRP_ID+37);
	
	
	// Async 응답 아이디
	// [ASYNC_RES]_ 11000+CS_TRACKING_MSG_STATS_CMD_ID
	public static final int ASYNC_RES_CS_TRACKING_MSG_STATS_CMD_ID                        = 11000+CS_TRACKING_MSG_STATS_CMD_ID;
	/**
	 * Each async id is 11000 plus its command id; for example, 11000 + 332 = 11332 for the devices
	 * tracking response. Only the tracking commands in this group have async ids; registration and
	 * unregistration have none.
	 */
	public static final int ASYNC_RES_CS_TRACKING_MSG_DEVICES_CMD_ID                      = 11000+CS_TRACKING_MSG_DEVICES_CMD_ID;
	public static final int ASYNC_RES_CS_TRACKING_MSG_DEVICE_DETAIL_CMD_ID                = 11000+CS_TRACKING_MSG_DEVICE_DETAIL_CMD_ID;
	public static final int ASYNC_RES_CS_TRACKING_BATCH_MSG_DEVICES_CMD_ID                = 11000+CS_TRACKING_BATCH_MSG_DEVICES_CMD_ID;
	public static final int ASYNC_RES_CS_TRACKING_BATCH_MSG_DEVICE_DETAIL_CMD_ID          = 11000+CS_TRACKING_BATCH_MSG_DEVICE_DETAIL_CMD_ID;
	 
	 
	/*************************************************************************************************
	 ************************************************************************************************
	 ************************************************************************************************
	 * App Server에  Device Grouping 을 지원을 위한 프로토콜
	 * 
	 */
		
	public static final int DEVICE_GRP_ID = 800;
	
	/**
	 * Device group commands are 801 to 804, in the order create, add, subtract, delete.
	 */
	public static final int DEVICE_GRP_CREATE_CMD_ID 							= (DEVICE_GRP_ID+1);
	public static final int DEVICE_GRP_ADD_CMD_ID 								= (DEVICE_GRP_ID+2);	 
	public static final int DEVICE_GRP_SUBTRACT_CMD_ID 							= (DEVICE_GRP_ID+3);	 
	public static final int DEVICE_GRP_DELETE_CMD_ID 							= (DEVICE_GRP_ID+4);	 
	
	// Async 응답 아이디
	// [ASYNC_RES]_ 11000+DEVICE_GRP_CREATE_CMD_ID
	public static final int ASYNC_RES_DEVICE_GRP_CREATE_CMD_ID                  = 11000+DEVICE_GRP_CREATE_CMD_ID;
	/**
	 * Async device group ids therefore run from 11801 to 11804; since every base command id here
	 * is below 1000, an async id cannot equal a base id.
	 */
	public static final int ASYNC_RES_DEVICE_GRP_ADD_CMD_ID                     = 11000+DEVICE_GRP_ADD_CMD_ID;
	public static final int ASYNC_RES_DEVICE_GRP_SUBTRACT_CMD_ID                = 11000+DEVICE_GRP_SUBTRACT_CMD_ID;
	public static final int ASYNC_RES_DEVICE_GRP_DELETE_CMD_ID                  = 11000+DEVICE_GRP_DELETE_CMD_ID;

	/*************************************************************************************************
	 ************************************************************************************************
	 ************************************************************************************************
	 * App Server 와 Channel 서버간의 연결
	 * 
	 */
	public static final int CHANNEL_GRP_ID = 400;
	
	/**
	 * Only one channel command is defined, at offset 3, which gives 403.
	 */
	public static final int CH_SETUP_SERVER_CHANNEL_CMD_ID       = (CHANNEL_GRP_ID+3);
	 
	 
	/*************************************************************************************************
	 ************************************************************************************************
	 ************************************************************************************************
	 * 서버간에 Message 전달을 위한 프로토콜
	 * 
	 */	
	public static final int MSG_GRP_ID = 500;
	
	/**
	 * Plain message commands use low offsets: multicast 502, broadcast 503, deliver 504 and
	 * upstream deliver 512.
	 */
	public static final int MSG_SEND_MULTICAST_CMD_ID                  = (MSG_GRP_ID+2);	 
	public static final int MSG_SEND_BROADCAST_CMD_ID                  = (MSG_GRP_ID+3);
	public static final int MSG_DELIVER_CMD_ID                  		= (MSG_GRP_ID+4);	 
	public static final int MSG_DELIVER_UPSTREAM_CMD_ID                 = (MSG_GRP_ID+12);
	
	/**
	 * Group send sits at 561, above the custom push block at 552 to 554.
	 */
	public static final int MSG_SEND_GROUP_CMD_ID                       = (MSG_GRP_ID+61);
	/**
	 * These two are plain 0 and 1, not offsets from MSG_GRP_ID, so they are not command ids even
	 * though they are declared among them.
	 */
	public static final int MSG_Q_NOT_SUPPORT                           = (0);
	public static final int MSG_Q_SUPPORT                               = (1);	
	
	/**
	 * Custom push commands add 50 to the offsets of the plain sends, so multicast 502 becomes 552
	 * and broadcast 503 becomes 553. Group custom push is 554, not 50 above group send's 561.
	 */
	public static final int MSG_SEND_MULTICAST_CUSTOM_PUSH_CMD_ID       = (MSG_GRP_ID+52);	 
	public static final int MSG_SEND_BROADCAST_CUSTOM_PUSH_CMD_ID       = (MSG_GRP_ID+53);
	public static final int MSG_SEND_GROUP_CUSTOM_PUSH_CMD_ID            = (MSG_GRP_ID+54);
	/**
	 * Retry custom push is 571 and has no plain counterpart in this group.
	 */
	public static final int MSG_RETRY_CUSTOM_PUSH_CMD_ID                  = (MSG_GRP_ID+71);
	 
	/*************************************************************************************************
	 ************************************************************************************************
	 ************************************************************************************************
	 * 	Minerva Storage Server 에서 사용하는 Device Type
	 */
	public static final int STORAGE_DEVICE_TYPE_ANDROID = 1;
	/**
	 * Storage device types are a separate set of 1 and 2 and overlap server type values 1 and 2,
	 * so a value alone does not tell which set it belongs to.
	 */
	public static final int STORAGE_DEVICE_TYPE_IOS	= 2;
	
	
	/*************************************************************************************************
	 ************************************************************************************************
	 ************************************************************************************************
	 * 	Minerva Storage Server 에서 사용하는 ServerType
	 * 
	 */
	public static final int STORAGE_SERVER_TYPE_REST    = 100;
	/**
	 * Storage server types are not always server types plus 100: JAVA 1 matches 101 and CPP 3
	 * matches 103, but REST 99 is 100, PYTHON 6 is 105 and PHP 5 is 106, so converting between the
	 * two sets needs an explicit mapping, not an offset.
	 */
	public static final int STORAGE_SERVER_TYPE_JAVA    = 101;
	public static final int STORAGE_SERVER_TYPE_CSHART    	= 102;
	public static final int STORAGE_SERVER_TYPE_CPP     	= 103;
	public static final int STORAGE_SERVER_TYPE_NODEJS    	= 104;
	public static final int STORAGE_SERVER_TYPE_PYTHON    	= 105;
	public static final int STORAGE_SERVER_TYPE_PHP     	= 106;
	
	/*************************************************************************************************
	 ************************************************************************************************
	 ************************************************************************************************
	 * 	파일업로드 포맷 	 
	 */
	public static final int UPLOAD_TYPE_SEQUENCE         = 1;
	public static final int UPLOAD_TYPE_MISSED         = 2;
	 
	/*************************************************************************************************
	 ************************************************************************************************
	 ************************************************************************************************
	 * 	업로드 볼륨 상태
	 */
	public static final int UPLOAD_STATE_PROGRESS         = 1;
	public static final int UPLOAD_STATE_COMPLETED        = 2;
	/**
	 * UPLOAD_TYPE_MISSED and UPLOAD_STATE_MISSED share a word but not a value, 2 and 3, so the
	 * format and state sets must not be mixed.
	 */
	public static final int UPLOAD_STATE_MISSED           = 3;
	public static final int UPLOAD_STATE_MISSED_PROGRESS  = 4;
	
	/*************************************************************************************************
	 ************************************************************************************************
	 ************************************************************************************************
	 * 	다운로드 상태
	 */
	public static final int DOWNLOAD_STATE_ING = 1;
	/**
	 * As with upload states, in progress is 1 and completed is 2, but download has no missed
	 * states.
	 */
	public static final int DOWNLOAD_STATE_COMPLETED = 2;
	
	
	
	/*************************************************************************************************
	 ************************************************************************************************
	 ************************************************************************************************
	 * File 상태 관련, File 업로드, Delete 하기 위한 Protocol 
	 * 
	 */	
	public static final int FILE_GRP_ID = 900;
	
	/**
	 * File commands run from 901 to 907 with no gaps: upload init, upload, upload cancel, delete,
	 * then download init, download and download cancel.
	 */
	public static final int FILE_UPLOAD_INIT_CMD_ID                           = (FILE_GRP_ID+1);	 
	public static final int FILE_UPLOAD_CMD_ID                                = (FILE_GRP_ID+2);	 
	public static final int FILE_UPLOAD_CANCEL_CMD_ID                         = (FILE_GRP_ID+3);
	public static final int FILE_DELETE_CMD_ID                                = (FILE_GRP_ID+4);	 
	public static final int FILE_DOWNLOAD_INIT_CMD_ID                         = (FILE_GRP_ID+5);	 
	public static final int FILE_DOWNLOAD_CMD_ID                              = (FILE_GRP_ID+6);	 
	public static final int FILE_DOWNLOAD_CANCEL_CMD_ID                       = (FILE_GRP_ID+7);	 
	
	// Async 응답 아이디
	// [ASYNC_RES]_ 11000+FILE_UPLOAD_INIT_CMD_ID
	public static final int ASYNC_RES_FILE_UPLOAD_INIT_CMD_ID                  = 11000+FILE_UPLOAD_INIT_CMD_ID;
	/**
	 * Every file command has an async id, 11901 to 11907, in the same order as the commands.
	 */
	public static final int ASYNC_RES_FILE_UPLOAD_CMD_ID                       = 11000+FILE_UPLOAD_CMD_ID;
	public static final int ASYNC_RES_FILE_UPLOAD_CANCEL_CMD_ID                = 11000+FILE_UPLOAD_CANCEL_CMD_ID;
	public static final int ASYNC_RES_FILE_DELETE_CMD_ID                       = 11000+FILE_DELETE_CMD_ID;
	public static final int ASYNC_RES_FILE_DOWNLOAD_INIT_CMD_ID                = 11000+FILE_DOWNLOAD_INIT_CMD_ID;
	public static final int ASYNC_RES_FILE_DOWNLOAD_CMD_ID                     = 11000+FILE_DOWNLOAD_CMD_ID;
	public static final int ASYNC_RES_FILE_DOWNLOAD_CANCEL_CMD_ID              = 11000+FILE_DOWNLOAD_CANCEL_CMD_ID;
}
