/*
 * Static accessors for the OS release string, the device model name and the default locale's
 * toString form, such as "en_US".
 */
package com.quarinor.zlapp.utils;

import java.util.Locale;

public class SystemInfoUtils {
    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getLocale() {
        return Locale.getDefault().toString();
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }
}
