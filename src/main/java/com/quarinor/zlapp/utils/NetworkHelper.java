/*
 * Reports the phone's active connection from ConnectivityManager. The instance methods answer
 * whether it is connected, Wi-Fi or mobile. The static getNetworkType turns it into a label. Every
 * call reads the active network afresh, so nothing is cached between calls. One shared instance
 * holds the application context.
 */
package com.quarinor.zlapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The phone's connection: whether there is one, and whether it is Wi-Fi or mobile data.
 */
public class NetworkHelper {

    private static NetworkHelper instance;
    private final Context context;

    private NetworkHelper(Context context) {
        // The application context lets the singleton outlive any activity that first asked for it.
        this.context = context.getApplicationContext();
    }

    public static synchronized NetworkHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkHelper(context);
        }
        return instance;
    }

    private NetworkInfo activeInfo() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is missing or no network is active; callers treat null as no
        // connection.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isAvailable() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected();
    }

    public boolean isConnected() {
        return isAvailable();
    }

    public boolean isWifi() {
        NetworkInfo info = activeInfo();
        // Also requires a live connection, so Wi-Fi that is still connecting counts as false here.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isMobile() {
        NetworkInfo info = activeInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** "WIFI", "2G", "3G", "4G", "MOBILE" for other mobile data, or "NONE". */
    public static String getNetworkType(Context context) {
        // Static and given its own context, so it works without the singleton.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        // Wi-Fi is checked first because the subtype below only groups mobile data generations.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Groups radio subtypes by generation; for example HSPAP returns "3G" and LTE returns
        // "4G".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            // Any connected network that is neither Wi-Fi nor one of the listed subtypes ends
            // here, including unknown subtypes.
            default:
                return "MOBILE";
        }
    }
}
