/*
 * Receives shares from other apps and either uploads the shared files to a fixed cloud folder or
 * passes a shared chat record to an upload screen. onHandleIntent picks a handler by action and
 * MIME type. Chat records become WeixinChatLogBean entries that are sent to
 * WeixinDataUploadActivity. Single or multiple files are resolved to local paths, filtered against
 * the app's own data directory, and queued for upload. Uploading first looks up the destination
 * folder, creating it under the root file path if it is missing, and the key returned in that
 * callback is stored in parentKey before any task is added.
 */
package com.quarinor.phicloud.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.quarinor.phicloud.activity.WeixinDataUploadActivity;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.backup.FileOperateAction;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.WeixinChatLogBean;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.CloudPaths;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.JsonUtils2;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.UserSession;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Request;

public class SendService extends IntentService {
    /**
     * Log tag for this service's messages; the folder callbacks log under a separate tag.
     */
    private String tag = "SendService";
    /**
     * Cloud key of the destination folder, set by the lookup or create callback; uploadFile queues
     * nothing while it is null.
     */
    private String parentKey = null;
    /**
     * Destination path sent with every upload task; it matches the path used for the folder lookup
     * and creation.
     */
    private String parentPath = "root/file/转存文件";
    /**
     * Entries for one shared chat record, rebuilt on each chat share and handed to the upload
     * screen as a parcelable list.
     */
    private ArrayList<WeixinChatLogBean> chatLogs;
    /**
     * Leading part of the shared text up to and including the marker phrase, or null when no text
     * was shared.
     */
    private String chatTitle;
    /**
     * Full shared text; together with chatLogs it decides whether the upload screen opens.
     */
    private String sharedText;

    public SendService() {
        super("SendService");
    }

