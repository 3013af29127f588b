/*
 * Opens the smb_backup.db SQLite database at version 1 and, when it is first created, builds the
 * one smbtask table that SmbTaskDao reads and writes.
 */
package com.quarinor.zlapp.backup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @description: smb SQLite 帮助类
 */
public class SmbBackupDbHelper extends SQLiteOpenHelper {

    private static final int DB_VERSION = 1;

    /**
     * An autoincrement id plus text and integer columns for user, uid, both URLs, start offset,
     * length, state, type, time key, file type and router MAC; uid has no UNIQUE constraint.
     */
    private final String createSql = "CREATE TABLE if not exists smbtask(id INTEGER PRIMARY KEY AUTOINCREMENT"
            + ",user text"
            + ",uid text"
            + ",neturl text"
            + ",localurl text"
            + ",start INTEGER"
            + ",len INTEGER"
            + ",state INTEGER"
            + ",type INTEGER"
            + ",time text"
            + ",filetype INTEGER"
            + ",routermac text)";

    private static final String DB_NAME = "smb_backup.db";

    public SmbBackupDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql);
    }

    /**
     * Empty, so raising DB_VERSION leaves the existing table and rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


}
