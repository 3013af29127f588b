/*
 * Keeps the stored record of SMB transfer tasks in the smbtask table through one shared instance.
 * Every method takes the lock on SmbDbHelper.class, opens the database, runs one statement or
 * query and closes it again, so calls into this class from download threads and the UI run one at
 * a time. Updates and deletes address rows by the task's uid, while lookups are limited to the SMB
 * username currently in AppPreferences. The state and type numbers compared here are the ones
 * SmbDownloadTask writes.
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

public class SmbTaskManager
{

    private static SmbTaskManager instance;
    private final SmbDbHelper dbHelper;
    private final Context context;

    private SmbTaskManager(Context context)
    {
        dbHelper = new SmbDbHelper(context);
        this.context = context;
    }

    /**
     * Double-checked creation: the first caller's Context is kept for the life of the process, and
     * later contexts are ignored.
     */
    public static SmbTaskManager getInstance(Context context)
    {
        if (instance == null)
        {
            synchronized (SmbTaskManager.class)
            {
                if (instance == null)
                {
                    instance = new SmbTaskManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The user column comes from the current preferences rather than from the task, and the sort
     * key is stored in time. uid has no unique constraint, so inserting a task twice leaves two
     * rows, and updateTask and deleteTask then act on both; hasTask can check first.
     */
    public void insertTask(TransferTask task)
    {
        synchronized (SmbDbHelper.class)
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("uid", task.getUniqueId());
            values.put("user", AppPreferences.getInstance().getSmbUsername());
            values.put("neturl", task.getNetUrl());
            values.put("localurl", task.getLocalUrl());
            values.put("start", task.getStart());
            values.put("len", task.getLength());
            values.put("type", task.getType());
            values.put("state", task.getState());
            values.put("time", task.getSortKey());
            values.put("filetype", task.getFileType());
            values.put("routermac", task.getRouterMac());
            db.insert("smbtask", null, values);
            db.close();
        }
    }

    /**
     * Only start, state and neturl are written; other columns, localurl included, keep the values
     * they were inserted with. An unknown uid updates no rows.
     */
    public void updateTask(TransferTask task)
    {
        synchronized (SmbDbHelper.class)
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("start", task.getStart());
            values.put("state", task.getState());
            values.put("neturl", task.getNetUrl());
            db.update("smbtask", values, "uid=?", new String[]
                    {
                            task.getUniqueId()
                    });
            db.close();
        }
    }

    public void deleteTask(TransferTask task)
    {
        synchronized (SmbDbHelper.class)
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("smbtask", "uid=?", new String[]
                    {
                            task.getUniqueId()
                    });
            db.close();
        }
    }

    /**
     * Removes every task of the current SMB username, whichever router it came from.
     */
    public void deleteByUser()
    {
        synchronized (SmbDbHelper.class)
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("smbtask", "user=?", new String[]
                    {
                            AppPreferences.getInstance().getSmbUsername()
                    });
            db.close();
        }
    }

    /**
     * Removes the tasks recorded for the router of the current session, for all usernames.
     */
    public void deleteByRouterMac()
    {
        synchronized (SmbDbHelper.class)
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("smbtask", "routermac=?", new String[]
                    {
                            RouterSession.getInstance().getRouterInfo().getMAC()
                    });
            db.close();
        }
    }

    /**
     * Matches on remote path, local path and current user rather than uid; returns true as soon as
     * one row exists.
     */
    public boolean hasTask(TransferTask task)
    {
        synchronized (SmbDbHelper.class)
        {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("smbtask", new String[]
                    {"uid", "neturl", "localurl"}, "neturl=? and localurl=? and user=?", new String[]
                    {
                            task.getNetUrl(), task.getLocalUrl(), AppPreferences.getInstance().getSmbUsername()
                    }, null, null, null);
            boolean result = cursor.moveToNext();
            cursor.close();
            db.close();
            return result;
        }
    }

    /**
     * Returns 2 when no row is left after skipping states 16 and 13; otherwise it returns the
     * type, 0 or 1, of the last such row in cursor order. Example: rows (state 16, type 0) and
     * (state 11, type 1) give 1. Columns are read as strings, so a stored INTEGER 16 compares
     * equal to "16", and a type other than 0 or 1 keeps the previous value.
     */
    public int queryStateByNetUrl(String url)
    {
        synchronized (SmbDbHelper.class)
        {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            int state = 2;
            Cursor cursor = db.query("smbtask", new String[]
                    {"uid", "neturl", "localurl", "state", "type"}, "neturl=? and user=?", new String[]
                    {url, AppPreferences.getInstance().getSmbUsername()}, null, null, null);
            while (cursor.moveToNext())
            {
                if (cursor.getString(3).equals(String.valueOf(16))
                        || cursor.getString(3).equals(String.valueOf(13)))
                {
                    continue;
                }
                if (cursor.getString(4).equals(String.valueOf(0)))
                {
                    state = 0;
                }
                else if (cursor.getString(4).equals(String.valueOf(1)))
                {
                    state = 1;
                }
            }
            cursor.close();
            db.close();
            return state;
        }
    }

    /**
     * Same rule as queryStateByNetUrl, keyed on the local path instead.
     */
    public int queryStateByLocalUrl(String url)
    {
        synchronized (SmbDbHelper.class)
        {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            int state = 2;
            Cursor cursor = db.query("smbtask", new String[]
                    {"uid", "neturl", "localurl", "state", "type"}, "localurl=? and user=?", new String[]
                    {url, AppPreferences.getInstance().getSmbUsername()}, null, null, null);
            while (cursor.moveToNext())
            {
                if (cursor.getString(3).equals(String.valueOf(16))
                        || cursor.getString(3).equals(String.valueOf(13)))
                {
                    continue;
                }
                if (cursor.getString(4).equals(String.valueOf(0)))
                {
                    state = 0;
                }
                else if (cursor.getString(4).equals(String.valueOf(1)))
                {
                    state = 1;
                }
            }
            cursor.close();
            db.close();
            return state;
        }
    }

    /**
     * True when any row for this remote path and user is at state 10, the state SmbDownloadTask
     * keeps while copying.
     */
    public boolean isPendingByUrl(String url)
    {
        synchronized (SmbDbHelper.class)
        {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("smbtask", new String[]
                    {"uid", "state"}, "neturl=? and state=? and user=?", new String[]
                    {
                            url, "10",
                            AppPreferences.getInstance().getSmbUsername()
                    }, null, null, null);
            boolean result = cursor.moveToNext();
            cursor.close();
            db.close();
            return result;
        }
    }

    public List<TransferTask> listDownloads()
    {
        return queryTasksByType(0);
    }

    public List<TransferTask> listUploads()
    {
        return queryTasksByType(1);
    }

    /**
     * Builds a new TransferTask for each row of the given type belonging to the current user, and
     * returns an empty list when none match. listDownloads passes 0 and listUploads passes 1. No
     * ORDER BY is given, so rows come in SQLite's order; the time column holds the sort key.
     */
    public List<TransferTask> queryTasksByType(int type)
    {
        synchronized (SmbDbHelper.class)
        {
            List<TransferTask> tasks = new ArrayList<TransferTask>();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("smbtask", new String[]
                    {
                            "uid", "neturl", "localurl", "start", "len", "state", "type", "time", "filetype",
                            "routermac"
                    }, "type=? and user=?", new String[]
                    {
                            type + "", AppPreferences.getInstance().getSmbUsername()
                    }, null, null, null);
            while (cursor.moveToNext())
            {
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

    /**
     * Rows at state 10 or 12 become 11 with their offsets left as they are, and a download at
     * state 11 keeps its offset so a later run can resume. Both updates run under one hold of the
     * lock.
     */
    public void resetPendingTasks()
    {
        synchronized (SmbDbHelper.class)
        {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("state", 11);
            db.update("smbtask", values, "state=?", new String[]
                    {
                            "10"
                    });
            db.update("smbtask", values, "state=?", new String[]
                    {
                            "12"
                    });
            db.close();
        }
    }

}
