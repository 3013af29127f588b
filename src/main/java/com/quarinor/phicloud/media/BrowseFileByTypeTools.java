/*
 * Routes a cloud file to a viewer chosen by its MIME type. Videos go to VideoPlayActivity, played
 * from a local copy when one exists or from a fetched download URL. Other viewable types are
 * opened by a system app, either from a local copy or after downloading into the cache directory.
 * PNG and JPEG only log in the browse methods; the showImagePreview methods open images instead. A
 * local copy counts only when its byte length, as text, equals the item's size string, and the
 * download directory is checked before the cache directory. Downloads run getDownloadAddress and
 * then downloadWithProgress, sharing the downloading flag, the allCalls list and one loading
 * dialog whose back key cancels the transfer.
 */
package com.quarinor.phicloud.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.activity.ImageVIewBrowseActivity;
import com.quarinor.phicloud.activity.VideoPlayActivity;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.HttpHelper;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.backup.ProgressFileCallBack;
import com.quarinor.phicloud.bean.DownloadUrlBean;
import com.quarinor.phicloud.bean.FileItem;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.WXFileItem;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.UploadConfig;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.DialogUtils;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.JsonUtils2;
import com.quarinor.phicloud.util.NetworkUtils2;
import com.quarinor.phicloud.util.FileOpenUtil;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 功能：用来支持对文件夹中不同类型的文件采用对应的方式进行浏览.
 */
public class BrowseFileByTypeTools {
    private static final String TAG = "BrowseFileByTypeTools";

    /**
     * Used for PackageManager queries, for building the loading dialog and for starting every
     * viewer activity.
     */
    private Activity activity;
    /**
     * Set true when downloadFile starts and false on a failed address request, a download error or
     * a saved file; cancelDownloads acts only while it is true.
     */
    public boolean downloading;
    /**
     * Created lazily by showLoadingDialog and reused for every later download.
     */
    private Dialog loadingDialog;
    /**
     * HTTP calls started by downloadWithProgress; each is added after execute and removed on error
     * or save, so cancelDownloads can reach the running one.
     */
    private ArrayList<RequestCall> allCalls = new ArrayList<>();

    /**
     * 构造函数.
     *
     * @param activity 上下文.
     */

    public BrowseFileByTypeTools(Activity activity) {
        this.activity = activity;
    }

    /**
     * 按不同的类型打开对应文件.
     *
     * @param path     云端要打开的文件所在的路径
     * @param fileItem 云端要打开的文件对应的FileItem.
     */
    public void browseFile(String path, FileItem fileItem) {
        Log.i(TAG, "browseFile:::folderPath::::" + path);
        Log.i(TAG, "browseFile:::fileItem::::" + fileItem.toString());
        // Only png and jpeg are matched here, and they only log, so callers show them through
        // showImagePreview.
        if (fileItem.getMime().equals("image/png") || fileItem.getMime().equals("image/jpeg")) {
            Log.i(TAG, "图片文件");
        } else if (fileItem.getMime().contains("video/")) {
            // Remote path of the file, handed to the player as video_remote_path.
            String requestPath = path + "/" + fileItem.getName();
            // Both local candidates use only the last segment of the name, so "a/b.mp4" is looked
            // up as "b.mp4" in each directory.
            String cachePath = AppSettings.glideCacheDirectory + localFileName(fileItem.getName());
            String downloadPath = AppSettings.getDownloadPath() + localFileName(fileItem.getName());
            File cacheFile = new File(cachePath);
            File downloadFile = new File(downloadPath);
            // The length is compared as text, so a 1048576-byte file matches only when getSize()
            // is exactly "1048576"; a partial or different file falls through to the next check.
            if (downloadFile.exists() && (String.valueOf(downloadFile.length()).equals(fileItem.getSize()))) {
                Log.i(TAG, "download 文件存在");
                playLocalVideo(downloadFile.getAbsolutePath(), fileItem, requestPath, false);
                return;
            }
            if (cacheFile.exists() && (String.valueOf(cacheFile.length()).equals(fileItem.getSize()))) {
                Log.i(TAG, "缓存 文件存在");
                playLocalVideo(cacheFile.getAbsolutePath(), fileItem, requestPath, false);
                return;
            }
            // With no matching local copy, a streaming URL is requested; no network check is made
            // on this path.
            playRemoteVideo(path, fileItem, false);
        } else if (canViewMimeType(fileItem.getMime())) {
            String cachePath = AppSettings.glideCacheDirectory + localFileName(fileItem.getName());
            String downloadPath = AppSettings.getDownloadPath() + localFileName(fileItem.getName());
            File cacheFile = new File(cachePath);
            File downloadFile = new File(downloadPath);
            if (downloadFile.exists() && (String.valueOf(downloadFile.length()).equals(fileItem.getSize()))) {
                Log.i(TAG, "download 文件存在");
                openWithSystemApp(fileItem, downloadPath);
                return;
            }
            if (cacheFile.exists() && (String.valueOf(cacheFile.length()).equals(fileItem.getSize()))) {
                Log.i(TAG, "缓存 文件存在");
                openWithSystemApp(fileItem, cachePath);
                return;
            }
            Log.i(TAG, "文件不存在");
            // The network is checked only here, right before a download is needed.
            if (!NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
                ToastUtils.showShortToast("无网络");
                return;
            }
            // downloadFile saves into the cache directory, so the next browse of this item finds
            // it at the cacheFile check.
            downloadFile(path, fileItem);
        } else {
            ToastUtils.showShortToast("不支持此格式的文件");
        }
    }

