/*
 * Reads reboot and reset wait times from the RebootTime.properties asset, looked up by the key
 * strings declared here.
 */
package com.quarinor.zlapp.utils;

import android.content.Context;

import java.util.Properties;

public class RebootTimeConfig {

    public static final String WIFI_REBOOT_TIME = "WIFI_REBOOT_TIME";
    public static final String SYSTEM_REBOOT_TIME = "SYSTEM_REBOOT_TIME";
    public static final String RESET_ROUTER_TIME = "RESET_ROUTER_TIME";
    public static final String REMOTE_WIFI_REBOOT_TIME = "REMOTE_WIFI_REBOOT_TIME";
    public static final String K3_SYSTEM_REBOOT_TIME = "K3_SYSTEM_REBOOT_TIME";
    public static final String K3_RESET_TIME = "K3_RESET_TIME";
    public static final String K3C_RESET_TIME = "K3C_RESET_TIME";
    public static final String K3C_SYSTEM_REBOOT_TIME = "K3C_SYSTEM_REBOOT_TIME";
    public static final String K3C_WIFI_REBOOT_TIME = "K3C_WIFI_REBOOT_TIME";

    /**
     * Overwritten by every successful load, because getRebootTime reads the asset again on each
     * call.
     */
    private static Properties rebootTimeProperties = null;

    private static Properties loadRebootProperties (Context context){
        Properties properties = new Properties();
        try {
            properties.load(context.getAssets().open("RebootTime.properties"));
            rebootTimeProperties = properties;
        } catch (Exception e) {
            e.printStackTrace();
            // A missing or unreadable asset returns null, which getRebootTime turns into its
            // default.
            return null;
        }
        return rebootTimeProperties;
    }

    public static int getRebootTime (Context context, String type){
        Properties properties = loadRebootProperties(context);
        if(properties != null){
            // The value must be a decimal integer. If the key is absent from the file, getProperty
            // yields null and Integer.parseInt throws NumberFormatException, which is not caught
            // here.
            return  Integer.parseInt(properties.getProperty(type));
        }
        // The default is 60 * 1000 = 60000, used only when the asset could not be loaded.
        return 60 * 1000;
    }
}
