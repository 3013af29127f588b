/*
 * Keeps one shared instance that wraps a private SharedPreferences file and stores a single
 * string: the SSID saved under the no-target key. getInstance builds the instance on first use,
 * and the constructor also records the Application statically, which getApplication returns.
 * saveNoTargetSsid and getNoTargetSsid then write and read that one entry.
 */
package com.quarinor.rebootsdk.wifi;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用户偏好设置
 *
 */
public class AppPreferences {
    /**
     * The preferences.
     */
    private SharedPreferences preferences;
    /**
     * The constant instance.
     */
    public static AppPreferences instance;
    /**
     * The constant SHARE_PREFS_NAME.
     */
    public static final String SHARE_PREFS_NAME = "SHARE_PREFS_VAL";
    /**
     * Every constructor call overwrites this, so it holds the Application passed to the most
     * recent construction.
     */
    private static Application application;

    /**
     * 未找到目标SSID的存储key
     */
    private String noTargetSsidKey = "extender_no_target_ssid";

    /**
     * 系统上下文(全局).
     *
     * @return the application
     */
    public static Application getApplication() {
        return application;
    }

    /**
     * Instantiates a new App preferences.
     *
     * @param application the application
     */
    public AppPreferences(Application application) {
        AppPreferences.application = application;
        // preferences is only assigned when an Application is given; the save and get methods
        // below read it directly.
        if (application != null){
            this.preferences = application.getSharedPreferences(SHARE_PREFS_NAME, Context.MODE_PRIVATE);
        }
    }


    /**
     * 获取偏好设置单例.
     *
     * @param application the application
     * @return the instance
     */
    public static AppPreferences getInstance(Application application) {
        // Only the first call builds the instance; later calls return that instance and ignore
        // their argument.
        if (instance == null) {
            synchronized (AppPreferences.class) {
                if (instance == null) {
                    instance = new AppPreferences(application);
                }
            }
        }
        return instance;
    }

    public void saveNoTargetSsid(String ssid){
        SharedPreferences.Editor editor= preferences.edit();
        editor.putString(noTargetSsidKey, ssid);
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // following getNoTargetSsid already sees the new SSID.
        editor.apply();
    }

    public String getNoTargetSsid(){
        // Returns an empty string when no SSID has been saved yet.
        return preferences.getString(noTargetSsidKey, "");
    }
}