    /**
     * 按不同的类型打开对应文件.
     *
     * @param path     云端要打开的文件所在的路径
     * @param fileItem 云端要打开的文件对应的FileItem.
     */
    public void browseHistoryListFile(String path, FileItem fileItem) {
        // Follows the same decision path as browseFile, but passes true as the history-list flag
        // to the video player and shows a different toast for unsupported types.
        Log.i(TAG, "browseHistoryListFile:::folderPath::::" + path);
        Log.i(TAG, "browseHistoryListFile:::fileItem::::" + fileItem.toString());
        if (fileItem.getMime().equals("image/png") || fileItem.getMime().equals("image/jpeg")) {
            Log.i(TAG, "图片文件");
        } else if (fileItem.getMime().contains("video/")) {
            String requestPath = path + "/" + fileItem.getName();
            String cachePath = AppSettings.glideCacheDirectory + localFileName(fileItem.getName());
            String downloadPath = AppSettings.getDownloadPath() + localFileName(fileItem.getName());
            File cacheFile = new File(cachePath);
            File downloadFile = new File(downloadPath);
            if (downloadFile.exists() && (String.valueOf(downloadFile.length()).equals(fileItem.getSize()))) {
                Log.i(TAG, "download 文件存在");
                playLocalVideo(downloadFile.getAbsolutePath(), fileItem, requestPath, true);
                return;
            }
            if (cacheFile.exists() && (String.valueOf(cacheFile.length()).equals(fileItem.getSize()))) {
                Log.i(TAG, "缓存 文件存在");
                playLocalVideo(cacheFile.getAbsolutePath(), fileItem, requestPath, true);
                return;
            }
            playRemoteVideo(path, fileItem, true);
        } else if (canViewMimeType(fileItem.getMime())) {
            String cachePath = AppSettings.glideCacheDirectory + localFileName(fileItem.getName());
            String downloadPath = AppSettings.getDownloadPath() + localFileName(fileItem.getName());
            File cacheFile = new File(cachePath);
            File downloadFile = new File(downloadPath);
            if (downloadFile.exists() && (String.valueOf(downloadFile.length()).equals(fileItem.getSize()))) {
                Log.i(TAG, "download 文件存在");
                openWithSystemApp(fileItem, downloadPath);
                return;
            }
            if (cacheFile.exists() && (String.valueOf(cacheFile.length()).equals(fileItem.getSize()))) {
                Log.i(TAG, "缓存 文件存在");
                openWithSystemApp(fileItem, cachePath);
                return;
            }
            Log.i(TAG, "文件不存在");
            if (!NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
                ToastUtils.showShortToast("无网络");
                return;
            }
            downloadFile(path, fileItem);
        } else {
            ToastUtils.showShortToast("无法打开此文件");
        }
    }

