/*
 * migrate makes three passes over the same DAO classes. First it copies each existing table into a
 * _TEMP table. Next it calls each DAO's static dropTable and createTable through reflection. Last
 * it inserts back only the columns found in both the copy and the new schema, then drops the copy.
 * The passes must keep this order, because a table dropped before it is copied loses its rows.
 */
package com.quarinor.phicloud.db;

import android.database.Cursor;
import android.text.TextUtils;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the rows of the given tables across a schema upgrade: each table is copied to a temporary
 * table, recreated from its DAO, and the columns that still exist are copied back.
 */
public class MigrationHelper {
    private static MigrationHelper instance;

    /**
     * Lazily created and synchronized so that concurrent first calls share one instance; the
     * helper keeps no state between migrations.
     */
    public static synchronized MigrationHelper getInstance() {
        if (instance == null) {
            instance = new MigrationHelper();
        }
        return instance;
    }

    @SafeVarargs
    public final void migrate(Database db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        List<String> copied = new ArrayList<>();
        for (Class<? extends AbstractDao<?, ?>> c : daoClasses) {
            DaoConfig config = new DaoConfig(db, c);
            // A table absent from the old database has no rows to keep, so it is only created in
            // the second pass and skipped in the third.
            if (tableExists(db, config.tablename)) {
                // Removes a leftover copy with the same name first, so that CREATE TABLE AS does
                // not fail because the table already exists.
                db.execSQL("DROP TABLE IF EXISTS \"" + config.tablename + "_TEMP\"");
                db.execSQL("CREATE TABLE \"" + config.tablename + "_TEMP\" AS SELECT * FROM \"" + config.tablename + "\"");
                copied.add(config.tablename);
            }
        }
        for (Class<? extends AbstractDao<?, ?>> c : daoClasses) {
            // With greenDAO's generated signatures, true means ifExists for dropTable, so a
            // missing table is not an error; false means ifNotExists is off for createTable, which
            // works because the table was just dropped.
            call(c, "dropTable", db, true);
            call(c, "createTable", db, false);
        }
        for (Class<? extends AbstractDao<?, ?>> c : daoClasses) {
            DaoConfig config = new DaoConfig(db, c);
            if (!copied.contains(config.tablename)) {
                continue;
            }
            // Column names come from an empty LIMIT 0 query on the copy, so a column removed from
            // the schema is left out and a newly added one takes its default value.
            List<String> oldColumns = columns(db, config.tablename + "_TEMP");
            List<String> keep = new ArrayList<>();
            for (String column : config.allColumns) {
                if (oldColumns.contains(column)) {
                    keep.add("\"" + column + "\"");
                }
            }
            // When no column survives, the new table stays empty, but the copy is still dropped
            // below.
            if (!keep.isEmpty()) {
                String cols = TextUtils.join(",", keep);
                db.execSQL("INSERT INTO \"" + config.tablename + "\" (" + cols + ") SELECT " + cols
                        + " FROM \"" + config.tablename + "_TEMP\"");
            }
            db.execSQL("DROP TABLE \"" + config.tablename + "_TEMP\"");
        }
    }

    private static boolean tableExists(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    private static List<String> columns(Database db, String table) {
        Cursor cursor = db.rawQuery("SELECT * FROM \"" + table + "\" LIMIT 0", null);
        try {
            return new ArrayList<>(Arrays.asList(cursor.getColumnNames()));
        } finally {
            cursor.close();
        }
    }

    private static void call(Class<?> daoClass, String method, Database db, boolean flag) {
        try {
            // The receiver is null because the generated methods are static; any lookup or call
            // failure becomes an IllegalStateException naming the class and method, which stops
            // migrate.
            daoClass.getMethod(method, Database.class, boolean.class).invoke(null, db, flag);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            throw new IllegalStateException(daoClass.getSimpleName() + "." + method, e);
        }
    }
}
