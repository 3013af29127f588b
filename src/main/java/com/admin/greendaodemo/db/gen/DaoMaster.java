/*
 * Ties seven entity DAOs to one database at schema version 5. The static createAllTables and
 * dropAllTables run each DAO's table statement, and the constructor registers each DAO class so
 * the base class holds a DaoConfig per DAO in daoConfigMap. newSession passes that map to a
 * DaoSession. The usual path is: an open helper yields a writable Database, that Database builds a
 * DaoMaster, and the DaoMaster creates sessions. OpenHelper creates every table for a new database
 * file, while DevOpenHelper answers an upgrade by dropping every table and recreating it, which
 * discards all stored rows.
 */
package com.admin.greendaodemo.db.gen;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 5): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helpers as the database version, so raising it makes an existing file run
     * onUpgrade; with DevOpenHelper that empties every table.
     */
    public static final int SCHEMA_VERSION = 5;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists false each CREATE fails if its table is already present; onCreate
        // passes false because it only runs for a new file.
        ContainerBundleBeanDao.createTable(db, ifNotExists);
        FileItemDao.createTable(db, ifNotExists);
        FolderTempBeanDao.createTable(db, ifNotExists);
        MediaItemDao.createTable(db, ifNotExists);
        TransferItemDao.createTable(db, ifNotExists);
        WxCacheBeanDao.createTable(db, ifNotExists);
        WXFileItemDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // With ifExists true a table that was never created is skipped instead of failing, which
        // onUpgrade relies on.
        ContainerBundleBeanDao.dropTable(db, ifExists);
        FileItemDao.dropTable(db, ifExists);
        FolderTempBeanDao.dropTable(db, ifExists);
        MediaItemDao.dropTable(db, ifExists);
        TransferItemDao.dropTable(db, ifExists);
        WxCacheBeanDao.dropTable(db, ifExists);
        WXFileItemDao.dropTable(db, ifExists);
    }
    
    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens the file and, if its stored version differs, runs the helper's
        // create or upgrade path first, so this call can wipe existing data.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the Android database in greenDAO's Database abstraction so both constructors share
        // one path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // A DAO class left out here gets no DaoConfig, and DaoSession's
        // daoConfigMap.get(...).clone() for it would throw a NullPointerException.
        registerDaoClass(ContainerBundleBeanDao.class);
        registerDaoClass(FileItemDao.class);
        registerDaoClass(FolderTempBeanDao.class);
        registerDaoClass(MediaItemDao.class);
        registerDaoClass(TransferItemDao.class);
        registerDaoClass(WxCacheBeanDao.class);
        registerDaoClass(WXFileItemDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope caches entities per session, so loading the same key twice in one session
        // returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Creates all tables when the database is created.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }
        
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }
        
        @Override
        public void onCreate(Database db) {
            // Runs only when SQLite creates the database file, not on later opens.
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }
        
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }
        
        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every upgrade takes this path whatever the versions, e.g. 4 to 5 leaves all seven
            // tables recreated and empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