    /**
     * 打开本地的文件.
     *
     * @param localPath 本地要打开的文件所在路径地址.
     * @param fileItem  本地要打开的文件对应的FileItem.
     */
    public void openLocalFile(String localPath, FileItem fileItem) {
        // A missing local file is ignored without any message.
        File file = new File(localPath);
        if (file.exists()) {
            openWithSystemApp(fileItem, localPath);
        }
    }

    /**
     * 判断当前手机系统中是否能够支持用来打开该文件类型的应用.
     *
     * @param type 文件的类型.
     */
    public boolean canViewMimeType(String type) {
        // Builds a VIEW intent with an empty file URI and the given type, so the resolver's answer
        // depends on the MIME type and the file scheme, not on any real file.
        Intent mimeIntent = new Intent(Intent.ACTION_VIEW);
        mimeIntent.setDataAndType(Uri.fromParts("file", "", null), type);
        ResolveInfo info = activity.getPackageManager().resolveActivity(mimeIntent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null) {
            Log.i(TAG, "系统不支持查看的类型");
            return false;
        } else {
            Log.i(TAG, "可以查看的类型");
            return true;
        }

    }

    /**
     * 打开图片进行查看.
     *
     * @param key        查看的图片的key
     * @param path       查看的图片所在的路径
     * @param picturlist 查看的图片列表
     */
    public void showImagePreview(String key, String path, ArrayList<FileItem> picturlist) {
        if (!NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            ToastUtils.showShortToast("无网络");
        } else {
            // Stays 0 when no item has the key; with duplicate keys the last match wins.
            int mCurrentPosition = 0;
            for (int i = 0; i < picturlist.size(); i++) {
                if (picturlist.get(i).getKey().equals(key)) {
                    mCurrentPosition = i;
                }
            }
            ArrayList<FileItem> imgList = new ArrayList<FileItem>();//设置用于显示的列表
            int firstPosition = 0;
            // Long lists are cut to a window of up to 300 items around the current picture before
            // being put into the intent.
            if (picturlist.size() < 300) { // 当列表数小于300时，不需要进行分割，直接显示
                for (int i = 0; i < picturlist.size(); i++) {
                    imgList.add(picturlist.get(i));
                }
            } else {//当列表数不小于300时，截取当前位置前后各150项
                // Example with 1000 items and current index 600: first is 450, 1000-600=400 is
                // over 150 so last is 750, giving items 450..749 with the new position 150. At
                // index 950, last is 1000 and position is 150; at index 100, first is 0, last 250
                // and position stays 100.
                firstPosition = mCurrentPosition < 150 ? 0 : mCurrentPosition - 150;
                int lastPosition = picturlist.size() - mCurrentPosition > 150 ?
                        mCurrentPosition + 150 : picturlist.size();
                for (int i = firstPosition; i < lastPosition; i++) {
                    imgList.add(picturlist.get(i));
                }
            }
            // Rebases the position into imgList; for lists under 300 firstPosition is 0, so the
            // index is unchanged.
            mCurrentPosition = picturlist.size() < 300 ? mCurrentPosition : mCurrentPosition - firstPosition;
            Log.i("fcr", "position----" + mCurrentPosition);
            Intent intent = new Intent();
            intent.putExtra("position", mCurrentPosition);
            intent.putExtra("folderpath", path);
            intent.putExtra("datas", imgList);
            intent.setClass(activity, ImageVIewBrowseActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 打开图片进行查看.
     *
     * @param key         查看的图片的key
     * @param path        查看的图片所在的路径
     * @param picturlist  查看的图片列表
     * @param isShowTitle 浏览图片时是否显示标题
     */
    public void showImagePreviewWithTitle(String key, String path, ArrayList<FileItem> picturlist,
                                          boolean isShowTitle) {
        if (!NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication())) {
            ToastUtils.showShortToast("无网络");
        } else {
            // Uses the same key lookup and 300-item windowing as showImagePreview, and also passes
            // isShowTitle to the viewer.
            int mCurrentPosition = 0;
            for (int i = 0; i < picturlist.size(); i++) {
                if (picturlist.get(i).getKey().equals(key)) {
                    mCurrentPosition = i;
                }
            }
            ArrayList<FileItem> imgList = new ArrayList<FileItem>();//设置用于显示的列表
            int firstPosition = 0;
            if (picturlist.size() < 300) { // 当列表数小于300时，不需要进行分割，直接显示
                for (int i = 0; i < picturlist.size(); i++) {
                    imgList.add(picturlist.get(i));
                }
            } else {//当列表数不小于300时，截取当前位置前后各150项
                firstPosition = mCurrentPosition < 150 ? 0 : mCurrentPosition - 150;
                int lastPosition = picturlist.size() - mCurrentPosition > 150 ?
                        mCurrentPosition + 150 : picturlist.size();
                for (int i = firstPosition; i < lastPosition; i++) {
                    imgList.add(picturlist.get(i));
                }
            }
            mCurrentPosition = picturlist.size() < 300 ? mCurrentPosition : mCurrentPosition - firstPosition;
            Intent intent = new Intent();
            intent.putExtra("position", mCurrentPosition);
            intent.putExtra("folderpath", path);
            intent.putExtra("datas", imgList);
            intent.putExtra("isShowTitle", isShowTitle);
            intent.setClass(activity, ImageVIewBrowseActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * 打开图片进行查看.
     *
     * @param position   要显示的图片的位置
     * @param path       查看的图片所在的路径
     * @param picturlist 查看的图片列表
     */
    public void showImagePreviewAt(int position, String path, ArrayList<FileItem> picturlist) {
        // No network check or windowing is done here: the full list goes to the viewer, so
        // position must index picturlist directly.
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("folderpath", path);
        intent.putExtra("datas", picturlist);
        intent.setClass(activity, ImageVIewBrowseActivity.class);
        activity.startActivity(intent);
    }

    private void openWithSystemApp(FileItem fileItem, String path) {
        // Any MIME containing "image/" only logs; every other type is handed to FileOpenUtil with
        // its MIME type and local path.
        if (fileItem.getMime().equals("image/png") || fileItem.getMime().equals("image/jpeg")
                || fileItem.getMime().contains("image/")) {
            Log.i(TAG, "图片");
        } else {
            FileOpenUtil.openFile(activity, fileItem.getMime(), path);
        }
    }

    private void downloadFile(String folderPath, FileItem fileItem) {
        // The dialog is shown and downloading set before the address request, so back-key
        // cancellation is possible while the URL is still being fetched.
        showLoadingDialog();
        String downloadmarkStr = fileItem.getKey();
        String urlPath = folderPath + "/" + fileItem.getName();
        downloading = true;
        // The key and remote path go to getDownloadAddress, and its result is parsed as a
        // DownloadUrlBean.
        ApiManager.getInstance().getDownloadAddress(downloadmarkStr, urlPath, null,
                new JsonCallback(new ApiCallback() {

                    @Override
                    public void onRequestStart(Request request, int id) {
                    }

                    @Override
                    public void onSuccess(String result, MetadataBean metadataBean, String message) {
                        // On a non-null result the parsed download URL is passed on to
                        // downloadWithProgress, which closes the dialog when it finishes or fails.
                        if (result != null) {
                            DownloadUrlBean downloadUrlBean = JsonUtils2.fromJson(DownloadUrlBean.class, result);
                            String downloadPath = downloadUrlBean.getDownloadUrl();
                            Log.i(TAG, "downloadPath----" + downloadPath);
                            downloadWithProgress(downloadPath, fileItem);
                        } else {
                            ToastUtils.showShortToast("获取文件失败");
                        }
                    }

                    @Override
                    public void onFailure(String error, MetadataBean metadataBean, String errorMsg) {
                        ToastUtils.showShortToast("查看图片错误");
                        downloading = false;
                        dismissLoadingDialog();
                    }

                }));
    }

    private void downloadWithProgress(String orignalUrl, final FileItem fileItem) {
        // The file is saved into the cache directory under its last name segment, the same place
        // browseFile checks as cacheFile.
        final String filePath = AppSettings.glideCacheDirectory;
        final String localName = localFileName(fileItem.getName());
        final RequestCall call = HttpHelper.buildGetCall("", orignalUrl, new HashMap<String, String>());
        call.execute(new ProgressFileCallBack(filePath, localName) {
            @Override
            public void onProgress(long currentBytes, long totalBytes, int currentPercent) {
                super.onProgress(currentBytes, totalBytes, currentPercent);
                DecimalFormat df = new DecimalFormat("#.#");
                long a = currentBytes;
                // The percentage uses the item's size string rather than totalBytes. For example,
                // 512000 bytes of "1024000" gives "50", and "#.#" formats 33.333 as "33.3".
                float b = Float.valueOf(fileItem.getSize());
                double d = (a * 1.0 * 100) / b;
                updateLoadingMessage(df.format(d) + "%");
            }

            @Override
            public void onResponse(File response, int id) {
                // Delegates to onFileSaved, so a saved response closes the dialog, clears the call
                // and opens the file.
                onFileSaved(response, id);
            }

            @Override
            public void onError(Call call1, Exception e, int id) {
                Log.i(TAG, "onError file----" + e.toString());
                // Only a timeout shows a toast; other errors, including a cancel, close quietly.
                if (e.toString().contains("SocketTimeoutException")) {
                    ToastUtils.showShortToast("查看失败");
                }
                downloading = false;
                allCalls.remove(call);
                // Removes the partly written file so a later browse cannot mistake it for a cached
                // copy.
                if (FileUtils.deleteFile(filePath + "/" + localName)) {
                    Log.i(TAG, "取消查看并删除缓存文件");
                }
                dismissLoadingDialog();
            }

            @Override
            public void onFileSaved(File file, int id) {
                dismissLoadingDialog();
                allCalls.remove(call);
                downloading = false;
                openWithSystemApp(fileItem, file.getAbsolutePath());
            }
        });
        // Added right after execute, so the call is in the list while it runs and cancelDownloads
        // can find it.
        allCalls.add(call);
    }

    /**
     * 当文件正在查看或下载时，取消正在进行的查看或下载请求，并清空请求列表.
     */
    public void cancelDownloads() {
        // Nothing happens unless a download is marked as running. The loop cancels the call at
        // index 0, then the whole list is cleared.
        if (downloading) {
            if (allCalls != null && allCalls.size() > 0) {
                for (int i = 0; i < 1; i++) {
                    RequestCall call = allCalls.get(i);
                    if (call != null) {
                        call.cancel();
                    }
                }
            }
            allCalls.clear();
        }
    }

    /**
     * Both video_path and video_download_url get the fetched remote URL. The activity is started
     * with request code 1002, the same code playLocalVideo uses.
     */
    private void playRemoteVideo(String path, FileItem fileItem, boolean isBelongHistoryList) {
        final boolean historyList = isBelongHistoryList;
        String key = fileItem.getKey();
        final String path1 = path + "/" + fileItem.getName();
        final FileItem myFileItem = fileItem;
        ApiManager.getInstance().getDownloadAddress(key, path1, null,
                new JsonCallback(new ApiCallback() {
                    @Override
                    public void onRequestStart(Request request, int id) {
                    }

                    @Override
                    public void onSuccess(String result, MetadataBean metadataBean, String apiName) {
                        if (result != null) {
                            DownloadUrlBean downloadUrlBean = JsonUtils2.fromJson(DownloadUrlBean.class, result);
                            String downloadUrl = downloadUrlBean.getDownloadUrl();
                            // A null URL in a successful reply starts nothing and shows no
                            // message.
                            if (downloadUrl != null) {
                                Intent intent = new Intent();
                                intent.setClass(activity, VideoPlayActivity.class);
                                intent.putExtra("is_belong_history_list", historyList);
                                intent.putExtra("video_path", downloadUrl);
                                intent.putExtra("video_download_url", downloadUrl);
                                intent.putExtra("video_name", myFileItem.getName());
                                intent.putExtra("video_size", myFileItem.getSize());
                                intent.putExtra("video_time",
                                        DateUtils.formatDate(myFileItem.getCtime(), "yyyy-MM-dd HH:mm"));
                                intent.putExtra("video_remote_path", path1);
                                intent.putExtra("video_file_key", myFileItem.getKey());
                                activity.startActivityForResult(intent, 1002);
                            }
                        } else {
                            ToastUtils.showShortToast("获取失败");
                        }
                    }

                    @Override
                    public void onFailure(String error, MetadataBean metadataBean, String errorMsg) {
                        ToastUtils.showShortToast("获取失败");
                    }
                }));
    }

    /**
     * Starts the player on a local file. video_download_url gets the fixed text
     * "video_request_download_url" instead of a URL, while the remote path and key are still
     * passed along.
     */
    private void playLocalVideo(String filePath, FileItem fileItem, String filePathRequest,
                                boolean isBelongHistoryList) {
        final boolean historyList = isBelongHistoryList;
        final String path1 = filePathRequest;
        final FileItem myFileItem = fileItem;
        Intent intent = new Intent();
        intent.setClass(activity, VideoPlayActivity.class);
        intent.putExtra("is_belong_history_list", historyList);
        intent.putExtra("video_path", filePath);
        intent.putExtra("video_download_url", "video_request_download_url");
        intent.putExtra("video_name", myFileItem.getName());
        intent.putExtra("video_size", myFileItem.getSize());
        intent.putExtra("video_time", DateUtils.formatDate(myFileItem.getCtime(), "yyyy-MM-dd HH:mm"));
        intent.putExtra("video_remote_path", path1);
        intent.putExtra("video_file_key", myFileItem.getKey());
        activity.startActivityForResult(intent, 1002);
    }

    /**
     * Keeps only the text after the last path separator, e.g. "dir/clip.mp4" becomes "clip.mp4";
     * null stays null.
     */
    private static String localFileName(String name) {
        return name == null ? null : new File(name).getName();
    }

    /**
     * updateLoadingMessage runs after dismiss, so the dialog is no longer showing and the text is
     * reset to the default loading text for the next show.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            updateLoadingMessage("");
        }
    }

    /**
     * The dialog and its back-key listener are created once; touch-outside cancelling is turned
     * off on every show.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(activity);
            loadingDialog.setOnKeyListener(new BackKeyListener());
        }
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * loadingDialog is dereferenced before the null check, so showLoadingDialog must have run at
     * least once before this is called.
     */
    private void updateLoadingMessage(String message) {
        TextView tvmsg = (TextView) loadingDialog.findViewById(R.id.id_tv_loadingmsg);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            tvmsg.setText(message);
        } else {
            tvmsg.setText("正在加载");
        }
    }


    /**
     * 将微信文件类型转换成云端文件类型.
     */
    public FileItem toFileItem(WXFileItem wxFileItem) {
        // Copies size, times, key and name across. thumbnail_big holds the local path, and the
        // MIME type is set only when that path exists on disk.
        FileItem fileItem = new FileItem();
        fileItem.setSize(wxFileItem.getSize());
        fileItem.setCtime(wxFileItem.getcTime());
        fileItem.setKey(wxFileItem.getKey());
        fileItem.setThumbnail_big(wxFileItem.getPath());
        File file = new File(wxFileItem.getPath());
        if (file.exists()) {
            fileItem.setMime(FileUtils.getMimeTypeOrDefault(file));
        }
        fileItem.setMtime(wxFileItem.getMTime());
        fileItem.setName(wxFileItem.getName());
        return fileItem;
    }

    /**
     * 用系统应用打开文件的查看链接.
     *
     * @param key 文件的key值.
     * @param dir 作为name参数的文件名.
     */
    public void openDownloadUri(String key, String dir) {
        // Key and name are URL-encoded with UTF-8 and appended to UploadConfig.wechatViewUrl, key
        // first and then "&name=". UTF-8 is always available, so the catch only prints.
        try {
            String bucketName = URLEncoder.encode(key, "UTF-8");
            String fileName = URLEncoder.encode(dir, "UTF-8");
            Uri uri = Uri.parse(UploadConfig.wechatViewUrl +
                    bucketName + "&name=" + fileName);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false, so the dialog's own back handling still runs after cancelDownloads. The
     * repeat-count test means a held key cancels only once.
     */
    public class BackKeyListener implements DialogInterface.OnKeyListener {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                Log.i("vvv", "onKey");
                cancelDownloads();
            }
            return false;
        }
    }
}
