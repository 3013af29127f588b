/*
 * Maps FileItem objects to rows of the FILE_ITEM SQLite table for greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, bindValues writes an entity's fields into a
 * prepared statement by 1-based index, and readKey and readEntity read them back from a cursor by
 * 0-based offset. All of these share one contract: the Properties ordinals, the CREATE TABLE
 * column order, the bind indices and the cursor offsets must agree. After an insert,
 * updateKeyAfterInsert stores the generated row id in the entity, so later key-based calls find
 * that row.
 */
package com.admin.greendaodemo.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quarinor.phicloud.bean.FileItem;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FILE_ITEM".
*/
public class FileItemDao extends AbstractDao<FileItem, Long> {
    /**
     * The CREATE and DROP statements below spell the table name out again in quotes, so a rename
     * must change all three places.
     */
    public static final String TABLENAME = "FILE_ITEM";

    /**
     * Properties of entity FileItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 10 give each column's position in CREATE TABLE and its cursor offset, and
         * bind indices are one higher. Id is ordinal 0, read at offset + 0 and bound at index 1.
         * It is the only primary key, stored in "_id", and its boxed Long type lets null mean the
         * entity has not been inserted yet.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Key = new Property(1, String.class, "key", false, "key");
        public final static Property Name = new Property(2, String.class, "name", false, "name");
        public final static Property Mime = new Property(3, String.class, "mime", false, "mime");
        public final static Property Size = new Property(4, String.class, "size", false, "size");
        /**
         * Ctime and Mtime are primitive long, so their columns are NOT NULL and they are bound and
         * read without null checks.
         */
        public final static Property Ctime = new Property(5, long.class, "ctime", false, "ctime");
        public final static Property Mtime = new Property(6, long.class, "mtime", false, "mtime");
        public final static Property Parentkey = new Property(7, String.class, "parentkey", false, "parentkey");
        public final static Property Path = new Property(8, String.class, "path", false, "path");
        public final static Property Thumbnail = new Property(9, String.class, "thumbnail", false, "thumbnail");
        public final static Property Thumbnail_big = new Property(10, String.class, "thumbnail_big", false, "thumbnail_big");
    }


    public FileItemDao(DaoConfig config) {
        super(config);
    }
    
    public FileItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, CREATE TABLE fails when FILE_ITEM already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ctime and mtime are NOT NULL, and every TEXT column accepts null. Because _id is
        // AUTOINCREMENT, SQLite assigns a key when none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"FILE_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"key\" TEXT," + // 1: key
                "\"name\" TEXT," + // 2: name
                "\"mime\" TEXT," + // 3: mime
                "\"size\" TEXT," + // 4: size
                "\"ctime\" INTEGER NOT NULL ," + // 5: ctime
                "\"mtime\" INTEGER NOT NULL ," + // 6: mtime
                "\"parentkey\" TEXT," + // 7: parentkey
                "\"path\" TEXT," + // 8: path
                "\"thumbnail\" TEXT," + // 9: thumbnail
                "\"thumbnail_big\" TEXT);"); // 10: thumbnail_big
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table fails.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FILE_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FileItem entity) {
        // The statement is reused across entities. Clearing it first makes a field skipped as null
        // bind NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves index 1 as NULL, so SQLite picks the AUTOINCREMENT key, which
        // updateKeyAfterInsert then copies into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String mime = entity.getMime();
        if (mime != null) {
            stmt.bindString(4, mime);
        }
 
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(5, size);
        }
        // The primitive getters are always bound, at indices 6 and 7 for ordinals 5 and 6.
        stmt.bindLong(6, entity.getCtime());
        stmt.bindLong(7, entity.getMtime());
 
        String parentkey = entity.getParentkey();
        if (parentkey != null) {
            stmt.bindString(8, parentkey);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(9, path);
        }
 
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(10, thumbnail);
        }
 
        String thumbnail_big = entity.getThumbnail_big();
        if (thumbnail_big != null) {
            stmt.bindString(11, thumbnail_big);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FileItem entity) {
        // Mirrors the DatabaseStatement overload index for index. Both must change together, or
        // the two statement paths write different columns.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String mime = entity.getMime();
        if (mime != null) {
            stmt.bindString(4, mime);
        }
 
        String size = entity.getSize();
        if (size != null) {
            stmt.bindString(5, size);
        }
        stmt.bindLong(6, entity.getCtime());
        stmt.bindLong(7, entity.getMtime());
 
        String parentkey = entity.getParentkey();
        if (parentkey != null) {
            stmt.bindString(8, parentkey);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(9, path);
        }
 
        String thumbnail = entity.getThumbnail();
        if (thumbnail != null) {
            stmt.bindString(10, thumbnail);
        }
 
        String thumbnail_big = entity.getThumbnail_big();
        if (thumbnail_big != null) {
            stmt.bindString(11, thumbnail_big);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // _id is the first column, so with offset 0 the key is read from column 0. A larger offset
        // shifts every read by the same amount.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public FileItem readEntity(Cursor cursor, int offset) {
        // Argument order must match FileItem's constructor parameters. Swapping two String columns
        // still compiles, but the fields get mixed up.
        FileItem entity = new FileItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // size
            cursor.getLong(offset + 5), // ctime
            cursor.getLong(offset + 6), // mtime
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // parentkey
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // path
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // thumbnail
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // thumbnail_big
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FileItem entity, int offset) {
        // Overwrites every field, including id. A NULL column sets its field to null rather than
        // leaving the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSize(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        // No isNull check is made here, which relies on the ctime and mtime columns being NOT
        // NULL.
        entity.setCtime(cursor.getLong(offset + 5));
        entity.setMtime(cursor.getLong(offset + 6));
        entity.setParentkey(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPath(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setThumbnail(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setThumbnail_big(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(FileItem entity, long rowId) {
        // rowId is the _id that SQLite assigned. Storing it lets later update and delete calls
        // find the row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FileItem entity) {
        // A null entity yields a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(FileItem entity) {
        // Unlike getKey, this throws NullPointerException for a null entity. A false result means
        // the id was never set.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // FileItem has a setter for every column, including id, which updateKeyAfterInsert and the
        // in-place readEntity call.
        return true;
    }
    
}
