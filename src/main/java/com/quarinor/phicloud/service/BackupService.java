/*
 * Runs as an Android background service that keeps local records of media and Wx files up to date
 * and drives automatic uploads for five categories, keyed by the transfer ids "PV/image",
 * "PV/video", "WX/image", "WX/video" and "WX/other". On creation it registers receivers, a file
 * watcher and content observers, starts scan tasks, builds the five static uploaders, and
 * schedules a repeating transfer-list check and a delayed resume. Each upload method picks the
 * first not-backed-up record of its category and uploads it. The upload callback then posts a
 * handler message, and the handler re-checks settings, policy and uploader state before uploading
 * the next record, so files go up one at a time. Broadcasts start and stop categories, react to
 * network and battery changes and rebuild the folder lists held in preferences, while static
 * accessors expose the uploaders to other components.
 */
package com.quarinor.phicloud.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.selleria.photo.photopick.bean.PhotoDirectory;
import com.selleria.photo.photopick.loader.MediaStoreHelper;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.backup.FileOperateAction;
import com.quarinor.phicloud.backup.PvBackupAction;
import com.quarinor.phicloud.backup.WxBackupAction;
import com.quarinor.phicloud.bean.KeyBean;
import com.quarinor.phicloud.bean.MediaFolderItem;
import com.quarinor.phicloud.bean.MediaItem;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.ResultBean;
import com.quarinor.phicloud.bean.SearchFileItem;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.bean.WXFileItem;
import com.quarinor.phicloud.db.MediaItemManager;
import com.quarinor.phicloud.db.TransferItemManager;
import com.quarinor.phicloud.db.WXFileItemManager;
import com.quarinor.phicloud.listener.BroadcastCallback;
import com.quarinor.phicloud.listener.ContactsObserver;
import com.quarinor.phicloud.listener.MediaObserver;
import com.quarinor.phicloud.listener.ProgressReporter;
import com.quarinor.phicloud.listener.WXFileObserver;
import com.quarinor.phicloud.scan.ImageScanTask;
import com.quarinor.phicloud.scan.VideoScanTask;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.BackupPolicy;
import com.quarinor.phicloud.util.BatteryConfig;
import com.quarinor.phicloud.util.BroadcastRegister;
import com.quarinor.phicloud.util.BroadcastRegister2;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.DeviceUtils;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.JsonUtils2;
import com.quarinor.phicloud.util.NetworkUtils2;
import com.quarinor.phicloud.util.PrefsHelper;
import com.quarinor.phicloud.util.ToastUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Request;

/**
 * 备份后台服务
 * <p>
 * 作用：1、扫描和监听各个备份位置的更新；2、启动自动备份操作
 */

public class BackupService extends Service implements BroadcastCallback {
    private static ProgressReporter callback;

    /**
     * Public and static so other components can read it; it is set only for PvScanTask modes 0 and
     * 1 and is cleared when any PvScanTask reaches onScanFinished.
     */
    public static boolean scanning = false;
    private final String TAG = "BackupService";
    private final int NO_ID = -1;
    /**
     * The five uploaders are static so the static getters and is*Running queries can reach them
     * without a service reference; they are assigned only in onCreate, so those static methods
     * must not be called before the service has been created, or they dereference null.
     */
    private static WxBackupAction wxPhotoUploader;
    private static WxBackupAction wxVideoUploader;
    private static WxBackupAction wxFileUploader;
    private static PvBackupAction pvImageUploader;
    private static PvBackupAction pvVideoUploader;
    /**
     * The observers and watcher are kept in fields only so that onDestroy can unregister or stop
     * the same instances it registered.
     */
    private MediaObserver imageObserver;
    private MediaObserver videoObserver;
    private ContactsObserver contactsObserver;
    private WXFileObserver fileWatcher;
    private BroadcastRegister2 receiverRegistry;
    private BroadcastRegister networkReceiver;
    /**
     * Records whether the contacts observer is currently registered through
     * registerContactsObserver, so repeated permission checks register it at most once and a
     * revoked permission unregisters it again.
     */
    private boolean contactsPermissionGranted = false;

    /**
     * Both counters start at 1 and are set to 0 by the "clear_service_count_action" broadcast.
     */
    private int pvScanCount = 1;

    private int wxScanCount = 1;
    /**
     * Set to true by the end of the first Wx or PV scan respectively; nothing in this class sets
     * them back to false.
     */
    private static boolean wxScanFinished = false;
    private static boolean pvScanFinished = false;
    /**
     * Starts true and is cleared by the first PvScanTask that finishes; while it is true the
     * connectivity case skips rescans and goes straight to the disconnected branch, even when a
     * network is available.
     */
    private boolean scanIdle = true;
    /**
     * Timestamps of the last Wi-Fi and mobile connectivity events, used to debounce bursts of
     * broadcasts; 0 means no event of that kind has been seen yet.
     */
    private long lastWifiTime = 0;
    private long lastMobileTime = 0;
    /**
     * Budget for MSG_QUICK_CHECK: each check decrements it first, so starting from 6 the checks at
     * values 5, 4, 3, 2 and 1 run resumeTransfers, and the one that brings it to 0 instead
     * schedules MSG_RESET_RETRY, which restores 6 after 480000 ms.
     */
    private int retryCount = 6;

    /**
     * Codes 0 to 4 are the per-category continuation messages posted from upload callbacks; codes
     * 5 to 9 drive periodic checks, start requests, quick retries and the delayed resume.
     */
    public static final int MSG_PV_IMAGE = 0;
    public static final int MSG_PV_VIDEO = 1;
    public static final int MSG_WX_IMAGE = 2;
    public static final int MSG_WX_VIDEO = 3;
    public static final int MSG_WX_FILE = 4;
    public static final int MSG_CHECK_TRANSFER_LIST = 5;
    public static final int MSG_START_UPLOAD = 6;
    public static final int MSG_QUICK_CHECK = 7;
    public static final int MSG_RESET_RETRY = 8;
    public static final int MSG_RESUME_BACKUP = 9;
    /**
     * The latest scan tasks are held so they can be cancelled by stopAllUploads or the stop_load
     * broadcasts; replacing a reference only drops it and does not cancel the task it pointed to.
     */
    ImageScanTask photoScanTask;
    VideoScanTask videoScanTask;

