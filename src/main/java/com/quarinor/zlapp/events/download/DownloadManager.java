/*
 * Holds every known download task in memory, keyed by its hashCode. Downloads run as
 * DownloadRunnable jobs on a fixed pool of five threads, and the runnables map tracks each job
 * under the same key. init must run first, because it sets dbHelper and loads the stored tasks.
 * Loading, starting, cancelling and file removal mirror their changes to DownloadDbHelper, mostly
 * through its buffered writes and flush timer. getTaskMap and getTasks return the live map itself
 * rather than a copy.
 */
package com.quarinor.zlapp.events.download;

import android.content.Context;
import android.util.SparseArray;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 下载管理
 */
public class DownloadManager {
    public static final int THREAD_COUNT = 5;
    public static final String CHECK_THREAD_NAME = "checkthread";
    public static DownloadManager instance;
    /**
     * Five core and five maximum threads with an unbounded queue, so execute never rejects; extra
     * downloads wait in the queue.
     */
    ThreadPoolExecutor executor = new ThreadPoolExecutor(THREAD_COUNT, THREAD_COUNT, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());
    ExecutorService checkExecutor = Executors.newSingleThreadExecutor();
    SparseArray<DownloadTask> tasks = new SparseArray<>();
    /**
     * Keyed by the same task hashCode as tasks, so one key finds both a task and its running job.
     */
    SparseArray<DownloadRunnable> runnables = new SparseArray<>();

    // 回调
    DownloadCallback callback;
    DownloadDbHelper dbHelper;

    protected DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public DownloadManager init(Context context) {
        dbHelper = DownloadDbHelper.getInstance(context);
        loadFromDb();
        return this;
    }

    public DownloadTask getTask(int type, int groupId, int taskId) {
        // Relies on computeHash yielding the same key that hashCode gives the stored task.
        return (tasks.get(DownloadTask.computeHash(type, groupId, taskId)));
    }

    public SparseArray<DownloadTask> getTaskMap() {
        return tasks;
    }

    public SparseArray<DownloadTask> getTasksByTypeAndGroup(int type, int groupId) {
        SparseArray<DownloadTask> map = new SparseArray<>();
        int count = tasks.size();
        DownloadTask task;
        for (int i = 0; i < count; ++i) {
            task = tasks.valueAt(i);
            if (task.getTaskType() == type && task.getGroupId() == groupId) {
                map.put(tasks.keyAt(i), task);
            }
        }
        return map;
    }

    public SparseArray<DownloadTask> getTasksByType(int type) {
        SparseArray<DownloadTask> map = new SparseArray<>();
        int count = tasks.size();
        DownloadTask task;
        for (int i = 0; i < count; ++i) {
            task = tasks.valueAt(i);
            if (task.getTaskType() == type) {
                map.put(tasks.keyAt(i), task);
            }
        }
        return map;
    }

    protected void loadFromDb() {
        SparseArray<DownloadTask> dbTasks = dbHelper.queryAll();
        int count;
        DownloadTask task;
        if (dbTasks != null) {
            count = dbTasks.size();
            // Started before the loop so the buffered saves below get flushed.
            dbHelper.startFlushTimer();
            for (int i = 0; i < count; ++i) {
                task = dbTasks.valueAt(i);
                // Tasks with isCompleted true are not loaded: their files are deleted and a delete
                // of their row is queued.
                if (!task.isCompleted()) {
                    if (!task.isFullyDownloaded()) {
                        task.setState(DownloadDbHelper.STATE_PAUSED);
                        // A temp size above the file size means the partial data cannot be
                        // trusted; for example temp 120 with file size 100 resets the task.
                        if (task.getTempSize() > task.getFileSize()) {
                            task.reset();
                        }
                        dbHelper.saveTask(task, false);
                    }
                    // Not-completed tasks that are fully downloaded are kept as stored, with no
                    // state change or save.
                    this.tasks.put(dbTasks.keyAt(i), task);
                } else {
                    removeFiles(task);
                }
            }
        }
    }