    public SendService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        Log.i(tag, "onHandleIntent intent:::" + intent);
        if (intent != null) {
            final String action = intent.getAction();
            String type = intent.getType();
            // The chat-record test must come before the generic multiple-send branch, because both
            // use ACTION_SEND_MULTIPLE and the later branch would otherwise treat the chat share
            // as plain files.
            if ((Intent.ACTION_SEND_MULTIPLE.equals(action)) && ("message/rfc822".equals(type))) {//聊天记录，微信等分享
                handleChatRecord(intent);
            } else if (Intent.ACTION_SEND.equals(action)) {//单个多媒体文件转存
                // Shares without a MIME type are ignored, which also keeps the type-prefix checks
                // in the handlers from seeing null.
                if (type != null) {
                    handleSingleSend(intent);
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {//多个多媒体文件转存
                if (type != null) {
                    handleSendMultiple(intent);
                }
            }
        }
    }

    private void handleChatRecord(Intent intent) {
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        ArrayList<Uri> uri = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Nothing happens unless text or streams are present; the stream list is read again inside
        // handleSendMultipleImages.
        if (text != null || uri != null) {
            sharedText = text;
            Log.i(tag, "text:" + sharedText);
            chatTitle = null;
            if (text != null) {
                // The cut ends just after the four-character marker: if the marker starts at index
                // 10, len is 14 and characters 0 to 13 are kept; if the marker is absent, indexOf
                // gives -1 and len is 3.
                int len = text.indexOf("聊天记录") + 4;//截取聊天记录上面行
                chatTitle = text.substring(0, len);
            }
            Log.i(tag, "text:" + chatTitle);
            // Reset before collecting, so entries from an earlier share handled by the same
            // service instance do not carry over.
            chatLogs = new ArrayList<>();
            logHtmlText(intent);
            handleSendMultipleImages(intent);
        }
    }

    private void logHtmlText(Intent intent) {
        String htmlText = intent.getStringExtra(Intent.EXTRA_HTML_TEXT);
        if (htmlText != null) {
            Log.i(tag, "text:" + htmlText);
        }
    }

    private void handleSendMultipleImages(Intent intent) {
        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        if (imageUris != null) {
            for (int i = 0; i < imageUris.size(); i++) {
                // Paths come straight from Uri.getPath with no content-resolver lookup, and
                // file.length() supplies the displayed size.
                String filePath = imageUris.get(i).getPath();
                Log.i(tag, "path---- " + filePath);
                // Streams that point into this app's data directory are left out of the list.
                if (isAppPrivateFile(filePath)) {
                    continue;
                }
                File file = new File(filePath);
                String size = FileUtils.formatByteSize(file.length());
                WeixinChatLogBean chatLog = new WeixinChatLogBean(filePath, file.getName(), size);
                chatLogs.add(chatLog);
            }
            Log.i(tag, "handleSendMultipleImages localList---- " + chatLogs.toString());
        }
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (text != null) {
            Log.i(tag, "text:" + text);
        }
        Intent uploadIntent = new Intent();
        // The screen opens when there is at least one file entry or non-empty text, so a text-only
        // chat share still reaches it.
        if ((chatLogs != null && chatLogs.size() > 0) || (sharedText != null && sharedText.length() > 0)) {
            openUploadActivity(uploadIntent);
        }
    }

    //单个文件分享传存
    private void handleSingleSend(Intent intent) {
        // When no user is logged in, the share is dropped without any message.
        if (UserSession.isLoggedIn()) {
            Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            // A share without a stream is text such as a link, which cannot be uploaded, so only a
            // toast is shown.
            if (uri == null) {//对于网址，或者文本，无法直接上传，toast提示
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                showToast(SendService.this, "网址，无法分享到斐讯云盘", 500);
                Log.i(tag, "文件路径:" + text);
            } else {
                String filePath;
                // Audio, image and video URIs go through the helper that falls back to a
                // MediaStore query; other types rely on FileUtils alone.
                if (intent.getType().startsWith("audio/") || intent.getType().startsWith("image/") || intent.getType().startsWith("video/")) {
                    filePath = getRealPathFromUri(uri);
                } else {
                    filePath = FileUtils.getRealPathFromUri(getApplicationContext(), uri);
                }
                Log.i(tag, "文件路径:" + filePath);
                // An unresolved path, or one inside the app's data directory, fails the share
                // before any network call.
                if (TextUtils.isEmpty(filePath) || isAppPrivateFile(filePath)) {
                    showToast(SendService.this, "分享失败", 500);
                } else {
                    ArrayList<String> filePaths = new ArrayList<>();
                    filePaths.add(filePath);
                    ensureFolderAndUpload(filePaths);
                    // The success toast does not depend on the result of the folder lookup started
                    // above.
                    showToast(SendService.this, "已保存到转存文件", 500);
                }
            }
        }
    }


    //多文件分享传存
    private void handleSendMultiple(Intent intent) {
        if (UserSession.isLoggedIn()) {
            ArrayList<Uri> uri = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            Log.i(tag, "uri:" + uri);
            if (uri == null) {//对于网址，或者文本，无法直接上传，toast提示
                String text = intent.getStringExtra(Intent.EXTRA_TEXT);
                showToast(SendService.this, "网址，无法分享到斐讯云盘", 500);
                Log.i(tag, "文件路径:" + text);
            } else {
                ArrayList<String> filePaths = new ArrayList<>();
                // For media types, unresolved URIs are left out of the list; for other types every
                // result is added, including null or empty ones, which uploadFiles skips later.
                if (intent.getType().startsWith("audio/") || intent.getType().startsWith("image/") || intent.getType().startsWith("video/")) {
                    filePaths = getRealPaths(uri);
                } else {
                    for (int i = 0; i < uri.size(); i++) {
                        String filePath = FileUtils.getRealPathFromUri(getApplicationContext(), uri.get(i));
                        Log.i(tag, "非多媒体文件 filePath:::" + filePath);
                        filePaths.add(filePath);
                    }
                }
                if (filePaths == null || filePaths.size() == 0) {
                    showToast(SendService.this, "分享失败", 500);
                } else {
                    showToast(SendService.this, "已保存到转存文件", 500);
                    ensureFolderAndUpload(filePaths);
                }
            }
        }
    }


    //批量上传文件
    private void uploadFiles(ArrayList<String> filePaths) {
        // Entries that are empty or inside the app's data directory are skipped here, so callers
        // may pass unfiltered lists.
        for (int i = 0; i < filePaths.size(); i++) {
            if (!TextUtils.isEmpty(filePaths.get(i)) && !isAppPrivateFile(filePaths.get(i))) {
                uploadFile(filePaths.get(i));
            }
        }
        // Tasks are queued one at a time and the queue is started once, after the loop.
        FileOperateAction.getInstance(getApplicationContext()).startUploadTasks();
    }

    //判断文件是否位于本应用私有数据目录
    private boolean isAppPrivateFile(String filePath) {
        try {
            // Both paths are made canonical so links and ".." segments cannot hide a location
            // inside the data directory; with a data directory of /d/app, /d/app/x matches but
            // /d/appx does not, because of the separator check.
            String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
            String path = new File(filePath).getCanonicalPath();
            return path.equals(dataDir) || path.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }


    //查询转存文件夹，不存在则新建，然后上传
    private void ensureFolderAndUpload(final ArrayList<String> filePaths) {
        // Looks up the destination folder by path; uploading starts only inside this callback,
        // once the folder's key is known.
        ApiManager.getInstance().findNode("root/file/转存文件", new JsonCallback(new ApiCallback() {
            @Override
            public void onRequestStart(Request request, int msgWhat) {

            }

            @Override
            public void onSuccess(String data, MetadataBean metadata, String msg) {
                Log.i("fcr", "onResponse:::" + data);
                // A null data response leads to neither an upload nor a folder creation.
                if (data != null) {
                    FileItem item = JsonUtils2.fromJson(FileItem.class, data);
                    // A parsed item without a key means the folder is missing, so it is created
                    // under the root file path and the upload continues from that callback.
                    if (item.getKey() != null) {
                        Log.i("fcr", "查询到分享文件夹:::" + data);
                        // parentKey must be set before uploadFiles runs, since uploadFile skips
                        // every file while it is null.
                        parentKey = item.getKey();
                        Log.i(tag, "parentKey:::" + parentKey + "," + "parentPath:::" + parentPath);
                        uploadFiles(filePaths);
                    } else {
                        Log.i("fcr", "没有查询分享文件夹 新建");
                        String keyString = CloudPaths.getRootFilePath();
                        createFolderAndUpload(keyString, "root/file/转存文件", filePaths);//文件夹创建文件
                    }
                }
            }

            @Override
            public void onFailure(String error, MetadataBean metadata, String msg) {
                // On failure only the message is shown, and no files are queued.
                ToastUtils.showShortToast(msg);
            }
        }));
    }

    //单个文件上传
    private void uploadFile(String filePath) {
        // Guards against queuing a task before the folder key is known.
        if (parentKey != null && parentPath != null) {
            FileOperateAction.getInstance(getApplicationContext()).addUploadTask(parentKey, filePath, parentPath);
            AppSettings.setTransferImg(true);
        }
    }

    //显示聊天记录列表
    private void openUploadActivity(Intent intent) {
        Bundle bundle = new Bundle();
        intent.setClass(getApplicationContext(), WeixinDataUploadActivity.class);
        bundle.putParcelableArrayList("weixindata", chatLogs);
        bundle.putString("weixindata_title", chatTitle);
        bundle.putString("weixindata_content", sharedText);
        // The activity is started from a service context, which requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);
        startActivity(intent);
    }


    /**
     * Returns a local path for a media URI. FileUtils is tried first, then the DATA column of a
     * content-resolver query. An empty string means neither worked, either because the cursor was
     * null or because it had no row.
     */
    private String getRealPathFromUri(Uri contentUri) {
        String filePath = null;
        filePath = FileUtils.getRealPathFromUri(this, contentUri);
        Log.i(tag, "getRealPathFromURI pa1th:::==" + filePath);
        if (TextUtils.isEmpty(filePath)) {
            String[] proj = {MediaStore.Images.Media.DATA};
            ContentResolver resolver = getContentResolver();
            Cursor cursor = resolver.query(contentUri, proj, null, null, null);
            if (cursor == null) {
                Log.i(tag, "getRealPathFromURI cursor:::==null");
                return "";
            }
            // Only the first row of the query is read.
            if (cursor.moveToNext()) {
                int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                filePath = cursor.getString(column_index);
                cursor.close();
                Log.i(tag, "多媒体文件 filePath:::" + filePath);
            } else {
                filePath = "";
            }
        }
        return filePath;
    }

    /**
     * Applies the same two-step resolution as getRealPathFromUri to each URI, but leaves out URIs
     * that cannot be resolved, so the result can be shorter than the input: three URIs with one
     * unresolved give two paths.
     */
    private ArrayList<String> getRealPaths(ArrayList<Uri> contentUris) {
        ArrayList<String> filePaths = new ArrayList<>();
        for (int i = 0; i < contentUris.size(); i++) {
            String filePath = null;
            filePath = FileUtils.getRealPathFromUri(this, contentUris.get(i));
            Log.i(tag, "getRealPathFromURI pa1th:::==" + filePath);
            if (!TextUtils.isEmpty(filePath)) {
                filePaths.add(filePath);
            } else {
                String[] proj = {MediaStore.Images.Media.DATA};
                ContentResolver resolver = getContentResolver();
                Cursor cursor = resolver.query(contentUris.get(i), proj, null, null, null);
                if (cursor == null) {
                    Log.i(tag, "getRealPathFromURI cursor:::==null");
                } else if (cursor.moveToNext()) {
                    int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    filePath = cursor.getString(column_index);
                    cursor.close();
                    Log.i(tag, "多媒体文件 filePath:::" + filePath);
                    filePaths.add(filePath);
                }
            }
        }
        return filePaths;
    }

    //新建文件夹
    public void createFolderAndUpload(String key, String folderName, final ArrayList<String> filePaths) {
        Log.i("fcr", "folderKey::;" + key + "folderPath :::" + folderName);
        ApiManager.getInstance().newFolder(key, folderName, new JsonCallback(new ApiCallback() {
            @Override
            public void onRequestStart(Request request, int msgWhat) {

            }

            @Override
            public void onSuccess(String data, MetadataBean metadata, String msg) {
                ToastUtils.showShortToast(msg);
                if (data != null) {
                    FileItem item = JsonUtils2.fromJson(FileItem.class, data);
                    Log.i("fcr", "item----" + item.toString());
                    parentKey = item.getKey();
                    ToastUtils.showShortToast(msg);
                    uploadFiles(filePaths);
                }
            }

            @Override
            public void onFailure(String error, MetadataBean metadata, String msg) {
                ToastUtils.showShortToast(msg);
            }
        }));
    }

    /**
     * Posts the toast to the main looper so it can be shown from the worker thread that runs
     * onHandleIntent; the duration is passed to Toast unchanged.
     */
    private void showToast(final IntentService intentService, final CharSequence text, final int duration) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                Toast.makeText(intentService, text, duration).show();
            }
        });
    }
}
