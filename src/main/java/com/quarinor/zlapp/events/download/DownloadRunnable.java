/*
 * run drives one transfer: download opens the connection, appends blocks to the temp file and
 * renames it, then run maps the outcome to a state. Every state change goes through notifyState,
 * which writes it into the task and has postState hand it to the main thread, where deliver turns
 * it into a callback method. The three volatile flags are shared between the download thread and
 * whichever thread calls stop or cancel. The task's sizes are saved through the manager's dbHelper
 * as bytes arrive, and a later resume depends on those saved sizes.
 */
package com.quarinor.zlapp.events.download;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one task on a DownloadManager thread: the file grows as "name.temp" under the task's
 * path and is renamed when complete. A task that already holds bytes resumes with a Range request.
 * stop() ends the transfer at the next block and leaves the task paused; cancel() also drops it.
 */
public class DownloadRunnable implements Runnable {
    /**
     * The stop flag is checked once per block, so stop() takes effect after at most one more read
     * of up to 8192 bytes.
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * Used for both connect and read. A stalled read throws an IOException, which run reports as
     * PAUSED.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * One handler bound to the main looper, shared by every runnable, so listener callbacks always
     * run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final DownloadTask task;
    /**
     * Volatile because these flags are written by callers on other threads and read by the
     * download loop and by isRunning.
     */
    private volatile boolean running;
    private volatile boolean stopped;
    private volatile boolean cancelled;

