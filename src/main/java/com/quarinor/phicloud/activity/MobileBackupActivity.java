/*
 * Settings screen for automatic backup: it shows seven checkboxes loaded from AppSettings, and
 * each change is written back to AppSettings. Changing the photo, video or WeChat toggles also
 * sends local broadcasts that start or stop loading and backup work. Those toggles also write a
 * per-category TransferItem summary record through updateTransferItem, keyed "PV/image",
 * "PV/video", "WX/image", "WX/video" or "WX/other". The "type" intent extra decides whether the
 * photo section, the WeChat section or both are shown. Helpers at the end scan the direct children
 * of directories and register matching image and video files with MediaItemManager.
 */
package com.quarinor.phicloud.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.base.BaseActivity;
import com.quarinor.phicloud.bean.MediaItem;
import com.quarinor.phicloud.bean.TransferItem;
import com.quarinor.phicloud.bean.WXFileItem;
import com.quarinor.phicloud.db.MediaItemManager;
import com.quarinor.phicloud.db.TransferItemManager;
import com.quarinor.phicloud.db.WXFileItemManager;
import com.quarinor.phicloud.util.AppConstants;
import com.quarinor.phicloud.util.AppSettings;
import com.quarinor.phicloud.util.DateUtils;
import com.quarinor.phicloud.util.PrefsHelper;
import com.quarinor.phicloud.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 移动端备份
 */