    /**
     * A Handler built without a Looper binds to the looper of the thread that creates the service,
     * which is the main thread, so every upload continuation, policy check and status report below
     * runs there, whichever thread posted the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PV_IMAGE:
                    // PV image continuation: while the uploader still reports uploading, the next
                    // file is sent only if the auto-backup setting is on and canBackupWithHints
                    // allows it; otherwise the category is reported failed and moved to state 3,
                    // which ends the loop because nothing reposts MSG_PV_IMAGE.
                    if (pvImageUploader.isUploading()) {
                        if (!AppSettings.isAutoBackupPhoto()) {
                            Log.i(TAG, "pvImageAction is disable");
                            pvImageUploader.sendTransferStatus("PV/image",
                                    TransferItem.STATUS_UPLOAD_FAIL, true);
                            pvImageUploader.setState(3);

                        } else if (BackupPolicy.canBackupWithHints()) {
                            uploadPvImage();
                        } else {
                            Log.i(TAG, "pvImageAction is not go on");
                            pvImageUploader.sendTransferStatus("PV/image",
                                    TransferItem.STATUS_UPLOAD_FAIL, true);
                            pvImageUploader.setState(3);
                        }
                    } else {
                        // The uploader stopped uploading between posts, so isFinished decides how
                        // to report it: a finished uploader is reported as failed with state 3,
                        // any other stop is reported as a pause with state 2.
                        if (pvImageUploader.isFinished()) {
                            Log.i(TAG, "影像图片备份已失败");
                            pvImageUploader.sendTransferStatus("PV/image",
                                    TransferItem.STATUS_UPLOAD_FAIL, true);
                            pvImageUploader.setState(3);
                        } else {
                            Log.i(TAG, "影像图片备份已暂停");
                            pvImageUploader.sendTransferStatus("PV/image",
                                    TransferItem.STATUS_UPLOADING_PAUSE, true);
                            pvImageUploader.setState(2);
                        }
                    }
                    break;
                // Same decision tree as the image case, using the video setting and
                // pvVideoUploader with its own "PV/video" status id.
                case MSG_PV_VIDEO:
                    if (pvVideoUploader.isUploading()) {
                        if (!AppSettings.isAutoBackupVideo()) {
                            Log.i(TAG, "pvVideoAction is disable");
                            pvVideoUploader.sendTransferStatus("PV/video",
                                    TransferItem.STATUS_UPLOAD_FAIL, true);
                            pvVideoUploader.setState(3);
                        } else if (BackupPolicy.canBackupWithHints()) {
                            uploadPvVideo();
                        } else {
                            Log.i(TAG, "pvVideoAction is not go on");
                            pvVideoUploader.sendTransferStatus("PV/video",
                                    TransferItem.STATUS_UPLOAD_FAIL, true);
                            pvVideoUploader.setState(3);
                        }
                    } else {
                        if (pvVideoUploader.isFinished()) {
                            Log.i(TAG, "影像视频片备份已失败");
                            pvVideoUploader.sendTransferStatus("PV/video",
                                    TransferItem.STATUS_UPLOAD_FAIL, true);
                            pvVideoUploader.setState(3);
                        } else {
                            Log.i(TAG, "影像视频片备份已暂停");
                            pvVideoUploader.sendTransferStatus("PV/video",
                                    TransferItem.STATUS_UPLOADING_PAUSE, true);
                            pvVideoUploader.setState(2);
                        }
                    }
                    break;
                case MSG_WX_IMAGE:
                    // Wx categories query isRunning instead of isUploading, report through
                    // reportCategoryStatusAndSave, and gate on BackupPolicy.canBackup rather than
                    // canBackupWithHints, so PV and Wx can react differently to the same device
                    // conditions.
                    if (wxPhotoUploader.isRunning()) {
                        if (!AppSettings.isAutoWxPhoto()) {
                            Log.i(TAG, "wxPhotoAction is disable");
                            wxPhotoUploader.reportCategoryStatusAndSave("WX/image",
                                    TransferItem.STATUS_UPLOAD_FAIL, true);
                            wxPhotoUploader.setState(3);
                        } else if (BackupPolicy.canBackup()) {
                            uploadWxPhoto();
                        } else {
                            Log.i(TAG, "wxPhotoAction is not go on");
                            wxPhotoUploader.reportCategoryStatusAndSave("WX/image",
                                    TransferItem.STATUS_UPLOAD_FAIL, true);
                            wxPhotoUploader.setState(3);
                        }
                    } else {
                        if (wxPhotoUploader.isFinished()) {
                            Log.i(TAG, "微信图片备份已失败");
                            wxPhotoUploader.reportCategoryStatusAndSave("WX/image",
                                    TransferItem.STATUS_UPLOAD_FAIL, true);
                            wxPhotoUploader.setState(3);
                        } else {
                            Log.i(TAG, "微信图片备份已暂停");
                            wxPhotoUploader.reportCategoryStatusAndSave("WX/image",
                                    TransferItem.STATUS_UPLOADING_PAUSE, true);
                            wxPhotoUploader.setState(2);
                        }
                    }
                    break;
                case MSG_WX_VIDEO:
                    if (wxVideoUploader.isRunning()) {
                        if (!AppSettings.isAutoWxVideo()) {
                            Log.i(TAG, "wxVideoAction is disable");
                            wxVideoUploader.reportCategoryStatusAndSave("WX/video",
                                    TransferItem.STATUS_UPLOAD_FAIL, true);
                            wxVideoUploader.setState(3);
                        } else if (BackupPolicy.canBackup()) {
                            uploadWxVideo();
                        } else {
                            Log.i(TAG, "wxVideoAction is not go on");
                            wxVideoUploader.reportCategoryStatusAndSave("WX/video",
                                    TransferItem.STATUS_UPLOAD_FAIL, true);
                            wxVideoUploader.setState(3);
                        }
                    } else {
                        if (wxVideoUploader.isFinished()) {
                            Log.i(TAG, "微信视频备份已失败");
                            wxVideoUploader.reportCategoryStatusAndSave("WX/video",
                                    TransferItem.STATUS_UPLOAD_FAIL, true);
                            wxVideoUploader.setState(3);
                        } else {
                            Log.i(TAG, "微信视频备份已暂停");
                            wxVideoUploader.reportCategoryStatusAndSave("WX/video",
                                    TransferItem.STATUS_UPLOADING_PAUSE, true);
                            wxVideoUploader.setState(2);
                        }
                    }
                    break;
                case MSG_WX_FILE:
                    Log.i("xu", "----------wxfile");
                    // Same pattern for the "WX/other" category, which covers records whose mime
                    // bucket is "other", "amr" or "txt".
                    if (wxFileUploader.isRunning()) {
                        if (!AppSettings.isAutoWxFile()) {
                            Log.i(TAG, "wxFileAction is disable");
                            wxFileUploader.reportCategoryStatusAndSave("WX/other",
                                    TransferItem.STATUS_UPLOAD_FAIL, true);
                            wxFileUploader.setState(3);
                        } else if (BackupPolicy.canBackup()) {
                            uploadWxFile();
                        } else {
                            Log.i(TAG, "wxFileAction is disable");
                            wxFileUploader.reportCategoryStatusAndSave("WX/other",
                                    TransferItem.STATUS_UPLOAD_FAIL, true);
                            wxFileUploader.setState(3);
                        }
                    } else {
                        if (wxFileUploader.isFinished()) {
                            Log.i(TAG, "微信文件备份已失败");
                            wxFileUploader.reportCategoryStatusAndSave("WX/other",
                                    TransferItem.STATUS_UPLOAD_FAIL, true);
                            wxFileUploader.setState(3);
                        } else {
                            Log.i(TAG, "微信文件备份已暂停");
                            wxFileUploader.reportCategoryStatusAndSave("WX/other",
                                    TransferItem.STATUS_UPLOADING_PAUSE, true);
                            wxFileUploader.setState(2);
                        }
                    }
                    break;
                case MSG_CHECK_TRANSFER_LIST:
                    Log.i(TAG, "每隔一段时间检查传输列表");
                    // The database read runs on a new thread to keep it off the main thread; the
                    // thread then reposts MSG_CHECK_TRANSFER_LIST with the 480000 ms delay, so the
                    // check repeats every eight minutes from onCreate until onDestroy clears the
                    // handler.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ArrayList<TransferItem> items =
                                    (ArrayList<TransferItem>) TransferItemManager.getInstance().loadAllUploadActive();
                            checkTransferList(items);
                            BackupService.this.sendMessageDelayed(MSG_CHECK_TRANSFER_LIST);
                        }
                    }).start();
                    break;
                case MSG_START_UPLOAD:
                    // msg.obj is the transfer file id posted by checkTransferList; matching is by
                    // prefix, and a start broadcast goes out only when the category still has at
                    // least one record with STATUS_NO_BACKUP, so an empty category is left
                    // untouched.
                    String fileId = (String) msg.obj;
                    if (fileId.startsWith("PV/image")) {
                        // The second argument is the comma-terminated list of backed-up image
                        // folders from preferences; an empty list is passed on to the record
                        // manager as the empty string.
                        MediaItem pending = MediaItemManager.getInstance().getFirstByFolderAndStatusIn("image",
                                PrefsHelper.getString(AppConstants.backupImageFolderKey, ""), MediaItem
                                .STATUS_NO_BACKUP);
                        if (pending != null) {
                            pvImageUploader.sendTransferStatus("PV/image",
                                    TransferItem.STATUS_UPLOADING);
                            sendLocalBroadcast(new Intent("start_image_backup_action"));
                        }
                    } else if (fileId.startsWith("PV/video")) {
                        MediaItem pending = MediaItemManager.getInstance().getFirstByFolderAndStatusIn("video",
                                PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""), MediaItem
                                .STATUS_NO_BACKUP);
                        if (pending != null) {
                            pvVideoUploader.sendTransferStatus("PV/video",
                                    TransferItem.STATUS_UPLOADING);
                            sendLocalBroadcast(new Intent("start_video_backup_action"));
                        }
                    } else if (fileId.startsWith("WX/image")) {
                        WXFileItem pending = WXFileItemManager.getInstance().findFirstByMimeAndStatus(
                                "image", MediaItem.STATUS_NO_BACKUP);
                        if (pending != null) {
                            wxPhotoUploader.reportCategoryStatus("WX/image",
                                    TransferItem.STATUS_UPLOADING);
                            sendLocalBroadcast(new Intent("start_wx_image_backup_action"));
                        }
                    } else if (fileId.startsWith("WX/video")) {
                        WXFileItem pending = WXFileItemManager.getInstance().findFirstByMimeAndStatus(
                                "video", MediaItem.STATUS_NO_BACKUP);
                        if (pending != null) {
                            wxVideoUploader.reportCategoryStatus("WX/video",
                                    TransferItem.STATUS_UPLOADING);
                            sendLocalBroadcast(new Intent("start_wx_video_backup_action"));
                        }
                    } else if (fileId.startsWith("WX/other")) {
                        // The "WX/other" category spans three mime buckets, so it uses the
                        // list-based query rather than the single-mime lookup used for images and
                        // videos.
                        WXFileItem pending = WXFileItemManager.getInstance().findFirstByMimesAndStatus(
                                Arrays.asList("other", "amr", "txt"), MediaItem.STATUS_NO_BACKUP);
                        if (pending != null) {
                            wxFileUploader.reportCategoryStatus("WX/other",
                                    TransferItem.STATUS_UPLOADING);
                            sendLocalBroadcast(new Intent("start_wx_file_backup_action"));
                        }
                    }
                    break;
                case MSG_QUICK_CHECK:
                    // Quick checks are rate limited by retryCount; see the field for the worked
                    // sequence. A run re-announces failed categories through resumeTransfers and
                    // asks FileOperateAction to re-check its pending tasks.
                    retryCount = retryCount - 1;
                    if (retryCount > 0) {
                        resumeTransfers();
                        FileOperateAction.getInstance(getApplicationContext()).checkPendingTasks();
                    } else {
                        BackupService.this.sendMessageDelayed(MSG_RESET_RETRY);
                    }
                    break;
                case MSG_RESET_RETRY:
                    retryCount = 6;
                    break;
                case MSG_RESUME_BACKUP:
                    // Posted once from onCreate with a 10000 ms delay, giving a single resume of
                    // pending file operations shortly after the service starts.
                    refreshMediaBackup();
                    break;
            }
        }
    };

    public void sendBroadcastAction(String action) {
        Intent intent = new Intent(action);
        sendLocalBroadcast(intent);
    }

    /**
     * Local broadcasts stay inside this process; the receiverRegistry set up in registerReceivers
     * delivers them back to onBroadcastReceived, which is how start requests reach the upload
     * methods.
     */
    public void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public static void setCallback(ProgressReporter callback) {
        BackupService.callback = callback;
    }

    public static boolean isWxPhotoRunning() {
        // These queries read the static uploaders directly; PV categories report isUploading and
        // Wx categories report isRunning, matching the checks the handler uses.
        return wxPhotoUploader.isRunning();
    }

    public static boolean isWxVideoRunning() {
        return wxVideoUploader.isRunning();
    }