    public DownloadRunnable(DownloadTask task) {
        this.task = task;
    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Only raises the flag. If run has not started yet, it returns at once without posting any
     * state.
     */
    public void stop() {
        stopped = true;
    }

    /**
     * Sets stopped too so the loop ends. cancelled then suppresses the PAUSED notice and the final
     * saveTask in run.
     */
    public void cancel() {
        cancelled = true;
        stopped = true;
    }

    @Override
    public void run() {
        // A runnable stopped before its thread starts does nothing: it posts no state and saves
        // nothing.
        if (stopped) {
            return;
        }
        running = true;
        DownloadManager manager = DownloadManager.getInstance();
        try {
            // On success the finish time is recorded and FINISHED is posted. Only this path calls
            // removeRunnable, keyed by the task's hashCode.
            if (download(manager)) {
                task.setFinishTime(System.currentTimeMillis());
                notifyState(this, DownloadDbHelper.STATE_FINISHED);
                manager.removeRunnable(task.hashCode());
            } else if (!cancelled) {
                // download returned false because it was stopped. A plain stop reports PAUSED,
                // while a cancel posts nothing from here.
                notifyState(this, DownloadDbHelper.STATE_PAUSED);
            }
        } catch (IOException e) {
            // Covers a bad URL, a failed mkdirs, a non-200/206 status, timeouts and a failed
            // rename. Each is reported as PAUSED, and the saved tempSize is left for a retry.
            e.printStackTrace();
            notifyState(this, DownloadDbHelper.STATE_PAUSED);
        } finally {
            // Runs after an exception as well, so the task is saved with its latest state unless
            // it was cancelled.
            running = false;
            if (manager.dbHelper != null && !cancelled) {
                manager.dbHelper.saveTask(task, false);
            }
        }
    }

    /**
     * True when the whole file arrived; false when stopped first.
     */
    private boolean download(DownloadManager manager) throws IOException {
        if (!task.isUrlValid()) {
            throw new IOException("invalid url: " + task.getTaskUrl());
        }
        if (task.getFileName() == null || task.getFileName().isEmpty()) {
            // The name becomes the last path segment, ignoring any query. For example, a URL whose
            // path is "/a/b/file.zip" gives "file.zip".
            String path = new URL(task.getTaskUrl()).getPath();
            task.setFileName(path.substring(path.lastIndexOf('/') + 1));
        }
        File dir = new File(task.getFilePath());
        // Existence is checked first because mkdirs returns false for a directory that already
        // exists.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File temp = new File(dir, task.getFileName() + ".temp");
        // Resumes only when the temp file's length equals the recorded tempSize. For example,
        // 999000 bytes on disk against a recorded 1000000 restarts from 0. A missing file has
        // length 0, so it matches only a recorded 0.
        boolean resume = task.canResume() && temp.length() == task.getTempSize();
        if (!resume) {
            task.setTempSize(0);
        }
        // The start time is set on the first attempt only, and resumed attempts keep it.
        if (task.getStartTime() == 0) {
            task.setStartTime(System.currentTimeMillis());
        }
        // START is posted before connecting, so listeners hear it even when the request then fails
        // and PAUSED follows.
        notifyState(this, DownloadDbHelper.STATE_START);

        HttpURLConnection connection = (HttpURLConnection) new URL(task.getTaskUrl()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        if (resume) {
            // Asks for the rest from the held offset. For example, a tempSize of 4096 sends
            // "bytes=4096-".
            connection.setRequestProperty("Range", "bytes=" + task.getTempSize() + "-");
        }
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            // A 200 reply to a Range request carries the whole body. Clearing resume makes the
            // output stream truncate the temp file instead of appending to it.
            if (code == HttpURLConnection.HTTP_OK) {
                // The server sent the whole file, so any earlier part is dropped.
                resume = false;
                task.setTempSize(0);
            }
            // The length covers this response only, which is the remainder on a 206. For example,
            // 4096 bytes held plus 6000 gives a fileSize of 10096. A length of -1 means unknown
            // and leaves fileSize as it was.
            long length = connection.getContentLength();
            if (length >= 0) {
                task.setFileSize(task.getTempSize() + length);
            }
            // Saved before the body is read, so the new sizes persist even if the stream fails at
            // once.
            if (manager.dbHelper != null) {
                manager.dbHelper.saveTask(task, false);
            }
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(temp, resume);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                // stopped is tested before each read, so a stop skips the next read rather than
                // waiting for it to finish.
                while (!stopped && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    // tempSize is advanced and saved after every block, which keeps it equal to
                    // the file length for the resume check above.
                    task.setTempSize(task.getTempSize() + read);
                    if (manager.dbHelper != null) {
                        manager.dbHelper.saveTask(task, false);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        // A stopped transfer keeps its temp file and tempSize so that a later run can resume.
        if (stopped) {
            return false;
        }
        // When no content length was sent, the final size is simply the number of bytes that
        // arrived.
        if (task.getFileSize() <= 0) {
            task.setFileSize(task.getTempSize());
        }
        File target = new File(dir, task.getFileName());
        // An existing file with the final name is deleted first. If the delete or the rename
        // fails, an IOException is thrown and the temp file stays in place.
        if ((target.exists() && !target.delete()) || !temp.renameTo(target)) {
            throw new IOException("cannot rename " + temp + " to " + target);
        }
        return true;
    }

    /**
     * Records the runnable's task in the given state and tells the listeners.
     */
    public void notifyState(DownloadRunnable runnable, int state) {
        // Works on the given runnable's task rather than this one's. The state is written at once,
        // and listeners hear of it later on the main thread.
        runnable.task.setState(state);
        postState(state, runnable.task);
    }

    /**
     * Tells the task's callback and the manager's callback, on the main thread, that the task
     * started, paused, finished or was deleted.
     */
    public static void postState(final int state, final DownloadTask task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(task.getCallback(), state, task);
                DownloadCallback managerCallback = DownloadManager.getInstance().callback;
                // The manager's callback is skipped when it is the same object as the task's, so
                // no listener is called twice for one state.
                if (managerCallback != task.getCallback()) {
                    deliver(managerCallback, state, task);
                }
            }
        });
    }

    private static void deliver(DownloadCallback callback, int state, DownloadTask task) {
        // A null callback is skipped, and any state outside the four cases is ignored.
        if (callback == null) {
            return;
        }
        switch (state) {
            case DownloadDbHelper.STATE_START:
                callback.onStart(task);
                break;
            case DownloadDbHelper.STATE_PAUSED:
                callback.onPause(task);
                break;
            case DownloadDbHelper.STATE_FINISHED:
                callback.onComplete(task);
                break;
            case DownloadDbHelper.STATE_DELETED:
                callback.onCancel(task);
                break;
            default:
                break;
        }
    }
}
