/*
 * Scans the phone's files into seven typed lists, checks each file against stored transfer
 * records, and starts uploads to the router's SMB share or deletions from the phone. Background
 * work runs on two executors: a fixed pool made for each scan and sized to the CPU count, and a
 * shared cached pool for uploads, deletes and usage checks. Worker threads do not call listeners
 * themselves. They post message codes to messageHandler, which calls the listeners, shows dialogs
 * and toasts, and feeds a confirmed dialog back into uploadFiles or deleteFiles. The file lists,
 * pendingUploadFiles and the two cancel flags are shared between those threads.
 */
package com.quarinor.zlapp.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.backup.SmbTaskManager;
import com.quarinor.zlapp.backup.TransferManager;
import com.quarinor.zlapp.backup.TransferTask;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.storage.PhoneFile;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileUtils2;
import com.quarinor.zlapp.utils.SmbUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jcifs.smb.SmbFile;

public class StorageFileManager {

    private static StorageFileManager instance;

    /**
     * 接口，文件列表加载完成监听
     */
    public interface FileListListener {
        /**
         * The arguments are the manager's own list fields, not copies, so the next startScan
         * clears the same lists a listener may still hold.
         */
        void onFilesLoaded(ArrayList<PhoneFile> imageFiles, ArrayList<PhoneFile> audioFiles,
                           ArrayList<PhoneFile> videoFiles, ArrayList<PhoneFile> documentFiles,
                           ArrayList<PhoneFile> apkFiles, ArrayList<PhoneFile> zipFiles,
                           ArrayList<PhoneFile> otherFiles);
    }

    /**
     * 接口，文件操作监听
     */
    public interface StorageListener {
        /**
         * Called after checkUsage has walked its whole list without being stopped.
         */
        void onCheckFinished();

        /**
         * Gets only the files whose File.delete returned true. The list may be empty.
         */
        void onFilesDeleted2(List<PhoneFile> files);

        /**
         * onOperationStarted and onOperationFinished bracket the creation of upload records,
         * including folder creation on the confirmed path.
         */
        void onOperationStarted();

        void onOperationFinished();
    }

    /**
     * Message codes for messageHandler. Each worker reports through one of these codes and never
     * calls a listener directly.
     */
    private static final int MSG_ALL_LISTS_READY = 0x0;
    private static final int MSG_CHECK_DONE = 0x1;
    private static final int MSG_DELETE_RESULT = 0x2;
    private static final int MSG_OPERATION_END = 0x3;
    private static final int MSG_OPERATION_START = 0x4;
    private static final int MSG_UPLOAD_FOLDER_PROMPT = 0x5;
    private static final int MSG_TRANSFER_TIP = 0x6;
    private static final int MSG_CONFIRM_DELETE = 0x7;
    private static final int MSG_RESERVED = 0xA;

    private StorageListener storageListener;
    private FileListListener listListener;
    private Handler messageHandler;

    /**
     * Image, audio and video come from MediaLibrary in single tasks. Document, apk, zip and other
     * files are added by several MediaScanTasks at once, which lock on the target list.
     */
    private ArrayList<PhoneFile> imageFiles;
    private ArrayList<PhoneFile> audioFiles;
    private ArrayList<PhoneFile> videoFiles;
    private ArrayList<PhoneFile> documentFiles;
    private ArrayList<PhoneFile> apkFiles;
    private ArrayList<PhoneFile> zipFiles;
    private ArrayList<PhoneFile> otherFiles;

    /**
     * Set when the upload folder cannot be reached, and read when the user confirms creating it. A
     * later unreachable check overwrites it.
     */
    private List<PhoneFile> pendingUploadFiles;

    /**
     * Replaced on each startScan. Scan tasks compare their own pool with it to tell whether a
     * newer scan has started.
     */
    private ExecutorService scanExecutor;
    private ExecutorService cachedExecutor;

    /**
     * Set by stopChecking and read by the loop in checkUsage. The single-file checks ignore it.
     */
    private boolean checkCancelled;
    private boolean scanCancelled;

    /**
     * Used both as the scan pool size and as the row stride of MediaScanTask.
     */
    private final int cpuCount;

