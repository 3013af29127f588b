/*
 * Runs SMB storage work against a router share on background threads and hands each result back
 * through one Handler, which calls the matching listener on the thread that built it. Scans and
 * selection loads run on their own threads. They guard shared lists with a current-thread field
 * plus a cancel flag, so a newer call or a cancel stops an older worker from publishing. Other
 * jobs (USB check, folder listing, download records, deletes, in-use checks, single-file
 * downloads) go through a cached thread pool. A transfer state below 2 from SmbTaskManager marks a
 * path busy and blocks deletion or re-download with a toast. A result whose listener is unset when
 * the message arrives is dropped.
 */
package com.quarinor.zlapp.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.backup.SmbTaskManager;
import com.quarinor.zlapp.backup.TransferManager;
import com.quarinor.zlapp.backup.TransferTask;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.SmbFileListEvent;
import com.quarinor.zlapp.models.storage.PhoneFile;
import com.quarinor.zlapp.models.storage.RouterSmbFile;
import com.quarinor.zlapp.models.storage.UsbStorageGetModel;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileUtils2;
import com.quarinor.zlapp.utils.SmbUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

public class SmbFileManager {
    /**
     * Lazily created by getInstance and shared by every caller, so listeners and category lists
     * set by one screen are seen by the next.
     */
    private static SmbFileManager instance;
    /**
     * Codes 0 to 9 are the msg.what values the handler switches on; each worker posts one of them
     * to reach a listener or show UI on the handler's thread.
     */
    private final int msgCategorized = 0;
    private final int msgFilesLoaded = 1;
    private final int msgListReady = 2;
    private final int msgDownloadResult = 3;
    private final int msgScanDone = 4;
    private final int msgDeleted = 5;
    private final int msgDownloadDone = 6;
    private final int msgUsbCheck = 7;
    private final int msgTransferNotice = 8;
    private final int msgConfirmDelete = 9;
    /**
     * One listener per kind; each setter replaces the previous one, and a null listener makes the
     * handler drop that message.
     */
    private CategorizedListener categoryListener;
    private LoadedFilesListener loadedFilesListener;
    private FileListListener fileListListener;
    private UsbCheckListener usbCheckListener;
    /**
     * Appended to each USB device path by checkUsbStorage; the leading and trailing slashes make
     * it a folder under the device root.
     */
    private final String defaultFolder = "/my quarinor/";
    /**
     * Category buckets filled by collectFiles and handed by reference to CategorizedListener, so a
     * listener holding them sees the next scanPath clear them.
     */
    private List<SmbFile> videoFiles = new ArrayList();
    private List<SmbFile> imageFiles = new ArrayList();
    private List<SmbFile> audioFiles = new ArrayList();
    private List<SmbFile> documentFiles = new ArrayList();
    private List<SmbFile> apkFiles = new ArrayList();
    private List<SmbFile> zipFiles = new ArrayList();
    private List<SmbFile> otherFiles = new ArrayList();
    /**
     * Gets every file collectFiles places in a bucket; scanPath does not clear it, so it grows
     * across scans.
     */
    private List<SmbFile> allFiles = new ArrayList();
    private Handler handler;
    /**
     * A cached pool, so each submitted job gets an idle or new thread and jobs can run
     * concurrently with one another.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Filled by loadFiles and passed by reference to LoadedFilesListener.
     */
    private List<RouterSmbFile> selectedFiles = new ArrayList();
    /**
     * Plain booleans set by the cancel methods; workers only read them between items, so a cancel
     * takes effect at the next check, not mid-item.
     */
    private boolean checkCancelled = false;
    private boolean loadCancelled = false;
    private boolean scanCancelled = false;
    /**
     * Volatile so a worker's identity check sees the latest thread; a worker that no longer
     * matches stops and posts nothing.
     */
    private volatile Thread scanThread;
    private volatile Thread loadThread;
    /**
     * Queried by path for transfer state and given a new TransferTask row for each recorded
     * download.
     */
    private SmbTaskManager recordStore;
    /**
     * Receives the same TransferTask as recordStore through enqueueTask in recordDownloads.
     */
    private TransferManager uploadRecordStore;

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test stops two racing callers from each building one.
     */
    public static SmbFileManager getInstance() {
        if (instance == null) {
            synchronized (StorageFileManager.class) {
                if (instance == null) {
                    instance = new SmbFileManager();
                }
            }
        }
        return instance;
    }

