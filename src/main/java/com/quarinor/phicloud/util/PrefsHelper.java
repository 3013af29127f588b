/*
 * Wraps a single private SharedPreferences file, named by AppConstants.configName, behind static
 * typed getters and putters. Every method opens the file lazily on first use and caches it in the
 * static prefs field, so no setup call is needed. The application object from BasePhiboxApp must
 * already exist, though. Writes go through commit(), which writes synchronously and blocks the
 * caller until the value is stored. AppSettings calls in with its key names, which carry the
 * per-user prefix after login.
 */
package com.quarinor.phicloud.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarinor.phicloud.BasePhiboxApp;

public class PrefsHelper {
    /**
     * This field is public and mutable, and every method reuses whatever instance it holds.
     * Assigning another SharedPreferences here redirects all later reads and writes.
     */
    public static SharedPreferences prefs;


    public static void putString(String key, String val) {
        if (prefs == null)
            prefs = BasePhiboxApp.getApplication().getSharedPreferences(AppConstants.configName, Context.MODE_PRIVATE);
        // commit() writes synchronously rather than in the background, so calls made on the main
        // thread wait for the disk.
        prefs.edit().putString(key, val).commit();
    }

    public static String getString(String key, String dft) {
        if (prefs == null)
            prefs = BasePhiboxApp.getApplication().getSharedPreferences(AppConstants.configName, Context.MODE_PRIVATE);
        return prefs.getString(key, dft);
    }

    public static void putInt(String key, int val) {
        if (prefs == null)
            prefs = BasePhiboxApp.getApplication().getSharedPreferences(AppConstants.configName, Context.MODE_PRIVATE);
        prefs.edit().putInt(key, val).commit();
    }

    public static int getInt(String key, int dft) {
        if (prefs == null)
            prefs = BasePhiboxApp.getApplication().getSharedPreferences(AppConstants.configName, Context.MODE_PRIVATE);
        return prefs.getInt(key, dft);
    }

    public static void  putLong(String key,long val)
    {
        if (prefs == null)
            prefs = BasePhiboxApp.getApplication().getSharedPreferences(AppConstants.configName, Context.MODE_PRIVATE);
        prefs.edit().putLong(key, val).commit();
    }

    public static long getLong(String key,long dft)
    {
        if (prefs == null)
            prefs = BasePhiboxApp.getApplication().getSharedPreferences(AppConstants.configName, Context.MODE_PRIVATE);
        return prefs.getLong(key, dft);
    }

    public static void clearString(String key) {
        if (prefs == null)
            prefs = BasePhiboxApp.getApplication().getSharedPreferences(AppConstants.configName, Context.MODE_PRIVATE);
        // Stores an empty string instead of removing the key. A later getString on this key
        // returns "" rather than the caller's default.
        prefs.edit().putString(key, "").commit();
    }

    public static void putBoolean(String key, boolean val) {
        if (prefs == null)
            prefs = BasePhiboxApp.getApplication().getSharedPreferences(AppConstants.configName, Context.MODE_PRIVATE);
        prefs.edit().putBoolean(key, val).commit();
    }

    public static boolean getBoolean(String key, boolean dft) {
        if (prefs == null)
            prefs = BasePhiboxApp.getApplication().getSharedPreferences(AppConstants.configName, Context.MODE_PRIVATE);
        return prefs.getBoolean(key, dft);
    }
}