    /**
     * queryStateByLocalUrl looks up a state by local file path. insertTask stores the records that
     * this lookup later matches.
     */
    private SmbTaskManager usageRecordManager;
    private TransferManager transferManager;

    @SuppressLint("HandlerLeak")
    public StorageFileManager() {
        // On a 4-core device, for example, each scan gets a 4-thread pool and 4 MediaScanTasks.
        cpuCount = Runtime.getRuntime().availableProcessors();

        imageFiles = new ArrayList<>();
        audioFiles = new ArrayList<>();
        videoFiles = new ArrayList<>();
        documentFiles = new ArrayList<>();
        apkFiles = new ArrayList<>();
        zipFiles = new ArrayList<>();
        otherFiles = new ArrayList<>();

        pendingUploadFiles = new ArrayList<>();

        checkCancelled = false;
        scanCancelled = false;

        usageRecordManager = SmbTaskManager.getInstance(ZLApplication.getInstance());
        transferManager = TransferManager.getInstance(ZLApplication.getInstance());

        cachedExecutor = Executors.newCachedThreadPool();

        // Handler() binds to the Looper of the thread that runs this constructor, so the first
        // getInstance call has to come from a thread with a Looper, normally the main thread. All
        // listener calls and dialogs then run there.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Every scan task posts this message. The listener is only called once the
                    // scan pool has terminated, which happens after the last task finishes. The last
                    // task's message can come before its thread has left the pool, so until then the
                    // message is posted again.
                    case MSG_ALL_LISTS_READY:
                        // isTerminated can become true only after the fourth scan task has called
                        // shutdown and every queued task has ended. hasMessages keeps at most one
                        // retry pending, however many tasks post.
                        if (scanExecutor.isTerminated()) {
                            if(listListener != null){
                                listListener.onFilesLoaded(imageFiles, audioFiles, videoFiles, documentFiles,
                                        apkFiles, zipFiles, otherFiles);
                            }
                        } else if (!hasMessages(MSG_ALL_LISTS_READY)) {
                            sendEmptyMessageDelayed(MSG_ALL_LISTS_READY, 10);
                        }
                        break;
                    case MSG_CHECK_DONE:
                        if (storageListener != null) {
                            storageListener.onCheckFinished();
                        }
                        break;
                    case MSG_DELETE_RESULT:
                        if (storageListener != null) {
                            // msg.obj is the deletedFiles list built in deleteFiles.
                            storageListener.onFilesDeleted2((List<PhoneFile>) msg.obj);
                        }
                        break;
                    case MSG_OPERATION_END:
                        if (storageListener != null) {
                            storageListener.onOperationFinished();
                        }
                        break;
                    case MSG_OPERATION_START:
                        if (storageListener != null) {
                            storageListener.onOperationStarted();
                        }
                        break;
                    case MSG_UPLOAD_FOLDER_PROMPT:
                        // The Context comes from uploadFilesIfReady and is used only to show the
                        // dialog.
                        Context context = (Context) msg.obj;
                        if (context != null) {
                            DialogManager.getInstance().showFlaggedConfirmDialogFull(context, true, R.string.create_new_upload_folder, String.format(
                                    ZLApplication.getInstance().getString(R.string.create_new_upload_folder_tip),
                                    "my quarinor"),
                                    com.quarinor.communitynative.R.string.sure, R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {
                                        @Override
                                        public void onCancel() {

                                        }

                                        @Override
                                        public void onConfirm() {
                                            // Uploads whatever pendingUploadFiles holds when the
                                            // user confirms, through uploadFiles, which creates
                                            // the folder first. Cancelling leaves the list in
                                            // place but records nothing.
                                            uploadFiles(pendingUploadFiles);
                                        }
                                    });
                        }
                        break;
                    case MSG_TRANSFER_TIP:
                        // state is the usingState from the record lookup. 1 shows the
                        // file_uploading toast, 0 shows the file_downloading toast, and any other
                        // value shows nothing.
                        TransferTip tip = (TransferTip) msg.obj;
                        if (tip.context != null) {
                            if (tip.state == 1) {
                                DeviceUtils.showToast(tip.context, R.string.file_uploading);
                            } else if (tip.state == 0) {
                                DeviceUtils.showToast(tip.context, R.string.file_downloading);
                            }
                        }
                        break;
                    case MSG_CONFIRM_DELETE:
                        // Sent by checkUsageForDelete when the file is free. Confirming wraps the
                        // one file in a list, and its outcome reaches onFilesDeleted2 through
                        // deleteFiles.
                        final ConfirmDeleteRequest request = (ConfirmDeleteRequest) msg.obj;
                        DialogManager.getInstance().showConfirmDialogById(request.context,
                                R.string.confirm_delete_file, new ConfirmDialog2.ConfirmClickCallback() {
                                    @Override
                                    public void onCancel() {

                                    }

                                    @Override
                                    public void onConfirm() {
                                        List<PhoneFile> files = new ArrayList<>();
                                        files.add(request.file);
                                        deleteFiles(files);
                                    }
                                });
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Lazily creates the single manager, taking the class lock only while it is still null.
     */
    public static StorageFileManager getInstance() {
        if (instance == null) {
            synchronized (StorageFileManager.class) {
                if (instance == null) {
                    instance = new StorageFileManager();
                }
            }
        }
        return instance;
    }

    public void setListListener(FileListListener listListener) {
        this.listListener = listListener;
    }

    public void setStorageListener(StorageListener storageListener) {
        this.storageListener = storageListener;
    }

    /**
     * 扫描手机文件
     */
    public void startScan() {

        // Clears a flag left by stopScan, so the new MediaScanTasks run.
        scanCancelled = false;

        // A listener that kept these lists from onFilesLoaded sees them emptied at this point.
        imageFiles.clear();
        videoFiles.clear();
        documentFiles.clear();
        audioFiles.clear();
        apkFiles.clear();
        zipFiles.clear();
        otherFiles.clear();

        // Each scan's tasks keep their own pool. Once a later scan has replaced scanExecutor, the
        // tasks of the earlier one add nothing more to the lists that it has cleared.
        final ExecutorService pool = scanExecutor = Executors.newFixedThreadPool(cpuCount);
        // The first three tasks each load one media type from MediaLibrary and post the ready
        // message when done.
        scanExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<PhoneFile> found = MediaLibrary.getInstance(ZLApplication.getInstance()).getVideoFiles();
                if (pool == scanExecutor) {
                    videoFiles.addAll(found);
                }
                // The 10 ms delay gives this task time to return and the pool to terminate before
                // the handler checks isTerminated.
                messageHandler.sendEmptyMessageDelayed(MSG_ALL_LISTS_READY, 10);
            }
        });

        scanExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<PhoneFile> found = MediaLibrary.getInstance(ZLApplication.getInstance()).getImageFiles();
                if (pool == scanExecutor) {
                    imageFiles.addAll(found);
                }
                messageHandler.sendEmptyMessageDelayed(MSG_ALL_LISTS_READY, 10);
            }
        });

        scanExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<PhoneFile> found = MediaLibrary.getInstance(ZLApplication.getInstance()).getAudioFiles();
                if (pool == scanExecutor) {
                    audioFiles.addAll(found);
                }
                messageHandler.sendEmptyMessageDelayed(MSG_ALL_LISTS_READY, 10);
            }
        });

        // The fourth task submits cpuCount MediaScanTasks to the same pool and only then calls
        // shutdown. Tasks already queued still run, but nothing can be added afterwards. With 4
        // cores the pool runs 8 tasks in all.
        scanExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < cpuCount; i++) {
                    // i becomes the task's first cursor row, so tasks 0 to cpuCount-1 split the
                    // rows between them.
                    pool.execute(new MediaScanTask(i, pool));
                }
                pool.shutdown();
            }
        });

    }

    /**
     * 创建上传目录后上传文件
     *
     * @param files -> 需要上传的文件
     */
    private void uploadFiles(final List<PhoneFile> files) {
        // Reached only from the create-folder dialog. It runs on the cached pool because the SMB
        // calls block.
        cachedExecutor.execute(new Runnable() {
            @Override
            public void run() {

                SmbFile smbFolder = SmbUtils.getSmbFile(AppPreferences.getInstance().getUploadPath());

                // Sent before the directory is created, so the busy state covers both the folder
                // creation and the record inserts.
                messageHandler.sendEmptyMessage(MSG_OPERATION_START);

                // The folder is created before any record points into it.
                SmbUtils.createDirectory(smbFolder);
                recordUploads(files);
                messageHandler.sendEmptyMessage(MSG_OPERATION_END);
            }
        });
    }

    /**
     * 上传目录不存在时提醒创建，否则直接上传
     *
     * @param files -> 需要上传的文件
     */
    public void uploadFilesIfReady(final Context context, final List<PhoneFile> files) {
        // Runs the SMB reachability check off the calling thread. If the folder can't be reached,
        // nothing is recorded until the user confirms the dialog. Otherwise the files are recorded
        // at once.
        cachedExecutor.execute(new Runnable() {
            @Override
            public void run() {

                SmbFile smbFolder = SmbUtils.getSmbFile(AppPreferences.getInstance().getUploadPath());

                if (!SmbUtils.isAccessible(smbFolder)) {
                    // Stores the files for the dialog's confirm handler, which may run much later
                    // on the handler thread.
                    pendingUploadFiles = files;
                    messageHandler.sendMessage(messageHandler.obtainMessage(MSG_UPLOAD_FOLDER_PROMPT, context));
                } else {
                    messageHandler.sendEmptyMessage(MSG_OPERATION_START);
                    recordUploads(files);
                    messageHandler.sendEmptyMessage(MSG_OPERATION_END);
                }
            }
        });
    }

    /**
     * 添加文件上传记录
     */
    private void recordUploads(List<PhoneFile> files) {
        // For each file, builds an upload TransferTask (type 1), stores it, queues it for transfer
        // and logs an analytics event.
        for (PhoneFile phoneFile : files) {

            TransferTask task = new TransferTask();

            task.setFileType(phoneFile.getType());
            task.setNetUrl("smb://"+AppPreferences.getInstance().getUploadPath() + phoneFile.getName());
            // The local path is the key that queryStateByLocalUrl later matches, which is how the
            // check methods find this record.
            task.setLocalUrl(phoneFile.getPath());
            task.setLength(phoneFile.getSize());
            // Current time in milliseconds as a string, e.g. "1700000000000".
            task.setSortKey(String.valueOf(System.currentTimeMillis()));
            task.setType(1);
            // The record is tied to the router of the current session.
            task.setRouterMac(RouterSession.getInstance().getRouterInfo().getMAC());

            // The in-memory file is marked in use at once, without waiting for a fresh usage
            // check.
            phoneFile.setUsing(true);

            // Stored before it is queued, so a usage check made while it transfers already finds
            // it.
            usageRecordManager.insertTask(task);

            transferManager.enqueueTask(task);

            HashMap<String, String> params = new HashMap<>();
            // Any other type sends the event with empty params.
            switch (phoneFile.getType()) {
                case FileUtils2.TYPE_APK:
                    params.put("FILETYPE", "APK");
                    break;
                case FileUtils2.TYPE_AUDIO:
                    params.put("FILETYPE", "AUDIO");
                    break;
                case FileUtils2.TYPE_IMAGE:
                    params.put("FILETYPE", "IMAGE");
                    break;
                case FileUtils2.TYPE_DOCUMENT:
                    params.put("FILETYPE", "FILE");
                    break;
                case FileUtils2.TYPE_OTHER:
                    params.put("FILETYPE", "OTHERS");
                    break;
                case FileUtils2.TYPE_VIDEO:
                    params.put("FILETYPE", "VIDEO");
                    break;
                case FileUtils2.TYPE_ZIP:
                    params.put("FILETYPE", "ZIP");
                    break;
            }
            UMengUtils.logEvent(ZLApplication.getInstance().getApplicationContext(), "STORAGE_UPLOAD", params);
        }
    }

    /**
     * 删除文件
     *
     * @param files -> 需要删除的文件
     */
    public void deleteFiles(final List<PhoneFile> files) {

        // Deletes on the cached pool and reports once for the whole batch. A file whose delete
        // fails is left out silently and not retried.
        cachedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<PhoneFile> deletedFiles = new ArrayList<>();

                for (PhoneFile phoneFile : files) {
                    File deleteFile = new File(phoneFile.getPath());

                    // Any type outside these cases logs the events with empty params.
                    HashMap<String, String> params = new HashMap<>();
                    switch (phoneFile.getType()) {
                        case FileUtils2.TYPE_APK:
                            params.put("FILETYPE", "APK");
                            break;
                        case FileUtils2.TYPE_AUDIO:
                            params.put("FILETYPE", "AUDIO");
                            break;
                        case FileUtils2.TYPE_IMAGE:
                            params.put("FILETYPE", "IMAGE");
                            break;
                        case FileUtils2.TYPE_DOCUMENT:
                            params.put("FILETYPE", "FILE");
                            break;
                        case FileUtils2.TYPE_OTHER:
                            params.put("FILETYPE", "OTHERS");
                            break;
                        case FileUtils2.TYPE_VIDEO:
                            params.put("FILETYPE", "VIDEO");
                            break;
                        case FileUtils2.TYPE_ZIP:
                            params.put("FILETYPE", "ZIP");
                            break;
                    }
                    // The attempt event is logged for each file, but the success event only when
                    // delete returns true.
                    UMengUtils.logEvent(ZLApplication.getInstance().getApplicationContext(), "STORAGE_DELETE_PHONE", params);
                    if (deleteFile.delete()) {
                        deletedFiles.add(phoneFile);
                        UMengUtils.logEvent(ZLApplication.getInstance().getApplicationContext(), "STORAGE_DELETE_SUCCESS_PHONE", params);
                    }
                }

                // Sent even when no file was deleted, so the listener always hears back for a
                // batch.
                messageHandler.sendMessage(messageHandler.obtainMessage(MSG_DELETE_RESULT, deletedFiles));
            }
        });
    }

    /**
     * 查询文件使用情况
     */
    public synchronized void checkUsage(final List<PhoneFile> files) {

        // Reset before the task is queued, so a stopChecking from an earlier run doesn't stop this
        // one. A later stopChecking stops the loop at its next file.
        checkCancelled = false;

        cachedExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (PhoneFile phoneFile : files) {
                    if(checkCancelled){
                        break;
                    }

                    // A file with a null or empty path is skipped and keeps its previous using
                    // flags.
                    if(TextUtils.isEmpty(phoneFile.getPath())){
                        continue;
                    }

                    // A directory is always treated as in use, with no record lookup and no
                    // usingType set.
                    if (phoneFile.getType() == FileUtils2.TYPE_DIRECTORY) {
                        phoneFile.setUsing(true);
                        continue;
                    }

                    // A state below 2 counts as in use, and 2 or above as free. A state of 1 marks
                    // the file in use, while 3 marks it free.
                    int usingState = usageRecordManager.queryStateByLocalUrl(phoneFile.getPath());
                    if (usingState < 2) {
                        phoneFile.setUsing(true);
                    } else {
                        phoneFile.setUsing(false);
                    }
                    // The raw state is stored even for free files, so callers can tell states
                    // apart.
                    phoneFile.setUsingType(usingState);
                }

                // A stopped check sends no MSG_CHECK_DONE, so onCheckFinished is not called for
                // it.
                if (!checkCancelled) {
                    messageHandler.sendEmptyMessage(MSG_CHECK_DONE);
                }
            }
        });

    }

    /**
     * 删除文件前检查是否有同步任务，这里不走状态的回调，而是弹出对话框，确认是否删除，如果确认删除，走状态回调
     */
    public void checkUsageForDelete(final Context context, final PhoneFile file) {
        // Checks a single file before deleting it. If the file is in use, only a toast is shown
        // and nothing is deleted. If it is free, a confirm dialog decides.
        cachedExecutor.execute(new Runnable() {
            @Override
            public void run() {

                int usingState = usageRecordManager.queryStateByLocalUrl(file.getPath());

                // Uses the same below-2 rule as checkUsage.
                if (usingState < 2) {
                    file.setUsing(true);
                    file.setUsingType(usingState);
                    messageHandler.sendMessage(messageHandler.obtainMessage(MSG_TRANSFER_TIP,
                            new TransferTip(context, usingState)));
                } else {
                    file.setUsing(false);
                    file.setUsingType(usingState);
                    messageHandler.sendMessage(messageHandler.obtainMessage(MSG_CONFIRM_DELETE,
                            new ConfirmDeleteRequest(context, file)));
                }
            }
        });
    }

    /**
     * 上传文件前检查是否有同步任务，这里不走状态的回调，而是弹出tip，如果没有记录，则上传
     */
    public void checkUsageForUpload(final Context context, final PhoneFile file) {
        // Checks a single file before uploading it. If the file is in use, a toast is shown. If it
        // is free, it is handed to uploadFilesIfReady, which queues a second cached-pool task for
        // the folder check.
        cachedExecutor.execute(new Runnable() {
            @Override
            public void run() {

                int usingState = usageRecordManager.queryStateByLocalUrl(file.getPath());

                if (usingState < 2) {
                    file.setUsing(true);
                    file.setUsingType(usingState);
                    messageHandler.sendMessage(messageHandler.obtainMessage(MSG_TRANSFER_TIP,
                            new TransferTip(context, usingState)));
                } else {
                    file.setUsing(false);
                    file.setUsingType(usingState);
                    List<PhoneFile> files = new ArrayList<>();
                    files.add(file);
                    uploadFilesIfReady(context, files);
                }
            }
        });
    }

    // 停止使用检查
    public void stopChecking() {
        // Affects only a running checkUsage loop, not checkUsageForDelete or checkUsageForUpload.
        checkCancelled = true;
    }

    // 停止文件的扫描
    public void stopScan() {
        // MediaScanTasks stop at their next row and skip their final message. The three
        // MediaLibrary tasks don't read this flag, and onFilesLoaded still fires once the pool
        // terminates.
        scanCancelled = true;
    }

    /**
     * 打开对应的文件
     */
    public void openFile(Context context, PhoneFile phoneFile) {
        // Only audio, video, apk and document files get an intent. Any other type, including
        // images and zips, does nothing.
        Intent intent = null;
        switch (phoneFile.getType()){
            case FileUtils2.TYPE_AUDIO:
                intent = FileUtils2.createAudioIntent(phoneFile.getPath());
                break;
            case FileUtils2.TYPE_VIDEO:
                UMengUtils.logEvent(context, "STORAGE_VIDEO_PLAY");
                intent = FileUtils2.createVideoIntent(phoneFile.getPath());
                break;
            case FileUtils2.TYPE_APK:
                intent = FileUtils2.createApkIntent(phoneFile.getPath());
                break;
            case FileUtils2.TYPE_DOCUMENT:
                intent = FileUtils2.createTextIntent(phoneFile.getPath());
                break;
        }

        if(intent != null){
            context.startActivity(intent);
        }
    }

    /**
     * One of cpuCount tasks that share a scan. Each runs its own full query of the external files
     * table and handles every cpuCount-th row, sorting the rows into the document, apk, zip and
     * other lists.
     */
    private class MediaScanTask implements Runnable {

        private int startIndex;
        private Cursor cursor;
        /**
         * The pool of the scan that created this task. If it no longer equals scanExecutor, a
         * newer scan has started.
         */
        private final ExecutorService pool;

        public MediaScanTask(int startIndex, ExecutorService pool) {
            this.startIndex = startIndex;
            this.pool = pool;
        }

        @Override
        public void run() {

            // No selection and no sort order, so every task walks the same full row set in the
            // provider's order.
            cursor = ZLApplication.getInstance().getContentResolver().query(MediaStore.Files.getContentUri("external"), new
                    String[]{
                    MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files
                    .FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_ADDED}, null, null, null);

            int idIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns._ID);
            int dataIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
            int sizeIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.SIZE);
            int dateIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED);

            // 每个线程处理 startIndex + cpuCount * n 位置的记录
            int num = 0;

            // num++ runs before the cancel check. The loop ends when moveToPosition steps past the
            // last row, or once a later scan has replaced this task's pool.
            while (cursor.moveToPosition(startIndex + cpuCount * (num++)) && !scanCancelled && pool == scanExecutor) {
                int _id = cursor.getInt(idIndex);
                String filePath = cursor.getString(dataIndex);
                long fileSize = cursor.getLong(sizeIndex);
                // DATE_ADDED is stored in seconds. Multiplying by 1000 gives milliseconds, so
                // 1700000000 becomes 1700000000000.
                long addDate = cursor.getLong(dateIndex) * 1000;
                // Keeps the text after the last '/'. A path with no '/' gives lastIndexOf -1, so
                // the whole path becomes the name.
                String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);

                // Video, image and audio rows are skipped here because the MediaLibrary tasks fill
                // those lists.
                switch (FileUtils2.getFileTypeByName(filePath)) {
                    case FileUtils2.TYPE_VIDEO:
                    case FileUtils2.TYPE_IMAGE:
                    case FileUtils2.TYPE_AUDIO:
                        break;
                    case FileUtils2.TYPE_DOCUMENT:
                        // Rows whose file no longer exists on disk are dropped.
                        if (new File(filePath).exists()) {
                            PhoneFile phoneFile = new PhoneFile(filePath,
                                    fileName, fileSize, addDate, FileUtils2.TYPE_DOCUMENT, _id);
                            // Several scan threads add to the same ArrayList, so each add locks on
                            // that list.
                            synchronized (documentFiles) {
                                documentFiles.add(phoneFile);
                            }
                        }
                        break;
                    case FileUtils2.TYPE_APK:
                        if (new File(filePath).exists()) {
                            PhoneFile phoneFile = new PhoneFile(filePath,
                                    fileName, fileSize, addDate, FileUtils2.TYPE_APK, _id);
                            synchronized (apkFiles) {
                                apkFiles.add(phoneFile);
                            }
                        }
                        break;
                    case FileUtils2.TYPE_ZIP:
                        if (new File(filePath).exists()) {
                            PhoneFile phoneFile = new PhoneFile(filePath,
                                    fileName, fileSize, addDate, FileUtils2.TYPE_ZIP, _id);
                            synchronized (zipFiles) {
                                zipFiles.add(phoneFile);
                            }
                        }
                        break;
                    default:
                        // The dot can be anywhere in the path, so "/sdcard/a.b/readme" counts.
                        // These rows are added without an existence check.
                        if (filePath.contains(".")) {
                            // 如果包含“.”就添加到其它文件
                            PhoneFile phoneFile = new PhoneFile(filePath,
                                    fileName, fileSize, addDate, FileUtils2.TYPE_OTHER, _id);
                            synchronized (otherFiles) {
                                otherFiles.add(phoneFile);
                            }
                        }
                        break;
                }
            }

            // Closed on each exit from the loop, whether the rows ran out, the scan was stopped or
            // a newer scan replaced the pool.
            if (cursor != null) {
                cursor.close();
            }

            // The 10 ms delay gives this task time to leave the pool, so the handler is more
            // likely to see it terminated.
            if (!scanCancelled) {
                messageHandler.sendEmptyMessageDelayed(MSG_ALL_LISTS_READY, 10);
            }
        }
    }

    /**
     * Carries the Context and file from the worker thread to the handler, which shows the delete
     * dialog.
     */
    private class ConfirmDeleteRequest {
        Context context;
        PhoneFile file;

        public ConfirmDeleteRequest(Context context, PhoneFile file) {
            this.context = context;
            this.file = file;
        }
    }

    /**
     * Carries the Context and usingState from the worker thread to the handler, which picks the
     * toast.
     */
    private class TransferTip {
        Context context;
        int state;

        public TransferTip(Context context, int state) {
            this.context = context;
            this.state = state;
        }
    }

    /**
     * Removes later entries whose path equals an earlier one and keeps the first. j walks down
     * from the end, so a removal never shifts an entry that is still to be checked. [a, b, a]
     * becomes [a, b]. Null entries are skipped and kept.
     */
    private void removeDuplicates(List<PhoneFile> files){
        for(int i = 0; i < files.size() - 1;i++){

            for(int j = files.size() - 1; j > i; j--){
                if(files.get(j) == null || files.get(i) == null){
                    continue;
                }
                if(files.get(j).getPath().equals(files.get(i).getPath())){
                    files.remove(j);
                }
            }
        }
    }
}
