/*
 * Maps TransferItem objects to and from rows of the SQLite table TRANSFER_ITEM through greenDAO's
 * AbstractDao. The Properties ordinals, the column order in createTable, the 1-based bind indices
 * in both bindValues overloads and the cursor offsets in readEntity and readKey all follow one
 * sequence of 28 columns. A change to any one of them must be made in all of them. Writes fill a
 * reused statement through bindValues. Reads build or refill an entity from a cursor row. After an
 * insert, updateKeyAfterInsert copies the row id SQLite assigned back into the entity, which is
 * what hasKey and getKey later report.
 */
package com.admin.greendaodemo.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quarinor.phicloud.bean.TransferItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TRANSFER_ITEM".
*/
public class TransferItemDao extends AbstractDao<TransferItem, Long> {

    /**
     * This is the unquoted table name; createTable and dropTable hard-code the same name in
     * quotes, so renaming the table means changing all three.
     */
    public static final String TABLENAME = "TRANSFER_ITEM";

    /**
     * Properties of entity TransferItem.
     */
    public static class Properties {
        /**
         * The first argument of each Property is its column position. It equals the column index
         * in createTable and the cursor offset used by readEntity, and it is one less than the
         * bind index in bindValues. Speed is position 0, so it binds at index 1 and is read at
         * offset + 0.
         */
        public final static Property Speed = new Property(0, String.class, "speed", false, "speed");
        public final static Property Filehash = new Property(1, String.class, "filehash", false, "filehash");
        /**
         * Id is the only property marked as primary key, by the fourth argument true. It maps to
         * column "_id" at position 2 rather than 0, which is why readKey reads offset + 2. It is a
         * boxed Long, so a null id can stand for an entity with no row yet.
         */
        public final static Property Id = new Property(2, Long.class, "id", true, "_id");
        public final static Property FileId = new Property(3, String.class, "fileId", false, "fileId");
        public final static Property Icon = new Property(4, String.class, "icon", false, "icon");
        public final static Property Name = new Property(5, String.class, "name", false, "name");
        /**
         * Status, Percent, Iscancel, Starttime, Lastoffset and IsManualPause have primitive types.
         * Their columns are NOT NULL, and they are bound and read without null checks.
         */
        public final static Property Status = new Property(6, int.class, "status", false, "status");
        public final static Property Offset = new Property(7, String.class, "offset", false, "offset");
        public final static Property Percent = new Property(8, double.class, "percent", false, "percent");
        public final static Property NeedTime = new Property(9, String.class, "needTime", false, "needTime");
        public final static Property Size = new Property(10, String.class, "size", false, "size");
        public final static Property Parentkey = new Property(11, String.class, "parentkey", false, "parentkey");
        public final static Property Remotepath = new Property(12, String.class, "remotepath", false, "remotepath");
        public final static Property Localpath = new Property(13, String.class, "localpath", false, "localpath");
        public final static Property Key = new Property(14, String.class, "key", false, "key");
        public final static Property Iscancel = new Property(15, boolean.class, "iscancel", false, "iscancel");
        public final static Property Mime = new Property(16, String.class, "mime", false, "mime");
        public final static Property Backupnum = new Property(17, String.class, "backupnum", false, "backupnum");
        public final static Property Thumb = new Property(18, String.class, "thumb", false, "thumb");
        public final static Property Uri = new Property(19, String.class, "uri", false, "uri");
        public final static Property Date = new Property(20, String.class, "date", false, "date");
        public final static Property Starttime = new Property(21, long.class, "starttime", false, "starttime");
        public final static Property Lastoffset = new Property(22, long.class, "lastoffset", false, "lastoffset");
        /**
         * The column name "ismanualpause" is lower-case while the property name is
         * "isManualPause"; SQL built from this Property uses the column name.
         */
        public final static Property IsManualPause = new Property(23, boolean.class, "isManualPause", false, "ismanualpause");
        public final static Property Extra = new Property(24, String.class, "extra", false, "extra");
        public final static Property Extra1_1 = new Property(25, String.class, "extra1_1", false, "extra1_1");
        public final static Property Ctime = new Property(26, String.class, "ctime", false, "ctime");
        public final static Property Persistentid = new Property(27, String.class, "persistentid", false, "persistentid");
    }


    /**
     * Builds the DAO from its config alone; the two-argument constructor also hands the session to
     * AbstractDao.
     */
    public TransferItemDao(DaoConfig config) {
        super(config);
    }
    
