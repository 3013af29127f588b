/*
 * Maps FolderTempBean objects to the four-column FOLDER_TEMP_BEAN table: an autoincrement _id,
 * nullable key and path, and a NOT NULL updatetemp. bindValues writes the fields by 1-based index,
 * readKey and readEntity read them back by 0-based cursor offset, and updateKeyAfterInsert stores
 * the generated id in the entity. The Properties ordinals, the CREATE TABLE order, the bind
 * indices and the cursor offsets must all agree.
 */
package com.admin.greendaodemo.db.gen;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.quarinor.phicloud.bean.FolderTempBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "FOLDER_TEMP_BEAN".
*/
public class FolderTempBeanDao extends AbstractDao<FolderTempBean, Long> {
    public static final String TABLENAME = "FOLDER_TEMP_BEAN";

    /**
     * Properties of entity FolderTempBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 are column positions and cursor offsets, and bind indices are one
         * higher. For example, updatetemp is ordinal 3, read at offset + 3 and bound at index 4.
         * Id is the only primary key, stored in "_id".
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property key = new Property(1, String.class, "key", false, "key");
        public final static Property path = new Property(2, String.class, "path", false, "path");
        public final static Property updatetemp = new Property(3, long.class, "updatetemp", false, "updatetemp");
    }


    public FolderTempBeanDao(DaoConfig config) {
        super(config);
    }
    
    public FolderTempBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists false, CREATE TABLE fails on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"FOLDER_TEMP_BEAN\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"key\" TEXT," + // 1: key
                "\"path\" TEXT," + // 2: path
                "\"updatetemp\" INTEGER NOT NULL);"); // 3: updatetemp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FOLDER_TEMP_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, FolderTempBean entity) {
        // Clearing first makes a null id, key or path bind NULL instead of the prior entity's
        // value.
        stmt.clearBindings();
 
        // A null id leaves index 1 as NULL, so SQLite assigns the AUTOINCREMENT key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
        // getUpdatetemp returns a primitive, so it is always bound, matching the NOT NULL column.
        stmt.bindLong(4, entity.getUpdatetemp());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, FolderTempBean entity) {
        // Mirrors the DatabaseStatement overload, so both must change together.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String key = entity.getKey();
        if (key != null) {
            stmt.bindString(2, key);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
        stmt.bindLong(4, entity.getUpdatetemp());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // _id is column 0 of the row, so the key sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public FolderTempBean readEntity(Cursor cursor, int offset) {
        // Arguments follow the FolderTempBean constructor order. Swapping key and path still
        // compiles, but the two fields get mixed up.
        FolderTempBean entity = new FolderTempBean( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // key
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
            cursor.getLong(offset + 3) // updatetemp
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, FolderTempBean entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setKey(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // updatetemp is read without an isNull check, which relies on its NOT NULL column.
        entity.setUpdatetemp(cursor.getLong(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(FolderTempBean entity, long rowId) {
        // Copying the assigned row id back lets later key-based updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(FolderTempBean entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean hasKey(FolderTempBean entity) {
        // Throws NullPointerException on a null entity, where getKey returns null instead.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
