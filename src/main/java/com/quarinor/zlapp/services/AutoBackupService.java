/*
 * Backs up the images found by ImageBucketHelper to a router-attached USB storage over SMB,
 * handing each file to BackupManager as a TransferTask. onStartCommand registers the service on
 * EventBus and asks UsbStorageSettingsLoader for the storage list; onStorageList builds the SMB
 * base path and starts BackupFileScanThread. That thread looks on each storage device for a folder
 * named from the device's MAC. If the folder is found, its listing becomes remoteFiles and
 * IncrementalBackupThread queues only images not already there. If not, a NameEvent is posted, and
 * a later ConfirmBackupFolderEvent starts FindFreestDeviceThread, which creates the folder on the
 * device with the most free space and runs FullBackupThread. Worker threads report back only
 * through messageHandler, which runs on the main thread.
 */
package com.quarinor.zlapp.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.backup.BackupManager;
import com.quarinor.zlapp.backup.TransferTask;
import com.quarinor.zlapp.events.ConfirmBackupFolderEvent;
import com.quarinor.zlapp.events.NameEvent;
import com.quarinor.zlapp.events.NoImagesEvent;
import com.quarinor.zlapp.events.BackupNoSpaceEvent;
import com.quarinor.zlapp.events.ReadyEvent;
import com.quarinor.zlapp.events.AutoBackupStoppedEvent;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.UsbStorageResultCallback;
import com.quarinor.zlapp.presenter.UsbStorageSettingsLoader;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.storage.ImageBucket;
import com.quarinor.zlapp.models.storage.ImageItem;
import com.quarinor.zlapp.models.storage.UsbStorageGetModel;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.SmbUtils;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FileUtils2;
import com.quarinor.zlapp.utils.ImageBucketHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jcifs.smb.SmbFile;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The loader calls back through both interfaces, but only onStorageList does any work; every other
 * callback is empty.
 */
public class AutoBackupService extends IntentService implements LoadingView, UsbStorageResultCallback {

    private static final String TAG = "AutoBackupService";

    /**
     * These are the message codes that worker threads send to messageHandler. MSG_ERROR is
     * received but ignored, so an error leaves the BackupManager flags as onStartCommand set them.
     */
    private final int MSG_BACKUP_FOLDER = 1;
    private final int MSG_INCREMENTAL = 2;
    private final int MSG_FULL_BACKUP = 3;
    private final int MSG_ERROR = 4;
    private final int MSG_STOP = 5;

    private UsbStorageSettingsLoader backupPresenter;
    private ImageBucketHelper imageHelper;
    private BackupManager backupManager;
    private List<ImageBucket> imageBuckets = new ArrayList<>();
    /**
     * imageList, imageIds and sourcePaths are rebuilt from scratch by each backup thread. Only
     * sourcePaths feeds the transfer queue.
     */
    List<ImageItem> imageList;
    List<String> imageIds;
    List<String> sourcePaths;
    /**
     * This field is replaced with a new TransferTask for every queued file, so queued tasks never
     * share one object.
     */
    private TransferTask backupRecord = new TransferTask();
    /**
     * Set by onStorageList and read by the scan thread and the device-choice thread. Each entry's
     * free value must parse as a long.
     */
    private List<UsbStorageGetModel.StorageList> storageList = new ArrayList<>();

    /**
     * When true, SMB paths are resolved with the stored SMB user name and password; otherwise
     * anonymous SmbFile objects are used.
     */
    private boolean requiresLogin;
    private String backupBasePath;
    private String currentBackupPath;
    private boolean useRootPath;
    private List<String> backupPaths = new ArrayList<>();
    /**
     * Set by BackupFileScanThread to BACKUP_FOLDER_PREFIX plus the last two MAC octets with the
     * colons removed.
     */
    private String backupFolderName;
    private final String BACKUP_FOLDER_PREFIX = "示例备份-";

    /**
     * Static, so a newer instance can unregister an older one from EventBus. This leaves a single
     * subscriber for ConfirmBackupFolderEvent.
     */
    private static AutoBackupService registeredInstance;

