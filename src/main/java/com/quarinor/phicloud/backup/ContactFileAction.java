/*
 * Backs up a contacts file to cloud storage and downloads stored versions. uploadFile checks the
 * local file, takes its Qiniu etag as the item hash and sets the remote path to root/contacts/
 * plus defaultName; requestUploadToken then asks the server for a phonebook upload token. A reply
 * with both a token and a key makes uploadToQiniu put the file under that key, and a successful
 * put makes submitFile register the key and hand the server reply to the caller. The singleton's
 * upload manager and size and time fields are shared by all uploads; downloadVersion saves a
 * version's URL to a file via ProgressFileCallBack.
 */
package com.quarinor.phicloud.backup;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.HttpHelper;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.bean.ContactVersionBean;
import com.quarinor.phicloud.bean.MediaItem;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.UploadToken;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.JsonUtils2;
import com.quarinor.phicloud.util.UploadConfig;
import com.quarinor.phicloud.util.UserSession;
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

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

/**
 * One instance per process, handed out by getInstance, so the fields below carry over from one
 * upload to the next.
 */
public class ContactFileAction {

    private static final String LOG_TAG = "ContactFileAction";

    private static ContactFileAction instance = null;

    private static Context appContext;

    /**
     * Built on the first upload and reused afterwards, so the recorder and zone chosen then stay
     * in force for later uploads.
     */
    private UploadManager uploadManager;

    /**
     * Public and static: its value at the moment uploadFile runs becomes the item name and the
     * last segment of the remote path.
     */
    public static String defaultName = "";

    private boolean uploading = false;

    private int uploadState = 1;
    /**
     * Reset by uploadToQiniu before every put: totalSize to the local file length, progressBytes
     * to zero, startTime to the current time.
     */
    private long totalSize;
    private long progressBytes;
    private long startTime;

    /**
     * Keeps the application context rather than the given one, so the singleton does not hold on
     * to an Activity; the class lock makes concurrent first calls create a single instance.
     */
    public static ContactFileAction getInstance(Context context) {
        appContext = context.getApplicationContext();
        synchronized (ContactFileAction.class) {
            if (instance == null) {
                instance = new ContactFileAction();
            }
        }
        return instance;
    }

