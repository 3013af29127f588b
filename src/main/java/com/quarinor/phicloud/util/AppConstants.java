/*
 * Gathers app-wide values in one static holder: user message texts, action strings, remote folder
 * paths under root, media type tags, HTTP status numbers and sets of numbered codes. The remote
 * folder paths double as preference keys in CloudPaths, and BackupPolicy reads MSG_CHECK_NETWORK
 * and showTips. Besides the final constants, it holds non-final static fields (scan and upload
 * flags, a contact list, a cache map, counters) that act as process-wide state any class can read
 * and reassign. Two backup paths and the message directory are computed once, when the class is
 * first loaded.
 */
package com.quarinor.phicloud.util;

import android.os.Environment;

import com.quarinor.phicloud.bean.ContactInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * This class includes some constants used in the App.
 */
public class AppConstants {

    /**
     * Texts shown to the user; MSG_CHECK_NETWORK is the toast BackupPolicy raises when no network
     * is available.
     */
    public static final String MSG_CHECK_NETWORK = "请检查网络";
    public static final String MSG_DATA_ERROR = "返回数据错误";
    public static final String MSG_TOKEN_EXPIRED = "token失效，请重新登录";
    public static final String MSG_NETWORK_UNSTABLE = "当前网络连接不稳定，请稍后再试";

    /**
     * Action strings; each value must stay distinct, because code that matches on an action can
     * only tell actions apart by this text.
     */
    public static final String ACTION_LOGOUT = "logout_action";
    public static final String ACTION_SCAN_FINISH = "scan_finish_action";

    /**
     * Start and stop actions come in matching pairs for the same five backup kinds: image, video
     * and the three WX kinds.
     */
    public static final String ACTION_START_IMAGE_BACKUP = "start_image_backup_action";
    public static final String ACTION_START_VIDEO_BACKUP = "start_video_backup_action";
    public static final String ACTION_START_WX_IMAGE_BACKUP = "start_wx_image_backup_action";
    public static final String ACTION_START_WX_VIDEO_BACKUP = "start_wx_video_backup_action";
    public static final String ACTION_START_WX_FILE_BACKUP = "start_wx_file_backup_action";
    public static final String ACTION_STOP_IMAGE_BACKUP = "stop_image_backup_action";
    public static final String ACTION_STOP_VIDEO_BACKUP = "stop_video_backup_action";
    public static final String ACTION_STOP_WX_IMAGE_BACKUP = "stop_wx_image_backup_action";
    public static final String ACTION_STOP_WX_VIDEO_BACKUP = "stop_wx_video_backup_action";
    public static final String ACTION_STOP_WX_FILE_BACKUP = "stop_wx_file_backup_action";
    public static final String ACTION_CLEAR_SERVICE_COUNT = "clear_service_count_action";

    public static final String ACTION_LOGIN_BROADCAST = "login_broadcast_action";

    public static final String ACTION_REGISTER_SUCCESS = "register_success_action";

    public static final String ACTION_UPDATE_WX_DB = "update_wx_db_action";

    public static final String ACTION_UPDATE_AVATAR = "update_avatar_action";
    public static final String ACTION_IMAGE_SHARE = "image_share";
    public static final String ACTION_IMAGE_DELETE = "image_delete";
    public static final String ACTION_LOCAL_IMAGE_DELETE = "local_image_delete";

    /**
     * This is the same text as the platform's connectivity-change broadcast action, so it matches
     * system intents rather than an app-defined action.
     */
    public static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";

    public static final String ACTION_CHECK_PV_PHOTO_AUTOBACKUP = "check_pv_photo_autobackup";
    public static final String ACTION_CHECK_PV_VIDEO_AUTOBACKUP = "check_pv_video_autobackup";

    public static final String CERT_FILE_NAME = "quarinor_com.crt";
    /**
     * The WECHAT_* paths are remote folders under root/file. CloudPaths uses these same strings as
     * preference keys, so changing a value here loses whatever was stored under the old key.
     */
    public static final String WECHAT_NOTE_PATH = "root/file/微信/笔记";

    public static final String WECHAT_IMAGE_PATH = "root/file/微信/图片";

    public static final String WECHAT_VOICE_PATH = "root/file/微信/语音";

    public static final String WECHAT_VIDEO_PATH = "root/file/微信/视频";

