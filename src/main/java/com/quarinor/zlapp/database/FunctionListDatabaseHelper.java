/*
 * Opens functionList.db, which holds one table, functionList, keyed by macAddress with an integer
 * timestamp and the serialized function list. The table is created on first open. The version is
 * 1, and onUpgrade leaves the schema unchanged.
 */
package com.quarinor.zlapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The Class FunctionListDatabaseHelper.
 */
public class FunctionListDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "functionList.db";

    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_NAME = "functionList";

    /**
     * The PRIMARY KEY on macAddress allows one row per MAC and rejects a second insert with the
     * same value, which is why FunctionListDatabase has a separate update path. The functionList
     * column is declared TEXT but receives byte arrays, which SQLite keeps as blobs so that
     * getBlob reads them back.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLE_NAME + "("
            + "macAddress TEXT PRIMARY KEY,"
            + "timestamp INTEGER,"
            + "functionList TEXT" + ")";

    /**
     * Instantiates a new function list database helper.
     *
     * @param context the context
     */
    public FunctionListDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
