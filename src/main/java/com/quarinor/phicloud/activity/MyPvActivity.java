/*
 * Shows how many photos and videos the device's shared media store holds, and lets the user
 * continue to the backup main screen, either after choosing backup folders or by skipping. Each
 * onResume starts a background count of the video and image tables. The counts live in two fields
 * that onPause resets, so every resume counts from zero. The scan_finish_action broadcast is a
 * second path: it writes totals from AppConstants into the same labels through a main-thread
 * handler. Leaving through either button saves a flag that makes later launches jump straight to
 * the main screen.
 */
package com.quarinor.phicloud.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.base.BaseBroadcastAty;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.PrefsHelper;
import com.quarinor.phicloud.util.ToastUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 我的相册页面
 */
public class MyPvActivity extends BaseBroadcastAty {
    private TextView localVideoCount, localPhotoCount, loginButton, passButton;
    /**
     * Running totals filled by the background task and read in onPostExecute. They are reset only
     * in onPause, so each resume starts them from zero.
     */
    private int photoCount, videoCount;
    private String defaultBackupPath = "DCIM/Camera/";//默认备份路径

    @Override
    protected String[] getActions() {
        return new String[]{
                "scan_finish_action"
        };
    }

    @Override
    public void onBroadcastReceived(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case "scan_finish_action":
                // Values travel through messageHandler: arg1 takes AppConstants.retryCount and is
                // shown as the photo figure, and arg2 takes AppConstants.totalCount and is shown
                // as the video figure.
                Message message = Message.obtain();
                message.what = 0;
                message.arg1 = AppConstants.retryCount;
                message.arg2 = AppConstants.totalCount;
                messageHandler.sendMessage(message);
                break;
        }
    }

    /**
     * The Handler is created when the activity is constructed, so it runs on the main thread. what
     * 0 is the only case handled, and it also re-enables the login button.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    localPhotoCount.setText(msg.arg1 + "张");
                    localVideoCount.setText(msg.arg2 + "个");
                    loginButton.setEnabled(true);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pv);
        // Once the guide has been passed, the user goes straight to the backup main screen.
        // finish() does not end onCreate, so initViews below still runs.
        if (AppSettings.isSkipPvGuide()) {
            startActivity(new Intent(this, BackupMainActivity.class));
            finish();
        }
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new scan starts on every resume, so the counts reflect media added while the activity
        // was in the background.
        startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the totals here stops the next resume's scan from adding onto the previous
        // result.
        photoCount = 0;
        videoCount = 0;
    }

    private void initViews() {
        customTitle.setCenterText(getString(R.string.my_photo));
        customTitle.setLeftImag(R.drawable.back);
        customTitle.setRightText(getString(R.string.set));
        customTitle.leftImage.setOnClickListener(this);
        customTitle.rightText.setOnClickListener(this);
        localPhotoCount = (TextView) findViewById(R.id.tv_local_photo);
        localVideoCount = (TextView) findViewById(R.id.tv_local_video);
        loginButton = (TextView) findViewById(R.id.tv_login);
        passButton = (TextView) findViewById(R.id.tv_pass);
        loginButton.setOnClickListener(this);
        passButton.setOnClickListener(this);
        localPhotoCount.setText("正在加载中...");
        // The login button stays disabled until a count arrives, through either the task or the
        // broadcast.
        loginButton.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.title_left_img) {
            finish();
        } else if (vId == R.id.title_right_text) {
            startActivity(new Intent(this, BackUpSettingActivity.class));
        } else if (vId == R.id.tv_login) {
            // At least one of the image and video backup folder preferences must be non-empty.
            // Only then is the skip flag saved and the guide closed.
            if (!TextUtils.isEmpty(PrefsHelper.getString(AppConstants.backupImageFolderKey, "")) ||
                    !TextUtils.isEmpty(PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""))) {
                startActivity(new Intent(this, BackupMainActivity.class));
                AppSettings.setSkipPvGuide(true);
                finish();
            } else {
                ToastUtils.show("请指定备份路径");
            }

        } else if (vId == R.id.tv_pass) {
            // Skipping needs no folder and saves the same flag as the login path.
            startActivity(new Intent(this, BackupMainActivity.class));
            AppSettings.setSkipPvGuide(true);
            finish();
        }
    }

    private void startScan() {
        // AsyncTask keeps the MediaStore queries off the main thread.
        new ScanMediaTask().execute();
    }

    private void countVideos() {
        String backupPath = PrefsHelper.getString(AppConstants.backupVideoFolderKey, "");
        List<String> pathList = null;
        String keySelectedPath;
        // Folder lists are comma-joined, and when a comma is present the last character is dropped
        // before splitting. Example: "DCIM/a,DCIM/b," becomes "DCIM/a,DCIM/b", which splits into
        // [DCIM/a, DCIM/b].
        if (!TextUtils.isEmpty(backupPath)) {
            if (backupPath.contains(",")) {
                keySelectedPath = backupPath.substring(0, backupPath.length() - 1);
            } else {
                keySelectedPath = backupPath;
            }
            pathList = Arrays.asList(keySelectedPath.split(","));
        }

        Uri mImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = context.getContentResolver();
        String[] projection = new String[]{
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
        String sortOrder = MediaStore.Video.Media.DATE_TAKEN + " DESC ";
        // No selection is passed, so every video row in external storage is visited, newest first.
        Cursor mCursor = mContentResolver.query(mImageUri, projection, null,
                null, sortOrder);

        if (mCursor != null) {
            try {
                while (mCursor.moveToNext()) {
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    // Each row adds one to videoCount regardless of its folder.
                    videoCount++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mCursor.close();
            }
        }

    }

    /**
     * Same steps as countVideos, run over the image table and adding to photoCount.
     */
    private void countPhotos() {
        String backupPath = PrefsHelper.getString(AppConstants.backupImageFolderKey, "");
        List<String> pathList = null;
        String keySelectedPath;
        if (!TextUtils.isEmpty(backupPath)) {
            if (backupPath.contains(",")) {
                keySelectedPath = backupPath.substring(0, backupPath.length() - 1);
            } else {
                keySelectedPath = backupPath;
            }
            pathList = Arrays.asList(keySelectedPath.split(","));
        }
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = context.getContentResolver();
        String[] projection = new String[]{
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        String sortOrder = MediaStore.Images.Media.DATE_TAKEN + " DESC ";
        Cursor mCursor = mContentResolver.query(mImageUri, projection, null,
                null, sortOrder);

        if (mCursor != null) {
            try {
                while (mCursor.moveToNext()) {
                    String path = mCursor.getString(mCursor
                            .getColumnIndex(MediaStore.Images.Media.DATA));
                    photoCount++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mCursor.close();
            }
        }
    }

    /**
     * The counts travel through the activity fields, not the task result. doInBackground returns
     * null, and onPostExecute reads photoCount and videoCount on the main thread.
     */
    private class ScanMediaTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            // Videos are counted first, then photos, both on the worker thread.
            countVideos();
            countPhotos();
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            updateCounts(integer);
        }

        /**
         * Called from onPostExecute on the main thread, so it may touch views.
         */
        protected void updateCounts(Integer integer) {
            super.onPostExecute(integer);
            localPhotoCount.setText(photoCount + "张");
            localVideoCount.setText(videoCount + "个");
            loginButton.setEnabled(true);
        }
    }
}