    public static boolean isWxFileRunning() {
        return wxFileUploader.isRunning();
    }

    public static boolean isPvImageRunning() {
        return pvImageUploader.isUploading();
    }

    public static boolean isPvVideoRunning() {
        return pvVideoUploader.isUploading();
    }

    public static WxBackupAction getWxPhotoUploader() {
        return wxPhotoUploader;
    }

    public static WxBackupAction getWxVideoUploader() {
        return wxVideoUploader;
    }

    public static WxBackupAction getWxFileUploader() {
        return wxFileUploader;
    }

    public static PvBackupAction getPvImageUploader() {
        return pvImageUploader;
    }

    public static PvBackupAction getPvVideoUploader() {
        return pvVideoUploader;
    }

    public static boolean isManualPaused(String fileId) {
        // Returns false when there is no uploading record for the id, so a category with no
        // transfer record counts as not manually paused.
        TransferItem item = TransferItemManager.getInstance().findUploadingByFileId(fileId);
        return item != null ? item.isManualPause() : false;
    }

    /**
     * 检查传输列表
     */
    private void checkTransferList(ArrayList<TransferItem> items) {
        // Runs on the worker thread started by MSG_CHECK_TRANSFER_LIST and only posts
        // MSG_START_UPLOAD messages, so the actual start happens on the main thread. An item
        // qualifies when the policy allows backup, its status is neither uploading nor
        // upload-paused, and its category is not manually paused; PV ids use canBackupSilently and
        // Wx ids use canBackupQuietly.
        for (int i = 0; i < items.size(); i++) {
            TransferItem item = items.get(i);
            if (item.getFileId().startsWith("PV/image")) {
                if (BackupPolicy.canBackupSilently()
                        && item.getStatus() != TransferItem.STATUS_UPLOADING
                        && item.getStatus() != TransferItem.STATUS_UPLOADING_PAUSE
                        && !isManualPaused("PV/image")) {
                    sendMessageWithObj(MSG_START_UPLOAD, item.getFileId());
                }
            }
            if (item.getFileId().startsWith("PV/video")) {
                if (BackupPolicy.canBackupSilently()
                        && item.getStatus() != TransferItem.STATUS_UPLOADING
                        && item.getStatus() != TransferItem.STATUS_UPLOADING_PAUSE
                        && !isManualPaused("PV/video")) {
                    sendMessageWithObj(MSG_START_UPLOAD, item.getFileId());
                }
            }
            if (item.getFileId().startsWith("WX/image")) {
                if (BackupPolicy.canBackupQuietly()
                        && item.getStatus() != TransferItem.STATUS_UPLOADING
                        && item.getStatus() != TransferItem.STATUS_UPLOADING_PAUSE
                        && !isManualPaused("WX/image")) {
                    sendMessageWithObj(MSG_START_UPLOAD, item.getFileId());
                }
            }
            if (item.getFileId().startsWith("WX/video")) {
                if (BackupPolicy.canBackupQuietly()
                        && item.getStatus() != TransferItem.STATUS_UPLOADING
                        && item.getStatus() != TransferItem.STATUS_UPLOADING_PAUSE
                        && !isManualPaused("WX/video")) {
                    sendMessageWithObj(MSG_START_UPLOAD, item.getFileId());
                }
            }
            if (item.getFileId().startsWith("WX/other")) {
                if (BackupPolicy.canBackupQuietly()
                        && item.getStatus() != TransferItem.STATUS_UPLOADING
                        && item.getStatus() != TransferItem.STATUS_UPLOADING_PAUSE
                        && !isManualPaused("WX/other")) {
                    sendMessageWithObj(MSG_START_UPLOAD, item.getFileId());
                }
            }
        }
    }

    private void refreshMediaBackup() {
        // Uses the application context from BasePhiboxApp rather than the service, so
        // FileOperateAction is not tied to this service instance.
        FileOperateAction.getInstance(BasePhiboxApp.getApplication()).resumePendingTasks();
    }

    /**
     * Returns null, so the service cannot be bound and is only ever used as a started service.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "service-onBind");
        return null;
    }

    /**
     * The order matters: directories exist before anything writes to them, and receivers and
     * observers are registered before scans start. The uploaders are built last, which works
     * because local broadcasts and AsyncTask completions reach this service through the main
     * thread only after onCreate returns.
     */
    @Override
    public void onCreate() {
        Log.i(TAG, "service-onCreate");
        super.onCreate();
        //创建本地目录
        createDirs();
        //注册广播接收器
        registerReceivers();
        // 监听微信
        startFileWatcher();
        // 监听媒体
        initObservers();
        // 扫描任务
        startScanTasks();

        wxPhotoUploader = new WxBackupAction(this);
        wxVideoUploader = new WxBackupAction(this);
        wxFileUploader = new WxBackupAction(this);
        pvImageUploader = new PvBackupAction(this);
        pvVideoUploader = new PvBackupAction(this);
        // The first transfer-list check runs 480000 ms after creation and then reschedules itself;
        // the resume runs once after 10000 ms.
        sendMessageDelayed(MSG_CHECK_TRANSFER_LIST);
        sendMessageDelayedShort(MSG_RESUME_BACKUP);

    }

    private void createDirs() {
        // Creates the download and avatar directories named in AppSettings when they are missing;
        // existing directories are left as they are.
        File downloads = new File(AppSettings.downloadDirectory);
        File avatars = new File(AppSettings.avatarDirectory);
        if (!downloads.exists()) {
            downloads.mkdirs();
        }
        if (!avatars.exists()) {
            avatars.mkdirs();
        }
    }

    private void registerReceivers() {
        // 以下为备份广播接收器
        receiverRegistry = new BroadcastRegister2(this);
        receiverRegistry
                .addAction("start_image_backup_action")
                .addAction("start_video_backup_action")
                .addAction("stop_image_backup_action")
                .addAction("stop_video_backup_action")
                .addAction("start_wx_image_backup_action")
                .addAction("stop_wx_image_backup_action")
                .addAction("start_wx_video_backup_action")
                .addAction("stop_wx_video_backup_action")
                .addAction("start_wx_file_backup_action")
                .addAction("stop_wx_file_backup_action")
                .addAction("clear_service_count_action")
                .addAction("quick_check_bp_list_action")
                .addAction("check_pv_photo_autobackup")
                .addAction("check_pv_video_autobackup")
                .addAction("load_photo_backup_db_action")
                .addAction("load_video_backup_db_action")
                .addAction("stop_load_photo_backup_db_action")
                .addAction("check_contacts_action")
                .addAction("stop_load_video_backup_db_action");
        receiverRegistry.register(LocalBroadcastManager.getInstance(this));
        // 以下为网络和电池广播接收器
        networkReceiver = new BroadcastRegister(this);
        networkReceiver
                .addAction(ConnectivityManager.CONNECTIVITY_ACTION)
                .addAction(Intent.ACTION_BATTERY_CHANGED);
        networkReceiver.register((Context) this);
    }

    private void startFileWatcher() {
        // Watches the directory named by AppConstants.WECHAT_MSG_DIR until onDestroy stops it.
        fileWatcher = new WXFileObserver(AppConstants.WECHAT_MSG_DIR);
        fileWatcher.startWatching();
    }

    private void initObservers() {
        registerContentObservers();
    }

