/*
 * Maps ContainerBundleBean objects to and from rows of the CONTAINER_BUNDLE_BEAN SQLite table for
 * greenDAO's AbstractDao. Properties fixes each field's column index and name, and createTable
 * declares the columns in that same order. bindValues writes an entity into statement parameters 1
 * to 17, each being the property index plus one, and the readEntity methods read cursor columns
 * offset+0 to offset+16 back. The key is the Long id at index 2 (column _id), which
 * updateKeyAfterInsert stores on the entity after an insert. All of these places must keep one
 * column order, because a shift in one of them only moves values between columns of the same type,
 * with no compile error.
 */
package com.admin.greendaodemo.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quarinor.phicloud.bean.ContainerBundleBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CONTAINER_BUNDLE_BEAN".
*/
public class ContainerBundleBeanDao extends AbstractDao<ContainerBundleBean, Long> {
    /**
     * createTable and dropTable spell the table name as their own quoted literal rather than using
     * this constant, so renaming the table means changing all three.
     */
    public static final String TABLENAME = "CONTAINER_BUNDLE_BEAN";

    /**
     * Properties of entity ContainerBundleBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds the ordinal, Java type, field name, primary-key flag and column
         * name; the ordinal equals the column's position in CREATE TABLE and its cursor offset in
         * readEntity.
         */
        public final static Property Filehash = new Property(0, String.class, "filehash", false, "filehash");
        public final static Property BunketName = new Property(1, String.class, "bunketName", false, "bunketName");
        /**
         * Id is the only property flagged as the primary key, and its column is "_id", not "id",
         * so raw SQL or where clauses must name _id.
         */
        public final static Property Id = new Property(2, Long.class, "id", true, "_id");
        public final static Property Name = new Property(3, String.class, "name", false, "name");
        public final static Property Path = new Property(4, String.class, "path", false, "path");
        public final static Property BackupStatus = new Property(5, String.class, "backupStatus", false, "backupStatus");
        /**
         * CTime, MTime and Percent use primitive types, which matches their NOT NULL columns and
         * the readers that take them without an isNull check.
         */
        public final static Property CTime = new Property(6, long.class, "cTime", false, "cTime");
        public final static Property MTime = new Property(7, long.class, "mTime", false, "mTime");
        public final static Property Mime = new Property(8, String.class, "mime", false, "mime");
        public final static Property Parentkey = new Property(9, String.class, "parentkey", false, "parentkey");
        public final static Property Key = new Property(10, String.class, "key", false, "key");
        public final static Property Percent = new Property(11, double.class, "percent", false, "percent");
        public final static Property Remotepath = new Property(12, String.class, "remotepath", false, "remotepath");
        public final static Property Speed = new Property(13, String.class, "speed", false, "speed");
        public final static Property Size = new Property(14, String.class, "size", false, "size");
        public final static Property Extra1 = new Property(15, String.class, "extra1", false, "extra1");
        public final static Property Extra2 = new Property(16, String.class, "extra2", false, "extra2");
    }


    public ContainerBundleBeanDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Both constructors hand the configuration to AbstractDao; this one also ties the DAO to the
     * given DaoSession.
     */
    public ContainerBundleBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement gets "IF NOT EXISTS ", so running it against an
        // existing table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is INTEGER PRIMARY KEY AUTOINCREMENT, an insert that leaves parameter 3
        // unbound gets a new row id from SQLite, and AUTOINCREMENT keeps ids of deleted rows from
        // being handed out again.
        db.execSQL("CREATE TABLE " + constraint + "\"CONTAINER_BUNDLE_BEAN\" (" + //
                "\"filehash\" TEXT," + // 0: filehash
                "\"bunketName\" TEXT," + // 1: bunketName
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 2: id
                "\"name\" TEXT," + // 3: name
                "\"path\" TEXT," + // 4: path
                "\"backupStatus\" TEXT," + // 5: backupStatus
                "\"cTime\" INTEGER NOT NULL ," + // 6: cTime
                "\"mTime\" INTEGER NOT NULL ," + // 7: mTime
                "\"mime\" TEXT," + // 8: mime
                "\"parentkey\" TEXT," + // 9: parentkey
                "\"key\" TEXT," + // 10: key
                "\"percent\" REAL NOT NULL ," + // 11: percent
                "\"remotepath\" TEXT," + // 12: remotepath
                "\"speed\" TEXT," + // 13: speed
                "\"size\" TEXT," + // 14: size
                "\"extra1\" TEXT," + // 15: extra1
                "\"extra2\" TEXT);"); // 16: extra2
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CONTAINER_BUNDLE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ContainerBundleBean entity) {
        // The statement is reused from entity to entity, and a null field is skipped rather than
        // bound, so clearing first is what makes a skipped parameter NULL instead of the previous
        // entity's value.
        stmt.clearBindings();
 
        String filehash = entity.getFilehash();
        if (filehash != null) {
            stmt.bindString(1, filehash);
        }
 
        String bunketName = entity.getBunketName();
        if (bunketName != null) {
            stmt.bindString(2, bunketName);
        }
 
        // A null id leaves parameter 3 NULL, so SQLite assigns a fresh row id on insert; a set id
        // is written as given, for example 5 binds 5 into _id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(3, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(5, path);
        }
 
        String backupStatus = entity.getBackupStatus();
        if (backupStatus != null) {
            stmt.bindString(6, backupStatus);
        }
        // cTime and mTime are primitive longs and are always bound, which keeps their NOT NULL
        // columns satisfied.
        stmt.bindLong(7, entity.getCTime());
        stmt.bindLong(8, entity.getMTime());
 
        String mime = entity.getMime();
        if (mime != null) {
            stmt.bindString(9, mime);
        }
 
        String parentkey = entity.getParentkey();
        if (parentkey != null) {
            stmt.bindString(10, parentkey);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(11, key);
        }
        // percent is a primitive double, always bound as REAL into parameter 12, the property
        // index 11 plus one.
        stmt.bindDouble(12, entity.getPercent());
 
        String remotepath = entity.getRemotepath();
        if (remotepath != null) {
            stmt.bindString(13, remotepath);
        }
 
        String speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindString(14, speed);
        }
 
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(15, size);
        }
 
        String extra1 = entity.getExtra1();
        if (extra1 != null) {
            stmt.bindString(16, extra1);
        }
 
        String extra2 = entity.getExtra2();
        if (extra2 != null) {
            stmt.bindString(17, extra2);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, ContainerBundleBean entity) {
        stmt.clearBindings();
 
        String filehash = entity.getFilehash();
        if (filehash != null) {
            stmt.bindString(1, filehash);
        }
 
        String bunketName = entity.getBunketName();
        if (bunketName != null) {
            stmt.bindString(2, bunketName);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(3, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(5, path);
        }
 
        String backupStatus = entity.getBackupStatus();
        if (backupStatus != null) {
            stmt.bindString(6, backupStatus);
        }
        stmt.bindLong(7, entity.getCTime());
        stmt.bindLong(8, entity.getMTime());
 
        String mime = entity.getMime();
        if (mime != null) {
            stmt.bindString(9, mime);
        }
 
        String parentkey = entity.getParentkey();
        if (parentkey != null) {
            stmt.bindString(10, parentkey);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(11, key);
        }
        stmt.bindDouble(12, entity.getPercent());
 
        String remotepath = entity.getRemotepath();
        if (remotepath != null) {
            stmt.bindString(13, remotepath);
        }
 
        String speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindString(14, speed);
        }
 
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(15, size);
        }
 
        String extra1 = entity.getExtra1();
        if (extra1 != null) {
            stmt.bindString(16, extra1);
        }
 
        String extra2 = entity.getExtra2();
        if (extra2 != null) {
            stmt.bindString(17, extra2);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor; with offset 0 the id is
        // read from column 2, and with offset 17 (after another entity's 17 columns) from column
        // 19. A NULL there gives a null key.
        return cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
    }    

    /** @inheritdoc */
    @Override
    public ContainerBundleBean readEntity(Cursor cursor, int offset) {
        // Argument order must match the ContainerBundleBean constructor's parameters. Swapping two String
        // columns still compiles and silently mixes the fields.
        ContainerBundleBean entity = new ContainerBundleBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // filehash
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // bunketName
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // path
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // backupStatus
            cursor.getLong(offset + 6), // cTime
            cursor.getLong(offset + 7), // mTime
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // parentkey
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // key
            cursor.getDouble(offset + 11), // percent
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // remotepath
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // speed
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // size
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // extra1
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16) // extra2
        );
        // Non-primitive columns come back null when the cursor holds NULL, so an entity read from
        // a row with only _id set keeps null strings.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ContainerBundleBean entity, int offset) {
        // Overwrites every field, including id, of an object that already exists, so that object
        // takes on exactly the row's values.
        entity.setFilehash(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBunketName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBackupStatus(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // These three columns are declared NOT NULL, which is why they are read without an isNull
        // check.
        entity.setCTime(cursor.getLong(offset + 6));
        entity.setMTime(cursor.getLong(offset + 7));
        entity.setMime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setParentkey(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setKey(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPercent(cursor.getDouble(offset + 11));
        entity.setRemotepath(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSpeed(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSize(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setExtra1(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setExtra2(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
    }
    

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(ContainerBundleBean entity, long rowId) {
        // rowId is the id SQLite gave the new row; storing it on the entity lets getKey and hasKey
        // see it, so later updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ContainerBundleBean entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(ContainerBundleBean entity) {
        // Unlike getKey, this reads the id without checking the entity, so the entity must not be
        // null; it is true once an id is set, for example after updateKeyAfterInsert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // ContainerBundleBean has a setter for every column, including id, which updateKeyAfterInsert and
        // the in-place readEntity rely on.
        return true;
    }
    
}
