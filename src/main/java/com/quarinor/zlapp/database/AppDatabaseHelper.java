/*
 * Opens the SQLite file zlapp.db and defines its three tables: banner, client and popup. The first
 * open runs onCreate, which creates all three. Opening with a higher version runs onUpgrade, which
 * drops banner and popup and calls onCreate again. The client table and its rows survive an
 * upgrade, because onCreate's statements use "if not exists".
 */
package com.quarinor.zlapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The Class AppDatabaseHelper.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "zlapp.db";

    /**
     * SQLiteOpenHelper compares this with the version stored in the file. For example, a file at
     * version 4 opened with 5 triggers onUpgrade(db, 4, 5), which wipes banner and popup.
     */
    private static final int DATABASE_VERSION = 5;

    private String CREATE_BANNER_TABLE = "CREATE TABLE if not exists banner"
            + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "title VARCHAR(60),"
            + "position VARCHAR(10),"
            + "pictype VARCHAR(20),"
            + "picaction VARCHAR(20),"
            + "pichost VARCHAR(255),"
            + "pic VARCHAR(255),"
            + "advTime INTEGER,"
            + "advDisTime INTEGER,"
            + "isInternal INTEGER,"
            + "bannerId VARCHAR(20),"
            + "isShare INTEGER,"
            + "isCommunity INTEGER,"
            + "threadId VARCHAR(20)"
            + ")";

    /**
     * No column is unique, so nothing stops two rows with the same MAC. ClientDao copes with this:
     * setClients deletes by MAC before inserting, and getClients merges rows that share a MAC.
     */
    private String CREATE_CLIENT_TABLE = "CREATE TABLE if not exists client"
            + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "IP VARCHAR(60),"
            + "MAC VARCHAR(60),"
            + "HOSTNAME VARCHAR(60),"
            + "ONLINE VARCHAR(20),"
            + "DownMax VARCHAR(60),"
            + "BlockUser VARCHAR(20),"
            + "DeviceRename VARCHAR(60),"
            + "rtInBytes VARCHAR(20),"
            + "VENDOR VARCHAR(60)"
            + ")";

    private String CREATE_POPUP_TABLE = "CREATE TABLE if not exists popup"
            + "(id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "buttonWords VARCHAR(20),"
            + "clickActionFuncId VARCHAR(10),"
            + "clickActionType INTEGER,"
            + "clickActionUrl VARCHAR(50),"
            + "content VARCHAR(255),"
            + "needAdminRight INTEGER,"
            + "popFrequencyInterval INTEGER,"
            + "popFrequencyType INTEGER,"
            + "popIconUrl VARCHAR(50),"
            + "popId VARCHAR(10),"
            + "showTemplate INTEGER,"
            + "title VARCHAR(20),"
            + "titleDisplayStatus INTEGER,"
            + "urlTitle VARCHAR(20),"
            + "weight INTEGER,"
            + "lastShowTime VARCHAR(50),"
            + "routeType VARCHAR(10),"
            + "routeVersion VARCHAR(10),"
            + "version VARCHAR(10),"
            + "updateTimeStamp VARCHAR(50),"
            + "isShare INTEGER,"
            + "isCommunity INTEGER,"
            + "threadId VARCHAR(20)"
            + ")";

    public AppDatabaseHelper(Context context) {
        // The null factory makes the helper use default cursors; the database file is only opened
        // when a getReadable/WritableDatabase call first needs it.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "if not exists" lets onUpgrade reuse this method even though the client table was never
        // dropped and still exists.
        db.execSQL(CREATE_BANNER_TABLE);
        db.execSQL(CREATE_CLIENT_TABLE);
        db.execSQL(CREATE_POPUP_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls onUpgrade only when the stored version is lower, so this test
        // holds whenever the method runs.
        if (newVersion > oldVersion) {
            // All stored banner and popup rows are lost here; they are recreated empty.
            db.execSQL("DROP TABLE IF EXISTS banner");
            db.execSQL("DROP TABLE IF EXISTS popup");
            onCreate(db);
        }
    }

}