    public TransferItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement reads CREATE TABLE IF NOT EXISTS "TRANSFER_ITEM"
        // (...), so running it against an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The order of columns here fixes positions 0 to 27, which Properties, bindValues and
        // readEntity all rely on. Because _id is INTEGER PRIMARY KEY AUTOINCREMENT, SQLite assigns
        // the id whenever that parameter is left unbound.
        db.execSQL("CREATE TABLE " + constraint + "\"TRANSFER_ITEM\" (" + //
                "\"speed\" TEXT," + // 0: speed
                "\"filehash\" TEXT," + // 1: filehash
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 2: id
                "\"fileId\" TEXT," + // 3: fileId
                "\"icon\" TEXT," + // 4: icon
                "\"name\" TEXT," + // 5: name
                "\"status\" INTEGER NOT NULL ," + // 6: status
                "\"offset\" TEXT," + // 7: offset
                "\"percent\" REAL NOT NULL ," + // 8: percent
                "\"needTime\" TEXT," + // 9: needTime
                "\"size\" TEXT," + // 10: size
                "\"parentkey\" TEXT," + // 11: parentkey
                "\"remotepath\" TEXT," + // 12: remotepath
                "\"localpath\" TEXT," + // 13: localpath
                "\"key\" TEXT," + // 14: key
                "\"iscancel\" INTEGER NOT NULL ," + // 15: iscancel
                "\"mime\" TEXT," + // 16: mime
                "\"backupnum\" TEXT," + // 17: backupnum
                "\"thumb\" TEXT," + // 18: thumb
                "\"uri\" TEXT," + // 19: uri
                "\"date\" TEXT," + // 20: date
                "\"starttime\" INTEGER NOT NULL ," + // 21: starttime
                "\"lastoffset\" INTEGER NOT NULL ," + // 22: lastoffset
                "\"ismanualpause\" INTEGER NOT NULL ," + // 23: isManualPause
                "\"extra\" TEXT," + // 24: extra
                "\"extra1_1\" TEXT," + // 25: extra1_1
                "\"ctime\" TEXT," + // 26: ctime
                "\"persistentid\" TEXT);"); // 27: persistentid
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL fail; with true
        // it is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRANSFER_ITEM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(DatabaseStatement stmt, TransferItem entity) {
        // The statement is reused across entities, so it is cleared first. Any parameter not bound
        // below, such as a null string, is then NULL rather than a value left over from the
        // previous entity.
        stmt.clearBindings();
 