    public static final String WECHAT_FILE_PATH = "root/file/微信/文件";
    public static final String WECHAT_CHAT_PATH = "root/file/微信/聊天记录";
    public static final String TRANSFER_FILE_PATH = "root/file/转存文件";
    /**
     * The MODE_, FLAG_, STATE_, OPTION_ and CHOICE_ values are bare numbered codes whose meaning
     * comes from the code that compares against them, so renumbering one changes behaviour there.
     */
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    public static final int MODE_5 = 5;
    public static final String WEIXIN_DATA_NAME = "weixindata";
    public static final String WEIXIN_DATA_TITLE_KEY = "weixindata_title";
    public static final String WEIXIN_DATA_CONTENT_KEY = "weixindata_content";

    public static final int FLAG_0 = 0;
    public static final int FLAG_1 = 1;

    public static final String DEFAULT_IMAGE_URL =
            "http://img5.imgtn.bdimg.com/it/u=4267222417,1017407570&fm=200&gp=0.jpg";

    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;
    public static final int STATE_5 = 5;
    public static final int STATE_6 = 6;
    public static final String ACTION_IMAGE_CLOSED = "image_closed";

    public static final String TOKEN_FAILED_ACTION = "com_quarinor_phibox_token_failed";
    public static final String SELF_TOKEN_FAILED_ACTION = "com_quarinor_phibox_self_token_failed";


    public static final String ACTION_QUICK_CHECK_BP_LIST = "quick_check_bp_list_action";


    public static final String ACTION_LOAD_PHOTO_BACKUP_DB = "load_photo_backup_db_action";
    public static final String ACTION_LOAD_VIDEO_BACKUP_DB = "load_video_backup_db_action";
    public static final String ACTION_STOP_LOAD_PHOTO_BACKUP_DB = "stop_load_photo_backup_db_action";
    public static final String ACTION_STOP_LOAD_VIDEO_BACKUP_DB = "stop_load_video_backup_db_action";

    public static final String ACTION_LOGIN_BROADCAST_FOR_SHARE = "login_broadcast_action_for_share";


    public static final String ACTION_CHECK_CONTACTS = "check_contacts_action";

    public static final String ACTION_DOWNLOAD_TO_PHINAS = "action_download_to_phinas";

    /**
     * Type tags are plain lowercase strings, and comparisons against them are exact.
     */
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_AMR = "amr";
    public static final String TYPE_TXT = "txt";
    public static final String TYPE_OTHER = "other";

    /**
     * Remote folder tree: root holds file, contacts, recycle and notes, and root/file holds the
     * album and WECHAT_PATH branches. These strings are also the keys that CloudPaths stores
     * under.
     */
    public static final String ROOT_FILE_PATH = "root/file";
    public static final String ALBUM_PATH = "root/file/相册";
    public static final String ALBUM_IMAGE_PATH = "root/file/相册/图片";
    public static final String ALBUM_VIDEO_PATH = "root/file/相册/视频";
    /**
     * The DeviceUtils.getDeviceModel() text is appended once during class initialisation, so each
     * device model gets its own folder and preference key, and the value stays fixed for the life
     * of the process.
     */
    public static final String ALBUM_IMAGE_BACKUP_PATH = "root/file/相册/图片/" + DeviceUtils.getDeviceModel();
    public static final String ALBUM_VIDEO_BACKUP_PATH = "root/file/相册/视频/" + DeviceUtils.getDeviceModel();
    public static final String WECHAT_PATH = "root/file/微信";
    public static final String CONTACTS_PATH = "root/contacts";
    public static final String RECYCLE_PATH = "root/recycle";
    public static final String NOTES_PATH = "root/notes";

    public static final int STATE_7 = 7;

    public static final String OPTION_1 = "1";
    public static final String OPTION_2 = "2";
    public static final String OPTION_3 = "3";
    public static final int CHOICE_0 = 0;
    public static final int CHOICE_1 = 1;
    public static final int CHOICE_2 = 2;
    public static final int CHOICE_3 = 3;

    /**
     * RESULT_OK carries the same 200 as HTTP_OK, and successCodeText below holds that number as
     * text.
     */
    public static final int RESULT_OK = 200;

    public static final String REGISTER_TYPE = "register";
    public static final String FORGET_PWD_TYPE = "forget_pwd";

    /**
     * These are the string forms of FLAG_0 and FLAG_1.
     */
    public static final String STR_FLAG_0 = "0";
    public static final String STR_FLAG_1 = "1";