    public AutoBackupService() {
        super("com.quarinor.zlapp.services.AutoBackupService");
    }
    private SmbFile backupRoot;
    /**
     * Listing of the existing backup folder, filled by setBackupDirectory and compared file by
     * file in IncrementalBackupThread.
     */
    private List<SmbFile> remoteFiles = new ArrayList<>();
    @Override
    @SuppressLint("HandlerLeak")
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        // A previous instance that is still registered is removed first; the current one then
        // registers unless it already is.
        if (registeredInstance != null && registeredInstance != this
                && EventBus.getDefault().isRegistered(registeredInstance)) {
            EventBus.getDefault().unregister(registeredInstance);
        }
        registeredInstance = this;
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The service acts as both view and callback, so loadStorages leads to onStorageList,
        // where scanning starts.
        backupPresenter = new UsbStorageSettingsLoader(this, this);
        backupPresenter.loadStorages();
        backupManager = BackupManager.getInstance(this);
        imageHelper = ImageBucketHelper.getInstance(this);
        // Running and scanning are set and the task count reset before any storage is known.
        // MSG_STOP, or an incremental run with nothing new, clears these flags again.
        backupManager.setRunning(true);
        backupManager.setScanning(true);
        backupManager.setTaskCount(0);
        // new Handler() binds to the looper of the calling thread. onStartCommand runs on the main
        // thread, so handleMessage runs there and the worker threads post to it.
        messageHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_BACKUP_FOLDER) {
                    EventBus.getDefault().post(new NameEvent(backupFolderName));
                } else if (msg.what == MSG_INCREMENTAL) {
                    new IncrementalBackupThread().start();
                } else if (msg.what == MSG_ERROR) {
                    // 出错时不做处理
                } else if (msg.what == MSG_FULL_BACKUP) {
                    new FullBackupThread().start();
                } else if (msg.what == MSG_STOP) {
                    backupManager.setWorking(false);
                    backupManager.setRunning(false);
                    backupManager.setScanning(false);
                    EventBus.getDefault().post(new BackupNoSpaceEvent());
                    EventBus.getDefault().post(new AutoBackupStoppedEvent());
                    EventBus.getDefault().post(new ReadyEvent(false));
                }
            }

        };
        // The intent is queued to onHandleIntent, which is empty; all the backup work is driven by
        // the callbacks and threads in this class.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
    }

    //备份功能开启后，进行备份扫描线程
    private class BackupFileScanThread extends Thread {
        @Override
        public void run() {
            // Marks the start of a scan; the MSG_STOP branch later posts ReadyEvent(false).
            EventBus.getDefault().post(new ReadyEvent(true));
            String mac = DeviceUtils.getMacAddress2(ZLApplication.getInstance().getApplicationContext());
            // The cut starts two characters before the last colon. For example, AA:BB:CC:DD:EE:FF
            // gives EE:FF, then EEFF, so the folder name is 示例备份-EEFF.
            String removeColon = mac.substring(mac.lastIndexOf(":") - 2);
            backupFolderName = String.format("%s%s", BACKUP_FOLDER_PREFIX, removeColon.replaceAll(":", ""));
            List<SmbFile> files = new ArrayList<>();
            files = SmbUtils.listSmbFiles(backupRoot);
            FileLogger.verbose(TAG, "files--->" + files);
            // For a null or empty listing the thread only logs. No handler message is sent, so
            // neither backup starts and the BackupManager flags keep their onStartCommand values.
            if (files == null) {
                FileLogger.verbose(TAG, "files==null");
            } else if (files.size() <= 0) {
                FileLogger.verbose(TAG, "files.size==0");
            } else {
                searchBackupDevices((ArrayList<SmbFile>) files);
            }
        }
    }

    //列出备份目录，搜索是否存在备份文件夹
    private void searchBackupDevices(ArrayList<SmbFile> files) {
        // A root entry belongs to a storage device when its name contains the device's getDev()
        // value and it is a directory.
        for(UsbStorageGetModel.StorageList item : storageList){
            for(SmbFile f : files){
                if(f.getName().contains(item.getDev())) {
                    if (SmbUtils.isDirectory(f)) {
                        ArrayList<SmbFile> storages = SmbUtils.listSmbFiles(f);
                        FileLogger.verbose(TAG, String.format("分区路径：%s  下的所有文件或目录: %s", f, storages));
                        if (storages != null) {
                            boolean isCreateBackupDir = setBackupDirectory(item, storages);
                            // false means the backup folder was found and an incremental backup is
                            // already scheduled, so the method returns without posting
                            // MSG_BACKUP_FOLDER.
                            if (!isCreateBackupDir) {
                                return;
                            }
                        }
                    }
                }
            }
        }
        // Reached only when no device holds the backup folder; the handler then posts a NameEvent
        // carrying backupFolderName.
        messageHandler.sendEmptyMessage(MSG_BACKUP_FOLDER);
    }

    //确认备份文件的路径
    private boolean setBackupDirectory(UsbStorageGetModel.StorageList item, ArrayList<SmbFile> storages) {
        for (int i = 0; i < storages.size(); i++) {
            FileLogger.verbose(TAG,String.format("kankan:%s%s%s/%s/","smb://",backupBasePath,item.getDev(),backupFolderName));
            if (storages.get(i).toString().equals(String.format("%s%s%s/%s/","smb://",backupBasePath, item.getDev(), backupFolderName))) {
                ArrayList<SmbFile> files = SmbUtils.listSmbFiles(storages.get(i));
                // Clearing first means remoteFiles holds only this folder's listing. A null
                // listing leaves it empty, so every local image counts as new.
                remoteFiles.clear();
                if (files != null) {
                    remoteFiles.addAll(files);
                }
                AppPreferences.getInstance().setBackupPath(String.format("%s%s/%s/", backupBasePath, item.getDev(), backupFolderName));
                // The remaining space stored here is what hasEnoughSpace later compares against.
                AppPreferences.getInstance().setRemainingBackupSpace(Long.parseLong(item.getFree()));
                currentBackupPath = String.format("%s%s/%s/", backupBasePath, item.getDev(), backupFolderName);
                FileLogger.verbose(TAG, String.format("设置备份路径为： %s%s/%s/", backupBasePath, item.getDev(), backupFolderName));
                // The incremental thread is started from the main-thread handler, not directly
                // from this scan thread.
                messageHandler.sendEmptyMessage(MSG_INCREMENTAL);
                return false;
            }
        }
        return true;
    }

    //寻找剩余空间最大的存储设备，设置为当前剩余空间和备份路径
    private class FindFreestDeviceThread extends Thread {
        @Override
        public void run() {
            try {
                long max_free = 0;
                String max_free_dev = "";
                for (UsbStorageGetModel.StorageList item : storageList) {
                    // Because the test is >=, ties go to the later device. Free values 100, 300,
                    // 300 pick the third device. The remaining space is rewritten at each new
                    // maximum, so it ends at the chosen device's value.
                    if (Long.parseLong(item.getFree()) >= max_free) {
                        max_free_dev = item.getDev();
                        max_free = Long.parseLong(item.getFree());
                        AppPreferences.getInstance().setRemainingBackupSpace(Long.parseLong(item.getFree()));
                    }
                }
                FileLogger.verbose(TAG, "max dev===" + max_free_dev + "===max free===" + max_free);

                SmbFile deleteFile = null;
                // The same login choice as for backupRoot, applied to the new folder's path.
                if (requiresLogin) {
                    String user = AppPreferences.getInstance().getSmbUsername();
                    String password = AppPreferences.getInstance().getSmbPassword();
                    deleteFile = SmbUtils.resolveSmbFile(user, password, String.format("%s%s/%s/", backupBasePath, max_free_dev, backupFolderName));
                } else {
                    deleteFile = SmbUtils.getSmbFile(String.format("%s%s/%s/", backupBasePath, max_free_dev, backupFolderName));
                }
                // The backup folder is created on the chosen device before the full backup fills
                // it.
                SmbUtils.createDirectory(deleteFile);
                AppPreferences.getInstance().setBackupPath(String.format("%s%s/%s/", backupBasePath, max_free_dev, backupFolderName));
                currentBackupPath = String.format("%s%s/%s/", backupBasePath, max_free_dev, backupFolderName);
                // The full backup starts only after the folder creation call has returned without
                // throwing.
                messageHandler.sendEmptyMessage(MSG_FULL_BACKUP);
            } catch (Exception e) {
                messageHandler.sendEmptyMessage(MSG_ERROR);
                FileLogger.verbose(TAG, "" + e.toString());
                e.printStackTrace();
            }
        }
    }

    //根据 ImageBucket 找到新增图片的文件名与扫描文件名进行匹配
    private class IncrementalBackupThread extends Thread {
        @Override
        public void run() {
            imageIds = new ArrayList<>();
            sourcePaths = new ArrayList<>();
            // The bucket list is fetched again on each run, so images added since the last run are
            // included.
            imageBuckets = imageHelper.getImageBuckets(false, false);
            if (imageBuckets.size() == 0 || imageBuckets == null) {
            } else {
                // Buckets are flattened into parallel lists of image ids and source paths; buckets
                // with a null or empty list are skipped.
                for (int i = 0; i < imageBuckets.size(); i++) {
                    imageList = imageBuckets.get(i).getImageList();
                    if (imageList != null && imageList.size() > 0) {
                        for (int j = 0; j < imageList.size(); j++) {
                            imageIds.add(imageList.get(j).getImageId());
                            sourcePaths.add(imageList.get(j).getSourcePath());
                        }
                    }
                }
            }
            // tempImagePath starts as a full copy of sourcePaths. Matching remote files remove
            // entries from it, and whatever is left is uploaded.
            List<String> tempImagePath = new ArrayList<>();
            tempImagePath.addAll(sourcePaths);
            int size = sourcePaths.size();
            for (int i = 0; i < size; i++) {
                File imageFile = new File(sourcePaths.get(i));
                // Each local file is compared against every remote file until the first match.
                // File.length() returns 0 for a missing local file.
                for (SmbFile f : remoteFiles) {
                    String remoteFileName = f.getName();
                    long remoteFileSize = SmbUtils.getLength(f);
                    // 如果远端存在同名文件且文件大小相等，则不进行传输。自动备份进行增量备份
                    String localFileName = sourcePaths.get(i).substring(sourcePaths.get(i).lastIndexOf("/") + 1);
                    // For example, local /x/IMG_1.jpg of 100 bytes matches remote IMG_1.jpg of 100
                    // bytes and is skipped. A same-named file of a different size is uploaded
                    // again.
                    if (remoteFileName.equals(localFileName)) {
                        if (remoteFileSize == imageFile.length()) {
                            // remove(Object) drops only the first equal entry, so a path that
                            // appears twice in sourcePaths keeps one copy.
                            tempImagePath.remove(sourcePaths.get(i));
                            break;
                        }
                    } else {
                        // 防止名称相同的图片被重复备份，名称相同时，加后缀序号
                        String localFileNameNoSuffix = sourcePaths.get(i).substring(sourcePaths.get(i).lastIndexOf("/") + 1, sourcePaths.get(i).lastIndexOf("."));
                        // A remote IMG_1(2).jpg of 100 bytes also covers local IMG_1.jpg of 100
                        // bytes, because it contains "IMG_1(" and the sizes match.
                        if (remoteFileName.contains(localFileNameNoSuffix + "(")) {
                            if (remoteFileSize == imageFile.length()) {
                                tempImagePath.remove(sourcePaths.get(i));
                                break;
                            }
                        }
                    }
                }
            }
            FileLogger.verbose(TAG, "tempImagePath--->" + tempImagePath);
            // Nothing new to send: NoImagesEvent is posted and the scanning and running flags are
            // cleared directly, not through MSG_STOP.
            if (tempImagePath.size() == 0) {
                EventBus.getDefault().post(new NoImagesEvent());
                backupManager.setScanning(false);
                backupManager.setRunning(false);
                return;
            } else {
                // When the new files don't fit, the whole incremental set is dropped and MSG_STOP
                // ends the run; no partial backup is queued.
                if (!hasEnoughSpace(tempImagePath)) {
                    tempImagePath.clear();
                    messageHandler.sendEmptyMessage(MSG_STOP);
                    return;
                }
                // The task count equals the number of files queued in this run.
                backupManager.setTaskCount(tempImagePath.size());
                backupRecord.setSelected(false);
                for (String sourcePath : tempImagePath) {
                    backupRecord = new TransferTask();
                    File file = new File(sourcePath);
                    backupRecord.setType(2);
                    backupRecord.setRouterMac(RouterSession.getInstance().getRouterInfo().getMAC());
                    backupRecord.setFileType(FileUtils2.getFileType(file));
                    backupRecord.setSortKey(DeviceUtils.formatDateTime(System.currentTimeMillis()));
                    backupRecord.setLength(file.length());
                    backupRecord.setLocalUrl(sourcePath);
                    backupRecord.setNetUrl("smb://" + AppPreferences.getInstance().getBackupPath()
                            + "/" + sourcePath.substring(sourcePath.lastIndexOf("/") + 1));
                    backupManager.enqueueTask(backupRecord);
                }
            }
        }
    }

    //返回 false 表示剩余空间不足
    private boolean hasEnoughSpace(List<String> tempImagePath) {
        // The sizes of all candidate files are summed and checked against the stored remaining
        // space. For example, 300 + 200 = 500 against 500 free passes, and against 499 it fails.
        long totalSize = 0l;
        for (int i = 0; i < tempImagePath.size(); i++) {
            File file = new File(tempImagePath.get(i));
            totalSize = totalSize + file.length();
        }
        // Equal sizes count as enough; only a total strictly larger than the free space returns
        // false.
        return !(totalSize > AppPreferences.getInstance().getRemainingBackupSpace());
    }

    //完全备份
    private class FullBackupThread extends Thread {
        @Override
        public void run() {
            imageIds = new ArrayList<>();
            sourcePaths = new ArrayList<>();
            imageBuckets = imageHelper.getImageBuckets(false, false);
            if (imageBuckets != null && imageBuckets.size() != 0) {
                for (int i = 0; i < imageBuckets.size(); i++) {
                    imageList = imageBuckets.get(i).getImageList();
                    if (imageList != null && imageList.size() > 0) {
                        for (int j = 0; j < imageList.size(); j++) {
                            imageIds.add(imageList.get(j).getImageId());
                            sourcePaths.add(imageList.get(j).getSourcePath());
                        }
                    }
                }
            }
            // A full backup checks the whole image set, with no remote comparison, since the
            // folder was just created.
            if (!hasEnoughSpace(sourcePaths)) {
                messageHandler.sendEmptyMessage(MSG_STOP);
                return;
            }
            backupManager.setTaskCount(sourcePaths.size());
            for (String sourcePath : sourcePaths) {
                backupRecord = new TransferTask();
                File file = new File(sourcePath);
                backupRecord.setType(2);
                backupRecord.setRouterMac(RouterSession.getInstance().getRouterInfo().getMAC());
                backupRecord.setFileType(FileUtils2.getFileType(file));
                backupRecord.setSortKey(DeviceUtils.formatDateTime(System.currentTimeMillis()));
                backupRecord.setLength(file.length());
                backupRecord.setLocalUrl(sourcePath);
                backupRecord.setNetUrl("smb://" + AppPreferences.getInstance().getBackupPath()
                        + "/" + sourcePath.substring(sourcePath.lastIndexOf("/") + 1));
                backupManager.enqueueTask(backupRecord);
            }
        }
    }

    /**
     * Created in onStartCommand; every worker thread sends its messages here.
     */
    private Handler messageHandler;

    /**
     * Delivered on the main thread; it only starts the device-choice thread, which does the SMB
     * work off the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConfirmBackupFolderEvent event) {
        new FindFreestDeviceThread().start();
    }

    /**
     * The loading and result callbacks from the loader are left empty; this service ignores them.
     */
    @Override
    public void showLoading(int from) {
    }

    @Override
    public void updateLoadingTip(int from) {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void onResult(UsbStorageGetModel.Result result) {
    }

    @Override
    public void onOpenResult(UsbStorageGetModel.OpenResult openResult) {
    }

    @Override
    public void onStorageList(List<UsbStorageGetModel.StorageList> storages, String basePath, boolean isLogin) {
        // The base path decides the SMB root. A non-null basePath is appended straight after the
        // gateway IP, so it must end with a slash for the device name that follows.
        requiresLogin = isLogin;
        if (basePath == null) {
            useRootPath = true;
            // With no base path, the /media/ directory under the gateway IP is used.
            backupBasePath = DeviceUtils.getGatewayIp() + "/media/";
        } else {
            useRootPath = false;
            backupBasePath = DeviceUtils.getGatewayIp() + basePath;
        }
        backupPaths.add(backupBasePath);
        if (isLogin){
            String user = AppPreferences.getInstance().getSmbUsername();
            String password = AppPreferences.getInstance().getSmbPassword();
            // Authenticated resolution uses the SMB credentials stored in AppPreferences.
            backupRoot = SmbUtils.resolveSmbFile(user,password,backupBasePath);
        } else {
            backupRoot = SmbUtils.getSmbFile(backupBasePath);
        }
        storageList = storages;
        // The storage list is saved before the scan thread starts, because the thread iterates
        // over it.
        new BackupFileScanThread().start();
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onQuit() {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onStopped() {
    }
}
