/*
 * Wraps one private SharedPreferences file, named by PREFS_NAME, behind a lazily created singleton
 * so callers can store and read booleans and strings by key. Writes use apply, so the in-memory
 * values change at once while saving to disk happens in the background. Reads fall back to a fixed
 * default when a key was never written.
 */
package com.quarinor.zlapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quarinor.zlapp.ZLApplication;

public class WifiPrefs {

  private static final String PREFS_NAME = "WIFI_LOCAL_VAR";


  /**
   * Key names meant for setBoolean and setString; this class reads none of them itself.
   */
  public static final String OPEN_WIFI_IN_LOGIN_ACTION = "OPEN_WIFI_IN_LOGIN_ACTION";

  public static final String OPEN_WIFI_IN_HOME_ACTION = "OPEN_WIFI_IN_HOME_ACTION";

  public static final String OPEN_WIFI_ACTION_FOR_CONNECT = "OPEN_WIFI_ACTION_FOR_CONNECT";

  public static final String SCAN_WIFI_ACTION = "SCAN_WIFI_ACTION";

  public static final String CONNECT_WIFI_ACTION = "CONNECT_WIFI_ACTION";

  public static final String ADD_DEVICE_GUIDE = "ADD_DEVICE_GUIDE";

  public static final String FROM_WHICH_PAGE = "FROM_WHICH_PAGE";


  private SharedPreferences prefs;

  private static WifiPrefs sInstance;

  /**
   * Needs ZLApplication.getInstance() to be non-null, so it cannot run before the application
   * object exists.
   */
  public WifiPrefs() {
    prefs = ZLApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
  }

  public static WifiPrefs getInstance() {
    // The second null check inside the lock keeps two threads that both pass the first check from
    // each building an instance.
    if (sInstance == null) {
      synchronized (WifiPrefs.class) {
        if (sInstance == null) {
          sInstance = new WifiPrefs();
        }
      }
    }
    return sInstance;
  }

  public void setBoolean(String key, boolean value) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(key, value);
    editor.apply();
  }

  public boolean getBoolean(String key) {
    // Returns false for an unset key, so an unset key cannot be told apart from one stored as
    // false.
    return prefs.getBoolean(key, false);
  }

  public void setString(String key, String value) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value);
    editor.apply();
  }

  public String getString(String key) {
    // Returns a non-null default for an unset key, so callers need no null check.
    return prefs.getString(key, "");
  }
}