        // Bind indices are 1-based and equal the Property ordinal plus one; for example, filehash
        // has ordinal 1 and binds at 2.
        String speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindString(1, speed);
        }
 
        String filehash = entity.getFilehash();
        if (filehash != null) {
            stmt.bindString(2, filehash);
        }
 
        Long id = entity.getId();
        // A null id leaves parameter 3 unbound. On insert the AUTOINCREMENT column then gets a
        // fresh row id, which updateKeyAfterInsert writes back into the entity.
        if (id != null) {
            stmt.bindLong(3, id);
        }
 
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(4, fileId);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(5, icon);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
        // status is a primitive int, so it is bound on every call; this matches the NOT NULL
        // column.
        stmt.bindLong(7, entity.getStatus());
 
        String offset = entity.getOffset();
        if (offset != null) {
            stmt.bindString(8, offset);
        }
        stmt.bindDouble(9, entity.getPercent());
 
        String needTime = entity.getNeedTime();
        if (needTime != null) {
            stmt.bindString(10, needTime);
        }
 
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(11, size);
        }
 
        String parentkey = entity.getParentkey();
        if (parentkey != null) {
            stmt.bindString(12, parentkey);
        }
 
        String remotepath = entity.getRemotepath();
        if (remotepath != null) {
            stmt.bindString(13, remotepath);
        }
 
        String localpath = entity.getLocalpath();
        if (localpath != null) {
            stmt.bindString(14, localpath);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(15, key);
        }
        // Booleans are stored as INTEGER 1 or 0, and readEntity turns them back into booleans with
        // getShort != 0.
        stmt.bindLong(16, entity.getIscancel() ? 1L: 0L);
 
        String mime = entity.getMime();
        if (mime != null) {
            stmt.bindString(17, mime);
        }
 
        String backupnum = entity.getBackupnum();
        if (backupnum != null) {
            stmt.bindString(18, backupnum);
        }
 
        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(19, thumb);
        }
 
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(20, uri);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(21, date);
        }
        // starttime and lastoffset are primitive longs bound directly at 22 and 23, matching their
        // NOT NULL INTEGER columns.
        stmt.bindLong(22, entity.getStarttime());
        stmt.bindLong(23, entity.getLastoffset());
        stmt.bindLong(24, entity.getIsManualPause() ? 1L: 0L);
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(25, extra);
        }
 
        String extra1_1 = entity.getExtra1_1();
        if (extra1_1 != null) {
            stmt.bindString(26, extra1_1);
        }
 
        String ctime = entity.getCtime();
        if (ctime != null) {
            stmt.bindString(27, ctime);
        }
 
        String persistentid = entity.getPersistentid();
        if (persistentid != null) {
            stmt.bindString(28, persistentid);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, TransferItem entity) {
        // Binds the same values as the DatabaseStatement overload, but to the platform
        // SQLiteStatement. The two must stay identical, or rows written through one path would
        // differ from rows written through the other.
        stmt.clearBindings();
 
        String speed = entity.getSpeed();
        if (speed != null) {
            stmt.bindString(1, speed);
        }
 
        String filehash = entity.getFilehash();
        if (filehash != null) {
            stmt.bindString(2, filehash);
        }
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(3, id);
        }
 
        String fileId = entity.getFileId();
        if (fileId != null) {
            stmt.bindString(4, fileId);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(5, icon);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
        stmt.bindLong(7, entity.getStatus());
 
        String offset = entity.getOffset();
        if (offset != null) {
            stmt.bindString(8, offset);
        }
        stmt.bindDouble(9, entity.getPercent());
 
        String needTime = entity.getNeedTime();
        if (needTime != null) {
            stmt.bindString(10, needTime);
        }
 
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(11, size);
        }
 
        String parentkey = entity.getParentkey();
        if (parentkey != null) {
            stmt.bindString(12, parentkey);
        }
 
        String remotepath = entity.getRemotepath();
        if (remotepath != null) {
            stmt.bindString(13, remotepath);
        }
 
        String localpath = entity.getLocalpath();
        if (localpath != null) {
            stmt.bindString(14, localpath);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(15, key);
        }
        stmt.bindLong(16, entity.getIscancel() ? 1L: 0L);
 
        String mime = entity.getMime();
        if (mime != null) {
            stmt.bindString(17, mime);
        }
 
        String backupnum = entity.getBackupnum();
        if (backupnum != null) {
            stmt.bindString(18, backupnum);
        }
 
        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(19, thumb);
        }
 
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(20, uri);
        }
 
        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(21, date);
        }
        stmt.bindLong(22, entity.getStarttime());
        stmt.bindLong(23, entity.getLastoffset());
        stmt.bindLong(24, entity.getIsManualPause() ? 1L: 0L);
 
        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(25, extra);
        }
 
        String extra1_1 = entity.getExtra1_1();
        if (extra1_1 != null) {
            stmt.bindString(26, extra1_1);
        }
 
        String ctime = entity.getCtime();
        if (ctime != null) {
            stmt.bindString(27, ctime);
        }
 
        String persistentid = entity.getPersistentid();
        if (persistentid != null) {
            stmt.bindString(28, persistentid);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at column position 2 within the entity's columns. If the TransferItem
        // columns start at offset 0, it reads column 2; if they start at 5, it reads column 7.
        return cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2);
    }    

    /** @inheritdoc */
    @Override
    public TransferItem readEntity(Cursor cursor, int offset) {
        // offset is where this entity's 28 columns begin in the cursor row, so other columns may
        // come before them. Nullable columns are checked with isNull so that SQL NULL becomes Java
        // null, while primitive columns are read directly. The argument order must match the
        // TransferItem constructor.
        TransferItem entity = new TransferItem( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // speed
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // filehash
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // id
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fileId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // icon
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.getInt(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // offset
            cursor.getDouble(offset + 8), // percent
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // needTime
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // size
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // parentkey
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // remotepath
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // localpath
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // key
            cursor.getShort(offset + 15) != 0, // iscancel
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // mime
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // backupnum
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // thumb
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // uri
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // date
            cursor.getLong(offset + 21), // starttime
            cursor.getLong(offset + 22), // lastoffset
            cursor.getShort(offset + 23) != 0, // isManualPause
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // extra
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // extra1_1
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // ctime
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27) // persistentid
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TransferItem entity, int offset) {
        // Refills an existing entity instead of creating one, using the same offsets as the
        // constructor-based readEntity; the two must change together.
        entity.setSpeed(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFilehash(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setFileId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIcon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.getInt(offset + 6));
        entity.setOffset(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPercent(cursor.getDouble(offset + 8));
        entity.setNeedTime(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSize(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setParentkey(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setRemotepath(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setLocalpath(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setKey(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        // Any nonzero stored value reads as true and zero reads as false.
        entity.setIscancel(cursor.getShort(offset + 15) != 0);
        entity.setMime(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setBackupnum(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setThumb(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setUri(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setDate(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setStarttime(cursor.getLong(offset + 21));
        entity.setLastoffset(cursor.getLong(offset + 22));
        entity.setIsManualPause(cursor.getShort(offset + 23) != 0);
        entity.setExtra(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setExtra1_1(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setCtime(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setPersistentid(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(TransferItem entity, long rowId) {
        // rowId is the id SQLite assigned on insert. Storing it in the entity makes hasKey return
        // true and getKey return that id afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TransferItem entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(TransferItem entity) {
        // Unlike getKey, this calls getId without a null check, so a null argument throws
        // NullPointerException.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true reports TransferItem to AbstractDao as mutable, so its fields, such as
        // the id after an insert, may be set on existing instances.
        return true;
    }
    
}
