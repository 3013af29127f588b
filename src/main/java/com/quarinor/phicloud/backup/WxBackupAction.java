/*
 * Backs up one Wx file record at a time to cloud storage and reports per-bucket progress to a
 * single TransferObserver. backupFile hashes the local file, fills in the record's hash and remote
 * path, and calls requestUploadToken, which asks the server for an upload token. On success,
 * uploadToQiniu sends the file through a lazily built Qiniu UploadManager, and a successful upload
 * is registered with the server by commitUpload. Most outcomes write a TransferItem summary for
 * the image, video or other bucket and push it to the observer, and every path after the token
 * request ends with the caller's ApiCallback. The state, paused and cancelled flags and the
 * speed-sampling fields are instance fields that these callbacks share, and uploadToQiniu resets
 * the sampling fields at the start of each upload.
 */
package com.quarinor.phicloud.backup;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.api.ParamKeys;
import com.quarinor.phicloud.bean.MediaItem;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.bean.UploadToken;
import com.quarinor.phicloud.bean.WXFileItem;
import com.quarinor.phicloud.db.TransferItemManager;
import com.quarinor.phicloud.db.WXFileItemManager;
import com.quarinor.phicloud.listener.TransferObserver;
import com.quarinor.phicloud.listener.TransferRegistry;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.JsonUtils2;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UploadConfig;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.Etag;
import com.qiniu.android.utils.UrlSafeBase64;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 备份微信文件的操作
 *
 */
public class WxBackupAction implements TransferRegistry {
    /**
     * 定义常量, 表示备份的各种状态
     */
    public static final int STATE_IDLE = 0x0000;
    /**
     * isRunning is true only in STATE_UPLOADING, and setState sends a broadcast only when the new
     * value is STATE_FINISHED.
     */
    public static final int STATE_UPLOADING = 0x0001;
    public static final int STATE_PAUSED = 0x0002;
    public static final int STATE_FINISHED = 0x0003;
    public static final int STATE_CANCELLED = 0x0004;
    private static final String TAG = "BackupWXAction";
    private Handler handler;
    private Context context;
    /**
     * Cloud category path chosen by getCategoryPath in backupFile and sent later by commitUpload.
     * Because it is a field, commitUpload sends whatever the most recent backupFile call stored.
     */
    private String mimeCategory;
    private String uploadKey;

    /**
     * 取消标志，供七牛上传的取消信号查询
     */
    private boolean cancelled = false;
    /**
     * Passed unchanged to getUploadToken on every request; nothing in this class changes it.
     */
    private int uploadMode = 2;
    /**
     * Speed-sampling window. uploadToQiniu resets these three fields before each put, and
     * notifyProgress advances startTime and lastUploadedBytes each time it sends a sample.
     */
    private long startTime;
    private long lastUploadedBytes;
    private long totalBytes;
    /**
     * Starts idle. requestUploadToken sets it to uploading, and the failure outcomes move it to
     * finished or paused.
     */
    private int state = STATE_IDLE;
    /**
     * Read only by the upload completion handler's fallback branch. When an upload ends there and
     * this is true, the state becomes paused and cancelled is raised, instead of the action
     * finishing as failed.
     */
    private boolean paused = false;

    /**
     * 被通知者，通知被监听者回调显示到界面上
     */
    private TransferObserver observer;

    /**
     * Leaves context null. uploadToQiniu reads context.getFilesDir() the first time it builds the
     * upload manager, so that step needs an instance made with the Context constructor.
     */
    public WxBackupAction() {
    }

