/*
 * Uploads a user avatar in three asynchronous steps: uploadAvatar records the local path and asks
 * for an upload token with the file's MIME type and size, uploadToQiniu puts the file under the
 * key uid plus "_avatar.xx", and commitAvatar tells the server through updateAvatar, passing its
 * reply to the caller. The singleton keeps filePath, remoteKey and the upload manager between
 * steps, so starting a second upload before the first completes replaces the values the first
 * still reads.
 */
package com.quarinor.phicloud.backup;

import android.text.TextUtils;
import android.util.Log;

import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.UploadToken;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.JsonUtils2;
import com.quarinor.phicloud.util.UploadConfig;
import com.quarinor.phicloud.util.UserSession;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

import java.io.File;

import okhttp3.Request;

/**
 * <p>
 * upload file
 */
public class UploadAction {
    private final String LOG_TAG = "UploadAction";

    /**
     * Created lazily on the first getInstance call, with no locking.
     */
    private static UploadAction instance = null;

    private String filePath;

    private String remoteKey;

    /**
     * Built on first use with only a zone, so no resume records are kept.
     */
    private UploadManager uploadManager;

    public static UploadAction getInstance() {
        if (instance == null) {
            instance = new UploadAction();
        }
        return instance;
    }

    /**
     * A null path returns without a callback; a missing file is not rejected here and goes on with
     * size 0, since File.length gives 0 for it. An exception from the MIME lookup or from starting
     * the token request is reported as onFailure with empty strings.
     */
    public void uploadAvatar(final String localFilePath, final ApiCallback apiCallback) {

        if (localFilePath == null) {
            return;
        }
        filePath = localFilePath;
        final File uploadFile = new File(filePath);

        try {
            String fileType = FileUtils.getMimeTypeOrDefault(uploadFile);
            String filesize = String.valueOf(uploadFile.length());
            requestUploadToken(fileType, filesize, "", apiCallback);
        } catch (Exception e) {
            Log.e(LOG_TAG, "error :" + e.toString());
            apiCallback.onFailure("", null, "");
        }
    }

    protected void requestUploadToken(String type, String filesize, String localFileSha1s2, final ApiCallback callback) {
        // The storage key is fixed per user, so each upload targets the same object as earlier
        // ones.
        remoteKey = UserSession.getUid() + "_avatar.xx";

        Log.i(LOG_TAG, "filesize ----" + filesize + ",filetype ----" + localFileSha1s2);

        ApiManager.getInstance().getUploadToken(remoteKey, "", filesize,
                localFileSha1s2, null, null, type, 1,
                new JsonCallback(new ApiCallback() {
                    @Override
                    public void onRequestStart(Request request, int id) {
                    }

                    @Override
                    public void onSuccess(String result, MetadataBean metadataBean, String msg) {
                        UploadToken uploadToken = JsonUtils2
                                .fromJson(UploadToken.class, result);
                        Log.i(LOG_TAG, "uploadToken-----" + uploadToken);
                        // Only the token is required; any key in the reply is ignored because put
                        // uses remoteKey.
                        if (null != uploadToken && !TextUtils.isEmpty(uploadToken.getUploadtoken())) {
                            uploadToQiniu(uploadToken.getUploadtoken(), callback);
                        } else {
                            callback.onFailure(result, metadataBean, msg);
                        }
                    }

                    @Override
                    public void onFailure(String result, MetadataBean metadataBean, String msg) {
                        callback.onFailure(result, metadataBean, msg);
                    }
                }));
    }

    private void uploadToQiniu(String uploadToken, final ApiCallback callback) {
        if (uploadManager == null) {
            uploadManager = new UploadManager(new Configuration.Builder()
                    .zone(UploadConfig.getZone()).build());
        }
        // Progress is only logged; no extra params, MIME type or CRC check are set.
        UploadOptions options = new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        Log.i(LOG_TAG, "key-----" + key + ",percent----" + percent);
                    }
                }, null);

        File uploadFile = new File(filePath);

        uploadManager.put(uploadFile, remoteKey, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
                Log.i(LOG_TAG, "respInfo---" + respInfo);
                if (respInfo.isOK()) {
                    // Commits remoteKey rather than the key from the response, so the server gets
                    // the same name the upload used.
                    commitAvatar(remoteKey, callback);
                } else {
                    Log.e(LOG_TAG, "error" + respInfo.toString());
                    callback.onFailure("", null, "");
                }
            }
        }, options);
    }

    /**
     * Forwards the server's reply for the new avatar key straight to the caller.
     */
    private void commitAvatar(String key, final ApiCallback callback) {
        ApiManager.getInstance().updateAvatar(key, new JsonCallback(new ApiCallback() {
            @Override
            public void onRequestStart(Request request, int id) {

            }

            @Override
            public void onSuccess(String result, MetadataBean metadataBean, String msg) {
                callback.onSuccess(result, metadataBean, msg);
            }

            @Override
            public void onFailure(String result, MetadataBean metadataBean, String msg) {
                callback.onFailure(result, metadataBean, msg);
            }
        }));
    }

}
