/*
 * Maps MediaItem objects to and from rows of the MEDIA_ITEM SQLite table for greenDAO's
 * AbstractDao. createTable and dropTable manage the schema. Both bindValues variants copy an
 * entity's fifteen fields into statement parameters in column order, and readKey and the two
 * readEntity methods read them back from a cursor starting at a given column offset. The
 * Properties ordinals, the CREATE TABLE column order, the bind indexes and the cursor offsets must
 * all agree, or values land in the wrong columns. After an insert, updateKeyAfterInsert copies the
 * generated row id into the entity.
 */
package com.admin.greendaodemo.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quarinor.phicloud.bean.MediaItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "MEDIA_ITEM".
*/
public class MediaItemDao extends AbstractDao<MediaItem, Long> {

    /**
     * The SQL strings in createTable and dropTable spell this table name out literally instead of
     * using this constant, so a rename must change all three places.
     */
    public static final String TABLENAME = "MEDIA_ITEM";

    /**
     * Properties of entity MediaItem.
    */
    public static class Properties {
        /**
         * Each Property gives its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal equals the column's position in CREATE TABLE and its offset in
         * readEntity, and the bind index is ordinal plus one.
         */
        public final static Property Filehash = new Property(0, String.class, "filehash", false, "filehash");
        public final static Property BunketName = new Property(1, String.class, "bunketName", false, "bunketName");
        /**
         * Id is the only property flagged as primary key. It maps to the "_id" column and sits at
         * position 2, which is why readKey reads offset + 2.
         */
        public final static Property Id = new Property(2, Long.class, "id", true, "_id");
        public final static Property Name = new Property(3, String.class, "name", false, "name");
        public final static Property Path = new Property(4, String.class, "path", false, "path");
        public final static Property BackupStatus = new Property(5, String.class, "backupStatus", false, "backupStatus");
        /**
         * cTime, mTime and percent use primitive types, matching their NOT NULL columns, so they
         * are bound and read without null checks.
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
    }


    public MediaItemDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session on to AbstractDao along with the table configuration.
     */
    public MediaItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, calling this when the table already exists does nothing; without
        // it, SQLite rejects the second CREATE TABLE.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Because _id is INTEGER PRIMARY KEY AUTOINCREMENT, inserting a row with a NULL id lets
        // SQLite assign the next id.
        db.execSQL("CREATE TABLE " + constraint + "\"MEDIA_ITEM\" (" +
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
                "\"size\" TEXT);"); // 14: size
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists set, dropping a table that is not there succeeds instead of raising an SQL
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEDIA_ITEM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, MediaItem entity) {
        // Clearing first resets every parameter to NULL. A null field that is skipped below then
        // stores NULL, not a value left over from the previous entity bound to the same reused
        // statement.
        stmt.clearBindings();
 
        String filehash = entity.getFilehash();
        if (filehash != null) {
            stmt.bindString(1, filehash);
        }
 
        String bunketName = entity.getBunketName();
        if (bunketName != null) {
            stmt.bindString(2, bunketName);
        }
 
        // A null id is left unbound, so it goes in as NULL and SQLite generates the key. A
        // non-null id is written as given.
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
        // Parameter indexes are 1-based, so cTime at ordinal 6 binds to index 7 and mTime at
        // ordinal 7 binds to index 8.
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
        // percent has ordinal 11 and binds as a REAL at index 12, with no null check because its
        // getter returns a primitive double.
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
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MediaItem entity) {
        // Same binding as the DatabaseStatement version, but for Android's SQLiteStatement. The
        // two methods must stay identical in index order and null handling.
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
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the entity's third column. The offset lets the entity's columns start later
        // in a wider row; with offset 5, for example, the id is read from cursor column 7.
        return cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
    }    

    /** @inheritdoc */
    @Override
    public MediaItem readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow column order 0 to 14. Nullable columns become null when the
        // cursor holds NULL, while cTime, mTime and percent are read directly because their
        // columns are NOT NULL.
        MediaItem entity = new MediaItem(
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
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14) // size
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MediaItem entity, int offset) {
        // Refreshes an existing instance in place instead of allocating one, reading the same
        // columns at the same offsets as the constructor path above.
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
        entity.setSpeed(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSize(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MediaItem entity, long rowId) {
        // In SQLite an INTEGER PRIMARY KEY column is the rowid, so the rowId returned by the
        // insert is the new _id value. Storing it lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MediaItem entity) {
        // Returns null for a null entity and for an entity that has not been inserted yet and has
        // no id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(MediaItem entity) {
        // Reports true once the id is set, either by the caller or by updateKeyAfterInsert after
        // an insert.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that update operations are allowed for this entity
        // type.
        return true;
    }
    
}
