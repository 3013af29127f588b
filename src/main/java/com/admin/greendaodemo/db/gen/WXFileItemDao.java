/*
 * Maps WXFileItem objects to and from rows of the SQLite table WXFILE_ITEM through greenDAO's
 * AbstractDao. The 14 Properties ordinals, the column order in createTable, the 1-based bind
 * indices in bindValues and the cursor offsets in readEntity form one shared sequence that must be
 * changed together. Writes bind entity fields to a reused statement, and reads turn a cursor row
 * back into an entity. After an insert, updateKeyAfterInsert stores the new row id in the entity.
 */
package com.admin.greendaodemo.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quarinor.phicloud.bean.WXFileItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WXFILE_ITEM".
*/
public class WXFileItemDao extends AbstractDao<WXFileItem, Long> {

    /**
     * This is the unquoted table name; createTable and dropTable repeat it in quotes, so a rename
     * touches all three.
     */
    public static final String TABLENAME = "WXFILE_ITEM";

    /**
     * Properties of entity WXFileItem.
     */
    public static class Properties {
        /**
         * Each ordinal is the column position in createTable and the cursor offset in readEntity,
         * and it is one less than its bind index. For example, Filehash at 0 binds at index 1.
         */
        public final static Property Filehash = new Property(0, String.class, "filehash", false, "filehash");
        public final static Property BunketName = new Property(1, String.class, "bunketName", false, "bunketName");
        /**
         * Id is the primary key, stored in column "_id" at position 2 rather than 0. It is a boxed
         * Long, so a null id can mean the entity has no row yet.
         */
        public final static Property Id = new Property(2, Long.class, "id", true, "_id");
        public final static Property Name = new Property(3, String.class, "name", false, "name");
        public final static Property Path = new Property(4, String.class, "path", false, "path");
        public final static Property BackupStatus = new Property(5, String.class, "backupStatus", false, "backupStatus");
        /**
         * CTime, MTime and Percent are primitives with NOT NULL columns, so they are bound and
         * read without null checks.
         */
        public final static Property CTime = new Property(6, long.class, "cTime", false, "cTime");
        public final static Property MTime = new Property(7, long.class, "mTime", false, "mTime");
        public final static Property Mime = new Property(8, String.class, "mime", false, "mime");
        public final static Property Parentkey = new Property(9, String.class, "parentkey", false, "parentkey");
        public final static Property Key = new Property(10, String.class, "key", false, "key");
        public final static Property Percent = new Property(11, double.class, "percent", false, "percent");
        public final static Property Remotepath = new Property(12, String.class, "remotepath", false, "remotepath");
        public final static Property Size = new Property(13, String.class, "size", false, "size");
    }


    public WXFileItemDao(DaoConfig config) {
        super(config);
    }
    
    public WXFileItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is instead of the CREATE failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // This column order defines positions 0 to 13. The AUTOINCREMENT _id column receives a new
        // id whenever that parameter is left unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"WXFILE_ITEM\" (" + //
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
                "\"size\" TEXT);"); // 13: size
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WXFILE_ITEM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, WXFileItem entity) {
        // Clearing bindings means a null string, which is skipped below, is written as NULL
        // instead of keeping the previous entity's value.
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
        // A null id leaves parameter 3 unbound, so SQLite assigns the id on insert.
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
        // cTime and mTime are primitive longs and are bound at 7 and 8 on every call.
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
        // percent, a primitive double, is bound at 12 on every call to match its REAL NOT NULL
        // column.
        stmt.bindDouble(12, entity.getPercent());
 
        String remotepath = entity.getRemotepath();
        if (remotepath != null) {
            stmt.bindString(13, remotepath);
        }
 
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(14, size);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WXFileItem entity) {
        // Binds the same values as the DatabaseStatement overload, to the platform
        // SQLiteStatement; both must be kept in step.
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
 
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(14, size);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column position 2 counted from offset; with offset 3 it reads cursor column
        // 5.
        return cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
    }    

    /** @inheritdoc */
    @Override
    public WXFileItem readEntity(Cursor cursor, int offset) {
        // offset is where this entity's 14 columns start in the cursor row. isNull turns SQL NULL
        // into Java null for nullable columns, while primitive columns are read directly. The
        // argument order must match the WXFileItem constructor.
        WXFileItem entity = new WXFileItem( //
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
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // size
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WXFileItem entity, int offset) {
        // Refills an existing entity using the same offsets as the constructor-based readEntity.
        entity.setFilehash(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setBunketName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPath(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBackupStatus(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCTime(cursor.getLong(offset + 6));
        entity.setMTime(cursor.getLong(offset + 7));
        entity.setMime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setParentkey(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setKey(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPercent(cursor.getDouble(offset + 11));
        entity.setRemotepath(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSize(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(WXFileItem entity, long rowId) {
        // Writes the id SQLite assigned back into the entity, so hasKey is true after an insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(WXFileItem entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(WXFileItem entity) {
        // This calls getId without a null check, so a null entity throws NullPointerException,
        // unlike getKey.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true reports WXFileItem to AbstractDao as mutable, so fields such as the id
        // can be set on existing instances.
        return true;
    }
    
}