    private void startScanTasks() {
        // 微信扫描任务
        new WxScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        // 相册扫描任务
        new PvScanTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cache scan needs no completion callback, so it runs on a bare thread instead
                // of an AsyncTask.
                FileUtils.scanWeixinCache();
            }
        }).start();
        // 恢复等待中的相册扫描任务
        resumePhotoTasks();
    }

    private void resumePhotoTasks() {
        // Only records loaded by loadPvwxWaiting whose id equals "PV/image" or "PV/video" exactly
        // start a scan task; each match starts a new task, and the old reference is dropped
        // without cancelling it.
        for (TransferItem item : TransferItemManager.getInstance().loadPvwxWaiting()) {
            if (item.getFileId().equals("PV/image")) {
                if (photoScanTask != null) {
                    photoScanTask = null;
                }
                photoScanTask = new ImageScanTask();
                photoScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
            if (item.getFileId().equals("PV/video")) {
                if (videoScanTask != null) {
                    videoScanTask = null;
                }
                videoScanTask = new VideoScanTask();
                videoScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        }
    }

    private void registerContentObservers() {

        // The second MediaObserver argument, 0 for images and 1 for videos, tells the two
        // observers apart; both are handed this service's handler.
        imageObserver = new MediaObserver(this, handler, 0);
        videoObserver = new MediaObserver(this, handler, 1);
        contactsObserver = new ContactsObserver(handler);
        // notifyForDescendants is false, so only changes reported on the exact table URI reach the
        // observer.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false,
                imageObserver);
        getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false,
                videoObserver);
        // Above API 25 the contacts observer is registered only after a runtime READ_CONTACTS
        // check; on older levels it is registered directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            //检查读取联系人的权限
            registerContactsObserver();
        } else {
            getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false,
                    contactsObserver);
        }
    }

    private void registerContactsObserver() {
        // Without the permission the observer is unregistered and the flag is cleared, so a later
        // "check_contacts_action" after the user grants the permission registers it again exactly
        // once.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            contactsPermissionGranted = false;
            if (contactsObserver != null) {
                // Unregistering may run when the observer was never registered, so any exception
                // is caught and only printed.
                try {
                    getContentResolver().unregisterContentObserver(contactsObserver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }
        if (!contactsPermissionGranted) {
            contactsPermissionGranted = true;
            getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false,
                    contactsObserver);
        }
    }


    /**
     * Defers to the framework default, so this service adds no handling of start intents and keeps
     * the default restart behavior.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Uploads are paused first, then receivers and observers are removed so nothing can start them
     * again. Finally removeCallbacksAndMessages(null) drops every queued message, including the
     * eight-minute transfer-list loop and any upload continuations.
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "service-onDestroy");
        //停止所有的上传
        stopAllUploads();
        //反注册
        if (receiverRegistry != null) {
            receiverRegistry.unregister(LocalBroadcastManager.getInstance(this));
        }
        if (networkReceiver != null) {
            networkReceiver.unregister(this);
        }
        if (fileWatcher != null) {
            fileWatcher.stopWatching();
        }
        if (imageObserver != null) {
            getContentResolver().unregisterContentObserver(imageObserver);
        }
        if (videoObserver != null) {
            getContentResolver().unregisterContentObserver(videoObserver);
        }
        if (contactsObserver != null) {
            try {
                getContentResolver().unregisterContentObserver(contactsObserver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void stopAllUploads() {
        // Each pause helper moves its uploader to state 2 unless it is already finished and raises
        // its cancel or pause flag. The scan tasks are then cancelled with interruption allowed
        // and their references cleared.
        pausePvVideo();
        pausePvImage();
        pauseWxFile();
        pauseWxPhoto();
        pauseWxVideoAndOthers();
        if (photoScanTask != null && !photoScanTask.isCancelled()) {
            photoScanTask.cancel(true);
            photoScanTask = null;
        }
        if (videoScanTask != null && !videoScanTask.isCancelled()) {
            videoScanTask.cancel(true);
            videoScanTask = null;
        }
    }

    private void sendMessage(int what) {
        // Message.obtain reuses pooled Message objects; these helpers differ only in the payload
        // and the delay they use.
        Message message = Message.obtain();
        message.what = what;
        handler.sendMessage(message);
    }

    private void sendMessageWithObj(int what, Object obj) {
        Message message = Message.obtain();
        message.what = what;
        message.obj = obj;
        handler.sendMessage(message);
    }

    private void sendMessageDelayed(int what) {
        Message message = Message.obtain();
        message.what = what;
        // The 480000 ms delay is eight minutes; besides the transfer-list loop it also times the
        // retryCount reset.
        handler.sendMessageDelayed(message, 480000);
    }

    private void sendMessageDelayedShort(int what) {
        Message message = Message.obtain();
        message.what = what;
        // The 10000 ms delay is used only for the one-off resume scheduled in onCreate.
        handler.sendMessageDelayed(message, 10000);
    }

    /**
     * Public so the broadcast "quick_check_bp_list_action" and resumeTransfers can schedule it;
     * each call queues another message 15000 ms later, and queued ones are not merged.
     */
    public void scheduleQuickCheck() {
        Message message = Message.obtain();
        message.what = MSG_QUICK_CHECK;
        handler.sendMessageDelayed(message, 15000);
    }

    /**
     * Posts the Wx video continuation immediately, so the handler re-evaluates that category
     * without waiting for an upload callback.
     */
    private void postWxVideoAction() {
        Message message = Message.obtain();
        message.what = MSG_WX_VIDEO;
        handler.sendMessage(message);
    }

    private void uploadWxPhoto() {
        // Marks the uploader running and clears its cancel flag before the lookup, so the handler
        // sees isRunning true when the callback posts MSG_WX_IMAGE.
        wxPhotoUploader.setState(1);
        wxPhotoUploader.setCancelled(false);
        WXFileItem item = WXFileItemManager.getInstance().findFirstByMimeAndStatus("image",
                MediaItem.STATUS_NO_BACKUP);

        // No pending image record means the loop is done; state 4 is set and nothing is posted, so
        // the loop stays idle until another start request arrives.
        if(item == null){
            Log.i(TAG, "上传完成");
            wxPhotoUploader.setState(4);
        }else {
            Log.i(TAG, "-----"+item.getPath());
            // Unlike the Wx video and file paths, backupFile is called here on the caller's
            // thread. Success and failure both post MSG_WX_IMAGE, so the handler alone decides
            // whether the loop continues.
            wxPhotoUploader.backupFile(CloudPaths.getWechatImagePath(), item.getPath(), new ApiCallback() {
                @Override
                public void onRequestStart(Request request, int curRetryCount) {

                }

                @Override
                public void onSuccess(String data, MetadataBean metadata, String message) {
                    Log.i(TAG, "上传一张微信图片成功");
                    sendMessage(MSG_WX_IMAGE);
                }

                @Override
                public void onFailure(String error, MetadataBean metadata, String errorMsg) {
                    sendMessage(MSG_WX_IMAGE);
                }
            });
        }
    }

    private void uploadWxVideo() {
        // Same loop as uploadWxPhoto, except that backupFile is invoked on a new thread; the
        // callbacks still return control to the main thread through sendMessage.
        wxVideoUploader.setState(1);
        wxVideoUploader.setCancelled(false);
        WXFileItem item = WXFileItemManager.getInstance().findFirstByMimeAndStatus("video",
                MediaItem.STATUS_NO_BACKUP);
        if(item == null){
            Log.i(TAG, "上传完成");
            wxVideoUploader.setState(4);
        }else {
            Log.i(TAG, "-----"+item.getPath());
            // item is effectively final, so the anonymous Runnable can capture it; the lookup
            // itself has already run on the calling thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    wxVideoUploader.backupFile(CloudPaths.getWechatVideoPath(), item.getPath(), new ApiCallback() {
                        @Override
                        public void onRequestStart(Request request, int curRetryCount) {

                        }

                        @Override
                        public void onSuccess(String data, MetadataBean metadata, String message) {
                            Log.i(TAG, "上传一张微信视频成功");
                            sendMessage(MSG_WX_VIDEO);
                        }

                        @Override
                        public void onFailure(String error, MetadataBean metadata, String errorMsg) {
                            sendMessage(MSG_WX_VIDEO);
                        }
                    });
                }
            }).start();
        }
    }

    private void uploadWxFile() {
        wxFileUploader.setState(1);
        wxFileUploader.setCancelled(false);

        // The three bucket names must match the list used by MSG_START_UPLOAD, resumeTransfers and
        // WxScanTask, or this loop and the start checks would disagree on what is pending.
        List<String> buckets = new ArrayList<>();
        buckets.add("other");
        buckets.add("amr");
        buckets.add("txt");

        WXFileItem item = WXFileItemManager.getInstance().findFirstByMimesAndStatus(buckets,
                MediaItem.STATUS_NO_BACKUP);
        if(item == null){
            Log.i("xu", "上传完成");
            wxFileUploader.setState(4);
        }else {
            //进行微信文件的上传
            new Thread(new Runnable() {
                @Override
                public void run() {
                    wxFileUploader.backupFile(CloudPaths.getWechatFilePath(), item.getPath(), new ApiCallback() {
                        @Override
                        public void onRequestStart(Request request, int curRetryCount) {

                        }

                        @Override
                        public void onSuccess(String data, MetadataBean metadata, String message) {
                            Log.i(TAG, "上传一个微信文件成功");
                            sendMessage(MSG_WX_FILE);
                        }

                        @Override
                        public void onFailure(String error, MetadataBean metadata, String errorMsg) {
                            sendMessage(MSG_WX_FILE);
                        }
                    });
                }
            }).start();
        }
    }

    private void uploadPvImage() {
        // PV uploaders use setPaused rather than setCancelled; the record lookup limits candidates
        // to the image folders listed in preferences.
        pvImageUploader.setState(1);
        pvImageUploader.setPaused(false);
        MediaItem item = MediaItemManager.getInstance().getFirstByFolderAndStatusIn("image",
                PrefsHelper.getString(AppConstants.backupImageFolderKey, ""), MediaItem.STATUS_NO_BACKUP);
        if(item == null){
            Log.i(TAG, "上传完成");
            pvImageUploader.setState(4);
        }else {
            // uploadLocalFile runs on the caller's thread, which is the main thread when this is
            // reached from the handler or a broadcast; both callback outcomes post MSG_PV_IMAGE.
            pvImageUploader.uploadLocalFile(CloudPaths
                            .getAlbumImagePath(),
                    item.getPath(), new ApiCallback() {
                        @Override
                        public void onRequestStart(Request request, int curRetryCount) {

                        }

                        @Override
                        public void onSuccess(String data, MetadataBean metadata, String message) {
                            Log.i(TAG, "上传一个影像图片成功");
                            sendMessage(MSG_PV_IMAGE);
                        }

                        @Override
                        public void onFailure(String error, MetadataBean metadata, String errorMsg) {
                            sendMessage(MSG_PV_IMAGE);
                        }
                    });
        }
    }

    private void uploadPvVideo() {
        // Mirrors uploadPvImage for the video folder list, but moves uploadLocalFile onto a new
        // thread.
        pvVideoUploader.setState(1);
        pvVideoUploader.setPaused(false);
        MediaItem item = MediaItemManager.getInstance().getFirstByFolderAndStatusIn("video",
                PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""), MediaItem.STATUS_NO_BACKUP);
        if(item == null){
            Log.i(TAG, "上传完成");
            pvVideoUploader.setState(4);
        }else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    pvVideoUploader.uploadLocalFile(CloudPaths
                                    .getAlbumVideoPath(),
                            item.getPath(), new ApiCallback() {
                                @Override
                                public void onRequestStart(Request request, int curRetryCount) {

                                }

                                @Override
                                public void onSuccess(String data, MetadataBean metadata, String message) {
                                    Log.i(TAG, "上传一个影像图片成功");
                                    sendMessage(MSG_PV_VIDEO);
                                }

                                @Override
                                public void onFailure(String error, MetadataBean metadata, String errorMsg) {
                                    sendMessage(MSG_PV_VIDEO);
                                }
                            });
                }
            }).start();
        }
    }

    private void pauseWxPhoto() {
        // An uploader that is already finished keeps its state, so a completed category is not
        // relabelled as paused; the cancel flag is set in every case.
        if (!wxPhotoUploader.isFinished()) {
            wxPhotoUploader.setState(2);
        }
        wxPhotoUploader.setCancelled(true);
    }

    private void pauseWxVideoAndOthers() {
        if (!wxVideoUploader.isFinished()) {
            wxVideoUploader.setState(2);

        }
        wxVideoUploader.setCancelled(true);
    }

    private void pauseWxFile() {
        if (!wxFileUploader.isFinished()) {
            wxFileUploader.setState(2);
        }
        wxFileUploader.setCancelled(true);
    }

    /**
     * PV pauses set state 2 unless finished and raise the paused flag, which uploadPvImage clears
     * again at its next start.
     */
    private void pausePvImage() {
        if (!pvImageUploader.isFinished()) {
            pvImageUploader.setState(2);
        }
        pvImageUploader.setPaused(true);
    }

    private void pausePvVideo() {
        if (!pvVideoUploader.isFinished()) {
            pvVideoUploader.setState(2);
        }
        pvVideoUploader.setPaused(true);
    }

    /**
     * 重新启动扫描更新
     */
    private void startScanTasksAgain() {
        // Mode 2 makes PvScanTask skip all folder scanning and go straight to onScanFinished,
        // where mode 2 also ignores manual pauses. WxScanTask in mode 2 still removes missing
        // records but skips cleanDownloadCache.
        new WxScanTask(2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        new PvScanTask(2).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    private void scanVideoDirs(List<String> dirList) {
        // Scans each folder in list order; an empty list does nothing.
        for (int i = 0; i < dirList.size(); i++) {
            String dir = dirList.get(i);
            scanVideoFolder(dir);
        }
    }

    /**
     * 扫描视频目录并且更新到数据库中
     */
    private void scanVideoFolder(String dir) {
        // Only direct children are examined because listFiles is not recursive; a folder that does
        // not exist or cannot be listed (null array) is skipped. Each accepted file is passed to
        // MediaItemManager.addFile with the "video" type.
        List<String> paths = new ArrayList<String>();
        File file = new File(dir);
        if (file.exists()) {
            File list[] = file.listFiles();
            if (list != null) {// 获取所有视频路径
                for (File f : list) {
                    if (!f.isDirectory()
                            && f.getName().endsWith("mp4")
                            || f.getName().endsWith(".flv")
                            || f.getName().endsWith(".mkv")
                            || f.getName().endsWith(".m3u8")
                            || f.getName().endsWith(".wmv")
                            || f.getName().endsWith(".mpeg")
                            || f.getName().endsWith(".MPEG")
                            || f.getName().endsWith(".avi")
                            || f.getName().endsWith(".3gp")
                            || f.getName().endsWith(".mov")
                            || f.getName().endsWith(".f4v")
                            || f.getName().endsWith(".F4V")
                            || f.getName().endsWith(".rmvb")) {
                        paths.add(f.getAbsolutePath());
                        //添加到数据库中
                        MediaItemManager.getInstance().addFile(f, "video");
                    }
                }
            }
        }
    }

    //将获取到的文件夹列表字符串进行拆分得到每一个文件夹的路径
    private List<String> splitPaths(String Mydir_list) {
        // Expects the comma-terminated format built by loadPhotoDirs and loadVideoDirs: for
        // example "/a,/b," drops its last character to give "/a,/b" and splits into ["/a", "/b"].
        // Null or empty input returns an empty list, and input without a trailing comma loses its
        // final character.
        List<String> list = new ArrayList<String>();
        String dirs[];
        if (!TextUtils.isEmpty(Mydir_list)) {
            String newStr = Mydir_list.substring(0, Mydir_list.length() - 1);
            dirs = newStr.split(",");
            for (int i = 0; i < dirs.length; i++) {
                list.add(dirs[i]);
            }
        }
        return list;
    }

    /**
     * 扫描相册的图片目录并且更新到数据库中
     */
    private void scanImageDirs(List<String> dirList) {
        // Same loop as scanVideoDirs, delegating each folder to scanImageFolder.
        for (int i = 0; i < dirList.size(); i++) {
            String dir = dirList.get(i);
            scanImageFolder(dir);
        }
    }

    private void scanImageFolder(String dir) {
        List<String> paths = new ArrayList<String>();
        // Like scanVideoFolder, only direct children are checked, and a missing or unlistable
        // folder adds nothing.
        File file = new File(dir);
        if (file.exists()) {
            File list[] = file.listFiles();
            if (list != null) {// 获取所有图片路径
                for (File f : list) {
                    // Extensions are matched case-insensitively, so "A.PNG" and "B.JPEG" are added.
                    if (!f.isDirectory() && (f.getName().toLowerCase().endsWith(".jpg") || f.getName().toLowerCase().endsWith(".png") ||
                            f.getName().toLowerCase().endsWith(".gif") ||
                            f.getName().toLowerCase().endsWith(".bmp") ||
                            f.getName().toLowerCase().endsWith(".tiff") ||
                            f.getName().toLowerCase().endsWith(".jpeg"))) {
                        paths.add(f.getAbsolutePath());
                        // Matching files are registered with the "image" type; the record manager
                        // receives the File itself rather than the collected path.
                        MediaItemManager.getInstance().addFile(f, "image");
                    }
                }
            }
        }
    }

    /**
     * 获取远程相册目录的key
     */
    private void fetchFolderKey(final String oldPath, final String path) {
        // Delegates unchanged to the public fetchFolderKeyByPath.
        fetchFolderKeyByPath(oldPath, path);
    }

    public void fetchFolderKeyByPath(final String oldPath,
                                     final String path) {
        // Resolves the remote folder key for path. On success the key becomes the image or video
        // backup path, chosen by which album segment the path contains, and that category's upload
        // loop starts. On failure a parsable error with response code 414 falls back to
        // searchFolderKey by device model; an unparsable error marks the matching PV category
        // failed with state 3.
        ApiManager.getInstance().findNode(path, new JsonCallback(
                new ApiCallback() {
                    @Override
                    public void onFailure(String error, MetadataBean metadata,
                                          String errorMsg) {
                        Log.i("xu", "onError:" + error);
                        // A parsed error whose response code is anything other than 414 takes
                        // neither branch, so the category is left in whatever state it had.
                        ResultBean result = JsonUtils2.fromJson(
                                ResultBean.class, error);
                        if (result != null) {
                            if (result.getResponseCode() == 414) {
                                searchFolderKey(DeviceUtils.getDeviceModel(),
                                        path);
                            }
                        } else if (path.contains("root/file/相册/图片")) {
                            pvImageUploader.sendTransferStatus("PV/image",
                                    TransferItem.STATUS_UPLOAD_FAIL);
                            pvImageUploader.setState(3);
                        } else if (path.contains("root/file/相册/视频")) {
                            pvVideoUploader.sendTransferStatus("PV/video",
                                    TransferItem.STATUS_UPLOAD_FAIL);
                            pvVideoUploader.setState(3);
                        }
                    }

                    @Override
                    public void onSuccess(String data, MetadataBean metadata, String message) {
                        if (data != null) {
                            KeyBean keyBean = JsonUtils2.fromJson(KeyBean.class, data);
                            Log.i("fcr", "keyBean----" + keyBean.toString());
                            if (path.contains("root/file/相册/图片")) {
                                CloudPaths.setImageBackupPath(keyBean.getKey());
                                uploadPvImage();
                            } else if (path.contains("root/file/相册/视频")) {
                                CloudPaths.setVideoBackupPath(keyBean.getKey());
                                uploadPvVideo();
                            }

                        }
                    }

                    @Override
                    public void onRequestStart(Request request, int retryCount) {

                    }
                }));
    }


    public void searchFolderKey(String name, final String path) {
        final String formatPath;
        // The search scope is the album folder the path contains; a path matching neither leaves
        // the scope as the empty string.
        if (path.contains("root/file/相册/图片")) {
            formatPath = "root/file/相册/图片";
        } else if (path.contains("root/file/相册/视频")) {
            formatPath = "root/file/相册/视频";
        } else {
            formatPath = "";
        }
        ApiManager.getInstance().filenameSearch(formatPath, name, "1", "1", new JsonCallback(
                new ApiCallback() {
                    @Override
                    public void onRequestStart(Request request, int curRetryCount) {

                    }

                    @Override
                    public void onSuccess(String data, MetadataBean metadata, String message) {
                        if (data != null) {
                            // Results are scanned for an item whose path equals the scope exactly;
                            // an image match stores its key, starts the image loop and returns at
                            // once. A video match stores its key and starts the video loop.
                            ArrayList<SearchFileItem> items = (ArrayList<SearchFileItem>) JsonUtils2.fromJsonArray(SearchFileItem.class, data);
                            if (items != null && items.size() > 0) {
                                for (int i = 0; i < items.size(); i++) {
                                    if (formatPath.equals("root/file/相册/图片") &&
                                            items.get(i).getPath().equals("root/file/相册/图片")) {
                                        CloudPaths.setImageBackupPath(items.get(i)
                                                .getKey());
                                        uploadPvImage();
                                        return;
                                    }
                                    if (formatPath.equals("root/file/相册/视频") &&
                                            items.get(i).getPath().equals("root/file/相册/视频")) {
                                        CloudPaths.setVideoBackupPath(items.get(i).getKey());
                                        uploadPvVideo();
                                    }
                                }
                            } else {
                                // An empty or unparsable result list marks the category named by
                                // path as failed with state 3.
                                Log.w("xu", "no folder found!");
                                if (path.contains("root/file/相册/图片")) {
                                    pvImageUploader.sendTransferStatus("PV/image",
                                            TransferItem.STATUS_UPLOAD_FAIL);
                                    pvImageUploader.setState(3);
                                } else if (path.contains("root/file/相册/视频")) {
                                    pvVideoUploader.sendTransferStatus("PV/video",
                                            TransferItem.STATUS_UPLOAD_FAIL);
                                    pvVideoUploader.setState(3);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(String error, MetadataBean metadata, String errorMsg) {
                        ToastUtils.showShortToast(errorMsg);
                        pvImageUploader.sendTransferStatus("PV/image",
                                TransferItem.STATUS_UPLOAD_FAIL);
                        pvImageUploader.setState(3);
                    }
                }));
    }

    public void resumeTransfers() {
        // Walks the records loaded by loadUploadFailed and, for each category that still has a
        // pending record, sets its status to uploading and broadcasts its start action; the
        // broadcast reaches onBroadcastReceived, which applies the settings and policy checks. The
        // method is driven by MSG_QUICK_CHECK, so together with scheduleQuickCheck it forms a
        // retry loop limited by retryCount.
        ArrayList<TransferItem> items = (ArrayList<TransferItem>) TransferItemManager.getInstance().loadUploadFailed();
        // Once any category has been restarted this flag stays true for the rest of the loop.
        boolean isScheduleCheck = false;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                TransferItem item = items.get(i);
                if (item.getFileId().startsWith("WX/image")) {
                    WXFileItem pending = WXFileItemManager.getInstance().findFirstByMimeAndStatus(
                            "image", MediaItem.STATUS_NO_BACKUP);
                    if (pending == null) {
                        return;
                    }
                    isScheduleCheck = true;
                    wxPhotoUploader.reportCategoryStatus("WX/image",
                            TransferItem.STATUS_UPLOADING);
                    sendLocalBroadcast(new Intent("start_wx_image_backup_action"));
                } else if (item.getFileId().startsWith("WX/video")) {
                    WXFileItem pending = WXFileItemManager.getInstance().findFirstByMimeAndStatus(
                            "video", MediaItem.STATUS_NO_BACKUP);
                    if (pending == null) {
                        return;
                    }
                    isScheduleCheck = true;
                    wxVideoUploader.reportCategoryStatus("WX/video",
                            TransferItem.STATUS_UPLOADING);
                    sendLocalBroadcast(new Intent("start_wx_video_backup_action"));
                } else if (item.getFileId().startsWith("WX/other")) {
                    WXFileItem pending = WXFileItemManager.getInstance().findFirstByMimesAndStatus(
                            Arrays.asList("other", "amr", "txt"), MediaItem.STATUS_NO_BACKUP);
                    if (pending == null) {
                        return;
                    }
                    isScheduleCheck = true;
                    wxFileUploader.reportCategoryStatus("WX/other",
                            TransferItem.STATUS_UPLOADING);
                    sendLocalBroadcast(new Intent("start_wx_file_backup_action"));
                } else if (item.getFileId().startsWith("PV/image")) {
                    MediaItem pending = MediaItemManager.getInstance().getFirstByFolderAndStatusIn("image",
                            PrefsHelper.getString(AppConstants.backupImageFolderKey, ""), MediaItem
                            .STATUS_NO_BACKUP);
                    if (pending == null) {
                        return;
                    }
                    isScheduleCheck = true;
                    pvImageUploader.sendTransferStatus("PV/image",
                            TransferItem.STATUS_UPLOADING);
                    sendLocalBroadcast(new Intent("start_image_backup_action"));
                } else if (item.getFileId().startsWith("PV/video")) {
                    MediaItem pending = MediaItemManager.getInstance().getFirstByFolderAndStatusIn("video",
                            PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""), MediaItem
                            .STATUS_NO_BACKUP);
                    if (pending == null) {
                        return;
                    }
                    isScheduleCheck = true;
                    pvVideoUploader.sendTransferStatus("PV/video",
                            TransferItem.STATUS_UPLOADING);
                    sendLocalBroadcast(new Intent("start_video_backup_action"));
                }
                // After each record, a true flag queues another quick check 15000 ms later; while
                // it is still false, pending quick checks are removed instead.
                if (!isScheduleCheck) {
                    handler.removeMessages(MSG_QUICK_CHECK);
                } else {
                    scheduleQuickCheck();
                }
            }
        }
    }

    private void updateTransferItem(String fileId, int status) {
        // Builds a fresh record instead of loading one, so saveOrUpdate receives only the file id,
        // status, a zero percent and a cleared cancel flag. Only the two PV ids get a display name
        // from resources.
        TransferItem item = new TransferItem();
        item.setFileId(fileId);
        item.setStatus(status);
        if (fileId.equals("PV/image")) {
            item.setName(getString(R.string.pv_image_title));
        } else if (fileId.equals("PV/video")) {
            item.setName(getString(R.string.pv_video_title));
        }
        item.setPercent(0.0);
        item.setIscancel(false);
        TransferItemManager.getInstance().saveOrUpdate(item);
    }

    private void loadPhotoDirs() {
        // The callback receives the photo directories found by MediaStoreHelper. Directories are
        // skipped when their cover path is empty, when the parent path contains either spelling of
        // the excluded message folder fragment, when the id is "ALL", or when they sit under the
        // app's own PhiBox folder on external storage.
        MediaStoreHelper.getPhotoDirs(BasePhiboxApp.getApplication(), new MediaStoreHelper.PhotosResultCallback() {
            @Override
            public void onResultCallback(List<PhotoDirectory> dirs) {
                for (PhotoDirectory directory : dirs) {
                    File coverFile = new File(directory.getCoverPath());
                    if (TextUtils.isEmpty(directory.getCoverPath())) {
                        continue;
                    } else if (coverFile.getParent().contains("/tencent/MicroMsg")) {
                        continue;
                    } else if (coverFile.getParent().contains("/Tencent/MicroMsg")) {
                        continue;
                    } else if (directory.getId().equals("ALL")) {
                        continue;
                    } else if (coverFile.getParent().contains(Environment
                            .getExternalStorageDirectory() + "/PhiBox/")) {
                        continue;
                    }

                    // The preference is read and rewritten once per directory, appending the
                    // parent path and a comma; for example "" then "/x," then "/x,/y,", the format
                    // splitPaths expects.
                    String coverPaths = PrefsHelper.getString(AppConstants.backupImageFolderKey, "");
                    PrefsHelper.putString(AppConstants.backupImageFolderKey, coverPaths + coverFile.getParent() +
                            ",");
                }
                // The image scan starts after the list is written, so it scans the folders just
                // added; the previous task reference is dropped without being cancelled.
                if (photoScanTask != null) {
                    photoScanTask = null;
                }
                photoScanTask = new ImageScanTask();
                photoScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        }, false);
    }

    private void loadVideoDirs() {
        Uri mImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver contentResolver = BasePhiboxApp.getApplication().getContentResolver();
        // The Images.Media column constants are used against the video table, which has the same
        // shared data and bucket display name columns.
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        String selection = null;
        String[] selectionArgs = null;
        // Newest first by date taken, so the first row seen for a folder, which becomes its cover
        // path, is its most recent video.
        final String orderBy = "datetaken DESC ";
        Cursor cursor = contentResolver.query(mImageUri, projection, selection, selectionArgs, orderBy);
        // Each folder is handled once however many of its videos the query returns, which keeps
        // the preference list free of duplicates from this pass.
        Set<String> mDirPaths = new HashSet<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // 获取视频路径
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // 获取所在目录的显示名
                    String bucketDisplayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media
                            .BUCKET_DISPLAY_NAME));
                    File parentFile = new File(path).getParentFile();
                    if (parentFile != null) {
                        String dirPath = parentFile.getAbsolutePath();
                        // The same exclusions as loadPhotoDirs: message folders in either letter
                        // case and the app's own PhiBox folder.
                        if (dirPath.contains("/tencent/MicroMsg")) {
                            continue;
                        } else if (dirPath.contains("/Tencent/MicroMsg")) {
                            continue;
                        } else if (dirPath.contains(Environment.getExternalStorageDirectory() + "/PhiBox/")) {
                            continue;
                        }
                        if (!mDirPaths.contains(dirPath)) {
                            mDirPaths.add(dirPath);
                            MediaFolderItem folderItem = new MediaFolderItem();
                            folderItem.setCoverImagePath(path);
                            folderItem.setName(bucketDisplayName);
                            folderItem.setDirPath(dirPath);

                            // Counts the folder's direct video children. Only the "mp4" test
                            // lowercases the extension; the rest compare the file name
                            // case-sensitively without a dot, so "clip.MP4" is accepted while
                            // "clip.MOV" is not.
                            String[] videos = parentFile.list(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String filename) {
                                    String name = filename.substring(filename.lastIndexOf(".") + 1);
                                    return name.toLowerCase().endsWith("mp4")
                                            || filename.endsWith("flv")
                                            || filename.endsWith("mkv")
                                            || filename.endsWith("m3u8")
                                            || filename.endsWith("wmv")
                                            || filename.endsWith("mpeg")
                                            || filename.endsWith("MPEG")
                                            || filename.endsWith("avi")
                                            || filename.endsWith("3gp")
                                            || filename.endsWith("mov")
                                            || filename.endsWith("f4v")
                                            || filename.endsWith(".F4V")
                                            || filename.endsWith("rmvb");

                                }
                            });
                            int picSize = videos == null ? 0 : videos.length;
                            folderItem.setCount(folderItem.getCount() + picSize);
                            // Only folders with at least one matching file are appended to the
                            // video folder preference, in the same comma-terminated format.
                            if (picSize > 0) {
                                String coverPaths = PrefsHelper.getString(AppConstants.backupVideoFolderKey, "");
                                PrefsHelper.putString(AppConstants.backupVideoFolderKey, coverPaths + dirPath + ",");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // The video scan starts even when the query returned nothing or failed part way.
        if (videoScanTask != null) {
            videoScanTask = null;
        }
        videoScanTask = new VideoScanTask();
        videoScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Single dispatch point for both the local actions and the system connectivity and battery
     * broadcasts registered in registerReceivers, keyed on the intent action string.
     */
    @Override
    public void onBroadcastReceived(Context context, Intent intent) {
        switch (intent.getAction()) {
            case "clear_service_count_action": {
                // Resets both scan counters to 0.
                pvScanCount = 0;
                wxScanCount = 0;
                break;
            }
            case "start_image_backup_action": {
                //进行相册图片的自动备份
                if (AppSettings.isAutoBackupPhoto()
                        && !pvImageUploader.isUploading()) {
                    if (BackupPolicy.canBackupWithHints()) {
                        uploadPvImage();
                    } else {
                        pvImageUploader.sendTransferStatus("PV/image",
                                TransferItem.STATUS_UPLOAD_FAIL);
                        pvImageUploader.setState(3);
                    }
                }
                break;
            }
            case "stop_image_backup_action": {
                pausePvImage();
                break;
            }
            case "start_video_backup_action": {
                // Same guard as the image case, for the video setting and uploader.
                if (AppSettings.isAutoBackupVideo() && !pvVideoUploader.isUploading()) {

                    if (BackupPolicy.canBackupWithHints()) {
                        uploadPvVideo();
                    } else {
                        pvVideoUploader.sendTransferStatus("PV/video",
                                TransferItem.STATUS_UPLOAD_FAIL);
                        pvVideoUploader.setState(3);
                    }
                }
                break;
            }
            case "stop_video_backup_action": {
                pausePvVideo();
                break;
            }
            case "start_wx_image_backup_action": {
                // The Wx start cases check the setting and canBackup but not isRunning; WxScanTask
                // makes that check before it broadcasts.
                if (AppSettings.isAutoWxPhoto()) {
                    if (BackupPolicy.canBackup()) {
                        // uploadWxPhoto sets state 1 and clears the cancel flag itself, so these
                        // two calls repeat that work before the upload.
                        wxPhotoUploader.setState(1);
                        wxPhotoUploader.setCancelled(false);
                        uploadWxPhoto();
                    } else {
                        wxPhotoUploader.reportCategoryStatus("WX/image",
                                TransferItem.STATUS_UPLOAD_FAIL);
                        wxPhotoUploader.setState(3);
                    }
                }
                break;
            }
            case "stop_wx_image_backup_action": {
                pauseWxPhoto();
                break;
            }
            case "start_wx_video_backup_action": {
                if (AppSettings.isAutoWxVideo()) {
                    if (BackupPolicy.canBackup()) {
                        uploadWxVideo();
                    } else {
                        wxVideoUploader.reportCategoryStatus("WX/video",
                                TransferItem.STATUS_UPLOAD_FAIL);
                        wxVideoUploader.setState(3);
                    }
                }
                break;
            }
            case "stop_wx_video_backup_action": {
                pauseWxVideoAndOthers();
                break;
            }
            case "start_wx_file_backup_action": {
                if (AppSettings.isAutoWxFile()) {
                    if (BackupPolicy.canBackup()) {
                        uploadWxFile();
                    } else {
                        wxFileUploader.reportCategoryStatus("WX/other",
                                TransferItem.STATUS_UPLOAD_FAIL);
                        wxFileUploader.setState(3);
                    }
                }
                break;
            }
            case "stop_wx_file_backup_action": {
                pauseWxFile();
                break;
            }
            case "quick_check_bp_list_action": {
                // Only schedules the quick check; retryCount decides whether it actually runs
                // resumeTransfers.
                scheduleQuickCheck();
                break;
            }
            case ConnectivityManager.CONNECTIVITY_ACTION: {

                // Connectivity changes are handled only when a network is available and the first
                // PV scan has finished; every other case takes the disconnected branch and tells
                // FileOperateAction the network is gone.
                if (NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication()) && !scanIdle) {
                    if (NetworkUtils2.isWifiConnected(BasePhiboxApp.getApplication())) {
                        // Wi-Fi events are debounced against the last Wi-Fi event rather than the
                        // last handled one. Events at 0 s, 2 s and 4 s trigger only the first,
                        // because each skipped event still moves lastWifiTime forward; a gap of
                        // more than 3000 ms triggers a rescan again.
                        if (lastWifiTime == 0) {
                            lastWifiTime = System.currentTimeMillis();
                            startScanTasksAgain();
                            FileOperateAction.getInstance(context).onNetworkConnected();
                        } else {
                            long currentTime = System.currentTimeMillis();
                            if (currentTime - lastWifiTime > 3000) {
                                startScanTasksAgain();
                                FileOperateAction.getInstance(context).onNetworkConnected();
                                lastWifiTime = currentTime;
                            } else {
                                lastWifiTime = currentTime;
                            }
                        }
                    } else {
                        Log.i(TAG, "mobile");
                        //切换网络类型
                        if (lastMobileTime == 0) {
                            lastMobileTime = System.currentTimeMillis();
                            if (!BackupPolicy.canBackupQuietly()) {
                                pauseWxVideoAndOthers();
                                pauseWxPhoto();
                                pauseWxFile();
                            }
                            if (!BackupPolicy.canBackupSilently()) {
                                pausePvVideo();
                                pausePvImage();
                            }
                            startScanTasksAgain();//重新启动扫描更新

                            FileOperateAction.getInstance(context).onNetworkConnected();
                        } else {
                            long currentTime = System.currentTimeMillis();
                            if (currentTime - lastMobileTime > 2000) {
                                if (!BackupPolicy.canBackupQuietly()) {
                                    pauseWxVideoAndOthers();
                                    pauseWxPhoto();
                                    pauseWxFile();
                                }
                                if (!BackupPolicy.canBackupSilently()) {
                                    pausePvVideo();
                                    pausePvImage();
                                }
                                startScanTasksAgain();//重新启动扫描更新
                                FileOperateAction.getInstance(context).onNetworkConnected();
                                lastMobileTime = currentTime;
                            }
                            // lastMobileTime is updated on every mobile event, handled or skipped,
                            // giving the same sliding debounce as the Wi-Fi branch.
                            lastMobileTime = currentTime;
                        }
                    }
                } else {
                    Log.i(TAG, "no net");
                    FileOperateAction.getInstance(context).onNetworkDisconnected();
                }
                break;
            }
            case Intent.ACTION_BATTERY_CHANGED: {
                // The raw "level" extra is stored as the battery percentage without dividing by
                // the "scale" extra, and a missing extra counts as 0. At a level of 14, for
                // example, each group is paused when its charge-related setting is on.
                BatteryConfig.minBatteryPercent = intent.getIntExtra("level", 0);
                if (BatteryConfig.minBatteryPercent < 15) {
                    if (AppSettings.isWxBackupByCharge()) {
                        pauseWxFile();
                        pauseWxPhoto();
                        pauseWxVideoAndOthers();
                    }
                    if (AppSettings.isAutoPauseBackupByCharge()) {
                        pausePvVideo();
                        pausePvImage();
                    }
                }
                break;
            }
            case "check_pv_photo_autobackup": {
                // The record is marked waiting before the scan, and mode 0 scans only image
                // folders before onScanFinished decides whether uploads start.
                updateTransferItem("PV/image", TransferItem.STATUS_UPLOAD_WAITTING_PVWX);
                new PvScanTask(0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                break;
            }
            case "check_pv_video_autobackup": {
                updateTransferItem("PV/video", TransferItem.STATUS_UPLOAD_WAITTING_PVWX);
                new PvScanTask(1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                break;
            }
            case "load_photo_backup_db_action": {
                // Turning on album auto-backup marks the record waiting and enables
                // setTransferImg. An empty folder list is first built by loadPhotoDirs, which
                // starts the image scan itself; otherwise the scan starts directly.
                updateTransferItem("PV/image", TransferItem.STATUS_UPLOAD_WAITTING_PVWX);
                ToastUtils.showShortToast("自动备份相册已开启");
                AppSettings.setTransferImg(true);
                if (TextUtils.isEmpty(PrefsHelper.getString(AppConstants.backupImageFolderKey, ""))) {
                    loadPhotoDirs();
                } else {
                    if (photoScanTask != null) {
                        photoScanTask = null;
                    }
                    photoScanTask = new ImageScanTask();
                    photoScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
                break;
            }
            case "load_video_backup_db_action": {
                updateTransferItem("PV/video", TransferItem.STATUS_UPLOAD_WAITTING_PVWX);
                ToastUtils.showShortToast("自动备份视频已开启");
                // setTransferImg(true) is also called for video, so enabling video backup sets the
                // same flag as enabling image backup.
                AppSettings.setTransferImg(true);
                if (TextUtils.isEmpty(PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""))) {
                    loadVideoDirs();
                } else {
                    if (videoScanTask != null) {
                        videoScanTask = null;
                    }
                    videoScanTask = new VideoScanTask();
                    videoScanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
                break;
            }
            case "stop_load_photo_backup_db_action": {
                // Only a task that is running and not already cancelled is cancelled. Deleting the
                // waiting "PV/image" records afterwards stops resumePhotoTasks from restarting the
                // scan the next time the service is created.
                if (photoScanTask != null && !photoScanTask.isCancelled() && photoScanTask.getStatus() == AsyncTask
                        .Status.RUNNING) {
                    photoScanTask.cancel(true);
                    photoScanTask = null;
                }
                List<TransferItem> items = TransferItemManager.getInstance().loadPvwxWaiting();
                for (TransferItem item : items) {
                    if (item.getFileId().equals("PV/image")) {
                        TransferItemManager.getInstance().deleteById(item.getId().longValue());
                    }
                }
                break;
            }
            case "stop_load_video_backup_db_action": {
                // Video counterpart of the previous case, cancelling the running video scan and
                // removing the waiting "PV/video" records.
                if (videoScanTask != null && !videoScanTask.isCancelled() && videoScanTask.getStatus() == AsyncTask
                        .Status.RUNNING) {
                    videoScanTask.cancel(true);
                    videoScanTask = null;
                }
                List<TransferItem> items = TransferItemManager.getInstance().loadPvwxWaiting();
                for (TransferItem item : items) {
                    if (item.getFileId().equals("PV/video")) {
                        TransferItemManager.getInstance().deleteById(item.getId().longValue());
                    }
                }
                break;
            }
            case "check_contacts_action": {
                // Re-runs the permission check so a contacts permission granted or revoked after
                // startup registers or unregisters the observer.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    registerContactsObserver();
                }
                break;
            }
        }
    }


    /**
     * Raw AsyncTask whose background step rescans album folders into the record database and whose
     * completion, on the main thread, decides whether PV uploads start. The mode selects the work:
     * -1 scans images and videos, 0 only images, 1 only videos, and 2 skips scanning and only
     * re-runs the start decision.
     */
    class PvScanTask extends AsyncTask {
        // -1 all, 0 only image, 1 only video, 2 check only
        int mode = -1;

        public PvScanTask() {
        }

        public PvScanTask(int mode) {
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            // Only the single-type scans requested by the check broadcasts raise the static
            // scanning flag; full scans and mode 2 leave it unchanged.
            if (mode == 0 || mode == 1) {
                scanning = true;
            }
            super.onPreExecute();
        }

        /**
         * The raw Object[] is the String[] passed to executeOnExecutor, which keeps this cast
         * valid.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            return scanFolders((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onScanFinished((Integer) o);
        }

        /**
         * Each branch scans the folder list from preferences and then calls deleteMissingFiles
         * with that same list, so records for files that have disappeared are removed after new
         * ones are added. Mode 2 matches no branch, and the method returns null in every mode.
         */
        protected Integer scanFolders(String... params) {
            if (mode < 0) {
                List<String> imageDirList = splitPaths(PrefsHelper.getString(AppConstants.backupImageFolderKey, ""));
                scanImageDirs(imageDirList);
                MediaItemManager.getInstance().deleteMissingFiles(PrefsHelper.getString(AppConstants.backupImageFolderKey, ""));
                List<String> videoDirList = splitPaths(PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""));
                scanVideoDirs(videoDirList);
                MediaItemManager.getInstance().deleteMissingFiles(PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""));
            } else if (mode == 0) {
                List<String> imageDirList = splitPaths(PrefsHelper.getString(AppConstants.backupImageFolderKey, ""));
                scanImageDirs(imageDirList);
                MediaItemManager.getInstance().deleteMissingFiles(PrefsHelper.getString(AppConstants.backupImageFolderKey, ""));
            } else if (mode > 0 && mode != 2) {
                List<String> videoDirList = splitPaths(PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""));
                scanVideoDirs(videoDirList);
                MediaItemManager.getInstance().deleteMissingFiles(PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""));
            }
            return null;
        }

        protected void onScanFinished(Integer size) {
            // Runs on the main thread through onPostExecute. Clearing scanIdle here is what lets
            // later connectivity broadcasts trigger rescans.
            pvScanFinished = true;
            scanIdle = false;
            scanning = false;
            Log.i(TAG, "isPVScanFinished");
            // Images are considered when auto-backup is on, the category is not manually paused
            // (mode 2 skips that check) and the uploader is not cancelled. If the policy allows, a
            // pending record marks the category uploading and sends the start broadcast; if it
            // refuses, the category fails with state 3.
            if (AppSettings.isAutoBackupPhoto() && (!isManualPaused("PV/image") || mode ==
                    2) && !pvImageUploader.isCancelled2()) {
                if (BackupPolicy.canBackupWithHints()) {
                    MediaItem pending = MediaItemManager.getInstance().getFirstByFolderAndStatusIn("image",
                            PrefsHelper.getString(AppConstants.backupImageFolderKey, ""), MediaItem.STATUS_NO_BACKUP);
                    if (pending != null) {
                        pvImageUploader.sendTransferStatus("PV/image",
                                TransferItem.STATUS_UPLOADING);
                        sendLocalBroadcast(new Intent("start_image_backup_action"));
                    }
                } else {
                    pvImageUploader.sendTransferStatus("PV/image",
                            TransferItem.STATUS_UPLOAD_FAIL);
                    pvImageUploader.setState(3);
                }
            } else {
                // A cancelled uploader is reported as paused, so the transfer list shows the pause
                // that stopAllUploads or a pause broadcast set.
                if (pvImageUploader.isCancelled2()) {
                    pvImageUploader.sendTransferStatus("PV/image",
                            TransferItem.STATUS_UPLOADING_PAUSE, true);
                }
            }
            // Same decision for videos; when no video record is pending the method returns here,
            // after scanning has already been cleared above.
            if (AppSettings.isAutoBackupVideo() && (!isManualPaused("PV/video") || mode ==
                    2) && !pvVideoUploader.isCancelled2()) {
                if (BackupPolicy.canBackupWithHints()) {
                    MediaItem pending = MediaItemManager.getInstance().getFirstByFolderAndStatusIn("video",
                            PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""), MediaItem.STATUS_NO_BACKUP);
                    if (pending == null) {
                        return;
                    }

                    pvVideoUploader.sendTransferStatus("PV/video",
                            TransferItem.STATUS_UPLOADING);
                    sendLocalBroadcast(new Intent("start_video_backup_action"));
                } else {
                    pvVideoUploader.sendTransferStatus("PV/video",
                            TransferItem.STATUS_UPLOAD_FAIL);
                    pvVideoUploader.setState(3);
                }
            } else {
                if (pvVideoUploader.isCancelled2()) {
                    pvVideoUploader.sendTransferStatus("PV/video",
                            TransferItem.STATUS_UPLOADING_PAUSE, true);
                }
            }
            scanning = false;
            super.onPostExecute(size);
        }
    }

    /**
     * Raw AsyncTask that prunes missing Wx records in the background and, on completion, starts
     * each Wx category that has pending records. Mode 2, used after network changes, skips the
     * download cache cleanup and ignores manual pauses.
     */
    class WxScanTask extends AsyncTask {
        int mode = -1;

        public WxScanTask() {
        }

        public WxScanTask(int mode) {
            this.mode = mode;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return refreshWxCache((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onWxScanFinished((Integer) o);
        }

        protected Integer refreshWxCache(String... params) {
            // Records whose files no longer exist are removed before any upload decision, so a
            // vanished file cannot be picked as the next upload.
            WXFileItemManager.getInstance().deleteMissingFiles();
            if (mode != 2) {
                FileUtils.cleanDownloadCache();
            }
            return null;
        }

        protected void onWxScanFinished(Integer size) {
            // Invokes the base onPostExecute, which does nothing in AsyncTask; unlike
            // onScanFinished this happens first rather than last.
            super.onPostExecute(size);
            wxScanFinished = true;

            Log.i(TAG, "isWXScanFinished");
            // Each Wx category starts only when its setting is on, it is not manually paused
            // (skipped for mode 2), its uploader is not paused, the policy allows backup and it is
            // not already running; then a pending record sets the uploading status and sends the
            // start broadcast.
            if (AppSettings.isAutoWxPhoto() && (!isManualPaused("WX/image") || mode ==
                    2) && !wxPhotoUploader.isPaused()) {
                if (BackupPolicy.canBackup() && !wxPhotoUploader.isRunning()) {
                    WXFileItem pending = WXFileItemManager.getInstance().findFirstByMimeAndStatus("image",
                            MediaItem.STATUS_NO_BACKUP);
                    if (pending != null) {
                        wxPhotoUploader.reportCategoryStatus("WX/image",
                                TransferItem.STATUS_UPLOADING);
                        sendLocalBroadcast(new Intent("start_wx_image_backup_action"));
                    }
                }
            }

            if (AppSettings.isAutoWxVideo() && (!isManualPaused("WX/video") || mode ==
                    2) && !wxVideoUploader.isPaused()) {
                if (BackupPolicy.canBackup() && !wxVideoUploader.isRunning()) {
                    WXFileItem pending = WXFileItemManager.getInstance().findFirstByMimeAndStatus("video",
                            MediaItem.STATUS_NO_BACKUP);
                    if (pending != null) {
                        wxVideoUploader.reportCategoryStatus("WX/video",
                                TransferItem.STATUS_UPLOADING);
                        sendLocalBroadcast(new Intent("start_wx_video_backup_action"));
                    }
                }
            }

            if (AppSettings.isAutoWxFile() && (!isManualPaused("WX/other") || mode ==
                    2) && !wxFileUploader.isPaused()) {
                if (BackupPolicy.canBackup() && !wxFileUploader.isRunning()) {
                    // "WX/other" uses the same three mime buckets as uploadWxFile; with nothing
                    // pending the method returns, which is safe because this is the last category
                    // checked.
                    WXFileItem pending = WXFileItemManager.getInstance().findFirstByMimesAndStatus(
                            Arrays.asList("other", "amr", "txt"), MediaItem.STATUS_NO_BACKUP);
                    if (pending == null) {
                        return;
                    }
                    wxFileUploader.reportCategoryStatus("WX/other",
                            TransferItem.STATUS_UPLOADING);
                    sendLocalBroadcast(new Intent("start_wx_file_backup_action"));
                }
            }
        }
    }
}
