/*
 * Stores DiscoveryModel objects in discovery_page.db as Java-serialized bytes. A single lazily
 * created instance holds a DiscoveryDatabaseHelper. insertDiscoveryModel serializes the model and
 * inserts it as a new row inside a transaction; removeDiscoveryModel has an empty body.
 */
package com.quarinor.zlapp.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.models.discovery.DiscoveryModel;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

public class DiscoveryDatabase {
    private static DiscoveryDatabase instance = null;

    private DiscoveryDatabaseHelper helper = null;

    public static DiscoveryDatabase getInstance() {
        if (instance == null) {
            synchronized (DiscoveryDatabase.class) {
                if (instance == null) {
                    instance = new DiscoveryDatabase();
                }
            }
        }
        return instance;
    }

    /**
     * In a freshly built object helper is always null, so this always creates the helper.
     */
    private DiscoveryDatabase() {
        if (helper == null) {
            helper = new DiscoveryDatabaseHelper(ZLApplication.getInstance());
        }
    }

    public void insertDiscoveryModel(DiscoveryModel mode) {
        if (helper == null || mode == null) {
            return;
        }
        // Locks BannerDaoImpl.class, so this write waits on anything else using that monitor.
        synchronized (BannerDaoImpl.class) {
            SQLiteDatabase db = helper.getWritableDatabase();
            try {
                db.beginTransaction();
                ContentValues cv = new ContentValues();

                // writeObject walks the whole object graph. Any field that is not Serializable
                // throws, the catch below handles it, and nothing is stored.
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteStream);
                objectOutputStream.writeObject(mode);
                objectOutputStream.flush();
                byte[] buff = byteStream.toByteArray();
                objectOutputStream.close();
                byteStream.close();
                // The byte array goes into a column declared TEXT; SQLite's dynamic typing keeps
                // it as a blob.
                cv.put("data", buff);

                // Each call adds another row; earlier models are never replaced.
                db.insert(DiscoveryDatabaseHelper.TABLE_NAME, null, cv);
                db.setTransactionSuccessful();
                db.endTransaction();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void removeDiscoveryModel(DiscoveryModel mode) {

    }
}
