/*
 * Process-wide singleton that inserts, reads and deletes rows of the moduleupload table, each
 * recording a time, module ID, user ID and router MAC, through ModuleInfoDBHelper. Every operation
 * opens the database, works while holding a lock on the ModuleInfoDBHelper class and closes the
 * database before returning, so calls from different threads run one after another.
 */
package com.quarinor.zlapp.models.scores;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * *************************************************
 * <p>
 * 数据上传
 */

public class ModuleInfoDAO {
    private static ModuleInfoDAO dao = null;
    private ModuleInfoDBHelper helper;
    private Context context;
    
    private ModuleInfoDAO(Context context) {
        helper = new ModuleInfoDBHelper(context);
        this.context = context;
    }
    
    /**
     * Only the context passed on the first call is used to build the helper; contexts passed later
     * are ignored.
     */
    public static ModuleInfoDAO getInstance(Context context) {
        if (dao == null) {
            synchronized (ModuleInfoDAO.class) {
                if (dao == null) {
                    dao = new ModuleInfoDAO(context);
                }
            }
        }
        return dao;
    }
    
    /**
     * Writes one row; the id column is filled by the table's autoincrement, so inserting the same
     * values twice gives two rows.
     */
    public void insertModule(ModuleInfo moduleInfo) {
        synchronized (ModuleInfoDBHelper.class) {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("time", moduleInfo.getDate());
            contentvalues.put("moduleid", moduleInfo.getModuleId());
            contentvalues.put("uid", moduleInfo.getUid());
            contentvalues.put("mac", moduleInfo.getMac());
            db.insert("moduleupload", null, contentvalues);
            db.close();
        }
    }
    
    public void deleteModule(ModuleInfo module) {
        synchronized (ModuleInfoDBHelper.class) {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Matches on time and uid together, with time turned into text for the selection
            // argument; every row with that pair is removed at once, duplicates included.
            db.delete("moduleupload", "time=? and uid=?", new String[]{module.getDate() + "", module.getUid()});
            db.close();
        }
    }
    
    /**
     * Removes every row stored for the given user ID in one statement.
     */
    public void deleteAll(String uid) {
        synchronized (ModuleInfoDBHelper.class) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.delete("moduleupload", "uid=?", new String[]{uid});
            db.close();
        }
    }
    
    public List<ModuleInfo> getModule(String uid) {
        synchronized (ModuleInfoDBHelper.class) {
            List<ModuleInfo> moduleList = new ArrayList<>();
            SQLiteDatabase db = helper.getReadableDatabase();
            // Columns are requested as time, moduleid, uid, mac, and the index-based reads below
            // depend on that order; no ORDER BY is given, so row order is not fixed.
            Cursor cursor = db.query("moduleupload", new String[]{"time", "moduleid", "uid", "mac"},
                    "uid=?", new String[]{uid}, null, null, null);
            while (cursor.moveToNext()) {
                ModuleInfo moduleModel = new ModuleInfo();
                moduleModel.setDate(cursor.getLong(0));
                moduleModel.setModuleId(cursor.getString(1));
                moduleModel.setUid(cursor.getString(2));
                moduleModel.setMac(cursor.getString(3));
                moduleList.add(moduleModel);
            }
            // The cursor is closed before the database so that the database closes with nothing
            // still reading from it.
            cursor.close();
            db.close();
            return moduleList;
        }
    }
}
