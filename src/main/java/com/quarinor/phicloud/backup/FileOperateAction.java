/*
 * Queues, runs and tracks file uploads and downloads for cloud storage, keeping each transfer as a
 * TransferItem row through TransferItemManager. An upload moves from insertUploadItem (a waiting
 * row) to requestUploadToken (server token and final path), then uploadToQiniu (a resumable Qiniu
 * put), then reportUploadResult (registers the object with the server). A download moves from
 * addDownloadTask to requestDownloadToken (fetches a URL) and then downloadFile (a ranged HTTP GET
 * into the download directory). Each status change reaches onTransferUpdate, which frees a slot in
 * uploadControlList or downloadControlList, starts the next waiting row and notifies observers.
 * Background threads and callbacks post codes to a Handler, which shows toasts and runs follow-up
 * work on the thread that built the instance.
 */
package com.quarinor.phicloud.backup;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.bean.DownloadUrlBean;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.ResultBean;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.bean.UploadToken;
import com.quarinor.phicloud.db.TransferItemManager;
import com.quarinor.phicloud.listener.TransferRegistry;
import com.quarinor.phicloud.listener.TransferObserver;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.HttpHelper;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ParamKeys;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.UploadConfig;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UserSession;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.NetworkCheck;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.JsonUtils2;
import com.quarinor.phicloud.util.TokenParams;
import com.quarinor.phicloud.util.NetworkUtils2;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.Recorder;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.Etag;
import com.qiniu.android.utils.UrlSafeBase64;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide transfer coordinator reached through getInstance. Its lists and maps are plain
 * collections with no locking. Network callbacks, the Handler and the threads started in
 * onNetworkDisconnected, checkPendingTasks and onNetworkConnected all read and change them.
 */
public class FileOperateAction implements TransferRegistry {

    /**
     * Values for the type argument of onTransferUpdate. TYPE_NET_CHANGE is always sent with a null
     * item and only refreshes observers; it skips the slot bookkeeping.
     */
    public static final String TYPE_UPLOAD = "upload";
    public static final String TYPE_DOWNLOAD = "download";
    public static final String TYPE_NET_CHANGE = "net_change";

    public static final String ACTION_WX_SINGLE_COMPLETE_UPLOAD = "wx_single_complete_upload";
    public static final String ACTION_WX_DETAIL_SPEED_INFO_UPLOAD = "wx_detail_speed_info_upload";
    public static final String ACTION_WXPV_HAS_UPLOADED = "wxpv_has_uploaded";

    public static final String TAG_DOWNLOAD = "ttt";

    /**
     * Public Handler codes. MSG_UPLOAD and MSG_DOWNLOAD carry a TransferItem in obj and MSG_TOAST
     * carries a String. The Handler also accepts the raw value 407, which is posted straight from
     * a server response code.
     */
    public static final int MSG_UPLOAD = 3;
    public static final int MSG_DOWNLOAD = 4;
    public static final int MSG_NO_MOBILE_NETWORK = 5;
    public static final int MSG_TOAST = 6;

    private static final String LOG_TAG = "FileOperateAction";
    /**
     * Private Handler codes 0 to 2. They stay distinct from the public 3 to 6 and from 407, so a
     * single switch in handleMessage can tell every code apart.
     */
    private static final int MSG_NET_CHANGE = 0;
    private static final int MSG_DOWNLOAD_RECONNECT = 1;
    private static final int MSG_NET_DISCONNECT = 2;

    /**
     * appContext is replaced on every getInstance call. It always holds the application context,
     * so no Activity is kept alive by this singleton.
     */
    private static FileOperateAction instance;
    private static Context appContext;

    /**
     * Joins a base name to its copy counter in generateCopyName, so "a.png" becomes "a-1.png".
     */
    private static final String SEPARATOR = "-";

    private UploadManager uploadManager;
    /**
     * Sent as the filetype value with every upload-token request.
     */
    private String uploadFileType = "0";
    /**
     * Passed unchanged to ApiManager.getUploadTokenExt with every token request.
     */
    private int uploadTypeCode = 2;
    /**
     * Concurrency limits compared against the sizes of the control lists. With 1 each, at most one
     * upload and one download hold a slot at a time.
     */
    private int downloadLimit = 1;
    private int uploadLimit = 1;

    /**
     * Items that currently hold a transfer slot. onTransferUpdate removes an item once its status
     * leaves UPLOADING or DOWNLOADING. Removal relies on TransferItem equality, because
     * ArrayList.contains and remove use equals.
     */
    private ArrayList<TransferItem> downloadControlList = new ArrayList<>();
    private ArrayList<TransferItem> uploadControlList = new ArrayList<>();
    /**
     * Notified in registration order on every onTransferUpdate. Null entries are logged and
     * skipped.
     */
    private ArrayList<TransferObserver> observers = new ArrayList<>();
    /**
     * In-flight HTTP download calls keyed by the item's remote key. An entry is added by
     * downloadFile and removed when that call responds or errors. cancelDownloadCall,
     * cancelAllDownloads and deleteDownload look calls up here.
     */
    private Map<String, RequestCall> downloadCalls = new HashMap<>();

    /**
     * Lazy singleton with no synchronization. The first call also creates the Handler field, so it
     * must happen on a thread that has a Looper, such as the main thread; otherwise the
     * no-argument Handler constructor throws.
     */
    public static FileOperateAction getInstance(Context context) {
        appContext = context.getApplicationContext();
        if (instance == null) {
            instance = new FileOperateAction();
        }
        return instance;
    }

    /**
     * Passes an empty MIME type, so insertUploadItem derives one from the file itself.
     */
    public void addUploadTask(String parentKey, String localFilePath, String destinationDir) {
        insertUploadItem(parentKey, localFilePath, destinationDir, "");
    }

    /**
     * Only creates a waiting row; nothing is transferred here. startUploadTasks, startNewUpload or
     * startNextUpload later picks the row up. A row is inserted only when no record with the same
     * remote path and content hash exists, or when the existing one has already finished
     * uploading.
     */
    public void insertUploadItem(String parentKey, String localFilePath, String destinationDir, String mimeType) {

        // If any argument is null, no row is created and the caller gets no signal.
        if (parentKey == null || localFilePath == null || destinationDir == null) {
            return;
        }

        String fileHash;

        File file = new File(localFilePath);
        try {
            // Etag.file reads the whole file to compute Qiniu's content hash. If the file cannot
            // be read, the error is logged and no row is created.
            fileHash = Etag.file(file);
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(LOG_TAG, "read fileHash error::::" + e.toString());
            return;
        }

        // Remote path used for the duplicate lookup. For example, destinationDir "/photos" and
        // file "a.jpg" give "/photos/a.jpg".
        String name = destinationDir + "/" + file.getName();
        Log.i("fcr", "insertTransferSQL name:::" + name);
        TransferItem found = TransferItemManager.getInstance().queryByHash(name, fileHash);
        // A completed record does not block a new row, so the same file can be uploaded again. Any
        // other status means the file is already queued, failed or in progress, and the method
        // returns without inserting.
        if (found != null) {
            if (found.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE) {
                found = null;
            } else {
                Log.i("fcr_upload", "数据库中有记录 未完成 status:::" + found.getStatus());
                return;
            }
        }

        if (found == null) {
            // Sets the AppSettings flag that is raised whenever a new transfer row is created.
            AppSettings.setTransferImg(true);
            TransferItem transferItem = new TransferItem();
            // A random UUID is lowercase hex with dashes. So rows made here never start with "WX"
            // or "PV", and the retry loops in checkPendingTasks and resumePendingTasks do not skip
            // them.
            transferItem.setFileId(UUID.randomUUID().toString());
            transferItem.setLocalpath(localFilePath);
            transferItem.setName(file.getName());
            transferItem.setRemotepath(destinationDir + "/" + file.getName());
            // Size is stored as a decimal string. updateUploadProgress later parses it with
            // Long.valueOf.
            transferItem.setSize("" + file.length());
            transferItem.setStatus(TransferItem.STATUS_UPLOAD_WAITTING);
            transferItem.setParentkey(parentKey);
            transferItem.setFilehash(fileHash);
            transferItem.setIscancel(false);
            // A null or empty MIME type falls back to FileUtils.getMimeTypeOrDefault on the local
            // file.
            if (mimeType == null || mimeType.equals("")) {
                transferItem.setMime(FileUtils.getMimeTypeOrDefault(file));
            } else {
                transferItem.setMime(mimeType);
            }

            TransferItemManager.getInstance().insert(transferItem);
        }
    }

