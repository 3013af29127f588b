/*
 * Plays a video full screen with an ijkplayer-based view and a media controller, taking the path,
 * size, name and remote identifiers from the launching intent. initPlayer reads the values that
 * parseIntent stored, then either streams the path directly or, for a small http file, downloads
 * it into the cache folder while playback starts. startPlayback loads the native libraries once
 * and binds the player to the controller; onDestroy relies on the same flag to end profiling. The
 * controller's more button opens a lazily built popup that offers download, delete (recycle bin
 * for remote files, file deletion for local ones) and a details popup.
 */
package com.quarinor.phicloud.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.adapter.OperatePopAdapter;
import com.quarinor.phicloud.api.ApiCallback;
import com.quarinor.phicloud.api.ApiManager;
import com.quarinor.phicloud.api.JsonCallback;
import com.quarinor.phicloud.backup.FileOperateAction;
import com.quarinor.phicloud.backup.ProgressFileCallBack;
import com.quarinor.phicloud.base.BaseMyAty;
import com.quarinor.phicloud.bean.MetadataBean;
import com.quarinor.phicloud.bean.OperatePopBean;
import com.quarinor.phicloud.ijkplayer.MyMediaController;
import com.quarinor.phicloud.ijkplayer.QuarinorIjkPlayer;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.DialogUtils;
import com.quarinor.phicloud.util.FileUtils;
import com.quarinor.phicloud.util.NetworkUtils2;
import com.quarinor.phicloud.util.ToastUtils;
import com.quarinor.phicloud.view.ContentPopupWindow;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class VideoPlayActivity extends BaseMyAty implements View.OnClickListener {


    QuarinorIjkPlayer player;
    MyMediaController mediaController;
    View rootView;
    ProgressBar loadingBar;

    private String videoPath = null;
    private String downloadUrl = "";
    private String videoName = "";
    private String videoSize = "";
    private String videoTime = "";
    private String remotePath = "";
    private String fileKey = "";

    private boolean isHasDown = false;
    private boolean libraryLoaded = false;

    private Dialog progressDialog;
    private ContentPopupWindow morePopup, infoPopup;
    ArrayList<OperatePopBean> popItems = new ArrayList<>();
    /**
     * True unless the intent carries is_belong_history_list set to true; bindViews uses it to show
     * or hide the controller's more button.
     */
    private boolean isMoreMenuShow = true;//判断隐藏更多按钮的标志

    @Override
    protected int getLayoutId() {

        return R.layout.activity_video_player_v2;
    }

    @Override
    protected void initViews() {


    }

    @Override
    protected boolean parseIntent() {
        // A missing extra and an extra set to false both leave the more menu visible; only an
        // explicit true hides it.
        if (null != intent) {

            if (intent.hasExtra("is_belong_history_list")) {

                if (intent.getBooleanExtra("is_belong_history_list", false)) {

                    isMoreMenuShow = false;

                } else {

                    isMoreMenuShow = true;
                }

            } else {

                isMoreMenuShow = true;
            }

            videoPath = intent.getStringExtra("video_path");

            downloadUrl = intent.getStringExtra("video_download_url");

            videoName = intent.getStringExtra("video_name");
            videoSize = intent.getStringExtra("video_size");
            videoTime = intent.getStringExtra("video_time");
            remotePath = intent.getStringExtra("video_remote_path");
            fileKey = intent.getStringExtra("video_file_key");
        }
        return super.parseIntent();
    }

    @Override
    protected void initPlayer() {

        // Stops before any view is bound, so player and mediaController stay null and the
        // lifecycle methods skip them.
        if (TextUtils.isEmpty(videoPath)) {

            ToastUtils.showShortToast("传入的视频地址为空");
            finish();
            return;
        }
        //全屏
        setFullScreenFlags();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);

        bindViews();

        mediaController.setOtherControlListener(controlListener);
        mediaController.setTitle(videoName);//视频的标题

        // Fallback of 100 MB used when video_size is missing or not a number, since Long.valueOf
        // throws NumberFormatException for null and non-digits alike.
        long fileSize = 1024 * 1024 * 100;
        try {

            fileSize = Long.valueOf(videoSize);

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Only a path containing "http:" whose size is below AppConstants.maxFileSize goes through
        // downloadVideo; every other case streams videoPath directly with the loading bar shown
        // until onPrepared or onError hides it.
        if (fileSize < AppConstants.maxFileSize && videoPath.contains("http:")) {

            downloadVideo(videoPath);

        } else {

            loadingBar.setVisibility(View.VISIBLE);
            startPlayback();
        }

    }

    /**
     * Must run before anything touches player, mediaController or loadingBar, since those fields
     * are only assigned here.
     */
    private void bindViews() {

        player = (QuarinorIjkPlayer) findViewById(R.id.ijk_player);
        rootView = findViewById(R.id.root_view);
        mediaController = (MyMediaController) findViewById(R.id.ly_media_controller);

        Log.i("devB", "isMoreMenuShow:::" + isMoreMenuShow);
        if (isMoreMenuShow) {

            mediaController.setShowMore(true);//显示更多按钮

        } else {

            mediaController.setShowMore(false);//设置隐藏
        }


        loadingBar = (ProgressBar) findViewById(R.id.pb_loading);


    }

    /**
     * 保持屏幕常亮，并可在锁屏上显示
     */

    protected void setFullScreenFlags() {
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * The target file is AppSettings.glideCacheDirectory joined directly with videoName, and any
     * existing file there is removed first so the download starts from an empty file.
     */
    private void downloadVideo(String path) {

        loadingBar.setVisibility(View.VISIBLE);

        String destFileDir = AppSettings.glideCacheDirectory;
        String destFileName = videoName;
        final String filePath = destFileDir + destFileName;
        //本地文件存在，删除
        FileUtils.deleteFileByRename(filePath);

        //开始下载视频文件
        RequestCall call = OkHttpUtils.get().url(path).build();
        // Both read and write timeouts are 20000 ms, i.e. 20 seconds.
        call.readTimeOut(20000L);
        call.writeTimeOut(20000L);

        call.execute(new ProgressFileCallBack(destFileDir, destFileName) {

            @Override
            public void onResponse(File o, int id) {
                // Hands the finished file to onFileSaved, which switches playback to the local
                // copy.
                onFileSaved(o, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                Log.e(TAG, "downloadFile  onError e----" + e.toString());
                ToastUtils.showShortToast("网络连接出错");
            }

            // isHasDown makes only the first progress callback start playback; at that point
            // videoPath still holds the remote URL, so playback begins by streaming while the file
            // keeps downloading.
            @Override
            public void onProgress(long sentBytes, long totalBytes, int id) {
                super.onProgress(sentBytes, totalBytes, id);

                if (!isHasDown) {
                    isHasDown = true;
                    startPlayback();
                }
            }

            @Override
            public void onFileSaved(File file, int id) {
                Log.i("devA", "下载完成");
                // After this, startPlayback points the player at the downloaded file, so playback
                // starts a second time, now from local storage.
                videoPath = filePath;
                startPlayback();
            }
        });
    }


    /**
     * Can run twice per download (first progress, then file saved), so the library load is guarded
     * and the control listener is replaced rather than added.
     */
    private void startPlayback() {
        // libraryLoaded also tells onDestroy whether native_profileEnd needs to be called.
        if (!libraryLoaded) {
            libraryLoaded = true;
            //初始化ijk
            IjkMediaPlayer.loadLibrariesOnce(null);
            IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        }
        // A null path leaves the player on whatever source it had and only re-runs the controller
        // binding and startPlay.
        if (null != videoPath) {
            player.setVideoPath(videoPath);
        }

        mediaController.setMediaPlayer(player);

        mediaController.setMediaControlListener(new MyMediaController.MediaControlListener() {
            @Override
            public void onPrepared() {
                loadingBar.setVisibility(View.GONE);
            }

            @Override
            public void onCompletion() {

            }


            @Override
            public void onPlayStarted() {

            }

            @Override
            public void onError() {
                loadingBar.setVisibility(View.GONE);
            }
        });

        player.startPlay();
    }

    /**
     * 视频播放器的其他控制监听器
     */
    private final MyMediaController.OtherControlListener controlListener = new MyMediaController.OtherControlListener() {
        @Override
        public void onFullscreen() {
            // The current configuration picks the direction: portrait switches to landscape and
            // hides the navigation bar with sticky immersive mode, while any other orientation
            // clears those two flags and goes back to portrait.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                int systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

                systemUiVisibility |= uiOptions;

                getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
            } else {

                int systemUiVisibility = getWindow().getDecorView().getSystemUiVisibility();
                int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

                // Clears only the two bits this listener adds and keeps any other system UI flags
                // already set on the decor view.
                systemUiVisibility &= ~uiOptions;
                getWindow().getDecorView().setSystemUiVisibility(systemUiVisibility);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            }
        }

        @Override
        public void onBack() {
            if (!isFinishing()) {
                onBackPressed();
            }
        }

        @Override
        public void onMore() {

            // The menu view is built once and cached, so the entries chosen in createMoreMenuView
            // reflect videoPath and downloadUrl as they were on the first tap.
            if (morePopup == null) {

                try {
                    View moreMenuView = createMoreMenuView();
                    morePopup = new ContentPopupWindow(getActivity(), moreMenuView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            morePopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        }
    };


    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onPause() {
        Log.e(TAG, "==============onPause");
        // Both checks are needed because initPlayer can finish early on an empty path, leaving
        // these fields unassigned.
        if (null != mediaController && null != player) {

            mediaController.pause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.e(TAG, "==============onStop");
        super.onStop();
    }

    @Override
    protected void onResume() {
        if (null != mediaController && null != player) {

            mediaController.play();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "==============onDestroy");
        //停止时 停止播放视频
        if (null != mediaController) {

            // Stops the video before the native profiling ends and the popups are dismissed.
            mediaController.stopVideo();
        }

        //清理ijk
        if (libraryLoaded) {

            IjkMediaPlayer.native_profileEnd();
        }

        if (null != morePopup) {
            morePopup.dismiss();
        }
        if (null != infoPopup) {
            infoPopup.dismiss();
        }
        super.onDestroy();
    }

    /**
     * The dialog is created with the first message and reused afterwards, so a later call with a
     * different message shows the original text.
     */
    public void showProgressTextDialog(String message) {

        if (null == progressDialog) {

            progressDialog = DialogUtils.createLoadingDialogWithMessage(this, message);
        }

        progressDialog.show();
    }

    public void dismissProgressDialog() {

        if (null != progressDialog && progressDialog.isShowing()) {

            progressDialog.dismiss();
        }
    }

    /**
     * 移动到回收站
     */
    public void moveToRecycle(String name, final String fileKey) {

        // Uses the fileKey parameter, not the field, and the remotePath field; on success the key
        // is returned to the caller with result code 2001 before the activity finishes.
        ApiManager.getInstance().moveToRecycleBin(fileKey, remotePath,
                new JsonCallback(new ApiCallback() {

                    @Override
                    public void onRequestStart(Request request, int id) {
                        showProgressTextDialog("删除中...");
                    }

                    @Override
                    public void onSuccess(String token, MetadataBean metadataBean, String message) {
                        dismissProgressDialog();
                        ToastUtils.showShortToast(message);

                        Intent data = new Intent();
                        data.putExtra("video_file_key", fileKey);

                        setResult(2001, data);


                        finish();
                    }

                    @Override
                    public void onFailure(String code, MetadataBean metadataBean, String message) {
                        dismissProgressDialog();

                        ToastUtils.showShortToast(message);

                    }
                }));
    }

    //格式化时长显示
    private String formatDuration(int duration) {
        // Takes milliseconds and drops the remainder, e.g. 3725000 becomes 3725 s, giving h=1,
        // m=2, s=5 and "01小时02分05秒"; 125000 gives h=0 and "02分05秒".
        duration /= 1000; // msec -> sec
        int h = duration / 3600;
        int m = (duration % 3600) / 60;
        int s = duration % 60;

        return (h == 0) ?
                String.format("%02d分%02d秒", m, s)
                : String.format("%02d小时%02d分%02d秒", h, m, s);
    }

    /**
     * 创建信息弹出窗的视图
     */
    private View createInfoView() {

        // Reuses the photo info layout: the third title row is relabelled as duration and the mime
        // text view shows the player's duration.
        View popupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_window_bottom_photoview_info, null);

        TextView photoName = (TextView) popupView.findViewById(R.id.photo_name);
        TextView photoSize = (TextView) popupView.findViewById(R.id.photo_size);
        TextView tv_pop_title3 = (TextView) popupView.findViewById(R.id.tv_pop_title3);
        TextView photoType = (TextView) popupView.findViewById(R.id.photo_mime);
        TextView photoTime = (TextView) popupView.findViewById(R.id.photo_ctime);
        TextView cancelBtn = (TextView) popupView.findViewById(R.id.cancel_btn);

        tv_pop_title3.setText("时  长:   ");
        photoName.setText(videoName);
        try {
            // A numeric size is formatted as a byte size; anything that fails to parse, including
            // null, is shown as the raw string.
            photoSize.setText(FileUtils.formatByteSize(Long.valueOf(videoSize)));
        } catch (NumberFormatException e) {
            photoSize.setText(videoSize);
        }
        photoType.setText(formatDuration(player.getDuration()));
        photoTime.setText(videoTime);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != infoPopup) {
                    infoPopup.dismiss();
                }
            }
        });

        return popupView;
    }

    private View createMoreMenuView() {
        // The list is cleared first because the click handler looks items up by position in this
        // same list, so stale entries would shift the tags.
        popItems.clear();
        View popupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.pop_window_bottom_photoview, null);

        ListView popListView = (ListView) popupView.findViewById(R.id.pop_bottom_photoview);
        TextView cancelBtn = (TextView) popupView.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != morePopup) {
                    morePopup.dismiss();
                }
            }
        });

        // Download is offered only for an http path or when a download URL was passed; delete and
        // details are always added, so the menu has two or three rows.
        if (videoPath.contains("http") || !TextUtils.isEmpty(downloadUrl)) {
            popItems.add(new OperatePopBean("0", "下载到手机"));
        }

        popItems.add(new OperatePopBean("2", "删除"));
        popItems.add(new OperatePopBean("3", "详情"));

        OperatePopAdapter popAdapter = new OperatePopAdapter(this, popItems);
        popListView.setAdapter(popAdapter);
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                switch (popItems.get(position).getTag()) {
                    case "0": {//下载到手机
                        // Even when the row is shown, the download needs a remote path, a file
                        // key, a network connection and a non-empty downloadUrl; failing the last
                        // leaves the popup open without a toast.
                        if (TextUtils.isEmpty(remotePath) || TextUtils.isEmpty(fileKey)) {

                            Log.w(TAG, "video File key is null!");
                            break;
                        }

                        if (!NetworkUtils2.isNetworkAvailable(getActivity())) {

                            ToastUtils.showShortToast("请检查网络");

                            break;
                        }
                        if (!TextUtils.isEmpty(downloadUrl)) {

                            ToastUtils.showShortToast("已添加到下载列表");
                            //添加到下载队列
                            FileOperateAction.getInstance(getActivity()).addDownloadTask(remotePath, fileKey, videoSize, "", "video");
                            //开启任务
                            FileOperateAction.getInstance(getActivity()).startDownloadTasks();
                            //关闭弹窗
                            morePopup.dismiss();
                        }
                        break;
                    }
                    case "2": {//删除

                        // A file key alone is enough to treat the video as remote, so a local path
                        // with a key still goes to the recycle bin.
                        if (videoPath.contains("http") || !TextUtils.isEmpty(fileKey)) {//网络文件

                            moveToRecycle(videoName, fileKey);
                            morePopup.dismiss();

                        } else {//本地文件

                            if (FileUtils.deleteFile(videoPath)) {
                                ToastUtils.showShortToast("删除成功");
                                // Local deletion returns result code 2001 without data, unlike the
                                // remote case, which attaches the file key.
                                setResult(2001);
                                finish();

                            } else {
                                ToastUtils.showShortToast("删除失败");
                            }
                        }

                        break;
                    }
                    case "3": {//详情

                        // A new info popup is built on each tap, so the duration reflects the
                        // player's position data at that moment.
                        View infoView = createInfoView();
                        infoPopup = new ContentPopupWindow(getActivity(), infoView);
                        morePopup.dismiss();
                        infoPopup.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                        break;
                    }
                    default:
                        break;
                }
            }
        });

        return popupView;
    }


}
