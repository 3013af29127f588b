/*
 * Backs up local images to network storage reached over SMB. Background threads find or create a
 * backup folder on one of the listed devices, gather local image paths from the media helper,
 * check their total size against the saved free space and queue one TransferTask per file. Queued
 * tasks run one at a time as BackupWorker jobs on a single-thread executor. The private handler
 * removes each finished task and starts the new head of the queue. Scan and search results go to
 * the caller's handlers as small integer codes, and app-wide state goes out as EventBus events,
 * while the flags and the queue are shared by all these threads.
 */
package com.quarinor.zlapp.backup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.BackupStoppedEvent;
import com.quarinor.zlapp.events.NoImagesEvent;
import com.quarinor.zlapp.events.ReadyEvent;
import com.quarinor.zlapp.events.BackupFailedEvent;
import com.quarinor.zlapp.events.NumberEvent;
import com.quarinor.zlapp.models.storage.ImageBucket;
import com.quarinor.zlapp.models.storage.ImageItem;
import com.quarinor.zlapp.models.storage.UsbStorageGetModel;
import com.quarinor.zlapp.services.AutoBackupService;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.ImageBucketHelper;
import com.quarinor.zlapp.utils.SmbUtils;
import com.quarinor.zlapp.utils.FileUtils2;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jcifs.smb.SmbFile;

public class BackupManager {

    public static final String TAG = "BackupManager";

    /**
     * Codes read by the handler's switch. BackupWorker is given that handler, and FullBackupThread
     * also sends MSG_TASK_FAILED directly.
     */
    static final int MSG_TASK_DONE = 0x0a;

    static final int MSG_TASK_START = 0x0b;

    static final int MSG_TASK_RETRY = 0x0c;

    static final int MSG_TASK_FAILED = 0x0e;

    /**
     * Computed in int arithmetic. The largest, one week, is 604,800,000 ms, which is below
     * Integer.MAX_VALUE, so none of them overflows before it is widened to long.
     */
    private static final long ONE_HOUR_MILLIS = 1*1000*60*60;
    private static final long ONE_DAY_MILLIS = 1*1000*60*60*24;
    private static final long TWO_DAYS_MILLIS = 1*1000*60*60*24*2;
    private static final long ONE_WEEK_MILLIS = 1*1000*60*60*24*7;

    private Context context;

    private ExecutorService executor;

    /**
     * 单例的对象
     */
    @SuppressLint("StaticFieldLeak")
    private static BackupManager instance;

    private BackupListener listener;

    private ArrayList<UsbStorageGetModel.StorageList> storageList;

    private ImageBucketHelper mediaLoader;

    private String baseUrl;
    private String folderName;

    //选择最大剩余空间的设备、获取选择路径结果Handler
    private Handler resultHandler;
    //执行搜索路径动作Handler
    private Handler pathHandler;

    /**
     * scheduleAutoBackup matches the stored auto-backup frequency against these texts by string
     * equality, so the stored value must be exactly one of the three; any other value starts
     * nothing.
     */
    private String cycleDaily = "每天一次";
    private String cycleTwoDays = "两天一次";
    private String cycleWeekly = "每周一次";

    /**
     * taskCount is set to the batch size by enqueueFiles, and finishedCount rises by one per
     * MSG_TASK_DONE. Both return to 0 when the queue drains, but a failure resets only
     * finishedCount.
     */
    private int taskCount;
    private int finishedCount = 0;

    /**
     * running is set when files are queued, and scanning by the start*Backup calls; both are
     * cleared on completion or failure. working is true while a scan, pick or preparation thread
     * runs, and also drops when the queue drains. stopRequested makes that drain post
     * BackupStoppedEvent once.
     */
    public boolean running = false;
    public boolean scanning = false;
    private boolean stopRequested = false;
    public boolean working = false;

    /**
     * The head of this list is the task currently running. It stays in the list until the handler
     * removes it, and enqueueTask starts a task only when adding it makes the size 1.
     */
    public LinkedList<TransferTask> pendingTasks = new LinkedList<>();

