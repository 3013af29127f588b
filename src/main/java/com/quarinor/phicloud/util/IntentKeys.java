/*
 * Shared key names for Intent extras, plus integer codes. Both the sending and receiving sides
 * must use the same constant, because extras are looked up by exact string.
 */
package com.quarinor.phicloud.util;

/**
 * The intent keys.
 */
public interface IntentKeys {
    String TYPE = "type";
    String ACCOUNT = "account";
    String CODE = "code";
    String PWD = "pwd";
    String PHOTO = "photo";
    String VIDEO = "video";
    String WX = "wx";
    String ALL = "all";
    String FROM_BACK_MAIN_ACTIVITY = "from_back_main_activity";
    String MEDIA_PATH = "media_path";
    String MEDIA_COUNT = "media_count";
    String VIDEO_PATH = "video_path";
    String VIDEO_DOWNLOAD_URL = "video_download_url";
    String VIDEO_NAME = "video_name";
    String VIDEO_SIZE = "video_size";
    String VIDEO_TIME = "video_time";
    String VIDEO_REMOTE_PATH = "video_remote_path";
    String VIDEO_FILE_KEY = "video_file_key";
    String VIDEO_REQUEST_DOWNLOAD_URL = "video_request_download_url";
    /**
     * UserSession.startLoginActivity sets this extra to true whenever it opens the login screen.
     */
    String IS_REFRESH_LOGIN = "is_refresh_login";
    String IMAGE_PATH = "image_path";
    String EXTRA_INFO_BEAN = "extra_info_bean";
    String EXTRA_BUNDLE = "extra_bundle";
    String KEY = "key";
    String PATH = "path";
    String FROM = "from";

    String CONTACT_DATA = "contact_data";

    String FILE_NAME = "file_name";
    String FILE_KEY = "file_key";
    String FILE_URL = "file_url";

    String WX_NOTE = "wx_note";
    String FILE_PATH = "file_path";

    /**
     * These two values are camel case, unlike the underscore style of the other keys, so match
     * them exactly.
     */
    String IS_FIRST_RUN = "isFirstRun";
    String IS_SERVICE_AGREE = "isServiceAgree";

    String ID_TOKEN_FAILED = "id_token_failed";

    String GOODS = "goods";
    String PRICE_DIFFERENCE = "price_didderence";
    String REMOTE_FOLDER_PATH = "remote_folder_path";
    String REMOTE_FOLDER_KEY = "remote_folder_key";
    String NAS_D_TASK_ID = "nas_d_task_id";
    String IS_BELONG_HISTORY_LIST = "is_belong_history_list";
    /**
     * The integer codes carry no meaning here; callers decide what each number signals, so values
     * must stay distinct wherever they are compared.
     */
    int CODE_100 = 100;
    int CODE_101 = 101;
    int CODE_102 = 102;
    int CODE_103 = 103;
    int CODE_104 = 104;
    int CODE_1001 = 1001;
    int CODE_1002 = 1002;
    int CODE_2001 = 2001;
}
