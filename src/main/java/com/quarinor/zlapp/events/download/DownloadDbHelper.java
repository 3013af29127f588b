/*
 * Persists download tasks in the SQLite table download_config and reads them back as SparseArrays
 * keyed by each task's hashCode. Writes go one of two ways. They run at once through execSafe, or
 * they wait in pendingSql under the task's hashCode, so a later write for the same task replaces
 * an earlier one. A Timer started by startFlushTimer runs everything buffered in one transaction
 * every 1.5 seconds. Buffered writes reach the database only after startFlushTimer has been
 * called. All access to pendingSql is synchronized on that array.
 */
package com.quarinor.zlapp.events.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.SparseArray;

import com.quarinor.zlapp.utils.StringUtils2;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 数据库辅助类
 */
public class DownloadDbHelper extends SQLiteOpenHelper {
    public static final int STATE_INIT = 10000;
    public static final int STATE_START = 10001;
    public static final int STATE_PAUSED = 10002;
    public static final int STATE_RESERVED = 10003;
    public static final int STATE_FINISHED = 10004;
    public static final int STATE_DELETED = 10005;

    public static final String DB_NAME = "download_config.db";
    /**
     * Raising this runs onUpgrade on existing installs, and its branch depends on this value.
     */
    public static final int DB_VERSION = 3;

    public static final long FLUSH_INTERVAL_MS = 1500L;
    public static final int FLUSH_COUNTER_START = 5;

    static DownloadDbHelper instance;
    /**
     * Buffered statements, at most one per task hashCode; a delete from queueSql and a replace
     * from saveTask share the same slot.
     */
    SparseArray<String> pendingSql;
    int flushCounter;
    Timer flushTimer;