    /**
     * Holds the listing of the backup folder, cached by selectBackupPath, and ImageCheckThread
     * compares local files against it. While it is empty, every local image is treated as new.
     */
    private List<SmbFile> backupFiles = new ArrayList<>();

    //所有文件夹图片列表的集合
    private List<String> imagePaths = new ArrayList<>();

    //所在文件夹
    private List<ImageBucket> buckets = new ArrayList<>();

    //文件夹的图片
    private List<ImageItem> items = new ArrayList<>();

    /**
     * Starts as an empty task so the first enqueueFiles can call setSelected on it; afterwards it
     * holds the last task queued.
     */
    private TransferTask currentTask = new TransferTask();

    private BackupManager(Context context) {
        this.context = context;
        int cpuCoreNum = 1;
        // With one thread, BackupWorker jobs can never overlap, even if two were submitted.
        executor = Executors.newFixedThreadPool(cpuCoreNum);
    }

    /**
     * Only the first context passed in is stored. Later calls return the existing instance and
     * ignore their argument.
     */
    public static BackupManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BackupManager.class) {
                if (instance == null) {
                    instance = new BackupManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Only type-2 tasks are handed to a BackupWorker; other types are not started here.
     */
    private void startTask(TransferTask task) {
        int type = task.getType();
        if (type == 2) {
            FileLogger.verbose(TAG, "end");
            executor.execute(new BackupWorker(context, handler, task));
        }
    }

    private void onStateChanged(int type) {
        if (type == 2) {
            startNextTask();
        }
    }

    /**
     * Called by the handler after a task has left the queue. It starts the new head or, on an
     * empty queue, clears working and reports a pending stop request.
     */
    private void startNextTask() {
        synchronized (BackupManager.class) {
            FileLogger.verbose("BackupWorker", "mBackupingTask.size()-->" + pendingTasks.size());
            if (pendingTasks.size() == 0) {
                working = false;
                if (stopRequested) {
                    stopRequested = false;
                    EventBus.getDefault().post(new BackupStoppedEvent());
                }
            } else {
                startTask(pendingTasks.getFirst());
            }
        }
    }

    /**
     * Only type-2 tasks are handled. The task is marked 12 and appended unless it is already 13,
     * and it starts at once only if the queue held nothing else; otherwise it waits for
     * startNextTask.
     */
    public void enqueueTask(TransferTask task) {
        synchronized (BackupManager.class) {

            int type = task.getType();
            if (type == 2) {
                if (task.getState() != 13) {
                    task.setState(12);
                    pendingTasks.add(task);
                }
                if (pendingTasks.size() == 1) {
                    startTask(task);
                }
            }
        }
    }

    /**
     * Matches by unique ID rather than by object identity, and removes only the first match.
     */
    private void removeFinishedTask(TransferTask task) {
        synchronized (BackupManager.class) {
            String taskId = task.getUniqueId();
            int type = task.getType();
            if (type == 2) {
                for (int i = 0; i < pendingTasks.size(); i++) {
                    if (pendingTasks.get(i).getUniqueId().equals(taskId)) {
                        pendingTasks.remove(i);
                        return;
                    }
                }
            }
        }
    }

    public void clearTasks() {
        pendingTasks.clear();
    }

    public boolean hasPendingTasks() {
        return pendingTasks.size() != 0;
    }

    /**
     * Handler(Callback) binds to the Looper of the thread running the constructor, which is the
     * first caller of getInstance. So callbacks, queue removal and EventBus posts all run there,
     * not on the worker threads.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // msg.obj can be null. FullBackupThread sends MSG_TASK_FAILED as an empty message, so
            // the listener then receives null and the null check further down skips queue removal.
            TransferTask task = (TransferTask) msg.obj;
            switch (msg.what) {
                case MSG_TASK_START:
                    if (listener != null) {
                        listener.onTaskStart(task);
                    }
                    break;
                case MSG_TASK_DONE:
                    if (listener != null) {
                        listener.onTaskDone(task);
                    }
                    // The task is removed before the size test, so the last task leaves an empty
                    // queue. finishedCount is then reset before NumberEvent is posted, so with
                    // three tasks the events carry 1, 2 and then 0.
                    finishedCount++;
                    removeFinishedTask(task);
                    //当待处理任务数量为0时，所有任务都完成
                    if (pendingTasks.size() <= 0) {
                        scanning = false;
                        running = false;
                        finishedCount = 0;
                        taskCount = 0;
                        EventBus.getDefault().post(new ReadyEvent(false));
                    }
                    EventBus.getDefault().post(new NumberEvent(finishedCount));
                    onStateChanged(task.getType());
                    break;
                // A retried task leaves the queue without counting as finished, and nothing in
                // this case puts it back.
                case MSG_TASK_RETRY:
                    if (listener != null) {
                        listener.onTaskRetry(task);
                    }
                    removeFinishedTask(task);
                    onStateChanged(task.getType());
                    break;
                // A failure ends the whole batch: flags and finishedCount are reset, both events
                // are posted, all pending tasks are discarded and no next task is started.
                case MSG_TASK_FAILED:
                    if (listener != null) {
                        listener.onBackupFailed(task);
                    }
                    running = false;
                    scanning = false;
                    finishedCount = 0;
                    working = false;
                    stopRequested = false;
                    EventBus.getDefault().post(new BackupFailedEvent());
                    EventBus.getDefault().post(new ReadyEvent(false));
                    if (task != null) {
                        removeFinishedTask(task);
                        clearTasks();
                    }
                    FileLogger.verbose("BackupManager", "fail");
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    public void setListener(BackupListener listener) {
        this.listener = listener;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isScanning() {
        return scanning;
    }

    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    public boolean isWorking() {
        return working;
    }

    public void setWorking(boolean working) {
        this.working = working;
    }

    public void setStopRequested(boolean stopRequested) {
        this.stopRequested = stopRequested;
    }

    public int getFinishedCount() {
        return finishedCount;
    }

    /**
     * 开始扫描根目录下的所有分区
     */
    public void startScan(Handler handler, String foldName, ArrayList<UsbStorageGetModel.StorageList> storageList, String subPath) {

        // resultHandler later receives 3 when an existing backup folder is found and 2 when none
        // is. subPath must end in '/', because device names are appended to it directly.
        this.resultHandler = handler;
        this.folderName = foldName;
        this.storageList = storageList;
        this.baseUrl = subPath;
        this.mediaLoader = ImageBucketHelper.getInstance(context);

        // ReadyEvent(true) goes out before the scan thread starts; the handler posts
        // ReadyEvent(false) when the batch ends or fails.
        EventBus.getDefault().post(new ReadyEvent(true));

        new RootScanThread().start();
    }

    /**
     * 开始去选择剩余空间最大的设备
     */
    public void startPickBestDevice() {
        // Relies on storageList, baseUrl, folderName and resultHandler having been set by earlier
        // calls. Results arrive as 0 on success or 1 on any exception.
        new MaxFreeDeviceThread().start();
    }

    /**
     * 开始全部备份
     */
    public void startFullBackup(boolean scanning) {
        // Both backup entry points need mediaLoader and resultHandler from startScan. The scanning
        // flag is stored before the thread starts.
        this.scanning = scanning;
        new FullBackupThread().start();
    }

    /**
     * 开始增量备份
     */
    public void startIncrementalBackup(boolean scanning) {
        this.scanning = scanning;
        new ImageCheckThread().start();
    }

    /**
     * 开始选择备份路径
     */
    public void startDeviceSearch(Handler pathHandler, ArrayList<UsbStorageGetModel.StorageList> storageList, String subPath, String foldName) {
        // Unlike startScan, this sets neither mediaLoader nor resultHandler. Results go to
        // pathHandler as 7, with the folder URL under "path", or as 8 when no folder is found.
        this.pathHandler = pathHandler;
        this.storageList = storageList;
        this.baseUrl = subPath;
        this.folderName = foldName;
        new PathSearchThread().start();
    }

    private void loadImagePaths() {

        // These clear() calls empty the list objects kept from the previous run, which are the
        // ones last returned by the media helper, before the fields are replaced below.
        buckets.clear();
        items.clear();
        imagePaths.clear();

        //获得所在文件夹
        buckets = mediaLoader.getImageBuckets(false,false);

        // With no buckets, imagePaths stays empty, so callers see zero images.
        if (buckets == null || buckets.size() == 0) {
            return;
        }

        int size = buckets.size();
        for (int i = 0; i < size; i++) {
            //获得文件夹的图片
            items = buckets.get(i).getImageList();

            if (items == null || items.size() <= 0) {
                continue;
            }
            for (int j = 0; j < items.size(); j++) {
                // Paths from every bucket are flattened into one list in bucket order, so a path
                // listed in two buckets appears twice.
                imagePaths.add(items.get(j).getSourcePath());
            }
        }
    }

    public interface BackupListener {
        void onTaskDone(TransferTask task);

        void onTaskStart(TransferTask task);

        void onBackupFailed(TransferTask task);

        void onTaskRetry(TransferTask task);

        void onTaskProgress(TransferTask task);
    }

    private void enqueueFiles(List<String> listPath) {

        running = true;
        // taskCount counts every path passed in, and is set before any task of the batch starts.
        taskCount = listPath.size();
        currentTask.setSelected(false);

        // This holds the same lock as enqueueTask and removeFinishedTask. The first task starts on
        // the executor during the loop, but the handler cannot remove finished tasks until the
        // whole batch is queued.
        synchronized (BackupManager.class) {
            for (String path : listPath) {
                //每获得一个新的目录就要新建一个object;
                currentTask = new TransferTask();

                //将图片的每个目录转化为File型
                File file = new File(path);

                //设置任务类型
                currentTask.setType(2);

                //将mac地址写入
                currentTask.setRouterMac(RouterSession.getInstance().getRouterInfo().getMAC());

                //获得文件类型
                currentTask.setFileType(FileUtils2.getFileType(file));

                //将当前时间写入任务中
                currentTask.setSortKey(DeviceUtils.formatDateTime(System.currentTimeMillis()));

                //获得文件大小
                currentTask.setLength(file.length());

                //获得文件的本地路径
                currentTask.setLocalUrl(path);

                //服务器上的路径
                currentTask.setNetUrl("smb://" + AppPreferences.getInstance().getBackupPath() + '/' + path.substring(path.lastIndexOf("/") + 1));

                //将此任务加入到队列中
                enqueueTask(currentTask);
            }
        }
    }

    /**
     * 扫描根目录下的所有分区，查找分区下是否已有备份目录
     *
     * @param pathList 根目录下的所有联通的文件夹
     */
    private void scanDevices(ArrayList<SmbFile> pathList) {

        // Storage entries are tried in list order, and for each one, every root entry whose name
        // contains the device name. The first partition that holds the backup folder ends the
        // scan.
        for (UsbStorageGetModel.StorageList pathInfo : storageList) {

            for (SmbFile file : pathList) {

                if (file.getName().contains(pathInfo.getDev())) {

                    if (SmbUtils.isDirectory(file)) {

                        ArrayList<SmbFile> allFilesInDir = SmbUtils.listSmbFiles(file);

                        FileLogger.verbose(TAG, String.format("分区路径：%s  下的所有文件或目录: %s", file, allFilesInDir));

                        if (allFilesInDir != null) {
                            boolean notFound = selectBackupPath(pathInfo, allFilesInDir);

                            if (!notFound) {
                                return;
                            }
                        }
                    }
                }
            }
        }

        // Reached only when no partition held the folder.
        working = false;
        resultHandler.sendEmptyMessage(2);
    }

    /**
     * 在分区下查找备份目录，找到则将其设为备份路径
     *
     * @param allFilesInDir 分区下的所有文件或目录
     * @return 未找到备份目录时返回 true
     */
    private boolean selectBackupPath(UsbStorageGetModel.StorageList path, ArrayList<SmbFile> allFilesInDir) {
        for (int m = 0; m < allFilesInDir.size(); m++) {
            if (allFilesInDir.get(m).toString().equals(String.format("%s%s%s/%s/", "smb://", this.baseUrl, path.getDev(), this.folderName))) {
                ArrayList<SmbFile> backupFiles = SmbUtils.listSmbFiles(allFilesInDir.get(m));
                this.backupFiles.clear();
                this.backupFiles.addAll(backupFiles);

                AppPreferences.getInstance().setBackupPath(String.format("%s%s/%s/", this.baseUrl, path.getDev(), this.folderName));
                AppPreferences.getInstance().setRemainingBackupSpace(Long.parseLong(path.getFree()));
                FileLogger.verbose(TAG, String.format("保存剩余存储空间： %s", Long.parseLong(path.getFree())));
                // From here on, baseUrl names the backup folder itself, and later threads build on
                // it until startScan or startDeviceSearch sets it again.
                this.baseUrl = String.format("%s%s/%s/", this.baseUrl, path.getDev(), this.folderName);
                FileLogger.verbose(TAG, String.format("设置备份路径为： %s%s/%s/", this.baseUrl, path.getDev(), this.folderName));
                working = false;
                resultHandler.sendEmptyMessage(3);

                return false;
            }
        }

        return true;
    }

    /**
     * 扫描根目录下的所有分区，查找已有的备份目录
     */
    private class RootScanThread extends Thread {

        @Override
        public void run() {

            //标记正在工作
            working = true;

            SmbFile rootFile;

            //根据是否加密获取根路径
            if (AppPreferences.getInstance().isSmbEncrypt()) {
                // With encryption on, the stored SMB credentials are used; otherwise the root is
                // resolved from the URL alone.
                rootFile = SmbUtils.resolveSmbFile(AppPreferences.getInstance().getSmbUsername(), AppPreferences.getInstance().getSmbPassword(), baseUrl);
            } else {
                rootFile = SmbUtils.getSmbFile(baseUrl);
            }

            FileLogger.verbose(TAG, String.format("根路径：%s  用户名：%s  密码：%s", rootFile, AppPreferences.getInstance().getSmbUsername(), "******"));

            // On a null root or an empty listing, the thread ends without sending resultHandler
            // any code.
            if (rootFile == null) {
                return;
            }

            // Starts empty, so a listing error leaves an empty, non-null list and the check below
            // ends the thread.
            ArrayList<SmbFile> allFilesInDir = new ArrayList<>();

            try {
                allFilesInDir = SmbUtils.listSmbFiles(rootFile);
            } catch (Exception e) {
                e.printStackTrace();
            }

            FileLogger.verbose(TAG, "files ->" + allFilesInDir);

            if (allFilesInDir == null || allFilesInDir.size() <= 0) {
                return;
            }
            scanDevices(allFilesInDir);
            FileLogger.verbose(TAG, String.format("存储器中已有的图片数量： %s 张，图片列表： %s ", backupFiles.size(), backupFiles));

        }
    }

    private class PathSearchThread extends Thread {

        @Override
        public void run() {

            //搜索与本账号绑定的路由连接的所有设备中的备份目录
            for (UsbStorageGetModel.StorageList storage : storageList) {

                //判断该设备下的备份目录是否可访问
                SmbFile sd;
                String url = String.format("smb://%s%s/%s/", baseUrl, storage.getDev(), folderName);
                if (AppPreferences.getInstance().isSmbEncrypt()) {
                    sd = SmbUtils.resolveSmbFile(AppPreferences.getInstance().getSmbUsername(), AppPreferences.getInstance().getSmbPassword(), url);
                } else {
                    sd = SmbUtils.getSmbFile(url);
                }
                // A null resolution ends the search at once, skipping the remaining devices and
                // sending neither 7 nor 8.
                if (sd == null) {
                    return;
                }
                // The first accessible folder in list order wins.
                if (SmbUtils.isAccessible(sd)) {
                    Message msg = Message.obtain();
                    msg.what = 7;
                    Bundle bundle = new Bundle();
                    bundle.putString("path", url);
                    msg.setData(bundle);
                    pathHandler.sendMessage(msg);
                    return;
                }
            }
            pathHandler.sendEmptyMessage(8);
        }
    }

    private class MaxFreeDeviceThread extends Thread {

        @Override
        public void run() {
            working = true;
            try {
                //找到具有最大剩余空间的设备
                long maxFree = 0;
                String maxDev = null;
                for (UsbStorageGetModel.StorageList storage : storageList) {
                    // Because of ">=" with maxFree starting at 0, the first entry always
                    // qualifies, and a later entry equal to the best replaces it. Free values 500,
                    // 800, 800 pick the third device. The saved remaining space is rewritten at
                    // each new best and ends at the maximum.
                    if (Long.parseLong(storage.getFree()) >= maxFree) {
                        maxDev = storage.getDev();
                        maxFree = Long.parseLong(storage.getFree());
                        AppPreferences.getInstance().setRemainingBackupSpace(Long.parseLong(storage.getFree()));
                    }
                }
                FileLogger.verbose(TAG, "max dev------>" + maxDev + "\r\n" + "max free------->" + maxFree);

                //创建远端的备份目录
                String refreshUrl = String.format("%s%s/%s/", baseUrl, maxDev, folderName);
                // The backup folder is created on the chosen device before its path is saved
                // (the handler is then told the folder was created).
                if (AppPreferences.getInstance().isSmbEncrypt()) {
                    SmbUtils.createDirectory(SmbUtils.resolveSmbFile(AppPreferences.getInstance().getSmbUsername(), AppPreferences.getInstance().getSmbPassword(), refreshUrl));
                } else {
                    SmbUtils.createDirectory(SmbUtils.getSmbFile(refreshUrl));
                }

                //保存备份路径
                AppPreferences.getInstance().setBackupPath(String.format("%s%s/%s/", baseUrl, maxDev, folderName));
                FileLogger.verbose(TAG, "setBackupPath--->" + String.format("%s%s/%s/", baseUrl, maxDev, folderName));
                working = false;
                // 0 is sent only after the create call and the path save. A parse error, or any
                // exception thrown on the way, yields 1 instead.
                resultHandler.sendEmptyMessage(0);
            } catch (Exception e) {
                working = false;
                resultHandler.sendEmptyMessage(1);
                e.printStackTrace();
            }
        }
    }

    private class FullBackupThread extends Thread {

        @Override
        public void run() {
            working = true;
            loadImagePaths();

            // Compares the total against the free space saved by an earlier scan or pick, not
            // against a fresh reading from the device.
            boolean isEnough = hasEnoughSpace(imagePaths);

            //没有空间存储
            if (!isEnough) {
                working = false;
                scanning = false;
                // MSG_TASK_FAILED makes the handler reset the flags and post the failure events,
                // and 6 reports the lack of space to the caller.
                handler.sendEmptyMessage(MSG_TASK_FAILED);
                resultHandler.sendEmptyMessage(6);
                return;
            }

            enqueueFiles(imagePaths);
            working = false;
            // By the time 4 is sent, every task is queued and the first is already running.
            resultHandler.sendEmptyMessage(4);

        }
    }

    private class ImageCheckThread extends Thread {

        @Override
        public void run() {
            working = true;
            loadImagePaths();

            List<String> finallyList = new ArrayList<>();


            FileLogger.verbose(TAG, "存储器图片：" + buckets.size() + "\t" + items.size() + "\t" + imagePaths.size());
            finallyList.clear();
            // Starts from all local paths and removes each one found on the device, so what
            // remains is the set to back up.
            finallyList.addAll(imagePaths);

            // Each local image is compared with every cached remote file, with one
            // SmbUtils.getLength call per pair, so the cost grows with local count times remote
            // count.
            for (int i = 0; i < imagePaths.size(); i++) {

                File file = new File(imagePaths.get(i));

                for (SmbFile curBd : backupFiles) {

                    String bdName = curBd.getName();

                    long bdLength = SmbUtils.getLength(curBd);

                    // An exact name match counts only when the sizes agree; a same-named file of
                    // another size lets the search continue.
                    if (bdName.equals(imagePaths.get(i).substring(imagePaths.get(i).lastIndexOf("/") + 1))) {
                        if (bdLength == file.length()) {
                            finallyList.remove(imagePaths.get(i));
                            break;
                        }
                        continue;
                    }
                    // A remote name that contains the local base name followed by "(" also counts
                    // when the sizes are equal. For example, local "IMG_1.jpg" of 2048 bytes
                    // matches remote "IMG_1(1).jpg" of 2048 bytes.
                    if (bdName.contains(imagePaths.get(i).substring(imagePaths.get(i).lastIndexOf("/") + 1, imagePaths.get(i).lastIndexOf(".")) + "(")
                            && bdLength == file.length()) {
                        finallyList.remove(imagePaths.get(i));
                        break;
                    }
                }
            }

            FileLogger.verbose(TAG, String.format("比对后所需要备份的图片数量为：%s  图片列表：%s", finallyList.size(), finallyList));

            // With nothing new, only NoImagesEvent is posted: nothing is queued and resultHandler
            // gets no code.
            if (!(finallyList.size() > 0)) {
                EventBus.getDefault().post(new NoImagesEvent());
                return;
            }

            boolean isEnough = hasEnoughSpace(finallyList);
            //没有空间存储
            if (!isEnough) {
                FileLogger.verbose(TAG, "存储空间不足");
                working = false;
                scanning = false;
                // Unlike the full backup, no MSG_TASK_FAILED is sent here, so BackupFailedEvent is
                // not posted.
                resultHandler.sendEmptyMessage(6);
                return;
            }

            enqueueFiles(finallyList);
            resultHandler.sendEmptyMessage(4);

        }
    }

    /**
     * Sums File.length over the paths, which is 0 for a missing file, and compares the total with
     * the saved remaining space. An equal amount counts as enough, and an empty list needs 0
     * bytes.
     */
    private boolean hasEnoughSpace(List<String> finallyList) {

        long totalImageSize = 0;
        int size = finallyList.size();
        for (int i = 0; i < size; i++) {
            File file = new File(finallyList.get(i));
            totalImageSize += file.length();
        }
        //直接读取保存在客户端的剩余可用存储空间
        return totalImageSize <= AppPreferences.getInstance().getRemainingBackupSpace();
    }

    /**
     * Runs only when the saved state is 10. The time is saved before the service starts, so
     * another call within the period does nothing. For example, with the daily frequency, last run
     * 0 and now 90,000,000 ms, 90,000,000 > 86,400,000, so the service starts and 90,000,000 is
     * stored.
     */
    public void scheduleAutoBackup(Context context) {
        //状态为开启
        if (AppPreferences.getInstance().getAutoBackupState() == 10) {
            long lastBackupTime = AppPreferences.getInstance().getAutoBackupTime();
            long nowBackupTime = System.currentTimeMillis();
            if (AppPreferences.getInstance().getAutoBackupFreq().equals(cycleDaily)) {
                if (nowBackupTime - lastBackupTime > ONE_DAY_MILLIS) {
                    AppPreferences.getInstance().setAutoBackupTime(nowBackupTime);
                    Intent intent = new Intent(context, AutoBackupService.class);
                    context.startService(intent);
                }
            } else if (AppPreferences.getInstance().getAutoBackupFreq().equals(cycleTwoDays)) {
                if (nowBackupTime - lastBackupTime > TWO_DAYS_MILLIS) {
                    AppPreferences.getInstance().setAutoBackupTime(nowBackupTime);
                    Intent intent = new Intent(context, AutoBackupService.class);
                    context.startService(intent);
                }
            } else if (AppPreferences.getInstance().getAutoBackupFreq().equals(cycleWeekly)) {
                if (nowBackupTime - lastBackupTime > ONE_WEEK_MILLIS) {
                    AppPreferences.getInstance().setAutoBackupTime(nowBackupTime);
                    Intent intent = new Intent(context, AutoBackupService.class);
                    context.startService(intent);
                }
            }
        }
    }
}