    /**
     * Runs only when NetworkCheck.shouldShowNetworkTip returns true; otherwise the Handler shows
     * the mobile-network toast. It also does nothing while TransferItemManager reports an active
     * upload, so only one batch is started at a time.
     */
    public void startUploadTasks() {
        if (NetworkCheck.shouldShowNetworkTip()) {
            if (!TransferItemManager.getInstance().hasActiveUpload()) {
                List<TransferItem> list = TransferItemManager.getInstance().loadUploadWaiting();
                if (list != null) {
                    // With uploadLimit 1 and three waiting rows, only the first is put in
                    // uploadControlList and sent for a token. The others start one at a time as
                    // onTransferUpdate calls startNextUpload. With limit 1, the else branch is
                    // reached only for an empty list, so its loop body does not run.
                    if (list.size() >= uploadLimit) {
                        for (int i = 0; i < uploadLimit; i++) {
                            TransferItem transferItem = list.get(i);
                            uploadControlList.add(transferItem);
                            FileOperateAction.getInstance(appContext).requestUploadToken(transferItem);
                        }
                    } else {
                        for (int i = 0; i < list.size(); i++) {
                            TransferItem transferItem = list.get(i);
                            FileOperateAction.getInstance(appContext).requestUploadToken(transferItem);

                        }
                    }
                }
            }
        } else {
            sendMessageWhat(MSG_NO_MOBILE_NETWORK);
        }
    }

    /**
     * First step of an upload. It marks the row UPLOADING in the database before the network call,
     * so hasActiveUpload already sees it. Then it asks the server for a Qiniu token and the final
     * remote path. The request is made only when UserSession reports a logged-in user.
     */
    protected void requestUploadToken(final TransferItem transferItem) {

        // The size sent to the server is read from the file on disk at this moment, not taken from
        // the stored size string.
        final String filesize = String.valueOf(new File(transferItem.getLocalpath()).length());
        final String filetype = uploadFileType;
        final String filepath = transferItem.getRemotepath();
        final String filehash = transferItem.getFilehash();
        final String mime = transferItem.getMime();
        transferItem.setStatus(TransferItem.STATUS_UPLOADING);
        TransferItemManager.getInstance().updateIfNotDeleted(transferItem);


        Log.i(LOG_TAG, "getUploadToken ：" + "filesize:" + filesize + ",filetype:" + filetype + ",filepath:" + filepath + ",filehash:" + filehash);

        if (UserSession.isLoggedIn()) {
            ApiManager.getInstance().getUploadTokenExt(transferItem.getKey(), "", filesize, filetype, filepath, filehash, mime, uploadTypeCode, new JsonCallback(new ApiCallback() {
                @Override
                public void onRequestStart(Request request, int id) {

                }

                @Override
                public void onSuccess(String json, MetadataBean metadata, String message) {
                    Log.i(LOG_TAG, "getUploadToken response:::" + json.toString());
                    UploadToken uploadToken = JsonUtils2.fromJson(UploadToken.class, json.toString());
                    // A response without a token or a key is treated as a failure. Setting
                    // iscancel to true keeps the failed row from looking active to the Qiniu
                    // cancellation signal.
                    if (uploadToken == null || TextUtils.isEmpty(uploadToken.getUploadtoken())
                            || TextUtils.isEmpty(uploadToken.getKey())) {
                        transferItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                        transferItem.setIscancel(true);
                        TransferItemManager.getInstance().updateIfNotDeleted(transferItem);
                        sendToast("上传失败");
                        onTransferUpdate(transferItem, TYPE_UPLOAD);
                    } else {
                        // The server-issued key becomes the Qiniu object key for the put.
                        // startNewUpload also reuses it when it retries only the server
                        // notification.
                        transferItem.setKey(uploadToken.getKey());
                        if (TextUtils.isEmpty(uploadToken.getUploadfilename())) {
                            sendToast("服务器未返回文件名" + transferItem.getName());
                            transferItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                            transferItem.setIscancel(true);
                            TransferItemManager.getInstance().updateIfNotDeleted(transferItem);
                            onTransferUpdate(transferItem, TYPE_UPLOAD);
                        } else {
                            // The server may rename the file; the local name becomes the text
                            // after the last slash. For example, "/docs/a-1.txt" gives "a-1.txt".
                            // A path with no slash gives lastIndexOf -1, so substring(0) keeps the
                            // whole string.
                            String rename = uploadToken.getUploadfilename()
                                    .substring(uploadToken.getUploadfilename().lastIndexOf("/") + 1);
                            transferItem.setName(rename);
                            transferItem.setRemotepath(uploadToken.getUploadfilename());
                            TransferItemManager.getInstance().updateIfNotDeleted(transferItem);
                            uploadToQiniu(transferItem, uploadToken.getUploadtoken(),
                                    uploadToken.getKey());
                        }
                    }
                }

                @Override
                public void onFailure(String json, MetadataBean metadata, String msg) {
                    // A null or empty body skips the code checks and goes straight to the shared
                    // failure handling below.
                    Log.i("fcr_upload", "onError response:::" + json);
                    if (json != null && !TextUtils.isEmpty(json)) {
                        ResultBean resultBean = JsonUtils2.fromJson(ResultBean.class, json);
                        if (resultBean != null) {
                            // Code 407 posts what=407, so the Handler shows the capacity toast.
                            // The row still falls through and is marked failed.
                            if (resultBean.getResponseCode() == 407) {
                                sendMessageWhat(407);
                            } else if (resultBean.getResponseCode() == 408) {
                                // Code 408 means the server already holds this file. The row is
                                // marked complete with the current date and the method returns
                                // before the failure handling.
                                Log.i("hhh", "文件已上传过");
                                transferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                                String datetime = DateUtils.getCurrentDateTime();
                                transferItem.setDate(datetime);
                                TransferItemManager.getInstance().updateIfNotDeleted(transferItem);
                                onTransferUpdate(transferItem, TYPE_UPLOAD);
                                return;
                            } else {
                                sendToast(msg);
                            }
                        }
                    }

                    // Failure handling shared by 407, unknown codes and unparsable bodies. The row
                    // is saved as failed, and the notification frees its upload slot through
                    // onTransferUpdate.
                    transferItem.setIscancel(true);
                    transferItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                    TransferItemManager.getInstance().updateIfNotDeleted(transferItem);
                    onTransferUpdate(transferItem, TYPE_UPLOAD);

                }
            }));
        }
    }

