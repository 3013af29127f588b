/*
 * Runs SMB uploads and downloads one at a time per direction and reports outcomes and stored task
 * lists to listeners. enqueueTask appends to downloadQueue or uploadQueue and starts a task when
 * it becomes the only entry. The head of each list is the task whose worker is running. Workers
 * run on a two-thread pool and are handed handler to report back. When a worker reports
 * completion, pause, failure or interruption, the task leaves its list and the next head starts;
 * once both lists are empty, checkPendingTasks re-reads the store and tells listeners on the main
 * thread whether unfinished tasks remain. Store queries and file deletions run on a separate
 * cached pool and answer through uiHandler, and most list changes hold the TransferManager class
 * lock.
 */
package com.quarinor.zlapp.backup;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.BooleanStateEvent;
import com.quarinor.zlapp.events.ConnectedEvent;
import com.quarinor.zlapp.events.PhoneFileListLoadedEvent;
import com.quarinor.zlapp.events.SyncRefreshEvent;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.storage.PhoneFile;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FileUtils2;
import com.quarinor.zlapp.utils.SmbUtils;
import com.quarinor.zlapp.views.TipDialog2;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jcifs.smb.SmbFile;

public class TransferManager {
    /**
     * Codes 10 to 14 are handled by handler, 17 to 19 and 21 by uiHandler, and 20 by
     * resultHandler. Codes 15 and 16 have no case in this class, so a message carrying either is
     * ignored here.
     */
    public static final int MSG_COMPLETE = 10;
    public static final int MSG_CANCEL = 11;
    public static final int MSG_PAUSE = 12;
    public static final int MSG_FAIL = 13;
    public static final int MSG_INTERRUPT = 14;
    public static final int MSG_WAIT = 15;
    public static final int MSG_DONE = 16;
    public static final int MSG_LOCAL_LIST = 17;
    public static final int MSG_REMOTE_LIST = 18;
    public static final int MSG_REFRESH = 19;
    public static final int MSG_CHECK_RESULT = 20;
    public static final int MSG_DELETED = 21;

    /**
     * Single shared instance, built lazily by getInstance.
     */
    private static TransferManager instance;

    /**
     * Context from the first getInstance call; contexts passed later are ignored because the
     * instance already exists.
     */
    private Context context;
    private SmbTaskManager store;
    private ListListener listListener;
    private TaskCallback callback;
    private ResultListener resultListener;

    /**
     * Most recently started upload worker. Each startTask for an upload overwrites it, and it is
     * what cancelUpload, prioritizeUpload and stopAll signal.
     */
    private SmbTransferTask uploadWorker;
    /**
     * Most recently started download worker. Each startTask for a download overwrites it, and it
     * is what cancelDownload, prioritizeDownload and stopAll signal.
     */
    private SmbDownloadTask downloadWorker;

    /**
     * Two threads run the transfer workers; a third submitted worker waits until one of them is
     * free.
     */
    private ExecutorService workerPool;
    /**
     * Runs store queries, file deletions and resumeAllTasks off the caller's thread.
     */
    private ExecutorService cachedPool;

    /**
     * Separate list used by startNextPending, moveToFront, cancelPendingTask and clearPending;
     * enqueueTask never adds to it.
     */
    private LinkedList<TransferTask> taskQueue = new LinkedList();
    /**
     * Downloads in start order. The head is the task whose worker was started for it, and it stays
     * in the list until its worker reports back.
     */
    private LinkedList<TransferTask> downloadQueue = new LinkedList();
    /**
     * Uploads in start order. The head is the running upload and stays here until its worker
     * reports back.
     */
    private LinkedList<TransferTask> uploadQueue = new LinkedList();