public class MobileBackupActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * initViews binds these to cb1 through cb7 in order; the last two mirror the Wi-Fi-only and
     * pause-while-charging settings.
     */
    private CheckBox photoBackupBox;
    private CheckBox videoBackupBox;
    private CheckBox wxPhotoBackupBox;
    private CheckBox wxVideoBackupBox;
    private CheckBox wxFileBackupBox;
    private CheckBox contactBackupBox;
    private CheckBox chatBackupBox;
    /**
     * Holds the "type" extra: "photo" hides the WeChat settings block, "wx" hides the photo block,
     * and any other value leaves both visible.
     */
    private String backupType = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because initViews looks up views in it and
        // reads backupType.
        setContentView(R.layout.activity_mobile_backup);
        backupType = getIntent().getStringExtra("type");
        initViews();
    }

    private void initViews() {
        customTitle.setCenterText(getString(R.string.mobile_backup));
        customTitle.setLeftImag(R.drawable.back);
        // The title's left image and the three rows share this activity's onClick.
        customTitle.leftImage.setOnClickListener(this);

        findViewById(R.id.rl_choose_photo_album).setOnClickListener(this);
        findViewById(R.id.rl_choose_video_album).setOnClickListener(this);
        findViewById(R.id.rl_contact_backup).setOnClickListener(this);

        photoBackupBox = (CheckBox) findViewById(R.id.cb1);
        videoBackupBox = (CheckBox) findViewById(R.id.cb2);
        wxPhotoBackupBox = (CheckBox) findViewById(R.id.cb3);
        wxVideoBackupBox = (CheckBox) findViewById(R.id.cb4);
        wxFileBackupBox = (CheckBox) findViewById(R.id.cb5);
        contactBackupBox = (CheckBox) findViewById(R.id.cb6);
        chatBackupBox = (CheckBox) findViewById(R.id.cb7);

        // Listeners are attached before the stored values are applied, so the setChecked calls
        // below may fire onCheckedChanged. Its guard compares each value with the stored one, so
        // restoring a stored value changes nothing.
        photoBackupBox.setOnCheckedChangeListener(this);
        videoBackupBox.setOnCheckedChangeListener(this);
        wxPhotoBackupBox.setOnCheckedChangeListener(this);
        wxVideoBackupBox.setOnCheckedChangeListener(this);
        wxFileBackupBox.setOnCheckedChangeListener(this);
        contactBackupBox.setOnCheckedChangeListener(this);
        chatBackupBox.setOnCheckedChangeListener(this);

        photoBackupBox.setChecked(AppSettings.isAutoBackupPhoto());
        videoBackupBox.setChecked(AppSettings.isAutoBackupVideo());
        wxPhotoBackupBox.setChecked(AppSettings.isAutoWxPhoto());
        wxVideoBackupBox.setChecked(AppSettings.isAutoWxVideo());
        wxFileBackupBox.setChecked(AppSettings.isAutoWxFile());
        contactBackupBox.setChecked(AppSettings.isBackupOnlyInWifi());
        chatBackupBox.setChecked(AppSettings.isAutoPauseBackupByCharge());
        // Sections are only hidden here, never shown again, so the choice is fixed for the life of
        // this screen.
        if (backupType.equals("photo")) {
            findViewById(R.id.ll_wx_setting).setVisibility(View.GONE);
        } else if (backupType.equals("wx")) {
            findViewById(R.id.ll_photo).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Album rows open ChooseAlbumActivity with "photo" or "video" as its type extra, and the
        // contact row opens MyContactsActivity.
        int vId = v.getId();
        if (vId == R.id.title_left_img) {
            finish();
        } else if (vId == R.id.rl_choose_photo_album) {
            startActivity(new Intent(this, ChooseAlbumActivity.class).putExtra("type", "photo"));
        } else if (vId == R.id.rl_choose_video_album) {
            startActivity(new Intent(this, ChooseAlbumActivity.class).putExtra("type", "video"));
        } else if (vId == R.id.rl_contact_backup) {
            startActivity(new Intent(this, MyContactsActivity.class));
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every branch first compares the new state with the stored setting and does nothing when
        // they match. This makes the initial setChecked calls and repeated events harmless.
        int vId = buttonView.getId();

        if (vId == R.id.cb1) { //自动图片备份
            if (AppSettings.isAutoBackupPhoto() != isChecked) {
                // Turning photo backup on only asks for the photo backup data to be loaded.
                // Turning it off stops that load, stops any running image backup through
                // setImageBackup(false), and pauses its transfer record.
                if (isChecked) {
                    sendLocalBroadcast(new Intent("load_photo_backup_db_action"));
                } else {
                    sendLocalBroadcast(new Intent("stop_load_photo_backup_db_action"));
                    ToastUtils.showShortToast("自动备份相册已关闭");
                    setImageBackup(isChecked);
                }
                AppSettings.setAutoBackupPhoto(isChecked);
            }
        } else if (vId == R.id.cb2) { //自动视频备份
            if (AppSettings.isAutoBackupVideo() != isChecked) {
                if (isChecked) {
                    sendLocalBroadcast(new Intent("load_video_backup_db_action"));
                } else {
                    sendLocalBroadcast(new Intent("stop_load_video_backup_db_action"));
                    ToastUtils.showShortToast("自动备份视频已关闭");
                    setVideoBackup(isChecked);
                }
                AppSettings.setAutoBackupVideo(isChecked);
            }
        } else if (vId == R.id.cb3) { //微信图片备份
            if (AppSettings.isAutoWxPhoto() != isChecked) {
                // For the WeChat toggles, a toast is shown for both directions. The setting is
                // stored before the helper runs, and the helper then starts or stops the matching
                // backup.
                if (isChecked) {
                    ToastUtils.showShortToast("微信图片备份已开启");
                } else {
                    ToastUtils.showShortToast("微信图片备份已关闭");
                }
                AppSettings.setAutoWxPhoto(isChecked);
                setWxImageBackup(isChecked);
            }
        } else if (vId == R.id.cb4) {//微信视频备份
            if (AppSettings.isAutoWxVideo() != isChecked) {
                if (isChecked) {
                    ToastUtils.showShortToast("微信视频备份已开启");
                } else {
                    ToastUtils.showShortToast("微信视频备份已关闭");
                }
                AppSettings.setAutoWxVideo(isChecked);
                setWxVideoBackup(isChecked);
            }
        } else if (vId == R.id.cb5) { //微信文件备份
            if (AppSettings.isAutoWxFile() != isChecked) {
                if (isChecked) {
                    ToastUtils.showShortToast("微信文件备份已开启");
                } else {
                    ToastUtils.showShortToast("微信文件备份已关闭");
                }
                AppSettings.setAutoWxFile(isChecked);
                setWxFileBackup(isChecked);
            }
        } else if (vId == R.id.cb6) {
            // The last two boxes only persist their setting; no broadcast or transfer record is
            // involved.
            if (AppSettings.isBackupOnlyInWifi() != isChecked) {
                AppSettings.setBackupOnlyInWifi(isChecked);
            }
        } else if (vId == R.id.cb7) {
            if (AppSettings.isAutoPauseBackupByCharge() != isChecked) {
                AppSettings.setAutoPauseBackupByCharge(isChecked);
            }
        }
    }

    /**
     * Decides whether a start or stop is needed by looking up the first image in the configured
     * backup folder that still has STATUS_NO_BACKUP. On enable, nothing happens unless such an
     * item exists; then it broadcasts a start, saves an uploading "PV/image" record and sets the
     * transfer flag. On disable, the stop broadcast is always sent, but the record is paused only
     * when pending items remain.
     */
    private void setImageBackup(boolean ischeck) {
        MediaItem mediaItem = MediaItemManager.getInstance().getFirstByFolderAndStatusIn("image",
                PrefsHelper.getString(AppConstants.backupImageFolderKey, ""), MediaItem.STATUS_NO_BACKUP);
        if (ischeck) {
            if (mediaItem != null) {
                sendLocalBroadcast(new Intent().setAction("start_image_backup_action"));
                updateTransferItem("PV/image", TransferItem.STATUS_UPLOADING, ischeck);
                AppSettings.setTransferImg(true);
            }
        } else {
            // The stop is sent even when nothing is pending, so an upload already in progress is
            // halted either way.
            sendLocalBroadcast(new Intent().setAction("stop_image_backup_action"));
            if (mediaItem != null) {
                updateTransferItem("PV/image", TransferItem.STATUS_UPLOADING_PAUSE, ischeck);
            }
        }
    }

    /**
     * Same flow as setImageBackup, using the video folder preference, the video broadcasts and the
     * "PV/video" record. It sets the same setTransferImg flag as the image path.
     */
    private void setVideoBackup(boolean ischeck) {
        MediaItem mediaItem = MediaItemManager.getInstance().getFirstByFolderAndStatusIn("video",
                PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""), MediaItem.STATUS_NO_BACKUP);
        if (ischeck) {
            if (mediaItem != null) {
                sendLocalBroadcast(new Intent().setAction("start_video_backup_action"));
                updateTransferItem("PV/video", TransferItem.STATUS_UPLOADING, ischeck);
                AppSettings.setTransferImg(true);
            }
        } else {
            sendLocalBroadcast(new Intent().setAction("stop_video_backup_action"));
            if (mediaItem != null) {
                updateTransferItem("PV/video", TransferItem.STATUS_UPLOADING_PAUSE, ischeck);
            }
        }
    }


    /**
     * Same start/stop pattern, but the pending check is the first WeChat item with mime "image"
     * and no backup, and the record key is "WX/image".
     */
    private void setWxImageBackup(boolean ischeck) {

        WXFileItem wxitem = WXFileItemManager.getInstance().findFirstByMimeAndStatus("image", MediaItem.STATUS_NO_BACKUP);
        if (ischeck) {
            if (wxitem != null) {
                sendLocalBroadcast(new Intent().setAction("start_wx_image_backup_action"));
                updateTransferItem("WX/image", TransferItem.STATUS_UPLOADING, ischeck);
                AppSettings.setTransferImg(true);
            }
        } else {
            sendLocalBroadcast(new Intent().setAction("stop_wx_image_backup_action"));
            if (wxitem != null) {
                updateTransferItem("WX/image", TransferItem.STATUS_UPLOADING_PAUSE, ischeck);
            }
        }
    }

    /**
     * WeChat video variant: it checks pending items with mime "video" and writes the "WX/video"
     * record.
     */
    private void setWxVideoBackup(boolean ischeck) {
        WXFileItem wxitem = WXFileItemManager.getInstance().findFirstByMimeAndStatus("video", MediaItem.STATUS_NO_BACKUP);
        if (ischeck) {
            if (wxitem != null) {
                sendLocalBroadcast(new Intent().setAction("start_wx_video_backup_action"));
                updateTransferItem("WX/video", TransferItem.STATUS_UPLOADING, ischeck);
                AppSettings.setTransferImg(true);
            }
        } else {
            sendLocalBroadcast(new Intent().setAction("stop_wx_video_backup_action"));
            if (wxitem != null) {
                updateTransferItem("WX/video", TransferItem.STATUS_UPLOADING_PAUSE, ischeck);
            }
        }
    }

    /**
     * The lookup here covers the "other", "amr" and "txt" buckets, the same ones the summary built
     * in updateTransferItem counts.
     */
    private void setWxFileBackup(boolean ischeck) {
        List<String> wxLists = new ArrayList<>();
        wxLists.add("other");
        wxLists.add("amr");
        wxLists.add("txt");
        WXFileItem wxitem = WXFileItemManager.getInstance().findFirstByMimesAndStatus(wxLists, MediaItem.STATUS_NO_BACKUP);
        if (ischeck) {
            if (wxitem != null) {
                sendLocalBroadcast(new Intent().setAction("start_wx_file_backup_action"));
                // The single "WX/other" record stands for all three buckets together;
                // updateTransferItem's fallback branch handles this key.
                updateTransferItem("WX/other", TransferItem.STATUS_UPLOADING, ischeck);
                AppSettings.setTransferImg(true);
            }
        } else {
            sendLocalBroadcast(new Intent().setAction("stop_wx_file_backup_action"));
            if (wxitem != null) {
                updateTransferItem("WX/other", TransferItem.STATUS_UPLOADING_PAUSE, ischeck);
            }
        }
    }

    /**
     * Builds a summary TransferItem for one backup category, identified by fileId, and stores it.
     * The name comes from a string resource, and needTime holds the count of items still without
     * backup, as a string. Size is set to the first pending item's size. If no pending item is
     * found, the requested status is replaced by STATUS_UPLOAD_COMPLETE and the record is stamped
     * with the current time.
     */
    private void updateTransferItem(String fileId, int status, boolean isChecked) {
        // This bucket list is used only by the fallback WeChat-file branch and matches the list in
        // setWxFileBackup.
        List<String> wxLists = new ArrayList<>();
        wxLists.add("other");
        wxLists.add("amr");
        wxLists.add("txt");
        TransferItem item = new TransferItem();
        item.setFileId(fileId);
        item.setStatus(status);
        // Any fileId other than the four explicit keys falls through to the WeChat file branch.
        if (fileId.equals("PV/image")) {
            item.setName(getString(R.string.pv_image_title));
            MediaItem mediaItem = MediaItemManager.getInstance().getFirstByFolderAndStatusIn("image",
                    PrefsHelper.getString(AppConstants.backupImageFolderKey, ""), MediaItem.STATUS_NO_BACKUP);
            // The pending count is taken from a full query, e.g. 12 unbacked images in the folder
            // give needTime "12".
            item.setNeedTime("" + MediaItemManager.getInstance().queryByFolderAndStatus("image",
                    PrefsHelper.getString(AppConstants.backupImageFolderKey, ""), MediaItem.STATUS_NO_BACKUP).size());
            // The first pending item is looked up again here, separately from the caller's check.
            // If it was backed up in between, the record is written as complete instead of with
            // the caller's status.
            if (mediaItem == null) {
                item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                item.setDate(DateUtils.getCurrentDateTime());
            } else {
                // Only the first pending item's size is stored, not the total of all pending
                // items.
                item.setSize(mediaItem.getSize());
            }
        } else if (fileId.equals("PV/video")) {
            item.setName(getString(R.string.pv_video_title));
            MediaItem mediaItem = MediaItemManager.getInstance().getFirstByFolderAndStatusIn("video",
                    PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""), MediaItem.STATUS_NO_BACKUP);
            if (mediaItem == null) {
                item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                item.setDate(DateUtils.getCurrentDateTime());
            } else {
                item.setSize(mediaItem.getSize());
            }
            item.setNeedTime("" + MediaItemManager.getInstance().queryByFolderAndStatus("video",
                    PrefsHelper.getString(AppConstants.backupVideoFolderKey, ""), MediaItem.STATUS_NO_BACKUP).size());
        } else if (fileId.equals("WX/image")) {
            item.setName(getString(R.string.wx_photo_title));
            WXFileItem wxphotoItem = WXFileItemManager.getInstance().findFirstByMimeAndStatus("image", MediaItem.STATUS_NO_BACKUP);
            item.setNeedTime("" + WXFileItemManager.getInstance().queryByMimeAndStatus("image", WXFileItem.STATUS_NO_BACKUP).size());
            if (wxphotoItem == null) {
                item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                item.setDate(DateUtils.getCurrentDateTime());
            } else {
                item.setSize(wxphotoItem.getSize());
            }

        } else if (fileId.equals("WX/video")) {
            item.setName(getString(R.string.wx_video_title));
            WXFileItem wxvideoItem = WXFileItemManager.getInstance().findFirstByMimeAndStatus("video", MediaItem.STATUS_NO_BACKUP);
            if (wxvideoItem == null) {
                item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                item.setDate(DateUtils.getCurrentDateTime());
            } else {
                item.setSize(wxvideoItem.getSize());
            }
            item.setNeedTime("" + WXFileItemManager.getInstance().queryByMimeAndStatus("video", WXFileItem.STATUS_NO_BACKUP).size());

        } else {
            // Fallback for "WX/other": the first pending item and the pending count both cover the
            // "other", "amr" and "txt" buckets.
            item.setName(getString(R.string.wx_file_title));
            WXFileItem wxfileItem = WXFileItemManager.getInstance().findFirstByMimesAndStatus(wxLists, MediaItem.STATUS_NO_BACKUP);
            if (wxfileItem == null) {
                item.setStatus(TransferItem.STATUS_UPLOAD_COMPLETE);
                item.setDate(DateUtils.getCurrentDateTime());
            } else {
                item.setSize(wxfileItem.getSize());
            }
            item.setNeedTime("" + WXFileItemManager.getInstance().queryByMimesAndStatus(wxLists, WXFileItem.STATUS_NO_BACKUP).size());
        }
        // Progress is reset to zero and the cancel flag cleared on every write, whether starting
        // or pausing.
        item.setPercent(0.0);
        item.setIscancel(false);
        // Enabling inserts or replaces the record through saveOrUpdate. Disabling only updates the
        // existing record's progress fields, here its status, through updateProgress.
        if (isChecked) {
            TransferItemManager.getInstance().saveOrUpdate(item);
        } else {
            TransferItemManager.getInstance().updateProgress(item);
        }
    }

    /**
     * Scans each directory in list order; each one is handled on its own by scanVideoDir.
     */
    private void scanVideoDirs(List<String> dirs) {
        for (int i = 0; i < dirs.size(); i++) {
            scanVideoDir(dirs.get(i));
        }
    }

    /**
     * Looks only at the direct children of one directory, with no recursion. A missing directory,
     * or a null listFiles result, registers nothing. Each matching child is passed to
     * MediaItemManager.addFile with type "video".
     */
    private void scanVideoDir(String str) {
        List<String> videoList = new ArrayList<>();
        File rootFile = new File(str);
        if (rootFile.exists()) {
            File[] childFile = rootFile.listFiles();
            if (childFile != null) {
                for (File file : childFile) {
                    String filename = file.getName();
                    // The suffix is the text after the last dot, lowercased. With no dot,
                    // lastIndexOf gives -1 and the whole lowercased name is used, e.g. "a.b.MP4"
                    // gives "mp4".
                    String suffix = filename.substring(filename.lastIndexOf(".") + 1).toLowerCase();
                    // Only the mp4 test uses the lowercased suffix. The other extensions are
                    // compared case-sensitively on the raw name, which is why ".MPEG" and ".F4V"
                    // are listed as separate upper-case entries. For example, "clip.MP4" matches
                    // but "clip.FLV" does not.
                    if (!file.isDirectory() && suffix.endsWith("mp4") || file.getName().endsWith(".flv") || file.getName().endsWith(".mkv") || file.getName().endsWith(".m3u8") || file.getName().endsWith(".wmv") || file.getName().endsWith(".mpeg")
                            || file.getName().endsWith(".MPEG") || file.getName().endsWith(".avi") || file.getName().endsWith(".3gp") || file.getName().endsWith(".mov") || file.getName().endsWith(".f4v")
                            || file.getName().endsWith(".F4V") || file.getName().endsWith(".rmvb")) {
                        videoList.add(file.getAbsolutePath());
                        MediaItemManager.getInstance().addFile(file, "video");
                    }
                }
            }
        }
    }

    /**
     * Splits a comma-separated path list that must end with a trailing separator, because the last
     * character is always dropped before splitting. For example, "/a,/b," becomes ["/a", "/b"]. A
     * null or empty string gives an empty list.
     */
    private List<String> splitPaths(String str) {
        List<String> files = new ArrayList<>();
        if (!TextUtils.isEmpty(str)) {
            String[] strings = str.substring(0, str.length() - 1).split(",");
            for (int i = 0; i < strings.length; i++) {
                files.add(strings[i]);
            }
        }
        return files;
    }

    /**
     * Image counterpart of scanVideoDirs; each directory is scanned in list order by scanImageDir.
     */
    private void scanImageDirs(List<String> dirs) {
        for (int j = 0; j < dirs.size(); j++) {
            scanImageDir(dirs.get(j));
        }
    }

    /**
     * Direct children only, as in scanVideoDir, and a missing or unreadable directory registers
     * nothing. Each matching file is passed to MediaItemManager.addFile with type "image".
     */
    private void scanImageDir(String str) {
        List<String> imageList = new ArrayList<>();
        File rootFile = new File(str);
        if (rootFile.exists()) {
            File[] childFile = rootFile.listFiles();
            if (childFile != null) {
                for (File file : childFile) {
                    // Extensions are matched case-insensitively.
                    String name = file.getName().toLowerCase();
                    // Directories are excluded even if their names end in an image extension.
                    // "Photo.JPEG" is lowercased to "photo.jpeg" and matches, while ".tif" or
                    // ".webp" files are skipped.
                    if (!file.isDirectory() && (name.endsWith(".jpg") || name.endsWith(".png") || name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".tiff")
                            || name.endsWith(".jpeg"))) {
                        imageList.add(file.getAbsolutePath());
                        MediaItemManager.getInstance().addFile(file, "image");
                    }
                }
            }
        }
    }
}