    public WxBackupAction(Context context) {
        this.context = context;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Setting this does not stop an upload in flight. The cancellation signal polls cancelled, not
     * paused; this flag only changes how the completion handler classifies an unsuccessful result.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Preconditions: key and srcFilePath must be non-null, and a WXFileItem record must exist for
     * srcFilePath, otherwise a NullPointerException is thrown. key is only null-checked here; the
     * token request uses the record's own key.
     */
    public void backupFile(String key, String srcFilePath, ApiCallback cb) {
        // Null inputs are only logged, and cb is not called in this case.
        if (key == null || srcFilePath == null) {
            Log.e(TAG, "upload param is null");
            return;
        }

        File file = new File(srcFilePath);
        // A file that no longer exists has its record removed from the Wx file table before the
        // failure is reported with a null response and null metadata.
        if (!file.exists()) {
            WXFileItemManager.getInstance().deleteByPath(srcFilePath);
            cb.onFailure(null, null, "file is not exists");
            return;
        }
        String fileHash;

        // Etag.file computes the Qiniu content hash over the whole file. On IOException the method
        // returns without calling cb.
        try {
            fileHash = Etag.file(file);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // The record is looked up by the same path, so the hash and remote path set below are
        // written back to the stored row by the update call.
        WXFileItem wxFileItem = WXFileItemManager.getInstance().findByPath(srcFilePath);
        if (wxFileItem == null) {
            throw new NullPointerException("mediaItam is null");
        }
        mimeCategory = getCategoryPath(wxFileItem.getMime());//根据Photo,video,file三种类型决定选那一个路径

        // An existing stored hash is kept. The freshly computed one is used only when the record
        // has none.
        if (TextUtils.isEmpty(wxFileItem.getFilehash())) {
            wxFileItem.setFilehash(fileHash);
        }
        // Remote path is a per-mime folder plus the record's name. image, video and amr each get
        // their own folder, and any other mime goes to the file folder. getMime() must be
        // non-null, as it already was for getCategoryPath's switch.
        if (wxFileItem.getMime().equals("image")) {
            wxFileItem.setRemotepath("root/file/微信/图片/" + wxFileItem.getName());
        } else if (wxFileItem.getMime().equals("video")) {
            wxFileItem.setRemotepath("root/file/微信/视频/" + wxFileItem.getName());
        } else if (wxFileItem.getMime().equals("amr")) {
            wxFileItem.setRemotepath("root/file/微信/语音/" + wxFileItem.getName());
        } else {
            wxFileItem.setRemotepath("root/file/微信/文件/" + wxFileItem.getName());
        }
        WXFileItemManager.getInstance().update(wxFileItem);//更新之前保存过的

        // This MIME type, detected from the file itself, goes to the token request as fileType.
        // The record's coarse mime is used only for folder and bucket choices.
        String mimeType = FileUtils.getMimeTypeOrDefault(file);

        requestUploadToken(mimeType, wxFileItem, cb);
    }

    /**
     * 向服务端请求token
     *
     * @param fileType
     * @param fileItem
     * @param callback
     */
    protected void requestUploadToken(String fileType, final WXFileItem fileItem, final ApiCallback callback) {

        //设置为上传模式
        setState(STATE_UPLOADING);
        // State is set to uploading before any check, so even the zero-length exit below leaves
        // isRunning() returning true.
        final File imageFile = new File(fileItem.getPath());

        // Size is sent as the decimal byte count. filetype is always the literal "0" and is
        // separate from the fileType MIME argument.
        final String fileSize = String.valueOf(imageFile.length());
        final String filetype = "0";
        final String filepath = fileItem.getRemotepath();
        final String filehash = fileItem.getFilehash();
        Log.i(TAG, "filesize:" + fileSize + "," + "filetype:" + filetype + "," + "filepath:" + filepath + "," + "filehash:" + filehash);

        //微信图片有可能为0kb
        if (imageFile.length() == 0) {
            // A zero-byte file is marked complete and saved, which drops it from the not-backed-up
            // counts. The callback still receives a failure, and no token is requested.
            fileItem.setBackupStatus(WXFileItem.STATUS_BACKUP_COMPLETE);
            WXFileItemManager.getInstance().update(fileItem);
            callback.onFailure("", null, "上传" + fileItem.getName() + "失败");
            return;
        }

        // The request carries the record's current key. On success, the key returned by the server
        // replaces it on the record.
        ApiManager.getInstance().getUploadToken(fileItem.getKey(), "", fileSize, filetype, filepath, filehash, fileType, uploadMode,
                new JsonCallback(new ApiCallback() {

                    @Override
                    public void onRequestStart(Request mRequest, int id) {
                    }

                    @Override
                    public void onSuccess(String response, MetadataBean metadata, String msg) {
                        // persistentId will hold the part of the server file name after its last
                        // slash, and remotePath the full name. Both default to empty strings.
                        String persistentId = "";
                        String remotePath = "";
                        Log.i(TAG, "getUploadToken response:::" + response.toString());
                        UploadToken uploadToken = JsonUtils2.fromJson(UploadToken.class, response.toString());
                        // A null token object, or an empty token string or key, ends the attempt
                        // with a failure before anything is uploaded.
                        if (uploadToken == null || TextUtils.isEmpty(uploadToken.getUploadtoken()) || TextUtils.isEmpty(uploadToken.getKey())) {
                            callback.onFailure("", null, "上传" + fileItem.getName() + "失败");
                            //上传失败
                            fileItem.setBackupStatus(WXFileItem.STATUS_BACKUP_COMPLETE);
                            return;
                        }

                        // The returned key is saved before the file-name check, so it stays on the
                        // record even if that check fails.
                        fileItem.setKey(uploadToken.getKey());
                        WXFileItemManager.getInstance().update(fileItem);
                        // An empty server file name is shown to the user as a toast. The record is
                        // then marked complete and saved, and the caller gets a failure.
                        if (TextUtils.isEmpty(uploadToken.getUploadfilename())) {
                            ToastUtils.showShortToast("服务器没有返回文件名" + fileItem.getName());
                            callback.onFailure("", null, "上传" + fileItem.getName() + "失败");
                            fileItem.setBackupStatus(WXFileItem.STATUS_BACKUP_COMPLETE);
                            WXFileItemManager.getInstance().update(fileItem);
                            return;
                        }
                        // The empty check above makes this always true here. Example: for
                        // "x/y/z.mp4", persistentId becomes "z.mp4". With no slash, lastIndexOf
                        // returns -1 and the whole name is kept.
                        if (uploadToken.getUploadfilename().length() > 0) {
                            persistentId = uploadToken.getUploadfilename().substring(uploadToken.getUploadfilename().lastIndexOf("/") + 1);
                            remotePath = uploadToken.getUploadfilename();

                        }
                        // The server's key, not the record's original one, names the stored
                        // object.
                        uploadToQiniu(fileItem, uploadToken.getUploadtoken(), uploadToken.getKey(), persistentId, remotePath, callback);
                    }

                    @Override
                    public void onFailure(String response, MetadataBean metadata, String msg) {
                        Log.e(TAG, "onError:::" + response);
                        // responseCode is read from the failure body. An empty code or empty body
                        // falls through to the final else branch.
                        String responseCode = JsonUtils2.getJsonString("responseCode", response);
                        if (!TextUtils.isEmpty(responseCode) && !TextUtils.isEmpty(response)) {
                            // Code "408": the file is marked complete and saved, and a summary for
                            // its bucket is written and pushed. State is not changed and no stop
                            // broadcast is sent.
                            if (JsonUtils2.getJsonString("responseCode", response).equals("408")) {
                                fileItem.setBackupStatus(WXFileItem.STATUS_BACKUP_COMPLETE);
                                WXFileItemManager.getInstance().update(fileItem);
                                TransferItem wxTransferItem = new TransferItem();

                                // Percent uses integer arithmetic. Example: with 8 records of this
                                // mime and 2 still not backed up, (8 - 2) * 100 / 8 = 75. The zero
                                // check skips the division when the mime has no records.
                                int unBackupSize = WXFileItemManager.getInstance().queryByMimeAndStatus(fileItem.getMime(), WXFileItem.STATUS_NO_BACKUP).size();
                                int totalSize = WXFileItemManager.getInstance().queryByMime(fileItem.getMime()).size();
                                // needTime carries the count of files still waiting, as a string.
                                wxTransferItem.setNeedTime("" + unBackupSize);
                                wxTransferItem.setSpeed("1MB/s");
                                if (totalSize != 0) {
                                    wxTransferItem.setPercent((totalSize - unBackupSize) * 100 / totalSize);
                                }
                                wxTransferItem.setLocalpath(fileItem.getPath());

                                // The failed status is set only when the instance has left the
                                // uploading state; otherwise no status is set here.
                                if (!isRunning()) {
                                    wxTransferItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                                }

                                //当unBackupSize==0的时候，说明分类备份已结束，记录完成时间
                                if (unBackupSize == 0) {
                                    // This runs after the running test, so an empty queue
                                    // overrides a failed status with complete and a completion
                                    // time.
                                    wxTransferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                                    wxTransferItem.setDate(DateUtils.getCurrentDateTime());
                                }
                                //拉去备份结束的通知， 回调传TransferItem对应的fileId
                                if (fileItem.getMime().equals("image")) {
                                    // amr and every mime other than image and video report under
                                    // the WX/other bucket.
                                    wxTransferItem.setFileId("WX/image");
                                } else if (fileItem.getMime().equals("video")) {
                                    wxTransferItem.setFileId("WX/video");
                                } else {
                                    wxTransferItem.setFileId("WX/other");
                                }
                                // The summary is persisted before it is pushed to the observer.
                                TransferItemManager.getInstance().updateStatusAndDate(wxTransferItem);

                                // This branch passes the literal operation "wxpv_has_uploaded"
                                // rather than one of the class constants.
                                onTransferUpdate(wxTransferItem,"wxpv_has_uploaded");
                            } else  if(JsonUtils2.getJsonString("responseCode", response).equals("407")||responseCode.equals("402")){
                                ToastUtils.showShortToast(msg);//推给用户看
                                fileItem.setBackupStatus(WXFileItem.STATUS_BACKUP_COMPLETE);
                                TransferItem wxTransferItem = new TransferItem();
                                int unBackupSize = WXFileItemManager.getInstance().queryByMimeAndStatus(fileItem.getMime(), WXFileItem.STATUS_NO_BACKUP).size();
                                int totalSize = WXFileItemManager.getInstance().queryByMime(fileItem.getMime()).size();
                                wxTransferItem.setNeedTime("" + unBackupSize);
                                wxTransferItem.setSpeed("0KB/s");
                                if (totalSize != 0) {
                                    wxTransferItem.setPercent((totalSize - unBackupSize) * 100 / totalSize);
                                }
                                wxTransferItem.setLocalpath(fileItem.getPath());
                                wxTransferItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                                // Setting finished also triggers the quick-check broadcast inside
                                // setState.
                                setState(STATE_FINISHED);
                                //拉去备份结束的通知， 回调传TransferItem对应的fileId
                                if (fileItem.getMime().equals("image")) {
                                    wxTransferItem.setFileId("WX/image");
                                    // Each bucket has its own stop action: image, video, or the
                                    // file action for everything else.
                                    BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent("stop_wx_image_backup_action"));
                                } else if (fileItem.getMime().equals("video")) {
                                    wxTransferItem.setFileId("WX/video");
                                    BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent("stop_wx_video_backup_action"));
                                } else {
                                    wxTransferItem.setFileId("WX/other");
                                    BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent("stop_wx_file_backup_action"));
                                }
                                TransferItemManager.getInstance().updateStatusAndDate(wxTransferItem);

                                onTransferUpdate(wxTransferItem,WX_SINGLE_COMPLETE_UPLOAD);
                            }else{
                                // Any other code reports failure for this path, finishes the
                                // action and sends the bucket's stop broadcast. The record's
                                // backup status is left as it was.
                                TransferItem wxTransferItem = new TransferItem();
                                wxTransferItem.setLocalpath(fileItem.getPath());
                                wxTransferItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                                setState(STATE_FINISHED);
                                //拉去备份结束的通知， 回调传TransferItem对应的fileId
                                if (fileItem.getMime().equals("image")) {
                                    wxTransferItem.setFileId("WX/image");
                                    BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent().setAction("stop_wx_image_backup_action"));
                                } else if (fileItem.getMime().equals("video")) {
                                    wxTransferItem.setFileId("WX/video");
                                    BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent().setAction("stop_wx_video_backup_action"));
                                } else {
                                    wxTransferItem.setFileId("WX/other");
                                    BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent().setAction("stop_wx_file_backup_action"));
                                }
                                TransferItemManager.getInstance().updateStatusAndDate(wxTransferItem);

                                onTransferUpdate(wxTransferItem,WX_SINGLE_COMPLETE_UPLOAD);
                            }

                        } else {
                            // Handling is the same when the body or its responseCode is empty.
                            TransferItem wxTransferItem = new TransferItem();
                            wxTransferItem.setLocalpath(fileItem.getPath());
                            wxTransferItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                            setState(STATE_FINISHED);
                            //拉去备份结束的通知， 回调传TransferItem对应的fileId
                            if (fileItem.getMime().equals("image")) {
                                wxTransferItem.setFileId("WX/image");
                                BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent().setAction("stop_wx_image_backup_action"));
                            } else if (fileItem.getMime().equals("video")) {
                                wxTransferItem.setFileId("WX/video");
                                BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent().setAction("stop_wx_video_backup_action"));
                            } else {
                                wxTransferItem.setFileId("WX/other");
                                BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent().setAction("stop_wx_file_backup_action"));
                            }
                            TransferItemManager.getInstance().updateStatusAndDate(wxTransferItem);

                            onTransferUpdate(wxTransferItem,WX_SINGLE_COMPLETE_UPLOAD);
                        }
                        // Every branch of this failure handler ends here with the caller's
                        // onFailure, after its summary has been pushed.
                        callback.onFailure("", null, "上传" + fileItem.getName() + "失败");
                    }
                }));
    }

    /**
     *
     * @param fileItem     当前备份文件的详细信息
     * @param token     服务端返回的上传token
     * @param key,      服务端返回的key
     * @param fileName  服务端返回的文件名中最后一个"/"之后的部分
     * @param remotePath 服务端返回的完整文件名
     * @param callback  请求回调
     */
    private void uploadToQiniu(final WXFileItem fileItem, String token, final String key, final String fileName, final String remotePath, final ApiCallback callback) {
        // The upload manager is built once and reused for later files. A failure while building is
        // logged and fails this upload.
        if (uploadManager == null) {
            try {
                // The configuration turns on resumable uploads. Progress records are kept in a
                // QiniuAndroid directory under the app's files directory, named by the key
                // generator below, and the zone comes from UploadConfig.
                Configuration config = new Configuration.Builder()
                        .recorder(new LocalFileRecorder(context.getFilesDir() + "/QiniuAndroid"), new KeyGenerator() {
                            @Override
                            public String gen(String key, File file) {
                                // 用文件路径和修改时间生成断点记录的文件名
                                String path = System.currentTimeMillis() + ".progress";
                                // If the digest throws, the name built from the current time is
                                // kept. That name is different on each call.
                                try {
                                    // The same path and modification time always give the same
                                    // name, so a retried upload of an unchanged file maps to the
                                    // same progress record. Editing the file changes lastModified
                                    // and therefore the name.
                                    path = UrlSafeBase64.encodeToString(FileUtils.digest(file.getAbsolutePath() + ":" + file.lastModified())) + ".progress";
                                } catch (NoSuchAlgorithmException e) {
                                    Log.e("QiniuLab", e.getMessage());
                                } catch (UnsupportedEncodingException e) {
                                    Log.e("QiniuLab", e.getMessage());
                                }
                                return path;
                            }
                        }).zone(UploadConfig.getZone()).build();
                // Kept in the field so later calls skip the build.
                uploadManager = new UploadManager(config);
            } catch (Exception ex) {
                Log.e("QiniuLab", ex.getMessage());
                callback.onFailure("", null, "上传" + fileItem.getName() + "失败");
                return;
            }
        }

        final File imageFile = new File(fileItem.getPath());
        // No extra params or MIME type are passed, and CRC checking is off. Progress goes to
        // notifyProgress, and cancellation polls this instance's cancelled flag.
        UploadOptions opt = new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        notifyProgress(fileItem, percent);
                    }
                }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // The flag is read on every poll, so setCancelled(true) from elsewhere lets the
                // library stop the upload in flight.
                return WxBackupAction.this.isCancelled();
            }
        });

        // Resetting the sample window here makes the first speed sample measure from the start of
        // this upload, with zero bytes counted.
        final long curTime = System.currentTimeMillis();
        totalBytes = imageFile.length();
        startTime = curTime;
        lastUploadedBytes = 0L;



        final UpCompletionHandler completionHandler = new UpCompletionHandler() {
            @Override
            public void complete(String qiniuKey, ResponseInfo respInfo, JSONObject jsonData) {

                Log.i(TAG, "respInfo---" + respInfo + ",jsonData----" + jsonData);
                // Outcomes are tested in order: success, broken network, server error, status 400
                // or 401, then everything else. A broken network only reports failure to the
                // caller, without touching state, records or the observer.
                if (respInfo.isOK()) {
                    // The file's modification time in milliseconds is used for both mtime and
                    // ctime.
                    String mtime = String.valueOf(imageFile.lastModified());
                    String ctime = mtime;
                    String mimeType = FileUtils.getMimeTypeOrDefault(imageFile);

                    // persistentId stays null when the response lacks that field; the exception is
                    // only printed.
                    String persistentId = null;
                    try {
                        persistentId = jsonData.getString(ParamKeys.persistentIdParam);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // fileName, the last path segment from the token response, fills
                    // commitUpload's waitcsId slot. remotePath overrides the record's remote path
                    // when non-empty.
                    commitUpload(fileItem, qiniuKey, mtime, ctime, mimeType, persistentId, fileName, remotePath, callback);


                } else if (respInfo.isNetworkBroken()) {
                    //上传失败

                    callback.onFailure("", null, "上传" + fileItem.getName() + "失败");
                } else if (respInfo.isServerError()) {
                    // A server error fails the file but leaves its backup status unchanged. It
                    // also finishes the action and sends the bucket's stop broadcast.
                    Log.i(TAG, "上传七牛失败：" + respInfo.statusCode);
                    TransferItem wxTransferItem = new TransferItem();
                    wxTransferItem.setLocalpath(fileItem.getPath());
                    wxTransferItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                    setState(STATE_FINISHED);
                    //拉去备份结束的通知， 回调传TransferItem对应的fileId
                    if (fileItem.getMime().equals("image")) {
                        wxTransferItem.setFileId("WX/image");
                        BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent().setAction("stop_wx_image_backup_action"));
                    } else if (fileItem.getMime().equals("video")) {
                        wxTransferItem.setFileId("WX/video");
                        BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent().setAction("stop_wx_video_backup_action"));
                    } else {
                        wxTransferItem.setFileId("WX/other");
                        BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent().setAction("stop_wx_file_backup_action"));
                    }
                    TransferItemManager.getInstance().updateStatusAndDate(wxTransferItem);

                    onTransferUpdate(wxTransferItem,WX_SINGLE_COMPLETE_UPLOAD);

                    callback.onFailure("", null, "上传" + fileItem.getName() + "失败");
                } else if (respInfo.statusCode == 400 || respInfo.statusCode == 401) {
                    //状态码为400或401时，把文件的备份状态改为已备份
                    fileItem.setBackupStatus(WXFileItem.STATUS_BACKUP_COMPLETE);
                    // The record is saved as complete before the counts below, so this file is
                    // already excluded from the pending count.
                    WXFileItemManager.getInstance().update(fileItem);

                    // Finished is set before the isRunning test, so isRunning is false there and
                    // the status is failed unless the queue is empty.
                    setState(STATE_FINISHED);
                    TransferItem wxTransferItem = new TransferItem();

                    int unBackupSize = WXFileItemManager.getInstance().queryByMimeAndStatus(fileItem.getMime(), WXFileItem.STATUS_NO_BACKUP).size();
                    int totalSize = WXFileItemManager.getInstance().queryByMime(fileItem.getMime()).size();
                    wxTransferItem.setNeedTime("" + unBackupSize);
                    wxTransferItem.setSpeed("1MB/s");
                    if (totalSize != 0) {
                        wxTransferItem.setPercent((totalSize - unBackupSize) * 100 / totalSize);
                    }
                    wxTransferItem.setLocalpath(fileItem.getPath());

                    if (!isRunning()) {
                        wxTransferItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                    }

                    //当unBackupSize==0的时候，说明分类备份已结束，记录完成时间
                    if (unBackupSize == 0) {
                        wxTransferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                        wxTransferItem.setDate(DateUtils.getCurrentDateTime());
                    }
                    //拉去备份结束的通知， 回调传TransferItem对应的fileId
                    if (fileItem.getMime().equals("image")) {
                        wxTransferItem.setFileId("WX/image");
                    } else if (fileItem.getMime().equals("video")) {
                        wxTransferItem.setFileId("WX/video");
                    } else {
                        wxTransferItem.setFileId("WX/other");
                    }
                    TransferItemManager.getInstance().updateStatusAndDate(wxTransferItem);

                    onTransferUpdate(wxTransferItem,WX_SINGLE_COMPLETE_UPLOAD);
                    callback.onFailure("", null, "上传" + fileItem.getName() + "失败");
                } else {
                    //上传失败
                    TransferItem wxTransferItem = new TransferItem();
                    // Fallback outcome. If paused was set, cancelled is raised and the summary
                    // shows paused; otherwise the action finishes as failed. Nothing in this class
                    // clears cancelled afterwards.
                    if (isPaused()) {
                        cancelled = true;
                        setState(STATE_PAUSED);
                        wxTransferItem.setStatus(TransferItem.STATUS_UPLOADING_PAUSE);
                    } else {
                        setState(STATE_FINISHED);
                        wxTransferItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                    }
                    // The record's status is not changed here, so this file still counts as not
                    // backed up.
                    int unBackupSize = WXFileItemManager.getInstance().queryByMimeAndStatus(fileItem.getMime(), WXFileItem.STATUS_NO_BACKUP).size();
                    int totalSize = WXFileItemManager.getInstance().queryByMime(fileItem.getMime()).size();
                    wxTransferItem.setNeedTime("" + unBackupSize);
                    if (totalSize != 0) {
                        wxTransferItem.setPercent((totalSize - unBackupSize) * 100 / totalSize);
                    }
                    wxTransferItem.setLocalpath(fileItem.getPath());
                    //当unBackupSize==0的时候，说明分类备份已结束，记录完成时间
                    if (unBackupSize == 0) {
                        // An empty queue still overrides paused or failed with complete.
                        wxTransferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                        wxTransferItem.setDate(DateUtils.getCurrentDateTime());
                    }
                    //拉去备份结束的通知， 回调传TransferItem对应的fileId
                    if (fileItem.getMime().equals("image")) {
                        wxTransferItem.setFileId("WX/image");
                        BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent().setAction("stop_wx_image_backup_action"));
                    } else if (fileItem.getMime().equals("video")) {
                        wxTransferItem.setFileId("WX/video");
                        BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent().setAction("stop_wx_video_backup_action"));
                    } else {
                        wxTransferItem.setFileId("WX/other");
                        BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent().setAction("stop_wx_file_backup_action"));
                    }
                    TransferItemManager.getInstance().updateStatusAndDate(wxTransferItem);

                    // This outcome uses the speed-info operation rather than the single-complete
                    // one.
                    onTransferUpdate(wxTransferItem,WX_DETAIL_SPEED_INFO_UPLOAD);
                    callback.onFailure("", null, "上传" + fileItem.getName() + "失败");
                }
            }
        };

        // put is asynchronous. This method returns at once, and every outcome arrives through
        // completionHandler.
        uploadManager.put(imageFile, key, token, completionHandler, opt);
    }

    /**
     * 提交上传信息，并监听返回结果
     * @param fileItem      当前上传文件的详细信息
     * @param key           七牛返回的key
     * @param ctime         文件的创建时间
     * @param mtime         文件的最后修改时间
     * @param mime          文件的媒体类型
     * @param persistentId  七牛返回的persistentId
     * @param waitcsId      未使用
     * @param remotePath    上传后的文件在服务器上的完整路径
     * @param callback      请求回调
     */
    public void commitUpload(final WXFileItem fileItem, final String key, final String ctime, final String mtime,
                             final String mime, String persistentId, String waitcsId, final String remotePath, final ApiCallback callback) {
        // The server-given full path wins when non-empty; otherwise the remote path set in
        // backupFile is used.
        String path = "";
        if (TextUtils.isEmpty(remotePath)) {
            path = fileItem.getRemotepath();
        } else {
            path = remotePath;
        }
        final String srcFilePath = path;
        // Size and hash come from the record, so the hash is the one kept or filled in by
        // backupFile.
        final String size = fileItem.getSize();
        final String sha1 = fileItem.getFilehash();
        Log.i(TAG, "path:" + srcFilePath + "," + "key:" + key + "," + "size:" + size + "," + "ctime:" + ctime + "," + "mime:" + mime + "," + "filehash:" + sha1);
        // mimeCategory is the field set by the latest backupFile call, not a parameter of this
        // method.
        ApiManager.getInstance().uploadFile(srcFilePath, key, mimeCategory, size, ctime, mtime, mime, sha1, persistentId,
                new JsonCallback(new ApiCallback() {
                    @Override
                    public void onRequestStart(Request mRequest, int id) {

                    }

                    @Override
                    public void onSuccess(String response, MetadataBean metadata, String msg) {

                        // Success marks and saves the record, builds the bucket summary including
                        // the file size, pushes it, and finally passes the server's response
                        // through to the caller.
                        fileItem.setBackupStatus(WXFileItem.STATUS_BACKUP_COMPLETE);
                        WXFileItemManager.getInstance().update(fileItem);
                        TransferItem wxTransferItem = new TransferItem();
                        int unBackupSize = WXFileItemManager.getInstance().queryByMimeAndStatus(fileItem.getMime(), WXFileItem.STATUS_NO_BACKUP).size();
                        int totalSize = WXFileItemManager.getInstance().queryByMime(fileItem.getMime()).size();
                        wxTransferItem.setNeedTime("" + unBackupSize);
                        if (totalSize != 0) {
                            wxTransferItem.setPercent((totalSize - unBackupSize) * 100 / totalSize);
                        }
                        wxTransferItem.setLocalpath(fileItem.getPath());

                        // The failed status applies only if the state left uploading while the
                        // commit was in flight.
                        if (!isRunning()) {
                            wxTransferItem.setStatus(TransferItem.STATUS_UPLOAD_FAIL);
                        }

                        //当unBackupSize==0的时候，说明分类备份已结束，记录完成时间
                        if (unBackupSize == 0) {
                            wxTransferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                            wxTransferItem.setDate(DateUtils.getCurrentDateTime());
                        }
                        wxTransferItem.setSize(fileItem.getSize());
                        //拉去备份结束的通知， 回调传TransferItem对应的fileId
                        if (fileItem.getMime().equals("image")) {
                            wxTransferItem.setFileId("WX/image");
                        } else if (fileItem.getMime().equals("video")) {
                            wxTransferItem.setFileId("WX/video");
                        } else {
                            wxTransferItem.setFileId("WX/other");
                        }
                        TransferItemManager.getInstance().updateStatusAndDate(wxTransferItem);

                        onTransferUpdate(wxTransferItem,WX_SINGLE_COMPLETE_UPLOAD);
                        callback.onSuccess(response, metadata, msg);
                    }

                    @Override
                    public void onFailure(String response, MetadataBean metadata, String msg) {
                        // A commit failure also marks the record complete and saves it, then
                        // forwards the server's response unchanged. No summary is pushed.
                        fileItem.setBackupStatus(WXFileItem.STATUS_BACKUP_COMPLETE);
                        WXFileItemManager.getInstance().update(fileItem);
                        callback.onFailure(response, metadata, msg);
                    }
                }));


    }

    private void notifyProgress(WXFileItem imageFile, double percent) {

        // Sends at most one speed sample per window longer than 100 ms. Bytes done are estimated
        // as totalBytes * percent, and the delta since the last sample plus the elapsed time go to
        // formatTransferSpeed.
        long curTime = System.currentTimeMillis();
        long escapeTime = curTime - startTime;
        long curUploadedBytes = (long) (totalBytes * percent);
        long escapelastUploadedBytes = curUploadedBytes - lastUploadedBytes;
        // If percent goes backwards the delta would be negative, so it is clamped to zero.
        if (escapelastUploadedBytes < 0) {
            escapelastUploadedBytes = 0L;
        }

        // Example: 2,000,000 total bytes at percent 0.30 gives 600,000 bytes. With 400,000 at the
        // last sample and 150 ms elapsed, 200,000 bytes over 150 ms are formatted. At 100 ms or
        // less nothing is sent.
        if (escapeTime > 100) {
            String speed = FileUtils.formatTransferSpeed(escapelastUploadedBytes, escapeTime);
            // The window moves only when a sample is sent, so skipped callbacks add up into the
            // next sample.
            startTime = curTime;
            lastUploadedBytes = curUploadedBytes;
            if (imageFile != null) {
                TransferItem wxTransferItem = new TransferItem();
                // This percent is the raw progress value for this single file, not the bucket's
                // whole-number share used by the summaries.
                wxTransferItem.setPercent(percent);
                wxTransferItem.setSpeed(speed + "");
                wxTransferItem.setLocalpath(imageFile.getPath());
                // Size is read from disk on every sample.
                wxTransferItem.setSize(new File(imageFile.getPath()).length() + "");
                if (imageFile.getMime().equals("image")) {
                    wxTransferItem.setFileId("WX/image");
                } else if (imageFile.getMime().equals("video")) {
                    wxTransferItem.setFileId("WX/video");
                } else {
                    wxTransferItem.setFileId("WX/other");
                }

                onTransferUpdate(wxTransferItem,WX_DETAIL_SPEED_INFO_UPLOAD);
            }
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * The completion handler sets this to true on pause, and nothing in this class sets it back,
     * so it must be reset to false before another upload can run without being cancelled.
     */
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }


    /**
     * Built by the first uploadToQiniu call and reused for every later upload through this
     * instance.
     */
    private UploadManager uploadManager;

    public int getState() {
        return state;
    }

    /**
     * Every call with finished sends the quick-check broadcast, even when the state was already
     * finished.
     */
    public void setState(int state) {
        this.state = state;
        if (state == STATE_FINISHED) {
            BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent("quick_check_bp_list_action"));
        }
    }


    /**
     * Only the uploading state counts; idle, paused, finished and cancelled all return false.
     */
    public boolean isRunning() {
        return state == STATE_UPLOADING;
    }

    public boolean isFinished() {
        return state == STATE_FINISHED;
    }


    /**
     * 根据文件的媒体类型{photo,video,file三类}选择文件云上逻辑路径
     *
     * @param mediaType 提交的文件的媒体类型
     * @return 对应的云上路径
     */
    private String getCategoryPath(String mediaType) {
        String categoryPath = "";
        // A switch on a String throws NullPointerException for a null mime. "other" and any
        // unknown mime share the file path.
        switch (mediaType) {
            case "image":
                categoryPath = CloudPaths.getWechatImagePath();
                break;
            case "video":
                categoryPath = CloudPaths.getWechatVideoPath();
                break;
            case "amr":
                categoryPath = CloudPaths.getWechatVoicePath();
                break;
            case "other":
                categoryPath = CloudPaths.getWechatFilePath();
                break;
            default:
                categoryPath = CloudPaths.getWechatFilePath();
        }
        return categoryPath;
    }

    @Override
    public void addObserver(TransferObserver observer) {
        // Only one observer is held, and each call replaces the previous one.
        this.observer = observer;
    }

    @Override
    public void removeObserver(TransferObserver observer) {
    }


    @Override
    public void onTransferUpdate(TransferItem item, String operation) {
        Log.i(TAG, "notifyObserver ----" + item.getFileId()+" operation:"+operation);
        // With no observer set, the update is only logged.
        if (observer != null) {
            observer.observerUpData(item, operation);
        } else {
            Log.i(TAG, "没有被通知者");
        }
    }

    /**
     * Operation names passed to the observer along with each TransferItem.
     */
    private static final String WX_SINGLE_COMPLETE_UPLOAD = "wx_single_complete_upload";
    private static final String WX_DETAIL_SPEED_INFO_UPLOAD = "wx_detail_speed_info_upload";


    /**
     * Builds a fresh summary for WX/image, WX/video, or any other id, which is treated as the file
     * bucket, inserts it and pushes it. The status argument is kept unless the bucket has no
     * pending record; then it becomes complete with the current time.
     */
    public void reportCategoryStatus(String fileId, int status) {
        //通过fileId区分微信图片、视频、文件三类，统计备份进度后保存并通知界面
        List<String> typeList = new ArrayList<>();
        // The file bucket covers exactly the mimes other, amr and txt, and its pending and total
        // counts are taken over this list.
        typeList.add("other");
        typeList.add("amr");
        typeList.add("txt");
        String category = fileId.substring(fileId.indexOf("/") + 1);
        TransferItem wTransferItem = new TransferItem();
        wTransferItem.setFileId(fileId);
        wTransferItem.setStatus(status);
        int unbackupSize;
        int totalSize;
        // Only exact matches select image or video. Every other id falls to the file bucket.
        if (fileId.equals("WX/image")) {
            wTransferItem.setName(BasePhiboxApp.getApplication().getString(R.string.wx_photo_title));
            wTransferItem.setMime("image");
            WXFileItem mediaItem = WXFileItemManager.getInstance().findFirstByMimeAndStatus("image", MediaItem.STATUS_NO_BACKUP);
            unbackupSize = WXFileItemManager.getInstance().queryByMimeAndStatus("image", WXFileItem.STATUS_NO_BACKUP).size();
            totalSize = WXFileItemManager.getInstance().queryByMime("image").size();
            wTransferItem.setNeedTime("" + unbackupSize);

            // No pending record means the bucket is complete. Otherwise the summary size is the
            // first pending record's size, not a bucket total.
            if (mediaItem == null) {
                wTransferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                wTransferItem.setDate(DateUtils.getCurrentDateTime());
            } else {
                wTransferItem.setSize(mediaItem.getSize());
            }
        } else if (fileId.equals("WX/video")) {
            wTransferItem.setName(BasePhiboxApp.getApplication().getString(R.string.wx_video_title));
            wTransferItem.setMime("video");
            WXFileItem videoItem = WXFileItemManager.getInstance().findFirstByMimeAndStatus("video", MediaItem.STATUS_NO_BACKUP);
            if (videoItem == null) {
                wTransferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                wTransferItem.setDate(DateUtils.getCurrentDateTime());
            } else {
                wTransferItem.setSize(videoItem.getSize());
            }
            unbackupSize = WXFileItemManager.getInstance().queryByMimeAndStatus("video", WXFileItem.STATUS_NO_BACKUP).size();
            totalSize = WXFileItemManager.getInstance().queryByMime("video").size();
            wTransferItem.setNeedTime("" + unbackupSize);
        } else {
            wTransferItem.setName(BasePhiboxApp.getApplication().getString(R.string.wx_file_title));
            WXFileItem fileItem = WXFileItemManager.getInstance().findFirstByMimesAndStatus(typeList, MediaItem.STATUS_NO_BACKUP);
            Log.i("WxDebug", "WX--FILE_VIDEO_TYPE");
            if (fileItem == null) {
                wTransferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                wTransferItem.setDate(DateUtils.getCurrentDateTime());
            } else {
                wTransferItem.setSize(fileItem.getSize());
            }
            unbackupSize = WXFileItemManager.getInstance().queryByMimesAndStatus(typeList, WXFileItem.STATUS_NO_BACKUP).size();
            // Example: 3 other, 1 amr and 0 txt records give totalSize 4. With 1 pending, percent
            // is (4 - 1) * 100 / 4 = 75.
            totalSize = 0;
            for (String type : typeList) {
                totalSize += WXFileItemManager.getInstance().queryByMime(type).size();
            }
            wTransferItem.setNeedTime("" + unbackupSize);
        }
        // An empty bucket reports 0 percent, even when it was marked complete above.
        if (totalSize != 0) {
            wTransferItem.setPercent((totalSize - unbackupSize) * 100 / totalSize);
        } else {
            wTransferItem.setPercent(0);
        }
        wTransferItem.setIscancel(false);
        // This method always calls insert, whereas reportCategoryStatusAndSave can call
        // updateProgress instead.
        TransferItemManager.getInstance().insert(wTransferItem);
        onTransferUpdate(wTransferItem,WX_SINGLE_COMPLETE_UPLOAD);
    }


    /**
     * Builds the same bucket summary as reportCategoryStatus. cult chooses updateProgress when
     * true and insert when false, and both paths push the result to the observer.
     */
    public void reportCategoryStatusAndSave(String fileId, int status, boolean cult) {
        //通过fileId区分微信图片、视频、文件三类，统计备份进度后新增或更新记录并通知界面
        List<String> typeList = new ArrayList<>();
        typeList.add("other");
        typeList.add("amr");
        typeList.add("txt");
        String category = fileId.substring(fileId.indexOf("/") + 1);
        TransferItem wTransferItem = new TransferItem();
        wTransferItem.setFileId(fileId);
        wTransferItem.setStatus(status);
        int unbackupSize;
        int totalSize;
        // Bucket selection, pending check and counts match reportCategoryStatus, so both methods
        // report the same percent for the same table contents.
        if (fileId.equals("WX/image")) {
            wTransferItem.setName(BasePhiboxApp.getApplication().getString(R.string.wx_photo_title));
            wTransferItem.setMime("image");
            WXFileItem mediaItem = WXFileItemManager.getInstance().findFirstByMimeAndStatus("image", MediaItem.STATUS_NO_BACKUP);
            unbackupSize = WXFileItemManager.getInstance().queryByMimeAndStatus("image", WXFileItem.STATUS_NO_BACKUP).size();
            totalSize = WXFileItemManager.getInstance().queryByMime("image").size();
            wTransferItem.setNeedTime("" + unbackupSize);

            if (mediaItem == null) {
                wTransferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                wTransferItem.setDate(DateUtils.getCurrentDateTime());
            } else {
                wTransferItem.setSize(mediaItem.getSize());
            }
        } else if (fileId.equals("WX/video")) {
            wTransferItem.setName(BasePhiboxApp.getApplication().getString(R.string.wx_video_title));
            wTransferItem.setMime("video");
            WXFileItem videoItem = WXFileItemManager.getInstance().findFirstByMimeAndStatus("video", MediaItem.STATUS_NO_BACKUP);
            if (videoItem == null) {
                wTransferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                wTransferItem.setDate(DateUtils.getCurrentDateTime());
            } else {
                wTransferItem.setSize(videoItem.getSize());
            }
            unbackupSize = WXFileItemManager.getInstance().queryByMimeAndStatus("video", WXFileItem.STATUS_NO_BACKUP).size();
            totalSize = WXFileItemManager.getInstance().queryByMime("video").size();
            wTransferItem.setNeedTime("" + unbackupSize);
        } else {
            wTransferItem.setName(BasePhiboxApp.getApplication().getString(R.string.wx_file_title));
            WXFileItem fileItem = WXFileItemManager.getInstance().findFirstByMimesAndStatus(typeList, MediaItem.STATUS_NO_BACKUP);
            if (fileItem == null) {
                wTransferItem.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                wTransferItem.setDate(DateUtils.getCurrentDateTime());
            } else {
                wTransferItem.setSize(fileItem.getSize());
            }
            unbackupSize = WXFileItemManager.getInstance().queryByMimesAndStatus(typeList, WXFileItem.STATUS_NO_BACKUP).size();
            totalSize = 0;
            for (String type : typeList) {
                totalSize += WXFileItemManager.getInstance().queryByMime(type).size();
            }
            wTransferItem.setNeedTime("" + unbackupSize);
        }
        // Integer percent. Example: 10 records with 4 pending gives (10 - 4) * 100 / 10 = 60.
        if (totalSize != 0) {
            wTransferItem.setPercent((totalSize - unbackupSize) * 100 / totalSize);
        } else {
            wTransferItem.setPercent(0);
        }
        wTransferItem.setIscancel(false);
        // cult false adds a summary through insert; true writes only progress fields through
        // updateProgress.
        if (!cult) {
            TransferItemManager.getInstance().insert(wTransferItem);
        } else {
            TransferItemManager.getInstance().updateProgress(wTransferItem);
        }
        onTransferUpdate(wTransferItem,WX_SINGLE_COMPLETE_UPLOAD);
    }
}