    /**
     * Null paths end the call without any callback, while a missing local file reports onFailure.
     * remoteFilePath is only null-checked; the remote path actually used is built from defaultName
     * below.
     */
    public void uploadFile(String remoteFilePath, String localFilePath, final String localFileSha1s2,
                           final ApiCallback apiCallback) {
        final MediaItem item = new MediaItem();
        item.setName(defaultName);
        if (remoteFilePath == null || localFilePath == null) {
            Log.e(LOG_TAG, "upload param is null");
            return;
        }
        final File uploadFile = new File(localFilePath);
        if (!uploadFile.exists()) {
            Log.e(LOG_TAG, "uploadFile is not exists");
            apiCallback.onFailure(null, null, "uploadFile is not exists");
            return;
        }
        String etag;
        try {
            // Hash of the file contents in Qiniu's etag form; if the file can't be read the method
            // returns without calling the callback.
            etag = Etag.file(uploadFile);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        if ((item.getFilehash() == null
                || TextUtils.isEmpty(item.getFilehash()))) {
            item.setFilehash(etag);
        }

        item.setPath(localFilePath);
        item.setRemotepath("root/contacts/" + item.getName());

        requestUploadToken(item, localFileSha1s2, apiCallback);
    }

    /**
     * Ends without a callback when no user is logged in. Only a token reply naming both a token
     * and a key moves on to the storage upload.
     */
    protected void requestUploadToken(final MediaItem item, final String localFileSha1s2, final ApiCallback callback) {
        if (!UserSession.isLoggedIn()) {
            return;
        }
        ApiManager.getInstance().getPhonebookUploadToken(
                "", new JsonCallback(new ApiCallback() {
                    @Override
                    public void onRequestStart(Request request, int id) {
                    }

                    @Override
                    public void onSuccess(String result, MetadataBean metadataBean, String msg) {
                        Log.i(LOG_TAG, "getUploadToken response received");
                        try {
                            UploadToken uploadToken = JsonUtils2.fromJson(UploadToken.class, result.toString());
                            if (null != uploadToken && !TextUtils.isEmpty(uploadToken.getUploadtoken())
                                    && !TextUtils.isEmpty(uploadToken.getKey())) {
                                // The object key comes from the server, not from the remote path
                                // set in uploadFile; put and submitFile both use it.
                                item.setKey(uploadToken.getKey());
                                uploadToQiniu(item, uploadToken.getUploadtoken(), uploadToken.getKey(), localFileSha1s2,
                                        callback);
                            } else {
                                callback.onFailure("", null, "" + item.getName() + "");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String result, MetadataBean metadataBean, String msg) {
                        Log.e(LOG_TAG, "onError:::" + result);
                        callback.onFailure("", null, "" + item.getName() + "");
                    }
                }));
    }

    private void uploadToQiniu(final MediaItem item, String uploadToken, String remoteKey,
                               final String localFileSha1s2, final ApiCallback callback) {
        if (uploadManager == null) {
            try {
                uploadManager = new UploadManager(
                        new Configuration.Builder()
                                .recorder(new LocalFileRecorder(appContext.getFilesDir() + ""), new KeyGenerator() {
                                    @Override
                                    public String gen(String key, File file) {
                                        String k = System.currentTimeMillis() + ".progress";
                                        try {
                                            // Record name from the SHA-1 of absolute path and
                                            // modification time, so a stored record matches only
                                            // the same unchanged file; URL-safe Base64 keeps it
                                            // usable in a file name.
                                            k = UrlSafeBase64.encodeToString(
                                                    FileUtils.sha1Bytes(file.getAbsolutePath() + ":" + file
                                                            .lastModified())) +
                                                    ".progress";
                                        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                                            Log.e("", e.getMessage());
                                        }
                                        return k;
                                    }
                                }).zone(UploadConfig.getZone()).build());
            } catch (Exception e) {
                Log.e("", e.getMessage());
            }

        }
        final File uploadFile = new File(item.getPath());
        // No extra params, no MIME type and CRC checking off; the cancellation signal always
        // answers false, so the put is never cancelled through it.
        UploadOptions options = new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        onUploadProgress(item, percent);
                    }
                }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                return false;
            }
        });
        startTime = System.currentTimeMillis();

        totalSize = uploadFile.length();
        progressBytes = 0;
        Log.i("", "00000000000000000");

        uploadManager.put(uploadFile, remoteKey, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo respInfo, JSONObject jsonData) {
                Log.i(LOG_TAG, "respInfo---" + respInfo + ",jsonData----" + jsonData);
                if (respInfo.isOK()) {
                    submitFile(item, key, localFileSha1s2, callback);
                } else {
                    callback.onFailure("", null, "" + item.getName() + "");
                }
            }
        }, options);
    }

    /**
     * Registers the uploaded key with the server, stamped with the current time in milliseconds
     * and the caller's localFileSha1s2, and forwards the reply to the caller unchanged.
     */
    public void submitFile(final MediaItem item, String key, String localFileSha1s2, final
    ApiCallback callback) {

        ApiManager.getInstance().uploadPhonebookFile(key,
                System.currentTimeMillis() + "", localFileSha1s2, new JsonCallback(new ApiCallback() {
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

    private void onUploadProgress(final MediaItem item, double percent) {
    }

    /**
     * Fetches a stored version by GET from its URL and saves it as fileName in direectory; since
     * the callback writes in append mode, an existing file of that name gets the new bytes after
     * its content. The caller gets onSuccess with a null result once the file is written, or
     * onFailure on any error.
     */
    public void downloadVersion(final ContactVersionBean item, String direectory, String fileName,
                                final ApiCallback callback) {
        HashMap<String, String> params = new HashMap<>();
        HttpHelper.buildGetCall(item.getKey(), item.getUrl(), params)
                .execute(new ProgressFileCallBack(direectory, fileName) {
                    @Override
                    public void onResponse(File response, int id) {
                        onFileSaved(response, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Log.i(LOG_TAG, "onError file----" + e.toString());
                        callback.onFailure(null, null, "");
                    }

                    @Override
                    public void onFileSaved(File response, int id) {
                        Log.i(LOG_TAG, "onResponse file----" + response.getAbsolutePath());
                        callback.onSuccess(null, null, "");
                    }

                    @Override
                    public void onProgress(long total, long speed, int id) {
                        super.onProgress(total, speed, id);
                    }
                });
    }
}
