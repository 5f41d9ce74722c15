/*
 * Collects the protocol's integer codes: server and storage server types, command ids grouped by
 * hundreds, their asynchronous response ids, and small enumerations for certificate, message
 * queue, upload and download states. All of them are compile-time constants, so classes that use
 * them must be rebuilt when a value changes.
 */
package com.miledor.minerva.appserver.protocol;

public class MinervaProtocol
// ==============================================================================
{
    // 어떤 종류의 서버인지
    public static final int SERVER_TYPE_JAVA = 1;
    public static final int SERVER_TYPE_CSHART = 2;
    public static final int SERVER_TYPE_CPP = 3;
    public static final int SERVER_TYPE_JAVASCRIPT = 4;
    public static final int SERVER_TYPE_PHP = 5;
    public static final int SERVER_TYPE_PYTHON = 6;
    /**
     * Compare with the STORAGE_SERVER_TYPE values below: JAVA is 1 and 101, PHP 5 and 106, PYTHON
     * 6 and 105. The two sets are not a fixed offset apart, so they must be matched by name.
     */
    public static final int SERVER_TYPE_REST = 99;

    public static final int EVENT_GRP_ID = 0;
    public static final int EVT_HEARTBEAT_SERVER_CMD_ID = 2;

    public final static int INTERNAL_APNS_CERT_REG_CMD_ID = 1204;
    public final static int INTERNAL_APNS_CERT_UPDATE_CMD_ID = 1205;
    public final static int INTERNAL_FCM_CERT_REG_CMD_ID = 1206;
    public final static int INTERNAL_FCM_CERT_UPDATE_CMD_ID = 1207;

    /**
     * Each MONITOR_EVT id is its INTERNAL id plus 5000, for example 1204 and 6204, or 1207 and
     * 6207.
     */
    public final static int MONITOR_EVT_APNS_CERT_REG_CMD_ID = 6204;
    public final static int MONITOR_EVT_APNS_CERT_UPDATE_CMD_ID = 6205;
    public final static int MONITOR_EVT_FCM_CERT_REG_CMD_ID = 6206;
    public final static int MONITOR_EVT_FCM_CERT_UPDATE_CMD_ID = 6207;

    public static final int REQ_SRC_CONSOLE = 1;
    public static final int REQ_SRC_APP_SERVER = 2;

    /**
     * Numbering starts again at 1 in each small set: APNS_CERT_STATE_OK, FCM_CERT_STATE_OK,
     * REQ_SRC_CONSOLE and APNS_CERT_TYPE_DEV are all 1. A value therefore means something only
     * together with the set it belongs to.
     */
    public static final int APNS_CERT_TYPE_DEV = 1;
    public static final int APNS_CERT_TYPE_SERVICE = 2;

    public static final int CERT_UPDATE_DATA_SET = 1;
    public static final int CERT_UPDATE_DATA_UNSET = 2;

    public static final int APNS_CERT_STATE_OK = 1;
    public static final int APNS_CERT_STATE_UNKNOWN_ERROR = 2;
    public static final int APNS_CERT_STATE_PASS_NOT_MATCH = 3;

    public static final int FCM_CERT_STATE_OK = 1;
    public static final int FCM_CERT_STATE_UNKNOWN_ERROR = 2;

    /**
     * Each group id is a multiple of 100, and its command ids lie above it within the same
     * hundred: for example CS_GRP_ID 300 with 301 to 354, or DEVICE_GRP_ID 800 with 801 to 804.
     */
    public static final int CS_GRP_ID = 300;
    public static final int CS_SERVER_REG_CMD_ID = 301;
    public static final int CS_SERVER_UNREG_CMD_ID = 302;

    public static final int CS_TRACKING_MSG_STATS_CMD_ID = 331;
    public static final int CS_TRACKING_MSG_DEVICES_CMD_ID = 332;
    public static final int CS_TRACKING_MSG_DEVICE_DETAIL_CMD_ID = 333;

    public static final int CS_TRACKING_BATCH_MSG_DEVICES_CMD_ID = 336;
    public static final int CS_TRACKING_BATCH_MSG_DEVICE_DETAIL_CMD_ID = 337;

    /**
     * Each ASYNC_RES id is its request id plus 11000: 331 gives 11331, 341 gives 11341 and 801
     * gives 11801.
     */
    public static final int ASYNC_RES_CS_TRACKING_MSG_STATS_CMD_ID = 11331;
    public static final int ASYNC_RES_CS_TRACKING_MSG_DEVICES_CMD_ID = 11332;
    public static final int ASYNC_RES_CS_TRACKING_MSG_DEVICE_DETAIL_CMD_ID = 11333;

    public static final int ASYNC_RES_CS_TRACKING_BATCH_MSG_DEVICES_CMD_ID = 11336;
    public static final int ASYNC_RES_CS_TRACKING_BATCH_MSG_DEVICE_DETAIL_CMD_ID = 11337;

    public static final int CS_SET_AUTO_MSG_TRACK_CMD_ID = 341;
    public static final int CS_AUTO_MSG_TRACK_CALLBACK_CMD_ID = 342;
    public static final int ASYNC_RES_CS_SET_AUTO_MSG_TRACK_CMD_ID = 11341;

    public static final int CS_SYNC_UNREG_DEVICES_CMD_ID = 351;
    public static final int CS_SYNC_GET_DEVICE_IDS_CMD_ID = 352;
    public static final int CS_SYNC_GET_DEVICE_IDS_IN_GRP_CMD_ID = 353;
    public static final int CS_SYNC_GET_DEVICE_SIZE_CMD_ID = 354;

    public static final int ASYNC_RES_CS_SYNC_UNREG_DEVICES_CMD_ID = 11351;
    public static final int ASYNC_RES_CS_SYNC_GET_DEVICE_IDS_CMD_ID = 11352;
    public static final int ASYNC_RES_CS_SYNC_GET_DEVICE_IDS_IN_GRP_CMD_ID = 11353;
    public static final int ASYNC_RES_CS_SYNC_GET_DEVICE_SIZE_CMD_ID = 11354;

    public static final int DEVICE_GRP_ID = 800;
    public static final int DEVICE_GRP_CREATE_CMD_ID = 801;
    public static final int DEVICE_GRP_ADD_CMD_ID = 802;
    public static final int DEVICE_GRP_SUBTRACT_CMD_ID = 803;
    public static final int DEVICE_GRP_DELETE_CMD_ID = 804;

    public static final int ASYNC_RES_DEVICE_GRP_CREATE_CMD_ID = 11801;
    public static final int ASYNC_RES_DEVICE_GRP_ADD_CMD_ID = 11802;
    public static final int ASYNC_RES_DEVICE_GRP_SUBTRACT_CMD_ID = 11803;
    public static final int ASYNC_RES_DEVICE_GRP_DELETE_CMD_ID = 11804;

    public static final int CHANNEL_GRP_ID = 400;
    public static final int CH_SETUP_SERVER_CHANNEL_CMD_ID = 403;

    public final static int MSG_GRP_ID = 500;
    public final static int MSG_SEND_MULTICAST_CMD_ID = 502;
    public final static int MSG_SEND_BROADCAST_CMD_ID = 503;
    public final static int MSG_DELIVER_CMD_ID = 504;

    public final static int MSG_DELIVER_UPSTREAM_CMD_ID = 512;

    public final static int MSG_SEND_GROUP_CMD_ID = 561;

    public final static int MSG_SEND_SVR_P2P_CMD_ID = 541;
    public final static int MSG_DELIVER_SVR_P2P_CMD_ID = 542;

    /**
     * This pair runs 0 and 1, unlike the other small sets here, which start at 1.
     */
    public static final int MSG_Q_NOT_SUPPORT = 0;
    public static final int MSG_Q_SUPPORT = 1;

    /**
     * The custom push ids are not a fixed distance from their plain counterparts: multicast is 502
     * and 552, broadcast 503 and 553, group 561 and 554.
     */
    public final static int MSG_SEND_MULTICAST_CUSTOM_PUSH_CMD_ID = 552;
    public final static int MSG_SEND_BROADCAST_CUSTOM_PUSH_CMD_ID = 553;
    public final static int MSG_SEND_GROUP_CUSTOM_PUSH_CMD_ID = 554;
    public final static int MSG_RETRY_CUSTOM_PUSH_CMD_ID = 571;

    public static final int STORAGE_DEVICE_TYPE_ANDROID = 1;
    public static final int STORAGE_DEVICE_TYPE_IOS = 2;

    /**
     * REST is 100 here but 99 among the SERVER_TYPE values, and NODEJS 104 lines up with
     * SERVER_TYPE_JAVASCRIPT 4.
     */
    public static final int STORAGE_SERVER_TYPE_REST = 100;
    public static final int STORAGE_SERVER_TYPE_JAVA = 101;
    public static final int STORAGE_SERVER_TYPE_CSHART = 102;
    public static final int STORAGE_SERVER_TYPE_CPP = 103;
    public static final int STORAGE_SERVER_TYPE_NODEJS = 104;
    public static final int STORAGE_SERVER_TYPE_PYTHON = 105;
    public static final int STORAGE_SERVER_TYPE_PHP = 106;

    public static final int UPLOAD_TYPE_SEQUENCE = 1;
    public static final int UPLOAD_TYPE_MISSED = 2;

    public static final int UPLOAD_STATE_PROGRESS = 1;
    public static final int UPLOAD_STATE_COMPLETED = 2;
    public static final int UPLOAD_STATE_MISSED = 3;
    public static final int UPLOAD_STATE_MISSED_PROGRESS = 4;

    public static final int DOWNLOAD_STATE_SEQEUNCE_ING = 1;
    public static final int DOWNLOAD_STATE_MISSED_ING = 2;

    public final static int FILE_GRP_ID = 900;

    /**
     * Upload uses 901 to 903 and download 905 to 907, each in the order _INIT, plain, _CANCEL.
     */
    public final static int FILE_UPLOAD_INIT_CMD_ID = 901;
    public final static int FILE_UPLOAD_CMD_ID = 902;
    public final static int FILE_UPLOAD_CANCEL_CMD_ID = 903;

    public final static int FILE_DOWNLOAD_INIT_CMD_ID = 905;
    public final static int FILE_DOWNLOAD_CMD_ID = 906;
    public final static int FILE_DOWNLOAD_CANCEL_CMD_ID = 907;

    // 디렉토리
    public final static int DIR_MAKE_CMD_ID = 101;
    /**
     * The directory, file and storage ids have no group id and share values with other constants
     * here. DIR_MAKE_CMD_ID and STORAGE_SERVER_TYPE_JAVA are both 101, so the number alone does
     * not tell which one is meant.
     */
    public final static int DIR_RENAME_CMD_ID = 102;
    public final static int DIR_DELETE_CMD_ID = 103;
    public final static int DIR_GET_INFO_CMD_ID = 111;
    public final static int DIR_LIST_CMD_ID = 112;
    // 파일
    public final static int FILE_RENAME_CMD_ID = 121;
    public final static int FILE_DELETE_CMD_ID = 122;
    public final static int FILE_MOVE_CMD_ID = 123;
    public final static int FILE_GET_INFO_CMD_ID = 124;
    // 용량
    public final static int STORAGE_GET_USAGE_CMD_ID = 131;


}