    public static final String USER_DB_SUFFIX = "_user.db";

    /**
     * Built from Environment.getExternalStorageDirectory() at class load. The two relative forms
     * differ only in the case of the first folder letter, so a lookup can try both spellings.
     */
    public static final String WECHAT_MSG_DIR = Environment.getExternalStorageDirectory() + "/tencent/MicroMsg/";
    public static final String WECHAT_MSG_PATH_LOWER = "/tencent/MicroMsg";
    public static final String WECHAT_MSG_PATH_UPPER = "/Tencent/MicroMsg";

    /**
     * Standard HTTP status numbers, used for comparing response codes by name.
     */
    public static final int HTTP_OK = 200;
    public static final int HTTP_BAD_REQUEST = 400;
    public static final int HTTP_UNAUTHORIZED = 401;
    public static final int HTTP_PAYMENT_REQUIRED = 402;
    public static final int HTTP_FORBIDDEN = 403;
    public static final int HTTP_NOT_FOUND = 404;
    public static final int HTTP_METHOD_NOT_ALLOWED = 405;
    public static final int HTTP_NOT_ACCEPTABLE = 406;
    public static final int HTTP_PROXY_AUTH = 407;
    public static final int HTTP_REQUEST_TIMEOUT = 408;
    public static final int HTTP_CONFLICT = 409;
    public static final int HTTP_GONE = 410;
    public static final int HTTP_LENGTH_REQUIRED = 411;
    public static final int HTTP_PRECONDITION_FAILED = 412;
    public static final int HTTP_URI_TOO_LONG = 414;
    public static final int HTTP_SWITCHING_PROTOCOLS = 101;

    /**
     * These are preference key names for the backup folder and count. They are non-final, so any
     * code can reassign them.
     */
    public static String backupImageFolderKey = "backup_image_folder_path";
    public static String backupVideoFolderKey = "backup_video_folder_path";
    public static String backupImageCountKey = "backup_image_count";
    public static String backupVideoCountKey = "backup_video_count";

    /**
     * Process-wide mutable state: any class can change these fields, and their values are not
     * persisted, so they reset to the initial values below whenever the process starts.
     */
    public static List<ContactInfoBean> contactInfoList = new ArrayList<>();
    /**
     * Starts as "0", the same text as STR_FLAG_0.
     */
    public static String selectedFlag = "0";
    public static boolean isScanning = false;
    public static boolean isUploading = false;

    public static HashMap<Long, Long> cacheMap = new HashMap<>();

    public static boolean enableCache = true;

    public static String configName = "config";

    public static int retryCount = 0;
    public static int totalCount = 0;

    public static boolean isLoggedOut = false;

    public static String tabType1 = "1";
    public static String tabType2 = "2";
    public static String tabType3 = "3";
    public static String tabType4 = "4";

    public static String sortType0 = "0";
    public static String sortType1 = "1";
    public static String sortType2 = "2";
    public static String sortType3 = "3";
    public static String sortType4 = "4";

    /**
     * Derived in declaration order, giving stateIdle 0, stateRunning 1 and stateDone 2. Because
     * the fields are non-final, reassigning stateIdle later does not move the other two, which
     * were computed once at class initialisation.
     */
    public static int stateIdle = 0;
    public static int stateRunning = stateIdle + 1;
    public static int stateDone = stateRunning + 1;

    public static String successCodeText = "200";
    /**
     * Holds 10000 as text, beside the 200 in successCodeText.
     */
    public static String maxLimitText = "10000";

    /**
     * 10 * 1024 is computed as an int (10240), then the 1024L widens it to long, giving 10485760
     * bytes.
     */
    public static long maxFileSize = 10 * 1024 * 1024L;

    public static int defaultMode = 0;
    public static int altMode = 1;

    public static boolean isDebugMode = false;

    /**
     * BackupPolicy.canBackup shows its WiFi-only toast only while this is false, so with the
     * initial true that toast stays hidden.
     */
    public static boolean showTips = true;

    public static String appId = "YOUR_APP_ID";
    public static String appSecret = "YOUR_APP_SECRET";

    public static String listSortTypeKey = "lsType";

    /**
     * The inner class is not static, yet it may declare this field because the value is a
     * compile-time constant. Read it as AppConstants.Limits.DEFAULT_PAGE_SIZE without any
     * instance.
     */
    public class Limits {
        public static final int DEFAULT_PAGE_SIZE = 50;
    }
}