    public SparseArray<DownloadTask> syncTasksFromDb() {
        SparseArray<DownloadTask> dbTasks = dbHelper.queryAll();
        DownloadTask task, memoryTask;
        int dbCount, i;
        if (dbTasks != null) {
            for (i = 0, dbCount = dbTasks.size(); i < dbCount; ++i) {
                task = dbTasks.valueAt(i);
                memoryTask = tasks.get(task.hashCode());
                if (memoryTask != null) {
                    if (memoryTask.getState() == DownloadDbHelper.STATE_DELETED) {
                        removeFiles(memoryTask);
                        // removeAt shifts later entries down, so i and dbCount both step back to
                        // visit the entry that moved into this slot.
                        dbTasks.removeAt(i);
                        --i;
                        --dbCount;
                    } else {
                        // Same key as the stored copy, so the in-memory object replaces it in the
                        // result.
                        dbTasks.put(memoryTask.hashCode(), memoryTask);
                    }
                } else if (!task.isFullyDownloaded()) {
                    // Here a temp size equal to the file size also resets, unlike loadFromDb; the
                    // state change is not saved.
                    if (task.getTempSize() >= task.getFileSize()) task.reset();
                    task.setState(DownloadDbHelper.STATE_PAUSED);
                }
            }
        } else {
            // When the query gives null (empty table or failure), a shallow clone of the memory
            // map is returned, so the caller can change the map without touching tasks.
            dbTasks = tasks.clone();
        }
        return dbTasks;
    }

    public SparseArray<DownloadTask> getTasksOfType(int type) {
        return getTasksByType(type);
    }

    public boolean isQueued(DownloadRunnable downloadRunnable) {
        // Only jobs still waiting in the queue match; once a pool thread has taken one, this
        // returns false.
        for (Runnable runnable : executor.getQueue()) {
            if (runnable.equals(downloadRunnable)) return true;
        }
        return false;
    }

    public void start(DownloadTask task) {
        int taskHash = task.hashCode();
        DownloadRunnable oldRunnable = runnables.get(taskHash);
        if (oldRunnable != null) {
            oldRunnable.stop();
            // A job that is not running yet is pulled from the queue so it cannot start later next
            // to its replacement.
            if (!oldRunnable.isRunning()) {
                executor.remove(oldRunnable);
            }
            runnables.remove(taskHash);
        }
        DownloadRunnable runnable = new DownloadRunnable(task);
        // 等待执行
        task.setState(10006);
        runnable.notifyState(runnable, DownloadDbHelper.STATE_START);
        executor.execute(runnable);
        tasks.put(taskHash, task);
        runnables.put(taskHash, runnable);
        if (!task.canResume()) {
            // Tasks that cannot resume get a buffered save; resumable ones are left as stored.
            dbHelper.saveTask(task, false);
        }
        dbHelper.startFlushTimer();
    }

    public void pauseTask(DownloadTask task) {
        int taskHash = task.hashCode();
        DownloadRunnable runnable = runnables.get(taskHash);
        if (runnable != null) {
            runnable.stop();
            // Same stop-and-dequeue steps as start, so a paused job that never began is not run
            // later.
            if (!runnable.isRunning()) {
                executor.remove(runnable);
            }
            runnables.remove(taskHash);
        }
        task.setState(DownloadDbHelper.STATE_PAUSED);
        DownloadRunnable.postState(DownloadDbHelper.STATE_PAUSED, task);
    }

    public void cancelTask(DownloadTask task) {
        int taskHash = task.hashCode();
        // Removed from the map first, so lookups no longer find the task while its job and files
        // are cleaned up.
        tasks.remove(taskHash);
        if (task.canStart()) {
            DownloadRunnable runnable = runnables.get(taskHash);
            runnable.cancel();
            if (!runnable.isRunning()) {
                executor.remove(runnable);
            }
            runnables.remove(taskHash);
        }
        removeFiles(task);
        DownloadRunnable.postState(DownloadDbHelper.STATE_PAUSED, task);
    }

    public int getTaskCount() {
        return tasks.size();
    }

    public int getActiveCount() {
        int result = 0;
        DownloadTask task;
        int count = tasks.size();
        for (int i = 0; i < count; ++i) {
            task = tasks.valueAt(i);
            // Counts tasks that are neither fully downloaded nor completed.
            if (!task.isFullyDownloaded() && !task.isCompleted()) {
                ++result;
            }
        }
        return result;
    }

    public boolean hasRunnable(int taskHash) {
        return runnables.indexOfKey(taskHash) > -1;
    }

    public synchronized void removeRunnable(int taskHash) {
        runnables.remove(taskHash);
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public SparseArray<DownloadTask> getTasks() {
        return tasks;
    }

    protected void removeFiles(DownloadTask task) {
        File file;
        // Which file is deleted depends on isFullyDownloaded: the final file, or the same name
        // with ".temp" added.
        if (task.isFullyDownloaded()) {
            file = new File(task.getFilePath(), task.getFileName());
        } else {
            file = new File(task.getFilePath(), task.getFileName() + ".temp");
        }
        // Deletes the file from disk now.
        file.delete();
        // reset runs before queueSql, so the queued statement is built from the reset task.
        task.reset();
        dbHelper.queueSql(task);
    }
}
