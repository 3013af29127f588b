/*
 * Static shortcuts that pass each connection question to the NetworkHelper for the given context
 * and return its answer unchanged.
 */
package com.quarinor.zlapp.utils;

import android.content.Context;

import com.quarinor.zlapp.ZLApplication;

/**
 * Static checks of the phone's connection (see NetworkHelper).
 */
public class NetworkUtils2 {

    public static boolean isConnected(Context context) {
        return NetworkHelper.getInstance(context).isAvailable();
    }

    public static boolean isWifiConnected(Context context) {
        return NetworkHelper.getInstance(context).isWifi();
    }

    /**
     * Takes no context; it reads the type through the application instance.
     */
    public static String getNetworkTypeName() {
        return NetworkHelper.getNetworkType(ZLApplication.getInstance());
    }
}
