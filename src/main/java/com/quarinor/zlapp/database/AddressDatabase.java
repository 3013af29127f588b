/*
 * Stores a user's postal addresses in a local SQLite table, with one row per address, read back as
 * AddressInfo objects. Callers get the shared helper through getInstance. Each query or write
 * method then checks that the table exists, takes the class-level lock, opens the database, does
 * its work and closes the database again. Write methods report success as a boolean.
 * getAllAddresses returns null both when there is nothing to show and when something goes wrong.
 * recreateTable drops the table and builds it again through onCreate.
 */
package com.quarinor.zlapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.quarinor.zlapp.models.address.AddressInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Every data method works on the static instance rather than on this, so getInstance must have run
 * before any of them can do work.
 */
public class AddressDatabase extends SQLiteOpenHelper {
    private static final String TABLE_NAME = "myAddress";
    private static final String COLUMN_ID = "id";
    private static final String COLUMN_PROVINCE = "province";
    private static final String COLUMN_CITY = "city";
    private static final String COLUMN_DISTRICT = "district";
    private static final String COLUMN_STREET = "street";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_PHONE = "phone";
    private static final String COLUMN_STATUS = "status";
    private static final String SQLITE_MASTER_TABLE = "sqlite_master";
    private static final int DATABASE_VERSION = 1;
    /**
     * The first getInstance call sets this, and later calls return it; the data methods check it
     * for null before touching the database.
     */
    public static AddressDatabase instance = null;

    public AddressDatabase(Context context) {
        // The table name doubles as the database file name, so the file and its only table are
        // both called myAddress.
        super(context, TABLE_NAME, null, DATABASE_VERSION);
    }

