/*
 * Stores firmware-update state in one private SharedPreferences file through a lazily created
 * singleton. Callers use the public key constants with the typed put and get methods. Every put
 * commits synchronously, and every get falls back to "", false or 0 when the key is absent.
 */
package com.quarinor.zlapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.quarinor.zlapp.ZLApplication;

public class FirmwareUpdatePrefs {

    /**
     * Created on the first getInstance call and shared by all callers afterwards.
     */
    private static FirmwareUpdatePrefs instance;
    private SharedPreferences preferences;

    private static final String PREFS_NAME = "FW_UPDATE_INFO";
    public static final String CURRENT_ROUTER_FW_VERSION_KEY = "Cur_Router_Fw_Ver";
    public static final String CURRENT_CLOUD_FW_VERSION_KEY = "Cur_Cloud_Fw_Ver";
    public static final String IS_UPGRADE_SON_ROUTER_KEY = "IS_UPGRADE_SON_ROUTER";
    public static final String SON_ROUTER_MAC_KEY = "SON_ROUTER_MAC";
    public static final String SON_ROUTER_SWVER_KEY = "SON_ROUTER_SWVER";

    public static final String FW_TITLE_KEY = "Fw_Title";
    public static final String FW_CONTENT_KEY = "Fw_Content";
    public static final String FW_DOWNLOAD_URL_KEY = "Fw_Download_Url";
    public static final String DOWNLOAD_COMPLETED_KEY = "Download_Completed";
    public static final String DOWNLOAD_STATUS_KEY = "Download_Status";
    /**
     * Integer codes meant to be stored under DOWNLOAD_STATUS_KEY with putInt; getInt returns 0,
     * which is none of these codes, when nothing has been stored.
     */
    public static final int
            DOWNLOAD_STATUS_CODE_1 = 1;
    public static final int
            DOWNLOAD_STATUS_CODE_2 = 2;
    public static final int
            DOWNLOAD_STATUS_CODE_3 = 3;
    public static final String EXTRA_FW_KEY = "";
    public static final String PRODUCT_ID_KEY = "product_id";
    public static final String EXTRA_FILE_KEY = "";

    public static final String FILE_NAME_KEY = "File_Name";
    public static final String FILE_PATH_KEY = "File_Path";

    private FirmwareUpdatePrefs() {
        // Uses the application object returned by ZLApplication.getInstance(), so the preferences
        // are not tied to any Activity's lifetime.
        preferences = ZLApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static FirmwareUpdatePrefs getInstance() {
        if (instance == null) {
            synchronized (FirmwareUpdatePrefs.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (instance == null) {
                    instance = new FirmwareUpdatePrefs();
                }
            }
        }
        return instance;
    }

    public void putString(String key, String value) {
        Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit() writes to disk before returning, which blocks the calling thread but means a
        // later get sees the value.
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putInt(String key, int value) {
        Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public String getString(String key) {
        // Absent keys give an empty string, so callers cannot tell a stored "" from a missing
        // value.
        return preferences.getString(key, "");
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }
}
