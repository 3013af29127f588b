/*
 * SQLiteOpenHelper for the moduleInfo.db file, which holds the single moduleupload table used by
 * ModuleInfoDAO.
 */
package com.quarinor.zlapp.models.scores;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 记录用户行为信息的SQLite数据库
 */

public class ModuleInfoDBHelper extends SQLiteOpenHelper {
    private static final String TAG = "ModuleInfoDBHelper";

    private static final String db_name = "moduleInfo.db";
    /**
     * Raising this number runs onUpgrade on existing installs, which drops and recreates the table
     * and so discards any stored rows.
     */
    private static final int db_version = 2;

    /**
     * id自增
     * time时间戳
     * moduleid模块id
     * uid用户身份识别码
     * mac连接的路由器mac
     */
    private final String create_module_db = "CREATE TABLE if not exists moduleupload(id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "time INTEGER,moduleid text,uid text,mac text)";

    public ModuleInfoDBHelper(Context context) {
        super(context, db_name, null, db_version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(create_module_db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "newVersion:" + newVersion + "  oldVersion:" + oldVersion);
        // Only an increase in version rebuilds the table.
        if (newVersion > oldVersion) {
            db.execSQL("DROP TABLE IF EXISTS moduleupload");
            onCreate(db);
        }
    }
}