    @SuppressLint("HandlerLeak")
    public SmbFileManager() {
        recordStore = SmbTaskManager.getInstance(ZLApplication.getInstance());
        uploadRecordStore = TransferManager.getInstance(ZLApplication.getInstance());
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case msgCategorized:
                        if (categoryListener != null) {
                            categoryListener.onCategorized(videoFiles, imageFiles, audioFiles,
                                    documentFiles, apkFiles, zipFiles, otherFiles);
                        }
                        break;
                    case msgFilesLoaded:
                        if (loadedFilesListener != null) {
                            loadedFilesListener.onFilesSelected(selectedFiles);
                        }
                        break;
                    case msgListReady:
                        if (fileListListener != null) {
                            // msg.obj is the list built by listDirectory for one folder level.
                            fileListListener.onFilesLoaded((List<RouterSmbFile>) msg.obj);
                        }
                        break;
                    case msgDownloadResult:
                        if (fileListListener != null) {
                            // arg1 is 1 only when DownloadTask has a finished local file in obj;
                            // any other value reports failure with no file.
                            if (msg.arg1 == 1) {
                                fileListListener.onDownloadResult(true, (PhoneFile) msg.obj);
                            } else {
                                fileListListener.onDownloadResult(false, null);
                            }
                        }
                        break;
                    case msgScanDone:
                        if (fileListListener != null) {
                            fileListListener.onScanFinished();
                        }
                        break;
                    case msgDeleted:
                        if (fileListListener != null) {
                            fileListListener.onFilesDeleted((List<RouterSmbFile>) msg.obj);
                        }
                        break;
                    case msgDownloadDone:
                        if (fileListListener != null) {
                            fileListListener.onDownloadFinished();
                        }
                        break;
                    case msgUsbCheck:
                        if (usbCheckListener != null) {
                            // Unboxes the Boolean that checkUsbStorage posted as obj.
                            usbCheckListener.onUsbChecked((Boolean) msg.obj);
                        }
                        break;
                    case msgTransferNotice:
                        // notice.type holds the raw transfer state: 1 shows the uploading toast, 0
                        // the downloading toast, and any other state below 2 shows nothing.
                        TransferNotice notice = (TransferNotice) msg.obj;
                        if (notice.context != null) {
                            if (notice.type == 1) {
                                DeviceUtils.showToast(notice.context, R.string.file_uploading);
                            } else if (notice.type == 0) {
                                DeviceUtils.showToast(notice.context, R.string.file_downloading);
                            }
                        }
                        break;
                    case msgConfirmDelete:
                        DeleteConfirmRequest r = (DeleteConfirmRequest) msg.obj;
                        // Confirm wraps the one file in a list and hands it to deleteFromDevice;
                        // cancel leaves the file untouched.
                        DialogManager.getInstance().showConfirmDialogById(r.context,
                                R.string.confirm_delete_file,
                                new ConfirmDialog2.ConfirmClickCallback() {
                                    @Override
                                    public void onCancel() {
                                    }

                                    @Override
                                    public void onConfirm() {
                                        List<RouterSmbFile> file = new ArrayList<>();
                                        file.add(r.file);
                                        deleteFromDevice(file);
                                    }
                                });
                        break;
                    default:
                }
            }
        };
    }

    public void setCategoryListener(CategorizedListener l) {
        this.categoryListener = l;
    }

    public void setLoadedFilesListener(LoadedFilesListener l) {
        this.loadedFilesListener = l;
    }

    public void setFileListListener(FileListListener l) {
        this.fileListListener = l;
    }

    public void setUsbCheckListener(UsbCheckListener l) {
        this.usbCheckListener = l;
    }

    /**
     * Tries each USB device in list order and stops at the first whose share folder is accessible,
     * saving that path as the upload path; an empty list posts false.
     */
    public void checkUsbStorage(boolean isMiniRouter, final String route,
                                final List<UsbStorageGetModel.StorageList> dataList) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Boolean flag = false;
                for (UsbStorageGetModel.StorageList data : dataList) {
                    String uploadPath;
                    // For a device dev "sda1" this gives gateway + "/media/sda1/my quarinor/";
                    // otherwise route sits between the gateway and the device name.
                    if (isMiniRouter) {
                        uploadPath =
                                DeviceUtils.getGatewayIp() + "/media/" + data.getDev() + defaultFolder;
                    } else {
                        uploadPath = DeviceUtils.getGatewayIp() + route + data.getDev() + defaultFolder;
                    }
                    SmbFile smbFile = SmbUtils.getSmbFile(uploadPath);
                    if (SmbUtils.isAccessible(smbFile)) {
                        AppPreferences.getInstance().setUploadPath(uploadPath);
                        flag = true;
                        break;
                    }
                }
                // Posted after the loop whatever the outcome, so UsbCheckListener always hears
                // exactly one result per call.
                handler.sendMessage(handler.obtainMessage(msgUsbCheck, flag));
            }
        });
    }

    /**
     * Starts a fresh recursive scan of path on a new thread, replacing any scan already running.
     */
    public void scanPath(final String path) {
        scanCancelled = false;
        // Setting scanThread to null under the lock waits for an old worker to finish any add in
        // progress; after that its identity check fails, so it cannot add to the lists being
        // cleared below.
        synchronized (this) {
            scanThread = null;
        }
        videoFiles.clear();
        imageFiles.clear();
        audioFiles.clear();
        documentFiles.clear();
        apkFiles.clear();
        zipFiles.clear();
        otherFiles.clear();

        Thread scanner = new Thread(new Runnable() {
            @Override
            public void run() {
                SmbFile smb = SmbUtils.getSmbFile(path);
                collectFiles(smb);
                // Posts only when neither cancelScan nor a newer scanPath happened while
                // collecting.
                if (!scanCancelled && Thread.currentThread() == scanThread) {
                    handler.sendEmptyMessage(msgCategorized);
                }
            }
        });
        // Assigned before start so the worker's first identity check already sees itself as
        // current; starting first could let it see null and stop at once.
        scanThread = scanner;
        scanner.start();
    }

    /**
     * Depth-first walk: folders recurse, files go into one category bucket; the cancel flag and
     * thread identity are checked before every entry so a stale scan unwinds quickly.
     */
    private void collectFiles(SmbFile file) {
        if (!scanCancelled) {
            List<SmbFile> subFiles = new ArrayList<>();
            subFiles = SmbUtils.listSmbFiles(file);
            // A null listing, such as an unreadable folder, is skipped rather than ending the
            // scan.
            if (subFiles != null) {
                for (SmbFile file1 : subFiles) {
                    if (!scanCancelled && Thread.currentThread() == scanThread) {
                        if (SmbUtils.isDirectory(file1)) {
                            collectFiles(file1);
                        } else {
                            // The identity recheck and the adds share the lock with scanPath's
                            // reset, so a file is added only while this thread is still the
                            // current scan.
                            synchronized (this) {
                            if (Thread.currentThread() != scanThread) {
                                return;
                            }
                            // Any other type goes to otherFiles.
                            int type = FileUtils2.getFileTypeByName(file1.getName());
                            switch (type) {
                                case FileUtils2.TYPE_VIDEO:
                                    videoFiles.add(file1);
                                    break;
                                case FileUtils2.TYPE_IMAGE:
                                    imageFiles.add(file1);
                                    break;
                                case FileUtils2.TYPE_AUDIO:
                                    audioFiles.add(file1);
                                    break;
                                case FileUtils2.TYPE_DOCUMENT:
                                    documentFiles.add(file1);
                                    break;
                                case FileUtils2.TYPE_APK:
                                    apkFiles.add(file1);
                                    break;
                                case FileUtils2.TYPE_ZIP:
                                    zipFiles.add(file1);
                                    break;
                                default:
                                    otherFiles.add(file1);
                                    break;
                            }
                            allFiles.add(file1);
                            }
                        }
                    } else {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Records each file as a queued download on a pool thread and posts msgDownloadDone once after
     * the whole batch, also for an empty list.
     */
    public void recordDownloads(final List<RouterSmbFile> files) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (RouterSmbFile file : files) {
                    TransferTask download = new TransferTask();
                    download.setFileType(file.getType());
                    download.setNetUrl(file.getPath());
                    // For download path "/sdcard/dl" and share path ".../Movies/a.mp4" this yields
                    // "/sdcard/dl/a.mp4".
                    download.setLocalUrl(AppPreferences.getInstance().getDownloadPath() + "/" +
                            SmbUtils.getFileName(file.getPath()));
                    download.setLength(file.getSize());
                    // Millisecond timestamp as text; files in one fast loop can share the same
                    // value.
                    download.setSortKey(String.valueOf(System.currentTimeMillis()));
                    download.setType(0);
                    download.setRouterMac(RouterSession.getInstance().getRouterInfo().getMAC());
                    // Marked busy at once so a list showing this file treats it as in use before
                    // any later state check.
                    file.setUsing(true);

                    // The same TransferTask object goes into both stores.
                    recordStore.insertTask(download);
                    uploadRecordStore.enqueueTask(download);

                    // statics when download
                    HashMap<String, String> fields = new HashMap<>();
                    // Folders and unknown types are logged with no FILETYPE field.
                    switch (file.getType()) {
                        case FileUtils2.TYPE_VIDEO:
                            fields.put("FILETYPE", "VIDEO");
                            break;
                        case FileUtils2.TYPE_IMAGE:
                            fields.put("FILETYPE", "IMAGE");
                            break;
                        case FileUtils2.TYPE_AUDIO:
                            fields.put("FILETYPE", "AUDIO");
                            break;
                        case FileUtils2.TYPE_APK:
                            fields.put("FILETYPE", "APK");
                            break;
                        case FileUtils2.TYPE_DOCUMENT:
                            fields.put("FILETYPE", "FILE");
                            break;
                        case FileUtils2.TYPE_ZIP:
                            fields.put("FILETYPE", "ZIP");
                            break;
                        case FileUtils2.TYPE_OTHER:
                            fields.put("FILETYPE", "OTHERS");
                            break;
                    }
                    UMengUtils.logEvent(ZLApplication.getInstance().getApplicationContext(),
                            "STORAGE_DOWNLOAD", fields);
                }
                handler.sendEmptyMessage(msgDownloadDone);
            }
        });
    }

    /**
     * Runs one DownloadTask on the pool; its result arrives as msgDownloadResult.
     */
    public void downloadFile(Context context, RouterSmbFile file) {
        executor.execute(new DownloadTask(context, file));
    }

    /**
     * Lists one folder level on a worker thread. Directories are given TYPE_DIRECTORY, which
     * checkUsing always treats as in use. Other entries are typed by getFileTypeByName.
     */
    public void listDirectory(final SmbFile smbFile) {
        // A null listing yields an empty list, so FileListListener still receives a result.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<RouterSmbFile> files = new ArrayList<>();
                List<SmbFile> listed = SmbUtils.listSmbFiles(smbFile);
                for (SmbFile aSmbFile : listed != null ? listed : new ArrayList<SmbFile>()) {
                    if (SmbUtils.isDirectory(aSmbFile)) {
                        // Strips the last character of the folder name, turning "Movies/" into
                        // "Movies"; file names are kept whole.
                        files.add(new RouterSmbFile(aSmbFile.getPath(),
                                aSmbFile.getName()
                                        .substring(0, aSmbFile.getName().length() - 1),
                                SmbUtils.getLength(aSmbFile), aSmbFile.getLastModified(),
                                FileUtils2.TYPE_DIRECTORY));
                    } else {
                        files.add(new RouterSmbFile(aSmbFile.getPath(), aSmbFile.getName(),
                                SmbUtils.getLength(aSmbFile), aSmbFile.getLastModified(),
                                FileUtils2.getFileTypeByName(aSmbFile.getPath())));
                    }
                }
                handler.sendMessage(handler.obtainMessage(msgListReady, files));
            }
        });
    }

    /**
     * Converts the given SMB files into RouterSmbFile entries on a new thread, replacing any load
     * already running, with the same reset-and-identity scheme as scanPath.
     */
    public void loadFiles(final List<SmbFile> smbFiles) {
        loadCancelled = false;
        synchronized (this) {
            loadThread = null;
        }
        selectedFiles.clear();

        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                for (SmbFile file : smbFiles) {
                    if (!loadCancelled && Thread.currentThread() == loadThread) {
                        // The SMB path goes into the first RouterSmbFile field and the bare name
                        // into the second; the type is taken from the path.
                        String name = file.getPath();
                        String path = file.getName();
                        synchronized (SmbFileManager.this) {
                            if (Thread.currentThread() != loadThread) {
                                break;
                            }
                        selectedFiles
                                .add(new RouterSmbFile(name, path, SmbUtils.getLength(file),
                                        file.getLastModified(), FileUtils2.getFileTypeByName(name)));
                        }
                    } else {
                        break;
                    }
                }
                // Posts only if the run was neither cancelled nor replaced, so a stopped load
                // leaves selectedFiles partly filled with no callback.
                if (!loadCancelled && Thread.currentThread() == loadThread) {
                    handler.sendEmptyMessage(msgFilesLoaded);
                }
            }
        });
        // Set before start for the same reason as scanThread.
        loadThread = loader;
        loader.start();
    }

    /**
     * Resolves each path to an SmbFile on a pool thread and posts one EventBus event with actType
     * and the list, even when the list is empty.
     */
    public void postFileEvent(final int actType, final List<RouterSmbFile> files) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<SmbFile> smbFiles = new ArrayList<>();
                for (RouterSmbFile file : files) {
                    smbFiles.add(SmbUtils.getSmbFile(file.getPath()));
                }
                EventBus.getDefault().post(new SmbFileListEvent(actType, smbFiles));
            }
        });
    }

    /**
     * Only sets the flag; the loader stops at its next item and never posts msgFilesLoaded.
     */
    public void cancelLoading() {
        loadCancelled = true;
    }

    /**
     * Only sets the flag; collectFiles returns at its next check and no msgCategorized is posted.
     */
    public void cancelScan() {
        scanCancelled = true;
    }

    /**
     * Updates each file's in-use fields in place on a pool thread, then posts msgScanDone so the
     * listener can redraw from the same objects; entries with an empty path are left unchanged.
     */
    public void checkUsing(final List<RouterSmbFile> files) {
        checkCancelled = false;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (RouterSmbFile file : files) {
                    if (!checkCancelled) {
                        if (!TextUtils.isEmpty(file.getPath())) {
                            // folders are always marked as in use
                            if (file.getType() != FileUtils2.TYPE_DIRECTORY) {
                                int state =
                                        recordStore.queryStateByNetUrl(file.getPath());
                                // a state below 2 means a transfer of the file is still going on
                                if (state < 2) {
                                    file.setUsing(true);
                                } else {
                                    file.setUsing(false);
                                }
                                // The raw state is stored as well, so callers can tell which kind
                                // of transfer holds the file.
                                file.setUsingType(state);
                            } else {
                                file.setUsing(true);
                            }
                        }
                    } else {
                        // A cancel stops the loop, and the check below then suppresses
                        // msgScanDone.
                        break;
                    }
                }
                if (!checkCancelled) {
                    handler.sendEmptyMessage(msgScanDone);
                }
            }
        });
    }

    /**
     * Checks the file's transfer state first: a busy file (state below 2) gets a toast, anything
     * else gets a delete confirmation whose confirm runs deleteFromDevice.
     */
    public void requestDelete(final Context context, final RouterSmbFile file) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int state = recordStore.queryStateByNetUrl(file.getPath());
                if (state < 2) {
                    file.setUsing(true);
                    file.setUsingType(state);
                    handler.sendMessage(handler.obtainMessage(msgTransferNotice,
                            new TransferNotice(context, state)));
                } else {
                    file.setUsing(false);
                    file.setUsingType(state);
                    handler.sendMessage(handler.obtainMessage(msgConfirmDelete,
                            new DeleteConfirmRequest(context, file)));
                }
            }
        });
    }

    /**
     * Same state check as requestDelete, but a file not in use is passed alone to recordDownloads,
     * which queues it as a download and posts msgDownloadDone.
     */
    public void deleteIfUnused(final Context context, final RouterSmbFile file) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int state = recordStore.queryStateByNetUrl(file.getPath());
                if (state < 2) {
                    file.setUsing(true);
                    file.setUsingType(state);
                    handler.sendMessage(handler.obtainMessage(msgTransferNotice,
                            new TransferNotice(context, state)));
                } else {
                    file.setUsing(false);
                    file.setUsingType(state);
                    List<RouterSmbFile> files = new ArrayList<>();
                    files.add(file);
                    recordDownloads(files);
                }
            }
        });
    }

    /**
     * Takes effect at the next file in checkUsing and also suppresses msgScanDone.
     */
    public void cancelCheck() {
        checkCancelled = true;
    }

    /**
     * Deletes each file on the share one by one and posts only those whose delete succeeded, so
     * FileListListener may get a shorter or empty list.
     */
    public void deleteFromDevice(final List<RouterSmbFile> files) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<RouterSmbFile> deleted = new ArrayList<>();
                for (RouterSmbFile file : files) {
                    // Folders and unknown types leave fields empty, so both delete events are
                    // logged without FILETYPE.
                    HashMap<String, String> fields = new HashMap<>();
                    switch (file.getType()) {
                        case FileUtils2.TYPE_VIDEO:
                            fields.put("FILETYPE", "VIDEO");
                            break;
                        case FileUtils2.TYPE_IMAGE:
                            fields.put("FILETYPE", "IMAGE");
                            break;
                        case FileUtils2.TYPE_AUDIO:
                            fields.put("FILETYPE", "AUDIO");
                            break;
                        case FileUtils2.TYPE_APK:
                            fields.put("FILETYPE", "APK");
                            break;
                        case FileUtils2.TYPE_DOCUMENT:
                            fields.put("FILETYPE", "FILE");
                            break;
                        case FileUtils2.TYPE_ZIP:
                            fields.put("FILETYPE", "ZIP");
                            break;
                        case FileUtils2.TYPE_OTHER:
                            fields.put("FILETYPE", "OTHERS");
                            break;
                    }

                    // statics when delete from device
                    UMengUtils.logEvent(ZLApplication.getInstance().getApplicationContext(),
                            "STORAGE_DELETE_DEVICE", fields);
                    SmbFile smbFile = SmbUtils.getSmbFile(file.getPath());
                    // A failed delete is skipped silently; the loop continues with the next file.
                    if (SmbUtils.deleteSmbFile(smbFile)) {
                        deleted.add(file);
						
                        UMengUtils
                                .logEvent(ZLApplication.getInstance().getApplicationContext(),
                                "STORAGE_DELETE_SUCCESS_DEVICE", fields);
                    }
                }
                handler.sendMessage(handler.obtainMessage(msgDeleted, deleted));
            }
        });
    }

    /**
     * The lists are the live buckets from collectFiles, not copies.
     */
    public interface CategorizedListener {
        void onCategorized(List<SmbFile> videos, List<SmbFile> images, List<SmbFile> audios,
                           List<SmbFile> documents,
                           List<SmbFile> apks, List<SmbFile> zips, List<SmbFile> others);
    }

    public interface LoadedFilesListener {
        void onFilesSelected(List<RouterSmbFile> files);
    }

    /**
     * Every method here is called on the handler's thread.
     */
    public interface FileListListener {
        void onFilesLoaded(List<RouterSmbFile> files);

        void onDownloadResult(boolean success, PhoneFile file);

        void onFilesDeleted(List<RouterSmbFile> filesDeleted);

        void onScanFinished();

        void onDownloadFinished();
    }

    public interface UsbCheckListener {
        void onUsbChecked(boolean isAccessAble);
    }

    /**
     * Carries the context and file from requestDelete's worker to the handler, where the dialog
     * needs the main thread.
     */
    private class DeleteConfirmRequest {
        Context context;
        RouterSmbFile file;

        public DeleteConfirmRequest(Context context, RouterSmbFile file) {
            this.context = context;
            this.file = file;
        }
    }

    /**
     * type is the transfer state from SmbTaskManager, not a separate code.
     */
    private class TransferNotice {
        Context context;
        int type;

        public TransferNotice(Context context, int type) {
            this.context = context;
            this.type = type;
        }
    }

    /**
     * Copies one share file to external storage and posts exactly one msgDownloadResult, except
     * when the copy itself throws, where the catch and finally both post.
     */
    private class DownloadTask implements Runnable {
        private Context context;
        private RouterSmbFile file;

        public DownloadTask(Context context, RouterSmbFile file) {
            this.context = context;
            this.file = file;
        }

        @Override
        public void run() {
            String localOutFile = null;
            long fileLength = 0L;
            long downloaded = 0L;
            File localFile = null;
            boolean reported = false;
            // Created only if absent; mkdir makes just this one level.
            File temp = new File(Environment.getExternalStorageDirectory() + "/phiwifiDownload/");
            if (!temp.exists()) {
                temp.mkdir();
            }

            // Asks the media scanner to index the folder; this is sent before the copy, so the new
            // file is not yet there.
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                    Uri.parse("file://" + Environment.getExternalStorageDirectory()
                            + "/phiwifiDownload/")));

            SmbFile smbFile = SmbUtils.getSmbFile(file.getPath());
            // This expected length decides success in finally: the copy counts as complete only
            // when the bytes read equal it.
            fileLength = SmbUtils.getLength(smbFile);
            try {
                localOutFile = temp.getPath() + "/" + SmbUtils.getFileName(smbFile.getPath());
                // The share stream is opened before the local checks, so a missing remote file
                // fails into the catch.
                SmbFileInputStream inputStream = new SmbFileInputStream(smbFile);

                localFile = new File(localOutFile);
                RandomAccessFile outputStream = null;
                if (localFile.exists()) {
                    // A local file of the same length is treated as already downloaded: success is
                    // reported at once and reported stops finally from posting again.
                    if (localFile.length() == fileLength) {
                        PhoneFile file = new PhoneFile(localOutFile, localFile.getName(),
                                localFile.length(), localFile.lastModified(),
                                FileUtils2.getFileTypeByName(localOutFile));
                        handler.sendMessage(handler.obtainMessage(msgDownloadResult, 1, 0, file));
                        reported = true;
                        return;
                    } else {
                        // "a.mp4" with a different length is saved as "a(1).mp4", or "a(2).mp4" if
                        // that exists; a name with no dot makes substring throw and the catch
                        // reports failure.
                        int separator = localOutFile.lastIndexOf(".");
                        String head = localOutFile.substring(0, separator);
                        String tail = localOutFile.substring(separator);

                        int count = 1;
                        File unique = new File(head + "(" + count + ")" + tail);
                        while (unique.exists()) {
                            count++;
                            unique = new File(head + "(" + count + ")" + tail);
                        }
                        unique.createNewFile();
                        outputStream =
                                new RandomAccessFile(head + "(" + count + ")" + tail, "rwd");
                        localOutFile = head + "(" + count + ")" + tail;
                        localFile = unique;
                    }
                } else {
                    localFile.createNewFile();
                    outputStream = new RandomAccessFile(localOutFile, "rwd");
                }

                // Pre-sizes the file to the expected length and writes from the start; "rwd" mode
                // syncs each content write to storage.
                outputStream.setLength(fileLength);
                outputStream.seek(0L);
                int len;
                // 32 KB buffer; downloaded counts the bytes actually read, so a short read still
                // sums correctly.
                byte array[] = new byte[32768];
                while ((len = inputStream.read(array)) != -1) {
                    downloaded += len;
                    outputStream.write(array, 0, len);
                }

                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(msgDownloadResult, 0, 0, null));
            } finally {
                // Success needs the byte count to match: a 0-byte file reads 0 and succeeds, while
                // a stream that ended early falls to the failure branch.
                if (!reported && downloaded == fileLength && localFile != null) {
                    PhoneFile file =
                            new PhoneFile(localOutFile, localFile.getName(), localFile.length(),
                                    localFile.lastModified(),
                                    FileUtils2.getFileTypeByName(localOutFile));
                    handler.sendMessage(handler.obtainMessage(msgDownloadResult, 1, 0, file));
                } else if (!reported) {
                    handler.sendMessage(handler.obtainMessage(msgDownloadResult, 0, 0, null));
                }
            }
        }


    }
}
