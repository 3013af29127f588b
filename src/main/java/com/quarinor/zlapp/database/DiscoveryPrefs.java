/*
 * Keeps one DiscoveryModel in the private SharedPreferences file discovery_data, as Base64 text of
 * its Java serialization under a single key. saveDiscoveryModel overwrites whatever was stored
 * before. loadDiscoveryModel reverses the steps: it decodes the Base64 and then deserializes the
 * bytes. Errors in either method are caught, printed and logged through FileLogger, and a failed
 * load returns null.
 */
package com.quarinor.zlapp.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.models.discovery.DiscoveryModel;
import com.quarinor.zlapp.utils.FileLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DiscoveryPrefs {
    /**
     * Used only as the FileLogger tag in the two error paths.
     */
    private static final String TAG = "DiscoveryCookieData";

    private static final String PREFS_NAME = "discovery_data";

    private static final String KEY_DISCOVERY_DATA = "discoveryData";

    private SharedPreferences prefs;

    private static DiscoveryPrefs instance = null;

    private DiscoveryPrefs() {
        // MODE_PRIVATE limits the file to this app's user ID.
        this.prefs = ZLApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static DiscoveryPrefs getInstance() {
        if (instance == null) {
            synchronized (DiscoveryPrefs.class) {
                if (instance == null) {
                    instance = new DiscoveryPrefs();
                }
            }

        }
        return instance;
    }

    public void saveDiscoveryModel(DiscoveryModel model) {
        SharedPreferences.Editor prefsEditor;
        try {
            prefsEditor = prefs.edit();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The model and everything it references must be Serializable, or writeObject throws
            // and the previous saved value stays in place.
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(model);
            // Base64.DEFAULT output contains line breaks; decoding with DEFAULT in
            // loadDiscoveryModel accepts them.
            String objectBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            prefsEditor.putString(KEY_DISCOVERY_DATA, objectBase64);
            // commit writes to disk synchronously on the calling thread; its boolean result is
            // ignored.
            prefsEditor.commit();
        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.verbose(TAG, "saveDiscoveryDayaToSharedPreferences error");
        }
    }

    public DiscoveryModel loadDiscoveryModel() {
        DiscoveryModel dcookieData = null;
        try {
            String objectBase64 = prefs.getString(KEY_DISCOVERY_DATA, "");
            byte[] objectBytes = Base64.decode(objectBase64.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(objectBytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            // A stored object of another class throws ClassCastException here, which the catch
            // turns into a null result, like any decode or read failure.
            dcookieData = (DiscoveryModel) ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            FileLogger.verbose(TAG, "getObjectFromSharedPreferences error");
        }
        return dcookieData;
    }

}
