package com.wbtech.ums;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * One id per device for statistics and shop requests. It is made once, from the device's
 * ANDROID_ID when there is a usable one and at random otherwise, and kept in preferences, so it
 * stays the same until the app's data is cleared.
 */
public class UniqueIdManager {

    private static final String PREFS = "ums_unique_id";
    private static final String KEY = "user_identity";
    /** The ANDROID_ID that many devices of one old Android release share. */
    private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

    private static UniqueIdManager instance;
    private final Context context;

    private UniqueIdManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UniqueIdManager getInstance(Context context) {
        if (instance == null) {
            instance = new UniqueIdManager(context);
        }
        return instance;
    }

    public synchronized String getUserIdentity() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null && !androidId.isEmpty() && !SHARED_ANDROID_ID.equals(androidId)) {
                id = UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8"))).toString();
            } else {
                id = UUID.randomUUID().toString();
            }
            prefs.edit().putString(KEY, id).commit();
        }
        return id;
    }
}
