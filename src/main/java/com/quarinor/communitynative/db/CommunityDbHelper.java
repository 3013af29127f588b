package com.quarinor.communitynative.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The community module's local database (chat records, cached home feed, search history). Each
 * DAO creates its own table with "create table if not exists" when it opens the database.
 */
public class CommunityDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "community.db";
    private static final int DB_VERSION = 1;

    public CommunityDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
