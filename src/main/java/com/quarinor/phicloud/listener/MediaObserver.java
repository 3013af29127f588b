/*
 * Watches MediaStore images or videos and queues automatic backup of newly added files. The
 * constructor records the current row count as a baseline. Each onChange re-queries, newest first
 * by datetaken, and compares the row count with that baseline. A drop only lowers the baseline. A
 * rise makes the newest row's file a candidate: if its folder is in the saved backup folder list,
 * the file is added to MediaItemManager. Then, if auto-backup is on, the matching uploader is idle
 * and BackupPolicy allows it, the observer writes an uploading TransferItem holding the pending
 * count and sends a local broadcast to start the backup.
 */
package com.quarinor.phicloud.listener;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.quarinor.phicloud.BasePhiboxApp;
import com.quarinor.phicloud.R;
import com.quarinor.phicloud.bean.MediaItem;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.db.MediaItemManager;
import com.quarinor.phicloud.db.TransferItemManager;
import com.quarinor.phicloud.service.BackupService;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.BackupPolicy;
import com.quarinor.phicloud.util.PrefsHelper;

import java.io.File;
import java.util.List;

/*
 * 描述：图片或视频发生变化的监听
 */

public class MediaObserver extends ContentObserver {
    /**
     * 0 selects images and 1 selects videos. The constructor counts videos for any nonzero value,
     * but onChange acts only on 0 and 1.
     */
    private int mediaType;
    private Context context;
    private Handler handler;
    private final String tag = "MediaContentObserver";

    /**
     * Row counts from the last query are the only state carried between callbacks, so an unchanged
     * count makes onChange do nothing.
     */
    private int imageCount;
    private int videoCount;

    public MediaObserver(Context context, Handler handler, int mediaType) {
        super(handler);
        this.context = context;
        this.handler = handler;
        this.mediaType = mediaType;
        // Taking the baseline here means the first onChange compares against the library as it
        // stood when the observer was created.
        if (mediaType == 0) {
            initImageCount();
        } else {
            initVideoCount();
        }
    }