    public AddressDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * The double null check under the class lock means that only one helper is ever built, even
     * when threads race. The application context is kept so that the helper does not hold on to a
     * short-lived Activity.
     */
    public static AddressDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AddressDatabase.class) {
                if (instance == null) {
                    instance = new AddressDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // The id is a varchar primary key, so each id can be stored only once. status is declared
        // boolean, which SQLite stores as an integer such as 0 or 1.
        StringBuilder sbSql = new StringBuilder();
        sbSql.append("create table if not exists ");
        sbSql.append(TABLE_NAME);
        sbSql.append("(");
        sbSql.append(COLUMN_ID);
        sbSql.append(" varchar(20) primary key ,");
        sbSql.append(COLUMN_PROVINCE);
        sbSql.append(" varchar(50),");
        sbSql.append(COLUMN_CITY);
        sbSql.append(" varchar(50),");
        sbSql.append(COLUMN_DISTRICT);
        sbSql.append(" varchar(50),");
        sbSql.append(COLUMN_STREET);
        sbSql.append(" varchar(100),");
        sbSql.append(COLUMN_NAME);
        sbSql.append(" varchar(20),");
        sbSql.append(COLUMN_PHONE);
        sbSql.append(" varchar(20),");
        sbSql.append(COLUMN_STATUS);
        sbSql.append(" boolean)");

        // If the statement fails, the error is only printed, so creation carries on with no table;
        // later calls then see tableExists return false.
        try {
            db.execSQL(sbSql.toString());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * The version is fixed at 1, so there are no upgrade steps; the schema can only be rebuilt
     * through recreateTable.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Drops the table and creates it empty again, which removes every stored address. It reads the
     * static instance with no null check, so getInstance must have run first.
     */
    public void recreateTable() {
        try {
            SQLiteDatabase sqLiteDatabase = instance.getWritableDatabase();
            String sql = String.format("drop table if exists %s", TABLE_NAME);
            sqLiteDatabase.execSQL(sql);
            onCreate(sqLiteDatabase);
            // Closing here means the next caller reopens the database through getWritableDatabase.
            sqLiteDatabase.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the helper or table is missing, when the table is empty, or when any
     * exception is thrown. Otherwise it returns one AddressInfo per row, in the order SQLite
     * returns them.
     */
    public List<AddressInfo> getAllAddresses() {
        if (instance == null || !tableExists(TABLE_NAME)) {
            return null;
        }

        List<AddressInfo> addresses = null;
        try {
            // The lock is taken on the same class object as the other methods, so no other thread
            // can close the shared connection during this read.
            synchronized (AddressDatabase.class) {
                SQLiteDatabase db = AddressDatabase.instance.getWritableDatabase();
                addresses = new ArrayList<>();
                Cursor cursor = db.query(TABLE_NAME, new String[]{COLUMN_ID, COLUMN_PROVINCE,
                        COLUMN_CITY, COLUMN_DISTRICT, COLUMN_STREET, COLUMN_NAME, COLUMN_PHONE, COLUMN_STATUS},
                        null, null, null, null, null);
                // An empty table gives null, not an empty list, so callers must check for null
                // before iterating.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        AddressInfo address = new AddressInfo();
                        // The id column is text, but SQLite converts it on read, so a stored "12"
                        // becomes the int 12.
                        address.setId(cursor.getInt(0));
                        address.setProvince(cursor.getString(1));
                        address.setCity(cursor.getString(2));
                        address.setDistrict(cursor.getString(3));
                        address.setStreet(cursor.getString(4));
                        address.setName(cursor.getString(5));
                        address.setPhone(cursor.getString(6));
                        // A stored 0 reads back as "0" and means not default; any other value
                        // means default. A null status throws here, and the catch below turns that
                        // into a null result.
                        if (cursor.getString(7).equals("0")) {
                            address.setDefault(false);
                        } else {
                            address.setDefault(true);
                        }

                        addresses.add(address);
                        cursor.moveToNext();
                    }
                    cursor.close();
                    db.close();
                } else {
                    addresses = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            addresses = null;
        }
        return addresses;
    }

    /**
     * Counts entries in sqlite_master with type 'table' and the given name. The name is trimmed
     * first, so " myAddress " still matches. It gives false when the query throws.
     */
    public boolean tableExists(String table) {
        boolean isExist = false;
        try {
            synchronized (AddressDatabase.class) {
                SQLiteDatabase db = getReadableDatabase();

                // The table name is passed as a bound argument, not joined into the SQL.
                String sql = "select count(*) as c from " + SQLITE_MASTER_TABLE +
                        " where type ='table' and name =? ";
                Cursor cursor = db.rawQuery(sql, new String[]{table.trim()});
                if (cursor.moveToNext()) {
                    int count = cursor.getInt(0);
                    if (count > 0) {
                        isExist = true;
                    }
                }
                cursor.close();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return isExist;
    }

    /**
     * Writes one row inside a transaction. It returns false when the helper or table is missing,
     * when insert returns -1, or when a SQLiteException is thrown.
     */
    public boolean insertAddress(AddressInfo addressInfo) {
        if (instance == null || !tableExists(TABLE_NAME)) {
            return false;
        }

        boolean insert = false;
        try {
            synchronized (AddressDatabase.class) {
                SQLiteDatabase db = instance.getWritableDatabase();
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put(COLUMN_ID, addressInfo.getId());
                values.put(COLUMN_PROVINCE, addressInfo.getProvince());
                values.put(COLUMN_CITY, addressInfo.getCity());
                values.put(COLUMN_DISTRICT, addressInfo.getDistrict());
                values.put(COLUMN_STREET, addressInfo.getStreet());
                values.put(COLUMN_NAME, addressInfo.getName());
                values.put(COLUMN_PHONE, addressInfo.getPhone());
                values.put(COLUMN_STATUS, addressInfo.isDefault());
                // insert returns -1 instead of throwing when a row fails, for example when the id
                // is already in use, because that breaks the primary key.
                Long ret = db.insert(TABLE_NAME, null, values);
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                if (ret != -1) {
                    insert = true;
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return insert;
    }

    /**
     * Overwrites every column of the row whose id matches, including the id itself, which is
     * written back with the same value.
     */
    public boolean updateAddress(AddressInfo addressInfo) {
        if (instance == null || !tableExists(TABLE_NAME)) {
            return false;
        }

        boolean update = false;
        try {
            synchronized (AddressDatabase.class) {
                SQLiteDatabase db = instance.getWritableDatabase();
                db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put(COLUMN_ID, addressInfo.getId());
                values.put(COLUMN_PROVINCE, addressInfo.getProvince());
                values.put(COLUMN_CITY, addressInfo.getCity());
                values.put(COLUMN_DISTRICT, addressInfo.getDistrict());
                values.put(COLUMN_STREET, addressInfo.getStreet());
                values.put(COLUMN_NAME, addressInfo.getName());
                values.put(COLUMN_PHONE, addressInfo.getPhone());
                values.put(COLUMN_STATUS, addressInfo.isDefault());
                // The id is turned into text for the where clause, so id 7 becomes "7" and matches
                // the stored text "7". A row count of 0 means no address had that id, and the
                // method returns false.
                long ret = db.update(TABLE_NAME, values, COLUMN_ID + "=?", new String[]{addressInfo.getId() + ""});
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                if (ret > 0) {
                    update = true;
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return update;
    }

    /**
     * Only the id of the given AddressInfo is used, to pick which row to delete.
     */
    public boolean deleteAddress(AddressInfo addressInfo) {
        if (instance == null || !tableExists(TABLE_NAME)) {
            return false;
        }

        boolean delete = false;
        try {
            synchronized (AddressDatabase.class) {
                SQLiteDatabase db = instance.getWritableDatabase();
                db.beginTransaction();
                // delete returns the number of rows removed, so 0 means no row had that id.
                int ret = db.delete(TABLE_NAME, COLUMN_ID + "=?", new String[]{addressInfo.getId() + ""});
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
                if (ret > 0) {
                    delete = true;
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return delete;
    }
}
