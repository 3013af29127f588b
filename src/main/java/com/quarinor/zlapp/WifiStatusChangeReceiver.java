/*
 * Turns Wi-Fi network, Wi-Fi radio, scan-result and connectivity broadcasts into calls on
 * WifiNetworkManager and on registered WifiStateListener objects. Callers take the shared instance
 * from getInstance, call register with a Context, then add listeners. No busy flags are checked:
 * every Wi-Fi network-state broadcast is forwarded. Callbacks iterate over a copy of the listener
 * list.
 */
package com.quarinor.zlapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.quarinor.zlapp.net.WifiNetworkManager;
import com.quarinor.zlapp.utils.FileLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Wifi功能相关的监听回调实现
 */
public class WifiStatusChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "WifiStatChangeReceiver";
    private static WifiStatusChangeReceiver instance = null;
    /**
     * Callbacks loop over a fresh copy of this list, so a listener can add or remove listeners
     * inside its callback without disturbing the loop.
     */
    private List<WifiStateListener> listeners = new ArrayList<>();
    private String lastSsid = null;

    public interface WifiStateListener {
        /**
         * wifi状态改变的时候调用
         * @param previous  改变前的wifi状态
         * @param current   改变后的wifi状态
         */
        void onWifiChanged(String previous, String current);

        /**
         * 当断开连接好的wifi的时候调用
         */
        void onWifiDisconnected();
    }


    /**
     * Double-checked locking, so only one instance is built even when threads race on the first
     * call.
     */
    public static WifiStatusChangeReceiver getInstance() {
        if (instance == null) {
            synchronized (WifiStatusChangeReceiver.class) {
                if (instance == null) {
                    instance = new WifiStatusChangeReceiver();
                }
            }
        }
        return instance;
    }

    private WifiStatusChangeReceiver() {
    }

    /**
     * 注册广播接收
     * @param context
     */
    public void register(Context context){
        // Subscribes to four actions. SUPPLICANT_STATE_CHANGED_ACTION and RSSI_CHANGED_ACTION are
        // not among them.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(this, filter);
    }

    /**
     * 注销广播接收
     * @param context
     */
    public void unregister(Context context){
        // The platform throws IllegalArgumentException if this receiver is not registered on that
        // context.
        context.unregisterReceiver(this);
    }

    public void addListener(WifiStateListener listener){
        listeners.add(listener);
    }

    /**
     * Matches by reference and removes only the first match. The break stops the loop right after
     * the list changes.
     */
    public void removeListener(WifiStateListener listener){
        for (WifiStateListener tempLis:listeners){
            if (tempLis==listener){
                listeners.remove(tempLis);
                break;
            }
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            NetworkInfo netInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // Every network-state broadcast is logged before the type filter. Only TYPE_WIFI ones
            // go on to WifiNetworkManager and the listeners.
            FileLogger.verbose(TAG,"NETWORK_STATE_CHANGED_ACTION DetailedState: " + netInfo.getDetailedState() + " " + netInfo.isConnected());
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiNetworkManager.getInstance().notifyStateListeners(netInfo.getDetailedState());
                // Only the exact DISCONNECTED state calls onWifiDisconnected. States such as
                // DISCONNECTING or FAILED reach only WifiNetworkManager.
                if (netInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {
                    for (WifiStateListener listener : new ArrayList<>(listeners)) {
                        listener.onWifiDisconnected();
                    }
                }
            }
        } else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
            // The supplicant state is mapped to a DetailedState, and that state's text is used in
            // the failure message below.
            String temp = WifiNetworkManager.getInstance().detailedStateToString(WifiInfo.getDetailedStateOf(state));


            if (state != null) {
                WifiNetworkManager.getInstance().notifyStateListeners(WifiInfo.getDetailedStateOf(state));
                // A failure state sends "Connection " plus that text to the SSID listeners.
                if (WifiNetworkManager.getInstance().isFailureState(WifiInfo.getDetailedStateOf(state))) {
                    WifiNetworkManager.getInstance().notifySsidListeners("Connection " + temp);
                }
            }
            // The error extra defaults to 0 when absent. Only ERROR_AUTHENTICATING produces
            // "Authentication Error".
            if (supl_error != 0) {
                if (supl_error == WifiManager.ERROR_AUTHENTICATING) {
                    WifiNetworkManager.getInstance().notifySsidListeners("Authentication Error");
                }
            }

        } else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            Log.d(TAG, "Scan results are available");
            WifiNetworkManager.getInstance().notifyScanListeners();
        } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {

            // A missing extra defaults to -1 before conversion. The same two strings go first to
            // WifiNetworkManager, then to each listener's onWifiChanged.
            String previous = WifiNetworkManager.getInstance().wifiStateToString(intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, -1));
            String current = WifiNetworkManager.getInstance().wifiStateToString(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1));
            FileLogger.verbose(TAG,"Wifi previous state: " + previous);
            FileLogger.verbose(TAG,"Wifi current state: " + current);
            WifiNetworkManager.getInstance().notifyStringListeners(previous, current);
            for (WifiStateListener listener : new ArrayList<>(listeners)) {
                listener.onWifiChanged(previous, current);
            }

        } else if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {

        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // Broadcasts whose network type is not TYPE_WIFI, or that lack the type extra (-1),
            // are ignored.
            if (intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1) == ConnectivityManager.TYPE_WIFI) {
                final NetworkInfo ni = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                FileLogger.verbose(TAG,"CONNECTIVITY_ACTION networkInfo.isConnected: " + String.valueOf(ni.isConnected()));
                // This branch goes through notifyDetailedStateListeners, while the network-state
                // branch uses notifyStateListeners.
                WifiNetworkManager.getInstance().notifyDetailedStateListeners(ni.getDetailedState());
            }
        }
    }

}
