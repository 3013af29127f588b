/*
 * Opens discovery_page.db, whose single table discovery_page has one data column and is created on
 * first open. The version is 1, and onUpgrade leaves the schema unchanged.
 */
package com.quarinor.zlapp.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DiscoveryDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "discovery_page.db";

    private static final int DATABASE_VERSION = 1;

    public static final String TABLE_NAME = "discovery_page";

    /**
     * No key or constraint is declared, so every insert adds a row and the same model can be
     * stored many times.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE if not exists " + TABLE_NAME + "(" + "data TEXT"
            + ")";

    public DiscoveryDatabaseHelper(Context context) {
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