    private void initImageCount() {
        Cursor cursor = null;
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        ContentResolver mContentResolver = context.getContentResolver();
        try {
            cursor = mContentResolver.query(mImageUri, projection, null, null, "datetaken DESC ");
            if (cursor != null) {
                // If the query throws or returns null, the count stays 0, and the next successful
                // query with any rows is treated as an increase.
                imageCount = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void initVideoCount() {
        Cursor cursor = null;
        Uri mImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // The Images column constants name shared MediaStore columns, so the same projection
        // serves the video table.
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        ContentResolver mContentResolver = context.getContentResolver();
        try {
            cursor = mContentResolver.query(mImageUri, projection, null, null, "datetaken DESC ");
            if (cursor != null) {
                videoCount = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        if (mediaType == 0) {
            checkImageChange();
        } else if (mediaType == 1) {
            checkVideoChange();
        }
    }

    private void checkVideoChange() {
        Cursor cursor = null;
        //将路径封装为Uri并查询到ContentProvider

        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        //所需要查询的字段
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // Sorting by datetaken descending puts the newest video first, and that first row is what
        // the increase branch treats as the added file.
        cursor = context.getContentResolver().query(videoUri, projection, null, null, "datetaken DESC ");
        if (cursor != null && videoCount != cursor.getCount()) {

            // A lower count, as after a deletion, only resets the baseline, and nothing is queued.
            if (videoCount > cursor.getCount()) {
                videoCount = cursor.getCount();
            } else {

                videoCount = cursor.getCount();
                // Only the newest row is examined. If the count rises from 10 to 13 between
                // callbacks, only that first row goes through the folder check and addFile.
                if (cursor.moveToNext()) {
                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File parentFile = new File(data).getParentFile();
                    // A path with no parent directory ends the check here, with the baseline
                    // already updated.
                    if (parentFile == null) {
                        cursor.close();
                        return;
                    }
                    String folderPath = parentFile.getAbsolutePath();

                    if (isInBackupDirectory(AppConstants.backupVideoFolderKey, folderPath)) {

                        Log.i(tag, "在备份目录下");
                        File file = new File(data);
                        MediaItemManager.getInstance().addFile(file, "video");
                        // No TransferItem or broadcast is produced while auto video backup is off
                        // or the video uploader reports it is uploading.
                        if (AppSettings.isAutoBackupVideo() && !BackupService.getPvVideoUploader().isUploading()) {
                            if (BackupPolicy.canBackupWithHints()) {
                                TransferItem item = new TransferItem();
                                item.setFileId("PV/video");
                                item.setName(BasePhiboxApp.getApplication().getString(R.string.pv_video_title));
                                item.setStatus(TransferItem.STATUS_UPLOADING);
                                String videoFolder = PrefsHelper.getString(AppConstants.backupVideoFolderKey, "");
                                // needTime becomes the number of video items still marked
                                // STATUS_NO_BACKUP for the stored video folder setting.
                                List<MediaItem> itemList = MediaItemManager.getInstance().queryByFolderAndStatus("video", videoFolder, MediaItem.STATUS_NO_BACKUP);
                                int messageNeedTime = itemList.size();
                                item.setNeedTime("" + messageNeedTime);
                                TransferItemManager.getInstance().updateStatusAndDate(item);

                                // context is set in the constructor, and the else branch sends the
                                // same action through the application's own sendLocalBroadcast.
                                if (context != null) {
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("start_video_backup_action"));

                                } else {
                                    BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent("start_video_backup_action"));
                                }
                            }
                        }
                    }
                }
                cursor.close();
            }
        }
        // The guard on isClosed lets paths that already closed the cursor pass without a second
        // close, while the unchanged-count and decrease paths close it here.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Mirrors checkVideoChange for the image table, using the image backup folder key, the auto
     * photo backup setting, the image uploader and the image broadcast action.
     */
    private void checkImageChange() {
        Cursor cursor = null;
        //将路径封装为Uri并查询到ContentProvider
        Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        //所需要查询的字段
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        cursor = context.getContentResolver().query(imageUri, projection, null, null, "datetaken DESC ");
        if (cursor != null && imageCount != cursor.getCount()) {
            if (imageCount > cursor.getCount()) {
                imageCount = cursor.getCount();
            } else {
                imageCount = cursor.getCount();
                // Only the newest image, by datetaken descending, is checked, even when several
                // were added since the last callback.
                if (cursor.moveToNext()) {
                    String data = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    File parentFile = new File(data).getParentFile();
                    if (parentFile == null) {
                        cursor.close();
                        return;
                    }
                    String folderPath = parentFile.getAbsolutePath();

                    if (isInBackupDirectory(AppConstants.backupImageFolderKey, folderPath)) {

                        Log.i(tag, "在备份目录下");
                        File file = new File(data);
                        MediaItemManager.getInstance().addFile(file, "image");
                        if (AppSettings.isAutoBackupPhoto() && !BackupService.getPvImageUploader().isUploading()) {
                            if (BackupPolicy.canBackupWithHints()) {
                                TransferItem item = new TransferItem();
                                item.setFileId("PV/image");
                                item.setName(BasePhiboxApp.getApplication().getString(R.string.pv_image_title));
                                item.setStatus(TransferItem.STATUS_UPLOADING);
                                String imageFolder = PrefsHelper.getString(AppConstants.backupImageFolderKey, "");
                                // needTime is the count of image items still marked
                                // STATUS_NO_BACKUP for the stored image folder setting.
                                List<MediaItem> itemList = MediaItemManager.getInstance().queryByFolderAndStatus("image", imageFolder, MediaItem.STATUS_NO_BACKUP);
                                int messageNeedTime = itemList.size();
                                item.setNeedTime("" + messageNeedTime);
                                TransferItemManager.getInstance().updateStatusAndDate(item);

                                if (context != null) {
                                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("start_image_backup_action"));
                                } else {
                                    BasePhiboxApp.getApplication().sendLocalBroadcast(new Intent("start_image_backup_action"));
                                }
                            }
                        }
                    }
                }
                cursor.close();
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * 判断当前文件夹是否在备份文件夹里
     */
    private boolean isInBackupDirectory(String backupFolderKey, String curPath) {
        // The stored value is a string where each folder path is followed by a comma, and it is
        // empty when nothing is saved, which always yields false.
        String folders = PrefsHelper.getString(backupFolderKey, "");
        // This is a substring match. For example, with "/sdcard/DCIM/Camera,/sdcard/Pictures," and
        // curPath "/sdcard/Pictures", "/sdcard/Pictures," is found and the result is true.
        if (folders.contains(curPath + ",")) {
            return true;
        }
        return false;
    }
}