    /**
     * Built without an explicit Looper, so it runs on the looper of the thread that first creates
     * the manager. Workers send the outcome codes with the task as msg.obj.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            TransferTask task = (TransferTask) msg.obj;
            switch (msg.what) {
                // A finished task is reported, then removed by uniqueId, and onTaskDone starts the
                // next head of the same direction.
                case TransferManager.MSG_COMPLETE:
                    if (null != TransferManager.this.callback) {
                        TransferManager.this.callback.onTaskComplete(task);
                    }
                    // remember the local copy of a finished video upload by name and length
                    if (task.getType() == TransferTask.TYPE_UPLOAD && task
                            .getFileType() == FileUtils2.TYPE_VIDEO) {
                        Uri uri = Uri.fromFile(new File(task.getLocalUrl()));
                        if (!com.geniusgithub.mediaplayer.dlna.control.b.a_2.b.containsKey(task.getNetUrl().substring(
                                task.getNetUrl().lastIndexOf("/") + 1, task
                                        .getNetUrl().lastIndexOf(".")) + task
                                .getLength())) {
                            com.geniusgithub.mediaplayer.dlna.control.b.a_2.b.put(task.getNetUrl().substring(task.getNetUrl()
                                    .lastIndexOf("/") + 1, task.getNetUrl()
                                    .lastIndexOf(".")) + task.getLength(), uri
                                    .toString());
                        }
                    }
                    // Removal must come before onTaskDone, which starts whatever is then at the
                    // head of the list.
                    TransferManager.this.removeFromQueue(task);
                    TransferManager.this.onTaskDone(task.getType());
                    break;
                // Unlike the other outcomes, a cancel only notifies the callback: the task stays
                // in its list and nothing new is started here.
                case TransferManager.MSG_CANCEL:
                    if (null != TransferManager.this.callback) {
                        TransferManager.this.callback.onTaskCancel(task);
                    }
                    break;
                case TransferManager.MSG_PAUSE:
                    if (null != TransferManager.this.callback) {
                        TransferManager.this.callback.onTaskPause(task);
                    }
                    TransferManager.this.removeFromQueue(task);
                    TransferManager.this.onTaskDone(task.getType());
                    break;
                case TransferManager.MSG_FAIL:
                    if (null != TransferManager.this.callback) {
                        TransferManager.this.callback.onTaskFail(task);
                    }
                    TransferManager.this.removeFromQueue(task);
                    TransferManager.this.onTaskDone(task.getType());
                    break;
                // SyncRefreshEvent is posted only when a callback is registered; the queue
                // advances either way.
                case TransferManager.MSG_INTERRUPT:
                    if (null != TransferManager.this.callback) {
                        EventBus.getDefault().post(new SyncRefreshEvent());
                        TransferManager.this.callback.onTaskInterrupt(task);
                    }
                    TransferManager.this.removeFromQueue(task);
                    TransferManager.this.onTaskDone(task.getType());
                    break;
                default:
                    break;
            }
            return true;
        }

    });

    /**
     * Bound to the main looper, so the ListListener methods run on the UI thread whichever pool
     * thread sent the message.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TransferManager.MSG_LOCAL_LIST:
                    if (null != TransferManager.this.listListener) {
                        TransferManager.this.listListener.onLocalListLoaded((
                                List) msg.obj);
                    }
                    break;
                case TransferManager.MSG_REMOTE_LIST:
                    if (null != TransferManager.this.listListener) {
                        TransferManager.this.listListener.onRemoteListLoaded((
                                List) msg.obj);
                    }
                    break;
                case TransferManager.MSG_REFRESH:
                    if (null != TransferManager.this.listListener) {
                        TransferManager.this.listListener.onRefresh();
                    }
                    break;
                case TransferManager.MSG_DELETED:
                    if (TransferManager.this.listListener != null) {
                        TransferManager.this.listListener.onTaskUpdated((
                                TransferTask) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Receives the result from checkPendingTasks on the main thread. It passes the result to two
     * EventBus events, the saved show-point flag and resultListener.
     */
    private Handler resultHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == TransferManager.MSG_CHECK_RESULT) {
                boolean hasActiveTask = ((Boolean) msg.obj).booleanValue();
                EventBus.getDefault().post(new ConnectedEvent(hasActiveTask));
                EventBus.getDefault().post(new BooleanStateEvent(hasActiveTask));
                AppPreferences.getInstance().setShowPoint(hasActiveTask);
                if (TransferManager.this.resultListener != null) {
                    TransferManager.this.resultListener.onResult(hasActiveTask);
                }
            }
        }

    };

    /**
     * Returns the live list rather than a copy, so a caller's changes affect startNextPending and
     * moveToFront.
     */
    public LinkedList<TransferTask> getTaskQueue() {
        return this.taskQueue;
    }

    /**
     * Replaces the pending list outright, without taking the class lock.
     */
    public void setTaskQueue(LinkedList<TransferTask> taskQueue) {
        this.taskQueue = taskQueue;
    }

    /**
     * Double-checked lazy creation under the class lock; only the first caller's context is used.
     */
    public static TransferManager getInstance(Context context) {
        if (instance == null) {
            synchronized (TransferManager.class) {
                if (instance == null) {
                    instance = new TransferManager(context);
                }
            }
        }
        return instance;
    }

    private TransferManager(Context context) {
        this.context = context;
        this.workerPool = Executors.newFixedThreadPool(2);
        this.cachedPool = Executors.newCachedThreadPool();
        this.store = SmbTaskManager.getInstance(context);
    }

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public void setListListener(ListListener listListener) {
        this.listListener = listListener;
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Downloads in STATE_ABORTED are not started, while uploads start whatever their state, and
     * other types start nothing. Each call makes a new worker and replaces the stored reference,
     * so only the latest worker per direction can be signalled later.
     */
    private void startTask(TransferTask task) {
        if (task.getType() == TransferTask.TYPE_DOWNLOAD && task.getState() !=
                TransferTask.STATE_ABORTED) {
            this.downloadWorker = new SmbDownloadTask(this.context, this
                    .handler, task);
            this.workerPool.execute(this.downloadWorker);
        } else if (task.getType() == TransferTask.TYPE_UPLOAD) {
            this.uploadWorker = new SmbTransferTask(this.context, this
                    .handler, task);
            this.workerPool.execute(this.uploadWorker);
        }
    }

    /**
     * Starts the next head of the finished task's direction; any type other than download counts
     * as an upload. When both lists are then empty, a store check reports whether unfinished tasks
     * remain.
     */
    private void onTaskDone(int taskType) {
        if (taskType == TransferTask.TYPE_DOWNLOAD) {
            startNextDownload();
        } else {
            startNextUpload();
        }
        if (this.uploadQueue.size() == 0 && this.downloadQueue.size() == 0) {
            checkPendingTasks();
        }
    }

    /**
     * Starts the head of taskQueue without removing it; an empty list does nothing.
     */
    void startNextPending() {
        synchronized (TransferManager.class) {
            if (this.taskQueue.size() != 0) {
                TransferTask pendingTask = this.taskQueue.getFirst();
                startTask(pendingTask);
            }
        }
    }

    /**
     * Relies on the finished task having been removed already, so getFirst is the next waiting
     * download.
     */
    private void startNextDownload() {
        synchronized (TransferManager.class) {
            if (this.downloadQueue.size() != 0) {
                TransferTask pendingTask = this.downloadQueue.getFirst();
                startTask(pendingTask);
            }
        }
    }

    /**
     * Relies on the finished upload having been removed already, so getFirst is the next waiting
     * upload.
     */
    private void startNextUpload() {
        synchronized (TransferManager.class) {
            if (this.uploadQueue.size() != 0) {
                TransferTask pendingTask = this.uploadQueue.getFirst();
                startTask(pendingTask);
            }
        }
    }

    /**
     * Keeps only downloads whose router MAC equals the current session's; when the session MAC is
     * null, the list sent is empty. The lock covers only submitting the job, and the read runs
     * later on cachedPool.
     */
    public void queryLocalTasks() {
        synchronized (TransferManager.class) {
            this.cachedPool.execute(new Runnable() {
                public void run() {
                    List<TransferTask> downloads = TransferManager.this.store
                            .listDownloads();
                    List<TransferTask> filterDownloads = new
                            ArrayList<>();
                    for (TransferTask task : downloads) {
                        if (RouterSession.getInstance().getRouterInfo()
                                .getMAC() != null && task.getRouterMac()
                                .equals(RouterSession.getInstance()
                                        .getRouterInfo().getMAC())) {
                            filterDownloads.add(task);
                        }
                    }
                    TransferManager.this.uiHandler.sendMessage(TransferManager
                            .this.uiHandler.obtainMessage(TransferManager
                            .MSG_LOCAL_LIST,
                            filterDownloads));
                }
            });
        }
    }

    /**
     * Filters the same way as queryLocalTasks, but over stored uploads, and delivers the result to
     * onRemoteListLoaded.
     */
    public void queryRemoteTasks() {
        synchronized (TransferManager.class) {
            this.cachedPool.execute(new Runnable() {
                public void run() {
                    List<TransferTask> uploads = TransferManager.this.store
                            .listUploads();
                    List<TransferTask> filterList = new
                            ArrayList<>();
                    for (TransferTask task : uploads) {
                        if (RouterSession.getInstance().getRouterInfo()
                                .getMAC() != null && task.getRouterMac()
                                .equals(RouterSession.getInstance()
                                        .getRouterInfo().getMAC())) {
                            filterList.add(task);
                        }
                    }
                    TransferManager.this.uiHandler.sendMessage(TransferManager
                            .this.uiHandler.obtainMessage(TransferManager
                            .MSG_REMOTE_LIST, filterList));
                }
            });
        }
    }

    /**
     * Uploads are checked before downloads, and the first unfinished task for the current router
     * sends true at once. For example, one matching upload in STATE_QUEUED gives true without
     * reading downloads. False is sent only when every matching task is STATE_DONE or none match.
     */
    public void checkPendingTasks() {
        synchronized (TransferManager.class) {
            this.cachedPool.execute(new Runnable() {
                public void run() {
                    List<TransferTask> filterList = new
                            ArrayList<>();
                    List<TransferTask> uploads = TransferManager.this.store
                            .listUploads();
                    for (TransferTask task : uploads) {
                        if (RouterSession.getInstance().getRouterInfo()
                                .getMAC() != null && task.getRouterMac()
                                .equals(RouterSession.getInstance()
                                        .getRouterInfo().getMAC()) && task
                                .getState() != TransferTask.STATE_DONE) {
                            TransferManager.this.resultHandler.sendMessage
                                    (TransferManager
                                            .this
                                            .resultHandler.obtainMessage
                                            (TransferManager.MSG_CHECK_RESULT,
                                                    Boolean.valueOf(true)));
                            return;
                        }
                    }
                    List<TransferTask> downloads = TransferManager.this.store
                            .listDownloads();
                    for (TransferTask task : downloads) {
                        if (RouterSession.getInstance().getRouterInfo()
                                .getMAC() != null && task.getRouterMac()
                                .equals(RouterSession.getInstance()
                                        .getRouterInfo().getMAC()) && task
                                .getState() != TransferTask.STATE_DONE) {
                            TransferManager.this.resultHandler.sendMessage
                                    (TransferManager
                                            .this
                                            .resultHandler.obtainMessage
                                            (TransferManager.MSG_CHECK_RESULT,
                                                    Boolean.valueOf(true)));
                            return;
                        }
                    }
                    TransferManager.this.resultHandler.sendMessage
                            (TransferManager
                                    .this
                                    .resultHandler.obtainMessage
                                    (TransferManager.MSG_CHECK_RESULT,
                                            Boolean.valueOf(false)
                                    ));
                }
            });
        }
    }

    /**
     * Re-queues each stored task of the current router that is not done and not already queued by
     * net URL, downloads first. It resets start to 0 and saves that before enqueueTask. It runs on
     * cachedPool, so enqueueTask and any worker start happen on that thread.
     */
    public void resumeAllTasks() {
        TransferManager.this.cachedPool.execute(new Runnable() {
            public void run() {
                List<TransferTask> downloads = TransferManager.this.store
                        .listDownloads();
                for (TransferTask task : downloads) {
                    if (RouterSession.getInstance().getRouterInfo().getMAC()
                            != null && task.getRouterMac().equals(
                            RouterSession
                                    .getInstance().getRouterInfo()
                                    .getMAC()) && !TransferManager.this
                            .isQueued(task) && task.getState() != TransferTask
                            .STATE_DONE) {
                        task.setStart(0);
                        TransferManager.this.store.updateTask(task);
                        TransferManager.this.enqueueTask(task);
                    }
                }
                List<TransferTask> uploads = TransferManager.this.store
                        .listUploads();
                for (TransferTask task : uploads) {
                    if (RouterSession.getInstance().getRouterInfo().getMAC()
                            != null && task.getRouterMac().equals(
                            RouterSession
                                    .getInstance().getRouterInfo()
                                    .getMAC()) && !TransferManager.this
                            .isQueued(task) && task.getState() != TransferTask
                            .STATE_DONE) {
                        task.setStart(0);
                        TransferManager.this.store.updateTask(task);
                        TransferManager.this.enqueueTask(task);
                    }
                }
            }
        });
    }

    /**
     * Signals both latest workers to stop and empties all three lists without changing task
     * states. Unless new tasks are queued meanwhile, a later worker report finds nothing to remove
     * and no head to start.
     */
    public void stopAll() {
        if (this.downloadWorker != null) {
            this.downloadWorker.setRunning(false);
        }
        if (this.uploadWorker != null) {
            this.uploadWorker.setRunning(false);
        }
        clearQueues();
    }

    /**
     * Affects only the running download, matched by net URL; a task still waiting in downloadQueue
     * stays in place.
     */
    public void cancelDownload(TransferTask task) {
        if (this.downloadWorker != null && task.getNetUrl().equals(this
                .downloadWorker.getTask().getNetUrl())) {
            this.downloadWorker.setRunning(false);
        }
    }

    /**
     * Matches the running upload by local path rather than by net URL.
     */
    public void cancelUpload(TransferTask task) {
        if (this.uploadWorker != null && task.getLocalUrl().equals(this
                .uploadWorker.getTask().getLocalUrl())) {
            this.uploadWorker.setRunning(false);
        }
    }

    /**
     * Puts the task right behind the running head and then stops the running worker. Whatever is
     * at the front after the stopped task is dropped starts next. Nothing happens when the queue is
     * empty. It also relies on the stopped worker sending a message that advances
     * the queue, which MSG_CANCEL does not. Nothing happens when no download is running or the
     * task is already the running one.
     */
    public void prioritizeDownload(TransferTask task) {
        synchronized (TransferManager.class) {
            if (this.downloadWorker != null && this.downloadQueue.size() != 0
                    && !this.downloadWorker.getTask()
                    .getNetUrl().equals(task.getNetUrl())) {
                // For example, with [A running, B, C] and C given, the loop drops C to leave [A,
                // B], add(1, C) gives [A, C, B], and then A's worker is told to stop.
                for (int i = 0; i < this.downloadQueue.size(); i++) {
                    if (this.downloadQueue.get(i).getNetUrl().equals(task
                            .getNetUrl())) {
                        this.downloadQueue.remove(i);
                    }
                }
                this.downloadQueue.add(1, task);
                this.downloadWorker.setRunning(false);
            }
        }
    }

    /**
     * Reorders uploads the same way as prioritizeDownload, but matches them by local path instead
     * of net URL.
     */
    public void prioritizeUpload(TransferTask task) {
        synchronized (TransferManager.class) {
            if (this.uploadWorker != null && this.uploadQueue.size() != 0
                    && !this.uploadWorker.getTask()
                    .getLocalUrl().equals(task.getLocalUrl())) {
                for (int i = 0; i < this.uploadQueue.size(); i++) {
                    if (this.uploadQueue.get(i).getLocalUrl().equals(task
                            .getLocalUrl())) {
                        this.uploadQueue.remove(i);
                    }
                }
                this.uploadQueue.add(1, task);
                this.uploadWorker.setRunning(false);
            }
        }
    }

    /**
     * Runs on cachedPool. If the remote file cannot be reached, a check_file_exist dialog is shown
     * on the activity's UI thread. The local file is deleted either way, and MSG_DELETED still
     * reaches onTaskUpdated. The store and the lists are not touched.
     */
    public void deleteTaskFiles(final TransferTask task, final Activity
            activity) {
        this.cachedPool.execute(new Runnable() {
            public void run() {
                File localFile = new File(task.getLocalUrl());
                if (!SmbUtils.isAccessible(SmbUtils.getSmbFile(task
                        .getNetUrl()))) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogManager
                                    .getInstance()
                                    .showMessageDialogById(activity, R.string
                                            .check_file_exist, new TipDialog2.ClickListener() {
                                        @Override
                                        public void onClick() {
                                        }
                                    });

                        }
                    });
                }
                if (localFile.exists()) {
                    localFile.delete();
                }
                TransferManager.this.uiHandler.sendMessage(TransferManager
                        .this.uiHandler.obtainMessage(TransferManager
                                .MSG_DELETED,
                        task));
            }
        });
    }

    /**
     * The local check and any dialog run on the calling thread. When the local file exists, the
     * remote copy at the net URL is deleted on cachedPool if it is reachable, and MSG_DELETED is
     * sent afterwards.
     */
    public void deleteLocalTaskFile(final TransferTask tast, Activity
            activity) {
        File localFile = new File(tast.getLocalUrl());
        if (!localFile.exists()) {
            DialogManager.getInstance().showMessageDialogById(activity, R
                    .string.check_file_exist, new TipDialog2.ClickListener() {
                @Override
                public void onClick() {
                }
            });
        } else {
            this.cachedPool.execute(new Runnable() {
                public void run() {
                    SmbFile file = SmbUtils.getSmbFile(tast.getNetUrl
                            ());
                    if (SmbUtils.isAccessible(file)) {
                        SmbUtils.deleteSmbFile(file);
                    }
                    TransferManager.this.uiHandler.sendMessage
                            (TransferManager
                                    .this.uiHandler
                                    .obtainMessage(TransferManager
                                                    .MSG_DELETED,
                                            tast));
                }
            });
        }
    }

    /**
     * Only tasks marked removable are deleted from the store. When deleteFiles is set, a removable
     * upload also loses its local file and a removable download its remote file. removeQueuedTasks
     * then drops every given task from the lists, removable or not.
     */
    public void removeTasks(final List<TransferTask> tasks, final boolean
            deleteFiles) {
        this.cachedPool.execute(new Runnable() {
            public void run() {
                List<PhoneFile> deleteFileList = new
                        ArrayList<>();
                for (TransferTask task : tasks) {
                    if (task.isRemovable()) {
                        TransferManager.this.store.deleteTask(task);
                        if (deleteFiles) {
                            File localFile = new File(task
                                    .getLocalUrl());
                            if (task.getType() == TransferTask
                                    .TYPE_UPLOAD) {
                                if (localFile.exists() && localFile
                                        .delete()) {
                                    // Only uploads whose local file was actually deleted are
                                    // collected. The event is posted once with all of them and
                                    // skipped when none were.
                                    deleteFileList.add(new
                                            PhoneFile(task
                                            .getLocalUrl(), "", 0L, 0L, task
                                            .getFileType()));
                                }
                            } else {
                                SmbUtils.deleteSmbFile(SmbUtils
                                        .getSmbFile(task
                                                .getNetUrl()));
                            }
                        }
                    }
                }
                if (deleteFileList.size() > 0) {
                    EventBus.getDefault().post(new
                            PhoneFileListLoadedEvent
                            (deleteFileList));
                }
                // Runs after the store deletes, so the MSG_REFRESH that follows sees both the
                // store and the lists updated.
                TransferManager.this.removeQueuedTasks(tasks);
                TransferManager.this.uiHandler.sendMessage(TransferManager
                        .this.uiHandler.obtainMessage(TransferManager
                        .MSG_REFRESH));
            }
        });
    }

    /**
     * The activity flag and events are sent before the lock, even for an aborted task that is not
     * added. A task in STATE_ABORTED is not queued; any other state becomes STATE_QUEUED and is
     * appended.
     */
    public void enqueueTask(TransferTask task) {
        AppPreferences.getInstance().setShowPoint(true);
        EventBus.getDefault().post(new BooleanStateEvent(true));
        EventBus.getDefault().post(new ConnectedEvent(true));
        synchronized (TransferManager.class) {
            if (task.getType() == TransferTask.TYPE_DOWNLOAD) {
                if (task.getState() != TransferTask.STATE_ABORTED) {
                    task.setState(TransferTask.STATE_QUEUED);
                    this.downloadQueue.add(task);
                }
                // Size 1 means this task is the only entry and nothing else is running, so it
                // starts at once; behind a running head it waits for onTaskDone. An aborted
                // download reaching here is skipped by startTask.
                if (this.downloadQueue.size() == 1) {
                    startTask(task);
                }
            } else {
                if (task.getState() != TransferTask.STATE_ABORTED) {
                    task.setState(TransferTask.STATE_QUEUED);
                    this.uploadQueue.add(task);
                }
                // The identity check matters for uploads because startTask does not skip aborted
                // uploads. An aborted task that was not appended must not start while another
                // upload is the sole entry.
                if (this.uploadQueue.size() == 1 && this.uploadQueue.getFirst() == task) {
                    startTask(task);
                }
            }
        }
    }

    /**
     * Removes only the first entry with the same uniqueId from the list for the task's type; no
     * match leaves the lists unchanged.
     */
    private void removeFromQueue(TransferTask item) {
        synchronized (TransferManager.class) {
            String id = item.getUniqueId();
            if (item.getType() == TransferTask.TYPE_DOWNLOAD) {
                for (int i = 0; i < this.downloadQueue.size(); i++) {
                    if (this.downloadQueue.get(i).getUniqueId().equals(id)) {
                        this.downloadQueue.remove(i);
                        return;
                    }
                }
            } else {
                for (int i = 0; i < this.uploadQueue.size(); i++) {
                    if (this.uploadQueue.get(i).getUniqueId().equals(id)) {
                        this.uploadQueue.remove(i);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Scans from the tail. For each given task, it marks the queued object with the same uniqueId
     * as STATE_REMOVED and drops it. A running worker is not signalled.
     */
    public void removeQueuedTasks(List<TransferTask> tasks) {
        synchronized (TransferManager.class) {
            for (TransferTask temp : tasks) {
                if (temp.getType() == TransferTask.TYPE_DOWNLOAD) {
                    for (int i = this.downloadQueue.size() - 1; i >= 0; i--) {
                        TransferTask task = this.downloadQueue
                                .get(i);
                        if (task.getUniqueId().equals(temp.getUniqueId())) {
                            task.setState(TransferTask.STATE_REMOVED);
                            this.downloadQueue.remove(i);
                            break;
                        }
                    }
                } else {
                    for (int i = this.uploadQueue.size() - 1; i >= 0; i--) {
                        TransferTask task = this.uploadQueue
                                .get(i);
                        if (task.getUniqueId().equals(temp.getUniqueId())) {
                            task.setState(TransferTask.STATE_REMOVED);
                            this.uploadQueue.remove(i);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks and clears both transfer lists; taskQueue and the running workers are left alone.
     */
    public void cancelAllQueued() {
        synchronized (TransferManager.class) {
            for (int i = 0; i < this.downloadQueue.size(); i++) {
                this.downloadQueue.get(i).setState(TransferTask
                        .STATE_REMOVED);
            }
            this.downloadQueue.clear();
            for (int i = 0; i < this.uploadQueue.size(); i++) {
                this.uploadQueue.get(i).setState(TransferTask
                        .STATE_REMOVED);
            }
            this.uploadQueue.clear();
        }
    }

    /**
     * Marks the first entry with the same uniqueId as STATE_CANCELLED and removes it; no match
     * does nothing.
     */
    public void cancelPendingTask(TransferTask item) {
        synchronized (TransferManager.class) {
            for (int i = 0; i < this.taskQueue.size(); i++) {
                if (this.taskQueue.get(i).getUniqueId().equals(item
                        .getUniqueId())) {
                    this.taskQueue.get(i).setState(TransferTask
                            .STATE_CANCELLED);
                    this.taskQueue.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Marks every pending entry as STATE_CANCELLED before emptying the list.
     */
    public void clearPending() {
        synchronized (TransferManager.class) {
            for (int i = 0; i < this.taskQueue.size(); i++) {
                this.taskQueue.get(i).setState(TransferTask
                        .STATE_CANCELLED);
            }
            this.taskQueue.clear();
        }
    }

    /**
     * Rotates the current head to the tail as STATE_QUEUED, then moves the matching task to the
     * front and starts it. For example, [A, B, C] with C gives [B, C, A], then [C, B, A]; with A
     * it gives [A, B, C] again. If nothing matches, only the rotation remains. Returning right
     * after the change keeps the for-each from going on over a modified list.
     */
    public void moveToFront(TransferTask item) {
        synchronized (TransferManager.class) {
            if (this.taskQueue.size() != 0) {
                TransferTask first = this.taskQueue.removeFirst();
                first.setState(TransferTask.STATE_QUEUED);
                this.taskQueue.add(first);
                for (TransferTask task : this.taskQueue) {
                    if (task.getUniqueId().equals(item.getUniqueId())) {
                        this.taskQueue.remove(task);
                        this.taskQueue.addFirst(task);
                        startTask(task);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Matches by net URL in both directions; any type other than download is looked up in
     * uploadQueue.
     */
    public boolean isQueued(TransferTask task) {
        boolean isQueued = false;
        if (task.getType() == TransferTask.TYPE_DOWNLOAD) {
            synchronized (this.downloadQueue) {
                for (int i = 0; i < this.downloadQueue.size(); i++) {
                    if (task.getNetUrl().equals(this.downloadQueue.get
                            (i).getNetUrl())) {
                        return true;
                    }
                }
                return isQueued;
            }
        }
        synchronized (this.uploadQueue) {
            for (int i = 0; i < this.uploadQueue.size(); i++) {
                if (task.getNetUrl().equals(this.uploadQueue.get(i)
                        .getNetUrl())) {
                    return true;
                }
            }
            return isQueued;
        }
    }

    /**
     * Empties all three lists without the class lock and without changing task states.
     */
    public void clearQueues() {
        this.taskQueue.clear();
        this.downloadQueue.clear();
        this.uploadQueue.clear();
    }

    /**
     * True while either list holds any entry, including a running head.
     */
    public boolean hasActiveTasks() {
        return this.downloadQueue.size() != 0 || this.uploadQueue.size() != 0;
    }

    /**
     * Called on handler's thread, with one method for each worker outcome.
     */
    public interface TaskCallback {
        void onTaskComplete(TransferTask transferTask);

        void onTaskCancel(TransferTask transferTask);

        void onTaskPause(TransferTask transferTask);

        void onTaskFail(TransferTask transferTask);

        void onTaskInterrupt(TransferTask transferTask);
    }

    /**
     * Called on the main thread with the result of checkPendingTasks.
     */
    public interface ResultListener {
        void onResult(boolean hasActiveTask);
    }

    /**
     * Called on the main thread through uiHandler; the lists passed hold only tasks for the
     * current router.
     */
    public interface ListListener {
        void onLocalListLoaded(List<TransferTask> list);

        void onRemoteListLoaded(List<TransferTask> list);

        void onRefresh();

        void onTaskUpdated(TransferTask transferTask);
    }
}
