package com.quarinor.phicloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.admin.greendaodemo.db.gen.ContainerBundleBeanDao;
import com.admin.greendaodemo.db.gen.DaoMaster;
import com.admin.greendaodemo.db.gen.DaoSession;
import com.admin.greendaodemo.db.gen.FileItemDao;
import com.admin.greendaodemo.db.gen.FolderTempBeanDao;
import com.admin.greendaodemo.db.gen.MediaItemDao;
import com.admin.greendaodemo.db.gen.TransferItemDao;
import com.admin.greendaodemo.db.gen.WXFileItemDao;
import com.admin.greendaodemo.db.gen.WxCacheBeanDao;

import org.greenrobot.greendao.database.Database;

public class DaoHelper extends DaoMaster.DevOpenHelper {
    private static DaoMaster daoMaster;
    private static DaoSession daoSession;

    public DaoHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * SQLiteOpenHelper calls onUpgrade only when the stored version is lower, so the check below
     * always holds. Migration runs in place of the parent's drop-and-recreate for the FileItem and
     * TransferItem tables; the others are still dropped and recreated.
     */
    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        Log.i("fcr", oldVersion + "---先前和更新之后的版本---" + newVersion);
        if (oldVersion < newVersion) {
            Log.i("fcr", oldVersion + "---先前和更新之后的版本---" + newVersion);
            MigrationHelper.getInstance().migrate(
                    db,
                    FileItemDao.class,TransferItemDao.class
            );
            // The other tables are dropped and made anew, as the parent does.
            ContainerBundleBeanDao.dropTable(db, true);
            FolderTempBeanDao.dropTable(db, true);
            MediaItemDao.dropTable(db, true);
            WxCacheBeanDao.dropTable(db, true);
            WXFileItemDao.dropTable(db, true);
            DaoMaster.createAllTables(db, true);
        }
    }

    /**
     * The first dbName wins. Later calls return the cached master whatever name they pass, until
     * release().
     */
    public static synchronized DaoMaster getDaoMaster(Context context, String dbName) {
        if (null == daoMaster) {
            Log.i("fcr", "dbName" + dbName);
            // This builds a DaoHelper, so DaoHelper.onUpgrade is reached through this path.
            DaoMaster.OpenHelper helper = new DaoHelper(context, dbName, null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    public static synchronized DaoSession getDaoSession(Context context, String dbName) {
        Log.i("fcr", "daoSession:::" + daoSession);
        if (null == daoSession) {
            if (null == daoMaster) {
                daoMaster = getDaoMaster(context, dbName);
            }
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    /**
     * Clears the session's entity caches and drops both references, so the next getDaoSession
     * opens the database named at that call.
     */
    public static synchronized void release() {
        if (null != daoSession) {
            daoSession.clearDaoCaches();
            daoSession = null;
        }
        if (null != daoMaster) {
            daoMaster = null;
        }
    }
}
