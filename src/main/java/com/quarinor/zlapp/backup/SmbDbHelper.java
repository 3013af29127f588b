/*
 * Opens the SQLite database smb.db and, when it is first created, builds its one table smbtask,
 * where each row records one SMB transfer: owner username, task uid, remote and local paths, byte
 * offset, length, state, direction type, sort time, file type and router MAC.
 */
package com.quarinor.zlapp.backup;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SmbDbHelper extends SQLiteOpenHelper
{

    private static final String DB_NAME = "smb.db";
    private static final int DB_VERSION = 1;

    private final String createTableSql = "CREATE TABLE if not exists smbtask(id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "user text," + "uid text,neturl text,localurl text," + "start INTEGER,len INTEGER," + "state INTEGER,"
            + "type INTEGER,time text,filetype INTEGER," + "routermac text)";

    public SmbDbHelper(Context context)
    {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL(createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

}
