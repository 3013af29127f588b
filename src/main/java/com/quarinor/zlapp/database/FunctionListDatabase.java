/*
 * Caches one CloudV1GetFunctionListModel.Response per MAC address in functionList.db, together
 * with a caller-supplied timestamp. Save and update Java-serialize the response into bytes,
 * getFunctionList deserializes them, and getFunctionListTimestamp reads only the timestamp. Each
 * method opens the database, works inside a transaction and closes it. Because macAddress is the
 * table's primary key, save only adds new MACs and update only changes existing ones, so the
 * caller chooses which one fits.
 */
package com.quarinor.zlapp.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.models.cloudv1.CloudV1GetFunctionListModel;
import com.quarinor.zlapp.utils.FileLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The Class FunctionListDatabase.
 */
public class FunctionListDatabase {
    private FunctionListDatabaseHelper helper;

    private static FunctionListDatabase instance = null;

    /**
     * Gets the single instance of FunctionListDatabase.
     *
     * @return single instance of FunctionListDatabase
     */
    public static FunctionListDatabase getInstance() {
        if (instance == null) {
            synchronized (FunctionListDatabase.class) {
                if (instance == null) {
                    instance = new FunctionListDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * Instantiates a new function list database.
     */
    private FunctionListDatabase() {
        helper = new FunctionListDatabaseHelper(ZLApplication.getInstance());
    }

    /**
     * Save function list.
     *
     * @param macAddress the mac address
     * @param response   the response
     */
    public void saveFunctionList(String macAddress, long timestamp, CloudV1GetFunctionListModel.Response response) {
        // A null response is ignored; macAddress is not checked.
        if (helper == null || response == null) {
            return;
        }
        // save, update, delete and the two getters all lock MessageDao.class, so they exclude
        // each other.
        synchronized (MessageDao.class) {
            SQLiteDatabase db = helper.getWritableDatabase();
            try {
                db.beginTransaction();
                ContentValues cv = new ContentValues();

                // The response must be Serializable, or writeObject throws and the catch below
                // leaves the table unchanged.
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteStream);
                objectOutputStream.writeObject(response);
                objectOutputStream.flush();
                byte[] buff = byteStream.toByteArray();
                objectOutputStream.close();
                byteStream.close();

                cv.put("macAddress", macAddress);
                cv.put("timestamp", timestamp);
                cv.put("functionList", buff);
                // SQLiteDatabase.insert returns -1 instead of throwing on a conflict. A MAC that
                // is already stored therefore keeps its old row, and the return value is not
                // checked.
                db.insert(FunctionListDatabaseHelper.TABLE_NAME, null, cv);
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Update function list.
     *
     * @param macAddress the mac address
     * @param response   the response
     */
    public void updateFunctionList(String macAddress, long timestamp, CloudV1GetFunctionListModel.Response response) {
        if (helper == null || response == null) {
            return;
        }
        synchronized (MessageDao.class) {
            SQLiteDatabase db = helper.getWritableDatabase();
            try {
                db.beginTransaction();
                ContentValues cv = new ContentValues();
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteStream);
                objectOutputStream.writeObject(response);
                objectOutputStream.flush();
                byte[] buff = byteStream.toByteArray();
                objectOutputStream.close();
                byteStream.close();
                cv.put("macAddress", macAddress);
                cv.put("timestamp", timestamp);
                cv.put("functionList", buff);
                // The row count is ignored. When no row has this macAddress nothing is written, so
                // a first entry must go through saveFunctionList.
                db.update(FunctionListDatabaseHelper.TABLE_NAME, cv, "macAddress=?", new String[] {
                    macAddress
                });
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Delete function list.
     *
     * @param macAddress the mac address
     * @return true, if successful
     */
    public boolean deleteFunctionList(String macAddress) {
        if (helper == null) {
            return false;
        }
        // Shares the MessageDao.class monitor with the getters below and with save and
        // update.
        synchronized (MessageDao.class) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.beginTransaction();
            int deleteCount = db.delete(FunctionListDatabaseHelper.TABLE_NAME, "macAddress=?", new String[] {
                macAddress
            });
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
            // True only when a row was removed; false for an unknown MAC or a missing helper.
            return deleteCount > 0;
        }
    }

    /**
     * Gets the function list.
     *
     * @param macAddress the mac address
     * @return the function list
     */
    public CloudV1GetFunctionListModel.Response getFunctionList(String macAddress) {
        if (helper == null) {
            return null;
        }
        // Stays null when the helper is missing, no row matches, or the bytes fail to deserialize.
        CloudV1GetFunctionListModel.Response function_list = null;
        synchronized (MessageDao.class) {
            SQLiteDatabase db = helper.getReadableDatabase();
            db.beginTransaction();
            Cursor cursor = db.query(FunctionListDatabaseHelper.TABLE_NAME, new String[] {
                    "macAddress",
                    "timestamp",
                    "functionList"
                    },
                    "macAddress=?", new String[] {
                macAddress
            }, null, null, null, null);
            if (cursor != null) {
                // The primary key allows at most one matching row, so the loop body runs at most
                // once.
                while (cursor.moveToNext()) {
                    FileLogger.verbose("LSY", "get timestamp = " + cursor.getString(cursor.getColumnIndex("timestamp")));
                    // Columns are found by name, so the order of the projection array does not
                    // matter here.
                    byte[] byteAttach = cursor.getBlob(cursor
                            .getColumnIndex("functionList"));
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(byteAttach);
                    try {
                        ObjectInputStream objectInputStream = new ObjectInputStream(byteStream);
                        function_list = (CloudV1GetFunctionListModel.Response) objectInputStream.readObject();
                        objectInputStream.close();
                        byteStream.close();
                        cursor.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                        cursor.close();
                    }
                }
            }
            // The commit runs even after a failed deserialization, because that exception is
            // caught inside the loop.
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        return function_list;
    }

    public long getFunctionListTimestamp(String macAddress) {
        if (helper == null) {
            return 0;
        }
        // 0 is returned both when the helper is missing and when no row exists, so callers cannot
        // tell those cases apart from a stored 0.
        long timestamp = 0;
        synchronized (MessageDao.class) {
            SQLiteDatabase db = helper.getReadableDatabase();
            db.beginTransaction();
            Cursor cursor = db.query(FunctionListDatabaseHelper.TABLE_NAME, new String[] {
                    "macAddress",
                    "timestamp",
                    "functionList"
                    },
                    "macAddress=?", new String[] {
                            macAddress
                    }, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // For example, a row saved with timestamp 12345 returns 12345; with no row the
                    // loop never runs and the result stays 0.
                    timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
            db.close();
        }
        return timestamp;
    }
}