    /**
     * The single UploadManager is built on first use, with a progress recorder under
     * filesDir/QiniuAndroid so interrupted uploads can resume. If building it throws, the error is
     * logged, the item is marked failed, and the next call tries again.
     */
    private void uploadToQiniu(final TransferItem transferItem, String uploadToken, String cloudFilePath) {

        if (uploadManager == null) {
            try {
                Recorder recorder = new LocalFileRecorder(appContext.getFilesDir() + "/QiniuAndroid");
                // The progress-record file name is the URL-safe Base64 of a SHA-1 over absolute
                // path plus lastModified. An unchanged file maps to the same record and can
                // resume. A modified file gets a new name and starts over. If hashing throws, a
                // timestamp name is used, which never matches on a later attempt, so that upload
                // cannot resume.
                KeyGenerator keyGen = new KeyGenerator() {
                    @Override
                    public String gen(String key, File file) {
                        String path = System.currentTimeMillis() + ".progress";
                        try {
                            byte[] data = FileUtils.sha1Bytes((file.getAbsolutePath() + ":" + file.lastModified()));
                            path = UrlSafeBase64.encodeToString(data) + ".progress";
                        } catch (NoSuchAlgorithmException e) {
                            Log.e("QiniuLab", e.getMessage());
                        } catch (UnsupportedEncodingException e) {
                            Log.e("QiniuLab", e.getMessage());
                        }
                        return path;
                    }
                };
                // The upload zone comes from UploadConfig. The recorder and key generator together
                // enable Qiniu's resumable upload.
                Zone zone = UploadConfig.getZone();
                Configuration config = new Configuration.Builder().recorder(recorder, keyGen).zone(zone).build();
                uploadManager = new UploadManager(config);
            } catch (Exception ex) {
                Log.e("QiniuLab", ex.getMessage());
                sendToast("上传失败");
                transferItem.setIscancel(true);
                transferItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                TransferItemManager.getInstance().updateIfNotDeleted(transferItem);
                onTransferUpdate(transferItem, TYPE_UPLOAD);
                return;
            }

        }
        final File localFile = new File(transferItem.getLocalpath());
        // No extra params, no MIME override, and no CRC check. The progress handler throttles
        // updates through updateUploadProgress. The cancellation signal reads the item's iscancel
        // flag, so setting it to true elsewhere stops the put, and the completion handler then
        // receives a non-OK response.
        UploadOptions uploadOptions = new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        updateUploadProgress(transferItem, percent);
                    }
                }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return transferItem.getIscancel();
            }
        });

        // Resets the speed baseline, so the first progress callback measures from the start of
        // this put.
        transferItem.setStarttime(System.currentTimeMillis());
        transferItem.setLastoffset(0);
        uploadManager.put(localFile, cloudFilePath, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
                Log.i(LOG_TAG, "respInfo---" + respInfo + ",jsonData----" + jsonData + ",transferItem====" + transferItem.toString());
                // On success the local file's lastModified, in milliseconds as a string, is
                // reported as both ctime and mtime.
                if (respInfo.isOK()) {
                    String ctime_mtime = String.valueOf(localFile.lastModified());
                    transferItem.setCtime(ctime_mtime);
                    String persistentId = null;
                    try {
                        // If the response has no persistentId field, the JSONException is printed,
                        // persistentId stays null, and the upload is still reported to the server.
                        persistentId = jsonData.getString(ParamKeys.persistentIdParam);
                        transferItem.setPersistentid(persistentId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // UPLOADQN_SUCCESS marks the gap between the cloud put and the server
                    // registration. addDownloadTask also checks this status to leave such rows
                    // alone.
                    transferItem.setStatus(TransferItem.STATUS_UPLOADQN_SUCCESS);
                    TransferItemManager.getInstance().updateIfNotDeleted(transferItem);

                    reportUploadResult(transferItem, key, ctime_mtime, ctime_mtime,
                            transferItem.getMime(), persistentId);

                } else {
                    // A cancelled put ends here as a non-OK response. READY_DELETE removes the
                    // row, and UPLOADING_PAUSE saves it as paused. Any other cancelled status is
                    // not written. A put that was not cancelled is a real failure and is saved as
                    // failed. Every branch then notifies, which frees the slot.
                    if (transferItem.getIscancel()) {
                        if (transferItem.getStatus() == TransferItem.STATUS_UPLOAD_READY_DELETE) {
                            Log.i("fcr_upload", "上传删除  删除数据库 ::" + transferItem.getName());
                            TransferItemManager.getInstance().deleteById(transferItem.getId());
                        } else if (transferItem.getStatus() == TransferItem.STATUS_UPLOADING_PAUSE) {
                            Log.i("fcr_upload", "上传取消  更新数据库");
                            TransferItemManager.getInstance().updateIfNotDeleted(transferItem);
                        }
                    } else {
                        Log.i("fcr_upload", "上传失败  更新数据库");
                        sendToast("上传失败");
                        transferItem.setIscancel(true);
                        transferItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);

                        TransferItemManager.getInstance().updateIfNotDeleted(transferItem);
                    }
                    onTransferUpdate(transferItem, TYPE_UPLOAD);
                }

            }
        }, uploadOptions);
    }

    /**
     * Registers an object already stored in Qiniu with the server. uploadToQiniu calls it after a
     * successful put. startNewUpload also calls it to retry rows left in UPLOAD_NOTIFY_FAIL
     * without uploading the file again.
     */
    public void reportUploadResult(TransferItem transferItem, String cloudPath, String ctime, String mtime, String contentType, String persistentId) {

        String path = transferItem.getRemotepath();
        String parentkey = transferItem.getParentkey();
        String filesize = transferItem.getSize();
        String md5 = transferItem.getFilehash();
        Log.i(LOG_TAG, "path:" + path + ",key:" + cloudPath + ",size:" + filesize + ",ctime:" + ctime + ",mime:" + contentType + ",filehash:" + md5);
        ApiManager.getInstance().uploadFile(path, cloudPath, parentkey, filesize, ctime, mtime, contentType, md5,
                persistentId, new JsonCallback(new ApiCallback() {
                    @Override
                    public void onRequestStart(Request request, int id) {

                    }

                    @Override
                    public void onSuccess(String json, MetadataBean metadata, String message) {
                        // Only after this server confirmation does the row become UPLOAD_COMPLETE,
                        // which then lets insertUploadItem accept the same file again.
                        transferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                        String datetime = DateUtils.getCurrentDateTime();
                        transferItem.setDate(datetime);
                        TransferItemManager.getInstance().updateIfNotDeleted(transferItem);
                        onTransferUpdate(transferItem, TYPE_UPLOAD);


                    }

                    @Override
                    public void onFailure(String json, MetadataBean metadata, String msg) {
                        Log.i("fcr", "onError response----" + json);
                        try {
                            // responseCode 408 means the server already has the file, so the row
                            // counts as complete. Any other code, or a body that cannot be parsed,
                            // leaves UPLOAD_NOTIFY_FAIL. startNewUpload can later retry that state
                            // through this method alone if a persistentId was saved.
                            String code = JsonUtils2.getJsonString("responseCode", json);
                            if (code.equals("408")) {
                                transferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                                final String datetime = DateUtils.getCurrentDateTime();
                                transferItem.setDate(datetime);
                            } else {
                                transferItem.setStatus(TransferItem.STATUS_UPLOAD_NOTIFY_FAIL);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            transferItem.setStatus(TransferItem.STATUS_UPLOAD_NOTIFY_FAIL);
                        }
                        TransferItemManager.getInstance().updateIfNotDeleted(transferItem);
                        onTransferUpdate(transferItem, TYPE_UPLOAD);

                    }

                }));
    }

    @Override
    public void addObserver(TransferObserver observer) {
        observers.add(observer);
    }

    /**
     * Central hub for every status change. For download or upload updates whose status is no
     * longer DOWNLOADING or UPLOADING, the item gives up its slot and the next waiting row is
     * started. Progress updates keep the active status and only reach observers. TYPE_NET_CHANGE
     * skips both branches and passes a null item to observers.
     */
    @Override
    public void onTransferUpdate(TransferItem transferItem, String type) {

        if (!type.equals(TYPE_NET_CHANGE)
                && type.equals(TYPE_DOWNLOAD)) {
            if (transferItem.getStatus() != TransferItem.STATUS_DOWNLOADING) {
                if (downloadControlList.contains(transferItem)) {
                    downloadControlList.remove(transferItem);
                }
                startNextDownload();
            }
        } else if (!type.equals(TYPE_NET_CHANGE)
                && type.equals(TYPE_UPLOAD)) {
            if (transferItem.getStatus() != TransferItem.STATUS_UPLOADING) {
                if (uploadControlList.contains(transferItem)) {
                    uploadControlList.remove(transferItem);
                }
                startNextUpload();

            }

        }
        // Index loop over the current observer list. Each observer gets the same item and type, in
        // the order it was added.
        for (int i = 0; i < observers.size(); i++) {
            TransferObserver observer = observers.get(i);
            if (observer != null) {
                observer.observerUpData(transferItem, type);
            } else {
                Log.i(LOG_TAG, "没有被通知者");
            }
        }
    }

    @Override
    public void removeObserver(TransferObserver observer) {

        if (observers != null) {
            observers.remove(observer);
        }
    }

    /**
     * Throttles upload progress to at most one database write and notification per 100 ms.
     * Example: size 10,000,000 and percent 0.3 give offset 3,000,000. With lastoffset 2,000,000
     * and 500 ms elapsed, 1,000,000 bytes over 500 ms is passed to formatTransferSpeed. A negative
     * byte delta is reported as zero. The new time and offset become the next baseline.
     */
    private void updateUploadProgress(TransferItem transferItem, double percentage) {
        long now = System.currentTimeMillis();
        long timeDif = now - transferItem.getStarttime();
        // The stored size string is parsed with Long.valueOf, so a non-numeric size throws
        // NumberFormatException from inside the progress callback.
        long offset = (long) (percentage * Long.valueOf(transferItem.getSize()).longValue());
        long offDif = offset - transferItem.getLastoffset();
        if (timeDif > 100) {
            String speed = FileUtils.formatTransferSpeed(offDif >= 0 ? offDif : 0, timeDif);
            transferItem.setStarttime(now);
            transferItem.setLastoffset(offset);
            transferItem.setPercent(percentage);
            transferItem.setSpeed(speed + "");
            TransferItemManager.getInstance().updateIfNotDeleted(transferItem);
            onTransferUpdate(transferItem, TYPE_UPLOAD);
        }
    }

    /**
     * Decides how to queue a download. It checks whether a file with the same name is already in
     * the download directory and whether a row exists for this remote key. A new row, a renamed
     * copy, an updated existing row or no change can result. Nothing is started here;
     * startDownloadTasks or startNextDownload does that.
     */
    public void addDownloadTask(String remotepath, String key, String size, String thumb, String mime) {
        Log.i("ooo", "downloadpth:" + remotepath + ",key:" + key + ",fileSize---" + size + "thumbnail--" + thumb);

        // The download directory is created if missing. mkdirs may fail silently, and its result
        // is not checked.
        String sdCardPath = AppSettings.getDownloadPath();
        File path = new File(sdCardPath);
        if (!path.exists()) {
            path.mkdirs();
        }
        File file = new File(remotepath);
        // The local name is the last segment of the remote path. For example, "/docs/a.png" saves
        // as downloadDir + "/a.png".
        File saveFile = new File(sdCardPath + "/" + file.getName());


        if ((mime == null) && TextUtils.isEmpty(mime)) {
            mime = FileUtils.getMimeType(saveFile);
        }
        // The lookup passes the remote key to findDownloadByFileId. All later branches depend on
        // whether this returns a row and on that row's status.
        TransferItem item = TransferItemManager.getInstance().findDownloadByFileId(key);
        String name;
        if (saveFile.exists()) {
            if (item == null) {
                //文件存在  数据库中不存在
                Log.i("fcr_download", "本地存在 数据库中不存在--->重命名新下载");
                TransferItem transferItem = new TransferItem();
                transferItem.setThumb(thumb);
                // The name is already taken on disk and no row owns it, so the new download gets a
                // copy name, for example "a.png" becomes "a-1.png", or the next free number.
                name = generateCopyName(sdCardPath, saveFile.getName());
                transferItem.setMime(mime);
                transferItem.setName(name);
                transferItem.setOffset("");
                transferItem.setRemotepath(remotepath);
                transferItem.setKey(key);
                transferItem.setSize(size);

                insertDownloadItem(transferItem);

            } else {
                // 文件存在 数据库中存在
                if (item.getStatus() == TransferItem.STATUS_DOWNLOAD_COMPLETE){
                    Log.i("fcr_download", "本地存在 数据库中存在(已下完)");
                    TransferItem transferItem = new TransferItem();
                    transferItem.setThumb(thumb);
                    name = generateCopyName(sdCardPath, saveFile.getName());
                    transferItem.setMime(mime);
                    transferItem.setName(name);
                    transferItem.setOffset("");
                    transferItem.setRemotepath(remotepath);
                    transferItem.setKey(key);
                    transferItem.setSize(size);

                    insertDownloadItem(transferItem);
                }else if (item.getStatus() == TransferItem.STATUS_UPLOADQN_SUCCESS
                        || item.getStatus() == TransferItem.STATUS_UPLOAD_COMPLETE) {
                    //本地上传的文件，不处理
                } else {
                    //文件存在 数据库中存在(未下完)
                    Log.i("fcr_download", "本地存在 数据库中存在(未下完)");
                    // An unfinished download of the same file is already queued. Only its offset
                    // is brought up to the bytes on disk; no new row is added.
                    sendToast("已存在下载列表中");
                    item.setOffset(String.valueOf(saveFile.length()));
                    TransferItemManager.getInstance().updateIfNotDeleted(item);
                }
            }

        } else {
            if (item == null) {
                //本地不存在  数据库不存在 重命名下载
                Log.i("fcr_download", "本地不存在 数据库不存在--> 重命名下载");
                TransferItem transferItem = new TransferItem();
                transferItem.setThumb(thumb);
                transferItem.setName(saveFile.getName());
                transferItem.setMime(mime);
                transferItem.setOffset("");
                transferItem.setRemotepath(remotepath);
                transferItem.setKey(key);
                transferItem.setSize(size);

                insertDownloadItem(transferItem);
            } else {
                //本地不存在 数据库存在
                Log.i("fcr_download", "本地不存在 数据库存在");
                if (item.getStatus() == TransferItem.STATUS_DOWNLOAD_COMPLETE) {//已下完
                    // The finished row is dropped because its file is gone. A fresh row with the
                    // original name then replaces it.
                    TransferItemManager.getInstance().deleteById(item.getId());
                    TransferItem transferItem = new TransferItem();
                    transferItem.setThumb(thumb);
                    transferItem.setName(saveFile.getName());
                    transferItem.setMime(mime);
                    transferItem.setOffset("");
                    transferItem.setRemotepath(remotepath);
                    transferItem.setKey(key);
                    transferItem.setSize(size);
                    insertDownloadItem(transferItem);
                } else {
                    Log.i("fcr_download", "本地不存在，数据库存在未下完");
                    // Clearing the stored URL makes startDownload fetch a new download URL instead
                    // of reusing the old one.
                    item.setUri("");
                    TransferItemManager.getInstance().updateIfNotDeleted(item);
                }
            }
        }
    }

    /**
     * Runs its checks in order. With no network, downloads are failed in bulk and a toast is
     * shown. If shouldShowNetworkTip returns false, the mobile-network toast is shown. Otherwise
     * work starts only when nothing is actively downloading and a slot is free.
     */
    public void startDownloadTasks() {

        if (!NetworkUtils2.isNetworkAvailable(appContext)) {
            TransferItemManager.getInstance().failDownloads();
            sendToast("请检查网络");
            return;
        }

        if (!NetworkCheck.shouldShowNetworkTip()) {
            sendMessageWhat(MSG_NO_MOBILE_NETWORK);
            return;
        }

        if (!TransferItemManager.getInstance().hasActiveDownload()) {
            List<TransferItem> list = TransferItemManager.getInstance().loadDownloadWaiting();
            if (downloadControlList.size() >= downloadLimit || list == null) {
                return;
            }
            // With downloadLimit 1 and three waiting rows, only the first is placed in
            // downloadControlList and sent for a URL. The rest wait for onTransferUpdate to call
            // startNextDownload.
            if (list.size() > downloadLimit) {
                for (int i = 0; i < downloadLimit; i++) {
                    TransferItem item = list.get(i);
                    downloadControlList.add(item);
                    String path = item.getRemotepath();
                    FileOperateAction.getInstance(appContext).requestDownloadToken(item, item.getKey(), path, null);
                }
            } else {
                for (int i = 0; i < list.size(); i++) {
                    TransferItem transferItem = list.get(i);
                    String path = transferItem.getRemotepath();
                    FileOperateAction.getInstance(appContext).requestDownloadToken(transferItem, transferItem.getKey(), path, null);
                }
            }
        }
    }


    /**
     * Starts one download if a slot is free. A row with a stored URL resumes straight into
     * downloadFile without a new URL request; otherwise a new URL is requested. With no free slot,
     * the row is saved as waiting and is started later by startNextDownload.
     */
    public void startDownload(TransferItem item) {
        if (downloadControlList.size() < downloadLimit) {
            downloadControlList.add(item);
            String downloadPath = item.getRemotepath();
            if (!TextUtils.isEmpty(item.getUri())) {
                Log.i(LOG_TAG, "继续开始执行一个新任务");
                item.setIscancel(false);
                item.setStatus(TransferItem.STATUS_DOWNLOADING);
                downloadFile(item.getUri(), item);

            } else {
                Log.i(LOG_TAG, "重新开始执行一个新任务");
                FileOperateAction.getInstance(appContext).requestDownloadToken(item, item.getKey(), downloadPath, null);
            }

        } else {
            item.setStatus(TransferItem.STATUS_DOWNLOAD_WAITTING);
            item.setIscancel(false);
            TransferItemManager.getInstance().updateIfNotDeleted(item);
        }
    }

    /**
     * Starts one upload if a slot is free. A row that failed only at server registration and has a
     * persistentId skips the file transfer and just repeats reportUploadResult. Any other row
     * requests a new token. With no free slot, the row is saved as waiting.
     */
    public void startNewUpload(TransferItem item) {
        Log.i(LOG_TAG, "startNextNewUploadTask,uploadControlList :::" + uploadControlList.size());

        if (uploadControlList.size() < uploadLimit) {
            Log.i(LOG_TAG, "开始上传一个新任务");
            uploadControlList.add(item);
            if (item.getStatus() == TransferItem.STATUS_UPLOAD_NOTIFY_FAIL
                    && !TextUtils.isEmpty(item.getPersistentid())) {
                reportUploadResult(item, item.getKey(), item.getCtime(), item.getCtime(), item.getMime(), item.getPersistentid());
            } else {
                FileOperateAction.getInstance(appContext).requestUploadToken(item);
            }
        } else {
            Log.i(LOG_TAG, "超过任务控制");
            item.setStatus(TransferItem.STATUS_UPLOAD_WAITTING);
            item.setIscancel(false);
            TransferItemManager.getInstance().updateIfNotDeleted(item);
        }
    }

    /**
     * 继续下载之前重置状态和偏移量，并更新数据库
     */
    public void prepareDownload(TransferItem listItem) {
        listItem.setIscancel(false);
        listItem.setStatus(TransferItem.STATUS_DOWNLOAD_WAITTING);
        // The resume offset is taken from the partial file on disk. A missing file resets the
        // offset to "0".
        File file = new File(listItem.getLocalpath());
        if (file.exists()) {
            if (listItem.getStatus() != TransferItem.STATUS_DOWNLOAD_COMPLETE) {
                listItem.setOffset(String.valueOf(file.length()));
            }
        } else {
            listItem.setOffset("0");
        }

        // Both branches save the row and notify. Because the status is now WAITING rather than
        // DOWNLOADING, onTransferUpdate removes the row from downloadControlList and calls
        // startNextDownload, which starts the first waiting row.
        if (listItem.getUri() != null && !TextUtils.isEmpty(listItem.getUri())) {
            Log.i(LOG_TAG, "数据库中查询下载地址:::" + listItem.getUri());
            listItem.setStatus(TransferItem.STATUS_DOWNLOAD_WAITTING);
            saveAndNotifyDownload(listItem);
        } else {
            Log.i(LOG_TAG, "重新获取下载地址。。。");
            saveAndNotifyDownload(listItem);
        }
    }

    /**
     * Completes and inserts a new download row. It gives the row a fresh UUID fileId, sets the
     * local path from the download directory and name, and resets percent, speed, cancel flag and
     * status to a waiting state. parentkey and filehash are empty because they only apply to
     * uploads.
     */
    private TransferItem insertDownloadItem(TransferItem transferItem) {
        AppSettings.setTransferImg(true);
        String fileId = UUID.randomUUID().toString();
        String localPath = AppSettings.getDownloadPath() + transferItem.getName();


        transferItem.setFileId(fileId);
        transferItem.setLocalpath(localPath);
        transferItem.setPercent(0);
        transferItem.setSpeed("");
        transferItem.setStatus(TransferItem.STATUS_DOWNLOAD_WAITTING);
        transferItem.setParentkey("");
        transferItem.setFilehash("");
        transferItem.setIscancel(false);

        TransferItemManager.getInstance().insert(transferItem);
        Log.i(LOG_TAG, "download transferItem ----" + transferItem.getMime());
        return transferItem;
    }


    /**
     * Callers pass the item's remote key as the second argument, and it is forwarded as the first
     * argument of getDownloadAddress. The row is saved as DOWNLOADING before the request, so
     * hasActiveDownload already counts it. No request is made unless a user is logged in.
     */
    public void requestDownloadToken(final TransferItem item, final String localFilePath, final String path, final String targetPath) {
        Log.i(LOG_TAG, "item---" + item.toString());
        item.setStatus(TransferItem.STATUS_DOWNLOADING);
        TransferItemManager.getInstance().updateIfNotDeleted(item);

        if (UserSession.isLoggedIn()) {
            ApiManager.getInstance().getDownloadAddress(localFilePath, path, targetPath, new JsonCallback(new ApiCallback() {
                @Override
                public void onRequestStart(Request request, int id) {
                }

                @Override
                public void onSuccess(String json, MetadataBean metadata, String message) {
                    Log.i(LOG_TAG, "getDownloadToken----" + json);
                    if (json != null) {
                        // A non-empty URL is stored on the row so later resumes can skip this
                        // request. Any exception thrown while starting downloadFile is printed and
                        // the row keeps its DOWNLOADING status.
                        DownloadUrlBean downloadUrlBean = JsonUtils2.fromJson(DownloadUrlBean.class, json.toString());
                        String downloadPath = downloadUrlBean.getDownloadUrl();
                        if (!TextUtils.isEmpty(downloadPath)) {
                            Log.i(LOG_TAG, "downloadPath----" + downloadPath);
                            item.setUri(downloadPath);
                            item.setStatus(TransferItem.STATUS_DOWNLOADING);
                            TransferItemManager.getInstance().updateIfNotDeleted(item);
                            try {
                                downloadFile(downloadPath, item);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // An empty URL fails the row through updateDownloadStatus. That call
                            // also notifies, which frees the slot and starts the next waiting
                            // download.
                            item.setStatus(TransferItem.STATUS_DOWNLOAD_FAIL);
                            item.setIscancel(true);
                            TransferItemManager.getInstance().updateIfNotDeleted(item);
                            updateDownloadStatus(item, false);
                        }
                    }
                }

                @Override
                public void onFailure(String json, MetadataBean metadata, String msg) {

                    // Network or server failure: the message is shown as a toast and the row is
                    // failed the same way as an empty URL.
                    sendToast(msg);
                    item.setStatus(TransferItem.STATUS_DOWNLOAD_FAIL);
                    item.setIscancel(true);
                    TransferItemManager.getInstance().updateIfNotDeleted(item);
                    updateDownloadStatus(item, false);
                }
            }));
        }
    }


    /**
     * Sends a ranged GET so partial files resume. Example: size "1000" with 400 bytes on disk
     * sends RANGE bytes=400-. With 1000 or more bytes on disk, the file is deleted and the range
     * is bytes=0-, a full download. A missing file keeps bytes=0-.
     */
    private void downloadFile(String path, final TransferItem item) {
        final String downloadDir = AppSettings.getDownloadPath();

        String rangeStr = "0";
        // The RANGE entry is added to the TokenParams map, and HttpHelper.buildGetCall receives
        // the whole map.
        Map<String, String> params = TokenParams.buildHashMap();
        if (rangeStr == null || TextUtils.isEmpty(rangeStr)) {
            rangeStr = "0";
        }
        File saveFile = new File(downloadDir + "/" + item.getName());
        if (saveFile.exists() && saveFile.length() < Long.valueOf(item.getSize())) {
            rangeStr = String.valueOf(saveFile.length());
        } else if (saveFile.length() >= Long.valueOf(item.getSize())) {
            saveFile.delete();
            rangeStr = "0";
        }
        params.put("RANGE", "bytes=" + rangeStr + "-");
        Log.i("yyy", "downloadDir---" + downloadDir +
                ",name ---" + item.getName() + ",offSet----" + rangeStr + ",size---" + item.getSize());
        final RequestCall call = HttpHelper.buildGetCall(item.getKey(), path, params);

        // Only the first call stored for a key is kept until onFileSaved or onError removes it.
        // Cancel methods act on that stored call.
        if (!downloadCalls.containsKey(item.getKey())) {
            downloadCalls.put(item.getKey(), call);
        }
        // ProgressFileCallBack writes the body to downloadDir/name. onResponse hands the saved
        // file to onFileSaved, where completion is checked.
        call.execute(new ProgressFileCallBack(downloadDir, item.getName()) {
            @Override
            public void onResponse(File obj, int id) {
                onFileSaved(obj, id);
            }

            @Override
            public void onError(Call call, Exception e, int i) {
                downloadCalls.remove(item.getKey());
                Log.i(TAG_DOWNLOAD, "onErrorKey 333 :::" + item.getKey() + ",downloadFile  onError e:::" + e.toString() + ",i===" + i);
                // A 401 in the exception text clears the stored URL, so the next start requests a
                // fresh one, and fails the row. The status checks below still run afterward.
                if (e.toString().contains("401")) {
                    Log.i(TAG_DOWNLOAD, "401 非法下载凭证");
                    item.setUri("");
                    updateDownloadStatus(item, false);
                }
                // A cancelled call also arrives here. The status the caller set before cancelling
                // decides the outcome: PAUSE keeps the partial file as paused, READY_DELETE
                // removes the local file, and anything else is a failure.
                if (item.getStatus() == TransferItem.STATUS_DOWNLOAD_PAUSE) {
                    Log.i(TAG_DOWNLOAD, "主动停止 暂停");
                    updateDownloadStatus(item, true);

                } else if (item.getStatus() == TransferItem.STATUS_DOWNLOAD_READY_DELETE) {
                    Log.i(TAG_DOWNLOAD, "主动停止 删除");
                    FileUtils.deleteFile(item.getLocalpath());
                    updateDownloadStatus(item, true);

                } else {
                    Log.i(TAG_DOWNLOAD, "失败");
                    updateDownloadStatus(item, false);

                }
            }

            @Override
            public void onFileSaved(File file, int id) {
                Log.i(TAG_DOWNLOAD, "onResponse file----" + file.getAbsolutePath() + ",size ---" + item.getSize());
                downloadCalls.remove(item.getKey());
                // A download is complete only when the saved length exactly equals the stored
                // size. Any other length fails the row, and the next attempt's range logic decides
                // whether to resume or restart.
                if (file.length() == Long.valueOf(item.getSize())) {
                    item.setStatus(TransferItem.STATUS_DOWNLOAD_COMPLETE);
                    item.setPercent(1);
                    String datetime = DateUtils.getCurrentDateTime();
                    item.setDate(datetime);
                    saveAndNotifyDownload(item);
                    boolean isImgOrVideo = FileUtils.isImageOrVideoMime(item.getMime());
                    if (isImgOrVideo) {
                        // Only image and video MIME types are sent to the media scanner, so other
                        // files are not indexed.
                        scanMediaFile(file);
                    }
                } else {
                    Log.i(LOG_TAG, "size onError---" + file.length());
                    updateDownloadStatus(item, false);
                }
            }


            @Override
            public void onProgress(long current, long total, int id) {
                super.onProgress(current, total, id);
                // Percent is bytes received over the stored size. For example, 250 of 1000 gives
                // 0.25. Unlike uploads, every progress callback writes to the database and
                // notifies observers with no throttling.
                float percentage = (current * 1.0f) / Float.valueOf(item.getSize());
                item.setPercent(percentage);
                String speed = FileUtils.formatSpeed((total));
                item.setSpeed(speed);
                item.setOffset("" + current);
                saveAndNotifyDownload(item);
            }
        });
    }

    /**
     * Persists the row, then routes it through onTransferUpdate as a download. Status decides
     * whether the slot is freed.
     */
    private void saveAndNotifyDownload(TransferItem transferItem) {
        TransferItemManager.getInstance().updateIfNotDeleted(transferItem);
        onTransferUpdate(transferItem, TYPE_DOWNLOAD);
    }

    /**
     * Sends the MEDIA_SCANNER_SCAN_FILE broadcast with a file URI so the file gets indexed. If
     * getInstance has not yet set appContext, the application instance sends it instead.
     */
    public void scanMediaFile(File photo) {
        Intent mediaScanIntent = new Intent(
                "android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri contentUri = Uri.fromFile(photo);
        mediaScanIntent.setData(contentUri);
        if (appContext != null) {
            appContext.sendBroadcast(mediaScanIntent);
        } else {
            BasePhiboxApp.getApplication().sendBroadcast(mediaScanIntent);
        }

    }


    /**
     * Cancelling does not change the row. The call's onError then reads the status the caller has
     * already set. The map entry is removed there, not here.
     */
    public void cancelDownloadCall(TransferItem item) {
        if (downloadCalls.containsKey(item.getKey())) {
            RequestCall call = downloadCalls.get(item.getKey());

            Log.i(TAG_DOWNLOAD, "cancel step2 download :::" + item.getKey());
            call.cancel();
        }
    }

    /**
     * Cancels every stored download call. Each cancelled call removes its own entry later in
     * onError. The control list is cleared at once so slots are free before those callbacks
     * arrive.
     */
    public void cancelAllDownloads() {
        Iterator it = downloadCalls.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, RequestCall> entry = (Map.Entry<String, RequestCall>) it.next();
            RequestCall call = entry.getValue();
            call.cancel();
        }
        downloadControlList.clear();

    }

    /**
     * Frees all upload slots without touching any Qiniu put already running. Those stop only if
     * their item's iscancel flag becomes true.
     */
    public void clearUploadControl() {
        uploadControlList.clear();
    }

    /**
     * Common end state for stopped downloads. It sets iscancel, a zero speed, and the offset from
     * the bytes now at localpath. A pause becomes DOWNLOAD_PAUSE. A failure becomes DOWNLOAD_FAIL,
     * except that READY_DELETE is kept so the delete flow still recognises the row. The
     * notification frees the slot.
     */
    private void updateDownloadStatus(TransferItem transferItem, boolean ispause) {
        Log.i(LOG_TAG, "更新下载状态" + ispause);
        File file = new File(transferItem.getLocalpath());
        transferItem.setIscancel(true);
        transferItem.setSpeed("0KB/s");
        transferItem.setOffset(String.valueOf(file.length()));
        if (ispause) {
            transferItem.setStatus(TransferItem.STATUS_DOWNLOAD_PAUSE);
        } else {
            if (transferItem.getStatus() != TransferItem.STATUS_DOWNLOAD_READY_DELETE) {
                transferItem.setStatus(TransferItem.STATUS_DOWNLOAD_FAIL);

            }
        }
        TransferItemManager.getInstance().updateIfNotDeleted(transferItem);
        onTransferUpdate(transferItem, TYPE_DOWNLOAD);
    }


    /**
     * Called after each finished or stopped download. With network, and with shouldShowNetworkTip
     * true, it starts the first waiting row. If nothing is waiting but failed rows exist, it sends
     * the "quick_check_bp_list_action" local broadcast instead. Without network, downloading or
     * failed rows are failed in bulk and observers get a null-item refresh.
     */
    public void startNextDownload() {

        if (NetworkUtils2.isNetworkAvailable(appContext)) {

            if (NetworkCheck.shouldShowNetworkTip()) {
                List<TransferItem> downlist = TransferItemManager.getInstance().loadDownloadWaiting();
                if (downlist != null && downlist.size() > 0) {
                    startDownload(downlist.get(0));
                } else {
                    //检查异常中断的下载
                    List<TransferItem> failedDownloadList = TransferItemManager.getInstance().loadDownloadFailed();
                    if (failedDownloadList != null && failedDownloadList.size() > 0) {
                        Log.i("pppp",
                                "发送启动检查的广播");
                        BasePhiboxApp.getApplication().sendLocalBroadcast(
                                new Intent("quick_check_bp_list_action"));
                    }
                }
            } else {
                sendMessageWhat(MSG_NO_MOBILE_NETWORK);
            }
        } else {
            Log.i("fcr", "无网络");
            ArrayList<TransferItem> downlist = TransferItemManager.getInstance().loadDownloadingOrFailed();
            TransferItemManager.getInstance().failDownloadList(downlist);
            onTransferUpdate(null, TYPE_NET_CHANGE);
        }
    }

    /**
     * Upload counterpart of startNextDownload, with the same order of checks. A waiting row goes
     * to startNewUpload. Failed rows only trigger the local broadcast. With no network, in-flight
     * uploads are failed in bulk and observers get a null-item refresh.
     */
    public void startNextUpload() {

        if (NetworkUtils2.isNetworkAvailable(appContext)) {

            if (NetworkCheck.shouldShowNetworkTip()) {
                List<TransferItem> uploadlist = TransferItemManager.getInstance().loadUploadWaiting();
                if (uploadlist != null && uploadlist.size() > 0) {
                    startNewUpload(uploadlist.get(0));
                } else {
                    //检查异常中断的上传
                    List<TransferItem> failedUploadList = TransferItemManager.getInstance().loadUploadFailed();
                    if (failedUploadList != null && failedUploadList.size() > 0) {
                        BasePhiboxApp.getApplication().sendLocalBroadcast(
                                new Intent("quick_check_bp_list_action"));
                    }
                }
            } else {
                sendMessageWhat(MSG_NO_MOBILE_NETWORK);
            }
        } else {
            Log.i("fcr", "无网络");
            ArrayList<TransferItem> uplist = TransferItemManager.getInstance().loadUploadInFlight();
            TransferItemManager.getInstance().failUploadList(uplist);
            onTransferUpdate(null, TYPE_NET_CHANGE);
        }
    }

    /**
     * READY_DELETE is saved before the call is cancelled. The resulting onError then deletes the
     * partial local file instead of reporting a plain failure. The row itself is removed through
     * TransferItemManager.delete once the cancel has been requested.
     */
    public void deleteDownload(TransferItem item) {
        item.setStatus(TransferItem.STATUS_DOWNLOAD_READY_DELETE);
        TransferItemManager.getInstance().updateIfNotDeleted(item);
        if (downloadCalls.containsKey(item.getKey())) {
            RequestCall call = downloadCalls.get(item.getKey());
            call.cancel();
            Log.i(LOG_TAG, "删除下载任务");
        } else {
            Log.i(LOG_TAG, "callMap 不存在此任务");
        }
        TransferItemManager.getInstance().delete(item);
    }

    /**
     * Marking the row WAITING and notifying makes onTransferUpdate free any slot it held and call
     * startNextUpload. That starts the first waiting row, which need not be this one.
     */
    public void resumeUpload(TransferItem item) {
        item.setIscancel(false);
        item.setStatus(TransferItem.STATUS_UPLOAD_WAITTING);
        TransferItemManager.getInstance().updateIfNotDeleted(item);
        onTransferUpdate(item, TYPE_UPLOAD);
    }

    /**
     * 生成副本名称
     *
     * @param dir      文件所在目录
     * @param fileName 文件名称
     * @return 副本名称 e.g. a-1.png
     */
    private static String generateCopyName(String dir, String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return null;
        }

        String newName = null;
        try {
            // 拆分文件名与扩展名
            String baseName;
            String extension = "";
            // Splits at the last dot. "a.b.png" gives base "a.b" and extension "png"; "README"
            // gives an empty extension, and no dot is added back later.
            if (fileName.contains(".")) {
                baseName = fileName.substring(0, fileName.lastIndexOf("."));
                extension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
            } else {
                baseName = fileName;
            }
            String[] nameAndExt = {baseName, extension};
            if (nameAndExt != null) {
                String name = nameAndExt[0];
                String ext = nameAndExt[1];
                Log.i(LOG_TAG, "original name:::" + name);
                // Base names with a dash use the text after the last dash. A numeric suffix is
                // incremented, so "a-1" becomes "a-2" and "a-9" becomes "a-10". A non-numeric
                // suffix gets "1" appended directly, so "my-file" becomes "my-file1". A base with
                // no dash gets "-1", so "a" becomes "a-1".
                if (name.contains(SEPARATOR)) {
                    String[] split1 = name.split(SEPARATOR);
                    String lastName = split1[split1.length - 1];
                    while (lastName.contains(SEPARATOR)) {
                        split1 = name.split(SEPARATOR);
                        lastName = split1[split1.length - 1];
                    }
                    if (lastName.matches("[0-9]+")) {
                        try {
                            // A digit run too long for an int makes parseInt throw, and the method
                            // then returns newName, which is still null at that point.
                            int val = Integer.parseInt(lastName) + 1;
                            int i = name.lastIndexOf(SEPARATOR);
                            if (i != -1) {
                                newName = name.substring(0, i + 1) + String.valueOf(val);
                                Log.i(LOG_TAG, "copy name:::" + newName);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return newName;
                        }
                    } else {
                        newName = name + "1";
                    }
                } else {
                    newName = name + SEPARATOR + "1";
                }
                // The extension is added back, and uniqueFileName recurses while the name is
                // taken. For example, "a.png" with "a-1.png" already present ends at "a-2.png".
                // Any unexpected exception in the outer block returns the original name unchanged.
                newName = uniqueFileName(dir, ext.equals("") ? newName : newName + "." + ext);
                Log.d(LOG_TAG, "new copy name is " + newName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            newName = fileName;
        }
        return newName;
    }

    /**
     * 目录中已存在同名文件时继续生成副本名称
     *
     * @param name 文件名
     * @return a-1.png
     */
    private static String uniqueFileName(String dir, String name) {
        Log.i("fcr", "renameFile:::;" + name);
        File file = new File(dir + "/" + name);
        // Each taken name is passed back to generateCopyName, which increments the counter again
        // until no file with that name exists in dir.
        if (file.exists()) {
            name = generateCopyName(dir, name);
        }
        return name;
    }

    /**
     * Does its work on a new thread so database writes stay off the caller's thread. Pending
     * uploads get iscancel true, which the Qiniu cancellation signal reads, and are saved as
     * failed. Upload slots are cleared. Pending downloads are failed and their HTTP calls
     * cancelled. Each non-null list posts one refresh message, so observers may be refreshed
     * twice.
     */
    public void onNetworkDisconnected() {
        Log.i("fcr", "afterNetDisConnect 网络断开后");
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<TransferItem> upList = TransferItemManager.getInstance().loadUploadPending();
                List<TransferItem> downList = TransferItemManager.getInstance().loadDownloadPending();
                if (upList != null) {
                    for (int i = 0; i < upList.size(); i++) {
                        TransferItem ulItem = upList.get(i);
                        ulItem.setIscancel(true);
                        ulItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                        TransferItemManager.getInstance().updateIfNotDeleted(ulItem);
                    }
                    sendMessageWhat(MSG_NET_DISCONNECT);
                }
                clearUploadControl();

                if (downList != null) {
                    for (int i = 0; i < downList.size(); i++) {
                        TransferItem dlItem = downList.get(i);
                        dlItem.setIscancel(true);
                        dlItem.setStatus(TransferItem.STATUS_DOWNLOAD_FAIL);
                        TransferItemManager.getInstance().updateIfNotDeleted(dlItem);
                    }
                    sendMessageWhat(MSG_NET_DISCONNECT);
                }
                cancelAllDownloads();
            }
        }).start();
    }

    /**
     * Runs only when Wi-Fi is connected or mobile data is allowed. If nothing is pending, failed
     * rows are reset to waiting, skipping fileIds that start with "WX" or "PV". Then the first row
     * is posted to the Handler, whose onTransferUpdate call starts the queue. A row still in
     * progress returns from run, so a later download check in the same run is skipped.
     */
    public void checkPendingTasks() {
        boolean isWifiOn = NetworkUtils2.isWifiConnected(BasePhiboxApp.getApplication().getBaseContext());
        boolean isMobileSwitchOn = AppSettings.isMobileFlow();
        if (isWifiOn || isMobileSwitchOn) {// 仅在 WiFi 连接或允许移动网络时检查
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Log.i("fcr", "检查上传列表");
                    if (!TransferItemManager.getInstance().hasPendingUpload()) {
                        List<TransferItem> upList = TransferItemManager.getInstance().loadUploadFailed();
                        if (upList != null && upList.size() > 0) {
                            Log.i("fcr", "上传列表 中有失败的 upList ==" + upList.size());

                            for (int i = 0; i < upList.size(); i++) {
                                TransferItem item = upList.get(i);
                                if (item.getFileId().startsWith("WX")
                                        || item.getFileId().startsWith("PV")) {
                                    continue;
                                }
                                // Returning here ends the whole background run, so rows reset
                                // earlier in the loop stay waiting and no start message is posted.
                                if (item.getStatus() == TransferItem.STATUS_UPLOADING) {
                                    return;
                                }
                                item.setIscancel(false);
                                item.setStatus(TransferItem.STATUS_UPLOAD_WAITTING);
                                TransferItemManager.getInstance().updateIfNotDeleted(item);
                            }
                            sendItemMessage(MSG_UPLOAD, upList.get(0));
                        } else {
                            Log.i("fcr", "上传列表中没有失败的");
                        }
                    }

                    boolean hasPendingDownload = TransferItemManager.getInstance().hasDownloadPending();
                    Log.i("fcr", "检查下载列表");
                    if (!hasPendingDownload) {
                        List<TransferItem> downList = TransferItemManager.getInstance().loadDownloadFailed();
                        Log.i("fcr", "下载列表 中有失败的 downList ==" + downList.size());
                        if (downList != null && downList.size() > 0) {
                            for (int i = 0; i < downList.size(); i++) {
                                TransferItem item = downList.get(i);
                                if (item.getStatus() == TransferItem.STATUS_DOWNLOADING) {
                                    return;
                                }
                                item.setIscancel(false);
                                item.setStatus(TransferItem.STATUS_DOWNLOAD_WAITTING);
                                TransferItemManager.getInstance().updateIfNotDeleted(item);
                            }
                            sendItemMessage(MSG_DOWNLOAD, downList.get(0));

                        } else {
                            Log.i("fcr", "下载列表 中没有失败的");
                        }

                    }
                }
            }).start();
        }
    }

    /**
     * Resets failed rows to waiting, with the same prefix skip and in-progress early return as
     * checkPendingTasks. It then posts codes that make the Handler call startNextUpload or
     * startNextDownload. A return inside the upload loop also skips the download pass.
     */
    public void resumePendingTasks() {
        List<TransferItem> upList = TransferItemManager.getInstance().loadUploadFailed();
        List<TransferItem> downList = TransferItemManager.getInstance().loadDownloadFailed();
        if (upList != null && upList.size() > 0) {

            for (int i = 0; i < upList.size(); i++) {
                TransferItem item = upList.get(i);
                if (item.getFileId().startsWith("WX")
                        || item.getFileId().startsWith("PV")) {
                    continue;
                }
                if (item.getStatus() == TransferItem.STATUS_UPLOADING) {
                    return;
                }
                item.setIscancel(false);
                item.setStatus(TransferItem.STATUS_UPLOAD_WAITTING);
                TransferItemManager.getInstance().updateIfNotDeleted(item);
            }
            sendMessageWhat(MSG_NET_CHANGE);
        }
        if (downList != null && downList.size() > 0) {
            for (int i = 0; i < downList.size(); i++) {
                TransferItem item = downList.get(i);
                if (item.getStatus() == TransferItem.STATUS_DOWNLOADING) {
                    return;
                }
                item.setIscancel(false);
                item.setStatus(TransferItem.STATUS_DOWNLOAD_WAITTING);
                TransferItemManager.getInstance().updateIfNotDeleted(item);
            }
            sendMessageWhat(MSG_DOWNLOAD_RECONNECT);
        }
    }

    /**
     * Runs the resume on a new thread, because resumePendingTasks reads and writes the database.
     * The messages it posts move the restart work back to the Handler's thread.
     */
    public void onNetworkConnected() {
        Log.i("fcr", "afterNetConnect 网络连接上");
        boolean isWifiOn = NetworkUtils2.isWifiConnected(BasePhiboxApp.getApplication().getBaseContext());
        boolean isMobileSwitchOn = AppSettings.isMobileFlow();
        if (isWifiOn || isMobileSwitchOn) {// 仅在 WiFi 连接或允许移动网络时恢复任务
            new Thread(new Runnable() {

                @Override
                public void run() {
                    resumePendingTasks();
                }
            }).start();
        }
    }

    /**
     * All three helpers post to the Handler from any thread. The Handler's work then runs on the
     * Looper of the thread that created the instance.
     */
    private void sendMessageWhat(int what) {
        Message msg = new Message();
        msg.what = what;
        handler.sendMessage(msg);
    }

    private void sendToast(String obj) {
        Message msg = new Message();
        msg.what = MSG_TOAST;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    private void sendItemMessage(int what, TransferItem item) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = item;
        handler.sendMessage(msg);
    }

    /**
     * The Handler is built with no Looper argument, so it binds to the thread that first called
     * getInstance. Each case refreshes observers, restarts a queue or shows a toast. Unknown codes
     * are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String noti;
            switch (msg.what) {
                case MSG_NET_CHANGE:
                    // The observer refresh comes first, then the upload queue restarts through
                    // startNextUpload.
                    onTransferUpdate(null, TYPE_NET_CHANGE);
                    startNextUpload();
                    break;
                case MSG_DOWNLOAD_RECONNECT:
                    Log.i(LOG_TAG, "CONTINUE_DOWNLOAD_NETWORK_CONNECT");
                    onTransferUpdate(null, TYPE_NET_CHANGE);
                    startNextDownload();
                    break;
                case MSG_NET_DISCONNECT:
                    Log.i(LOG_TAG, "CONTINUE_U_D_NETWORK_DISCONNECT");
                    onTransferUpdate(null, TYPE_NET_CHANGE);
                    break;
                case MSG_UPLOAD:
                    // Items posted from checkPendingTasks are routed through onTransferUpdate,
                    // which frees the slot and starts the first waiting upload or download.
                    TransferItem unFinishedUpItem = (TransferItem) msg.obj;
                    if (unFinishedUpItem != null) {
                        onTransferUpdate(unFinishedUpItem, TYPE_UPLOAD);
                    }
                    break;
                case MSG_DOWNLOAD:
                    TransferItem unFinishedDlItem = (TransferItem) msg.obj;
                    if (unFinishedDlItem != null) {
                        onTransferUpdate(unFinishedDlItem, TYPE_DOWNLOAD);
                    }
                    break;
                case MSG_NO_MOBILE_NETWORK:
                    noti = "当前没有开启移动网络，请前去设置开启";
                    ToastUtils.showLongToast(noti);
                    break;
                case MSG_TOAST:
                    noti = (String) msg.obj;
                    ToastUtils.showLongToast(noti);
                    break;
                // Raw server response code posted by the token-request failure callback. It shows
                // the capacity toast while that callback fails the row.
                case 407:
                    noti = "超出剩余可用容量";
                    ToastUtils.showLongToast(noti);
                    break;
                default:
                    break;
            }
        }
    };


}