    public static DownloadDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDbHelper(context);
        }
        return instance;
    }

    protected DownloadDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        pendingSql = new SparseArray<>();
    }

    protected DownloadDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DownloadTask.createTableSql());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only newVersion is compared, not oldVersion, so any upgrade that ends at version 3 adds
        // the params column; any other target drops the table and recreates it empty.
        if (newVersion == DB_VERSION) {
            db.execSQL(String.format("alter table %s add %s varchar;", "download_config", "params"));
        } else {
            db.execSQL(String.format("drop table %s", "download_config"));
            onCreate(db);
        }
    }

    /**
     * 开始定时保存数据库
     */
    public void startFlushTimer() {
        // Repeated calls while a timer exists do nothing, so callers can invoke this freely;
        // stopFlushTimer clears the field so a later call can start a new timer.
        if (flushTimer == null) {
            flushTimer = new Timer();
            flushCounter = FLUSH_COUNTER_START;
            flushTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Holding the array's lock while flushing keeps saveTask and queueSql from
                    // changing it mid-iteration; those callers block for the length of a flush.
                    synchronized (pendingSql) {
                        int count = pendingSql.size();
                        if (count > 0) {
                            SQLiteDatabase db = getWritableDatabase();
                            db.beginTransaction();
                            try {
                                for (int i = 0; i < count; ++i) db.execSQL(pendingSql.valueAt(i));
                                // The buffer is cleared only after every statement has succeeded.
                                // If one throws, the transaction is not marked successful,
                                // endTransaction rolls it back, and all entries stay queued for
                                // the next tick.
                                pendingSql.clear();
                                db.setTransactionSuccessful();
                            } catch (Exception err) {
                                err.printStackTrace();
                            } finally {
                                db.endTransaction();
                            }
                        }
                    }
                }
            }, 0L, FLUSH_INTERVAL_MS);
        }
    }

    public void stopFlushTimer() {
        if (flushTimer != null) {
            // Cancelling does not flush, so statements still in pendingSql stay there until a
            // timer runs again.
            flushTimer.cancel();
            flushTimer = null;
        }
    }

    /**
     * 保存任务
     *
     * @param task           下载任务
     * @param disableTimeout 是否立即写入数据库
     */
    public void saveTask(DownloadTask task, boolean disableTimeout) {
        synchronized (pendingSql) {
            if (disableTimeout) {
                // Drops any buffered SQL for this task so a later flush cannot overwrite this
                // immediate write with an older snapshot.
                pendingSql.remove(task.hashCode());
                execSafe(task.toReplaceSql());
            } else {
                // Last write wins: two saves of one task within a flush interval produce one
                // statement, built from the task's state at the time of the later call.
                pendingSql.put(task.hashCode(), task.toReplaceSql());
            }
        }
    }

    /**
     * 队列sql
     *
     * @param task 下载任务
     */
    public void queueSql(DownloadTask task) {
        synchronized (pendingSql) {
            // Shares the task's slot with saveTask, so a delete queued after a save replaces the
            // pending replace, and the next flush only deletes the row.
            pendingSql.put(task.hashCode(), task.toDeleteSql());
        }
    }

    /**
     * 根据任务类型删除
     *
     * @param taskType 任务类型
     */
    public void deleteByTaskType(int taskType) {
        // Runs immediately through execSafe and is not routed through pendingSql.
        deleteWhere(String.format(Locale.ROOT, "%s=%d", "task_type", taskType));
    }

    /**
     * 根据类型和组查询
     *
     * @param type    类型
     * @param groupId 组id
     * @return 下载任务
     */
    public SparseArray<DownloadTask> queryByTypeAndGroup(int type, int groupId) {
        // Returns null both when no row matches and when the query fails, so callers must
        // null-check.
        Cursor cursor = null;
        SparseArray<DownloadTask> tasks = null;
        try {
            // Locale.ROOT keeps the %d digits ASCII whatever the device locale is.
            cursor = querySelection(String.format(Locale.ROOT, "%s='%d' and %s='%d'", "group_id", groupId,
                    "task_type", type));
            tasks = parseCursor(cursor);
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return tasks;
    }

    /**
     * 根据任务类型查询
     *
     * @param taskType 任务类型
     * @return 下载任务
     */
    public SparseArray<DownloadTask> queryByTaskType(int taskType) {
        Cursor cursor = null;
        SparseArray<DownloadTask> tasks = null;
        try {
            cursor = querySelection(String.format(Locale.ROOT, "%s='%d'", "task_type", taskType));
            tasks = parseCursor(cursor);
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return tasks;
    }

    /**
     * 查询所有
     *
     * @return 所有下载任务
     */
    public SparseArray<DownloadTask> queryAll() {
        // Also null for an empty table, since parseCursor returns null when the cursor has no
        // first row.
        Cursor cursor = null;
        SparseArray<DownloadTask> tasks = null;
        try {
            cursor = queryAllRows();
            tasks = parseCursor(cursor);
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return tasks;
    }

    /**
     * 查询单个任务
     *
     * @param type    类型
     * @param groupId 组id
     * @param taskId  任务id
     * @return 下载任务
     */
    public DownloadTask queryTask(int type, int groupId, int taskId) {
        DownloadTask task = null;
        Cursor cursor = null;
        try {
            cursor = querySelection(String.format(Locale.ROOT, "%s='%d' and %s='%d' and %s='%d'",
                    "task_type", type, "group_id", groupId,
                    "task_id", taskId));
            // The getCount check avoids calling valueAt on the null parseCursor gives for an empty
            // cursor; with several matches the entry with the smallest hash key is returned.
            if (cursor.getCount() > 0) task = parseCursor(cursor).valueAt(0);
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return task;
    }

    /**
     * 根据任务类型查询，按组id分组
     *
     * @param type 任务类型
     * @return 下载任务
     */
    public SparseArray<DownloadTask> queryByTaskTypeOrdered(int type) {
        SparseArray<DownloadTask> tasks = null;
        Cursor cursor = null;
        try {
            // "group_id" is passed as the GROUP BY argument of queryWithOrder, so the result holds
            // at most one row per group_id.
            cursor = queryWithOrder(String.format(Locale.ROOT, "%s='%d'", "task_type", type),
                    "group_id");
            tasks = parseCursor(cursor);
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return tasks;
    }

    /**
     * 统计未完成数
     *
     * @return 未完成数
     */
    public int countUnfinished() {
        Cursor cursor = null;
        int unfinished = 0;
        try {
            // Every row whose status is not STATE_FINISHED is counted, including deleted and
            // paused ones; errors leave the result at 0.
            cursor = getReadableDatabase()
                    .rawQuery(
                            String.format(Locale.ROOT, "select count(*) from %s where %s!=%d;", "download_config",
                                    "status", STATE_FINISHED), null);
            if (cursor.moveToFirst()) {
                unfinished = cursor.getInt(0);
            }
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return unfinished;
    }

    /**
     * 删除
     */
    protected void deleteWhere(String selection) {
        // The selection is inserted into the statement as raw text, so it must be valid SQL on its
        // own.
        execSafe(String.format("delete from %s where %s;", "download_config", selection));
    }

    /**
     * 按条件查询记录
     */
    protected Cursor querySelection(String selection) {
        return getReadableDatabase().query("download_config", null, selection, null, null, null, null);
    }

    /**
     * 查询所有记录
     */
    protected Cursor queryAllRows() {
        return getReadableDatabase().query("download_config", null, null, null, null, null, null);
    }

    /**
     * 按条件查询记录并分组
     */
    protected Cursor queryWithOrder(String selection, String groupBy) {
        return getReadableDatabase().query("download_config", null, selection, null, groupBy, null, null);
    }

    /**
     * 解析数据库下载任务
     *
     * @param cursor 数据库查询
     * @return 下载任务
     */
    protected SparseArray<DownloadTask> parseCursor(Cursor cursor) {
        SparseArray<DownloadTask> tasks = null;
        // An empty cursor yields null rather than an empty array.
        if (cursor.moveToFirst()) {
            // Column indexes are looked up once, not per row; a column that is absent gives -1.
            int i_task_id = cursor.getColumnIndex("task_id");
            int i_group_id = cursor.getColumnIndex("group_id");
            int i_task_type = cursor.getColumnIndex("task_type");
            int i_task_name = cursor.getColumnIndex("task_name");
            int i_file_name = cursor.getColumnIndex("file_name");
            int i_task_url = cursor.getColumnIndex("task_url");
            int i_start_time = cursor.getColumnIndex("start_time");
            int i_finish_time = cursor.getColumnIndex("finish_time");
            int i_file_size = cursor.getColumnIndex("file_size");
            int i_temp_size = cursor.getColumnIndex("temp_size");
            int i_file_path = cursor.getColumnIndex("file_path");
            int i_status = cursor.getColumnIndex("status");
            int i_params = cursor.getColumnIndex("params");
            // Sized to the row count, though rows whose tasks share a hashCode collapse into one
            // entry, with the later row winning.
            tasks = new SparseArray<>(cursor.getCount());
            do {
                DownloadTask task = new DownloadTask();
                task.setGroupId(cursor.getInt(i_group_id));
                task.setTaskId(cursor.getInt(i_task_id));
                task.setTaskType(cursor.getInt(i_task_type));
                task.setTaskName(cursor.getString(i_task_name));
                task.setFileName(cursor.getString(i_file_name));
                task.setTaskUrl(cursor.getString(i_task_url));
                task.setTempSize(cursor.getLong(i_temp_size));
                task.setFileSize(cursor.getLong(i_file_size));
                task.setStartTime(cursor.getLong(i_start_time));
                task.setFinishTime(cursor.getLong(i_finish_time));
                task.setFilePath(cursor.getString(i_file_path));
                task.setState(cursor.getInt(i_status));
                task.setParams(StringUtils2.parseParams(cursor.getString(i_params)));
                tasks.put(task.hashCode(), task);
            } while (cursor.moveToNext());
        }
        return tasks;
    }

    /**
     * 执行sql，异常时只打印
     */
    protected void execSafe(String sql) {
        // Failures are only printed; callers such as saveTask and deleteWhere get no signal that
        // the write did not happen.
        try {
            getWritableDatabase().execSQL(sql);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }
}
