/*
 * Stores transfer tasks in the smbtask table through one shared instance. Each method locks on
 * SmbBackupDbHelper.class, opens the database, runs one insert, update, delete or query, and
 * closes it before it releases the lock, so calls from different threads run one at a time.
 * Inserts, queries and user deletes use the SMB username in AppPreferences at call time, so
 * switching user changes which rows are seen. Update and delete match rows by uid.
 */
package com.quarinor.zlapp.backup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 上传任务保存到sqlitedb
 */
public class SmbTaskDao {
    private SmbBackupDbHelper helper;
    /**
     * Created lazily by getInstance; the Context from the first call is the one kept.
     */
    private static SmbTaskDao instance;
    private Context context;

    private SmbTaskDao(Context context) {
        helper = new SmbBackupDbHelper(context);
        this.context = context;
    }

    /**
     * The second null check inside the lock stops two threads from each building an instance.
     * Later calls ignore their context argument.
     */
    public static SmbTaskDao getInstance(Context context) {
        if (instance == null) {
            synchronized (SmbTaskDao.class) {
                if (instance == null) {
                    instance = new SmbTaskDao(context);
                }
            }
        }
        return instance;
    }

    /**
     * The user column gets the current SMB username, not a value from the task, so later lookups
     * for that user find the row. Nothing here checks for an existing row.
     */
    public void insertTask(TransferTask task) {
        synchronized (SmbBackupDbHelper.class) {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("uid", task.getUniqueId());
            values.put("user", AppPreferences.getInstance().getSmbUsername());
            values.put("neturl", task.getNetUrl());
            values.put("localurl", task.getLocalUrl());
            values.put("start", task.getStart());
            values.put("len", task.getLength());
            values.put("type", task.getType());
            values.put("state", task.getState());
            // The sort key goes into the time column, and getTasks reads it back with setSortKey.
            values.put("time", task.getSortKey());
            values.put("filetype", task.getFileType());
            values.put("routermac", task.getRouterMac());
            db.insert("smbtask", null, values);
            db.close();
        }
    }

    /**
     * Changes only start, state and neturl. Every row with the task's uid is updated, and an
     * unknown uid changes nothing.
     */
    public void updateTask(TransferTask task) {
        synchronized (SmbBackupDbHelper.class) {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("start", task.getStart());
            values.put("state", task.getState());
            values.put("neturl", task.getNetUrl());
            String[] whereArgs = {task.getUniqueId()};
            db.update("smbtask", values, "uid=?", whereArgs);
            db.close();
        }
    }

    public void deleteTask(TransferTask task) {
        synchronized (SmbBackupDbHelper.class) {
            SQLiteDatabase db = helper.getWritableDatabase();
            String[] whereArgs = {task.getUniqueId()};
            db.delete("smbtask", "uid=?", whereArgs);
            db.close();
        }
    }

    /**
     * Deletes every task stored under the current SMB username.
     */
    public void deleteByUser() {
        synchronized (SmbBackupDbHelper.class) {
            SQLiteDatabase db = helper.getWritableDatabase();
            String[] whereArgs = {AppPreferences.getInstance().getSmbUsername()};
            db.delete("smbtask", "user=?", whereArgs);
            db.close();
        }
    }

    /**
     * Deletes the tasks tagged with the MAC of the router in the current RouterSession, whatever
     * their user.
     */
    public void deleteByRouter() {
        synchronized (SmbBackupDbHelper.class) {
            SQLiteDatabase db = helper.getWritableDatabase();
            String[] whereArgs = {RouterSession.getInstance().getRouterInfo().getMAC()};
            db.delete("smbtask", "routermac=?", whereArgs);
            db.close();
        }
    }

    /**
     * True when at least one row for the current user has both the same network URL and the same
     * local URL; moveToNext returns false on an empty result.
     */
    public boolean hasTask(TransferTask task) {
        synchronized (SmbBackupDbHelper.class) {
            SQLiteDatabase db = helper.getReadableDatabase();
            String selection = "neturl=? and localurl=? and user=?";
            String[] selectionArgs = {task.getNetUrl(), task.getLocalUrl(), AppPreferences.getInstance().getSmbUsername()};
            Cursor cursor = db.query("smbtask", new String[]{"uid", "neturl", "localurl"}, selection, selectionArgs, null, null, null);
            boolean ret = cursor.moveToNext();
            cursor.close();
            db.close();
            return ret;
        }
    }

    public boolean hasTaskByUrl(String url) {
        synchronized (SmbBackupDbHelper.class) {
            SQLiteDatabase db = helper.getReadableDatabase();
            String selection = "neturl=? and user=?";
            String[] selectionArgs = {url, AppPreferences.getInstance().getSmbUsername()};
            Cursor cursor = db.query("smbtask", new String[]{"uid", "neturl", "localurl"}, selection, selectionArgs, null, null, null);
            boolean ret = cursor.moveToNext();
            cursor.close();
            db.close();
            return ret;
        }
    }

    /**
     * Matches only rows for this URL and the current user whose state equals 10, bound as the
     * string "10".
     */
    public boolean hasCompletedTask(String url) {
        synchronized (SmbBackupDbHelper.class) {
            SQLiteDatabase db = helper.getReadableDatabase();
            String selection = "neturl=? and state=? and user=?";
            String[] selectionArgs = {url, "10", AppPreferences.getInstance().getSmbUsername()};
            Cursor cursor = db.query("smbtask", new String[]{"uid", "state"}, selection, selectionArgs, null, null, null);
            boolean ret = cursor.moveToNext();
            cursor.close();
            db.close();
            return ret;
        }
    }

    /**
     * Gives only tasks of type 1 for the current user, through getTasks.
     */
    public List<TransferTask> getAllTasks() {
        return getTasks(1);
    }

    public List<TransferTask> getTasks(int type) {
        synchronized (SmbBackupDbHelper.class) {
            List<TransferTask> tasks = new ArrayList<TransferTask>();
            SQLiteDatabase db = helper.getReadableDatabase();
            String selection = "type=? and user=?";
            // The type is bound as text, for example 1 as "1"; SQLite converts it to compare with
            // the INTEGER column.
            String[] selectionArgs = {"" + type, AppPreferences.getInstance().getSmbUsername()};
            // The indexes read below follow this column order, from 0 for uid to 9 for routermac.
            Cursor cursor = db.query("smbtask", new String[]{"uid", "neturl", "localurl", "start", "len", "state",
                    "type", "time", "filetype", "routermac"}, selection, selectionArgs, null, null, null);
            // No matching rows gives an empty list, not null.
            while (cursor.moveToNext()) {
                TransferTask task = new TransferTask();
                task.setUniqueId(cursor.getString(0));
                task.setNetUrl(cursor.getString(1));
                task.setLocalUrl(cursor.getString(2));
                task.setStart(cursor.getLong(3));
                task.setLength(cursor.getLong(4));
                task.setState(cursor.getInt(5));
                task.setType(cursor.getInt(6));
                task.setSortKey(cursor.getString(7));
                task.setFileType(cursor.getInt(8));
                task.setRouterMac(cursor.getString(9));
                tasks.add(task);
            }
            cursor.close();
            db.close();
            return tasks;
        }
    }
}
