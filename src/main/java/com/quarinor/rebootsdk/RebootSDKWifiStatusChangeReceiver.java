/*
 * Receives Wi-Fi broadcasts through one shared instance and passes them on two ways: to
 * WifiNetworkManager's notify methods and to the WifiStatusListener callbacks added here.
 * Network-state and supplicant changes end in onStatusChanged. Wi-Fi on/off transitions end in
 * onWifiStateChanged with state names from WifiNetworkManager. Scan results go only to
 * WifiNetworkManager, and signal-strength changes are ignored. Callers register the instance with
 * a Context before broadcasts can arrive and unregister it from that Context afterwards.
 */
package com.quarinor.rebootsdk;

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

import com.quarinor.rebootsdk.control.WifiNetworkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测wifi状态变化以及wifi扫描
 */
public class RebootSDKWifiStatusChangeReceiver extends BroadcastReceiver
{
    private static final String TAG = "WifiStatChangeReceiver";
    private static RebootSDKWifiStatusChangeReceiver instance = null;
    private List<WifiStatusListener> listeners = new ArrayList<WifiStatusListener>();
    private String lastStateName = null;


    /**
     * Private, so the only way to obtain an instance is getInstance.
     */
    private RebootSDKWifiStatusChangeReceiver()
    {
    }

    public static RebootSDKWifiStatusChangeReceiver getInstance()
    {
        if (instance == null) {
            // The second null check inside the class lock stops two racing threads from both
            // creating an instance.
            synchronized (RebootSDKWifiStatusChangeReceiver.class) {
                if (instance == null) {
                    instance = new RebootSDKWifiStatusChangeReceiver();
                }
            }
        }
        return instance;
    }

    // 注册广播
    public void register(Context context)
    {
        IntentFilter intentFilter = new IntentFilter();
        // 监听wifi的连接状态
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // Only NETWORK_STATE_CHANGED_ACTION is added to the filter here. unregisterReceiver throws
        // IllegalArgumentException if this receiver is not registered with the given context.
        context.registerReceiver(this, intentFilter);
    }

    public void unregister(Context context)
    {
        context.unregisterReceiver(this);
    }

    public void addListener(WifiStatusListener listener)
    {
        // Duplicates are kept, so a listener added twice is called twice per event.
        listeners.add(listener);
    }

    public void removeListener(WifiStatusListener listener)
    {
        // Matches by identity and removes only the first occurrence. It breaks right after
        // removing because continuing the for-each after a removal would throw
        // ConcurrentModificationException.
        for (WifiStatusListener lst : listeners) {
            if (lst == listener) {
                listeners.remove(lst);
                break;
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // WiFi网络状态
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // Only Wi-Fi network info is forwarded, and the manager is notified before any
                // listener runs.
                WifiNetworkManager.getInstance().notifyStateChanged(networkInfo.getDetailedState());
                // Iterating over a copy lets a listener add or remove listeners inside its
                // callback without disturbing this loop.
                for (WifiStatusListener lst : new ArrayList<WifiStatusListener>(listeners)) {
                    lst.onStatusChanged();
                }
            }
        }
        // 请求者状态变化
        else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            // 0 is the default when the extra is absent, and it is read as no error.
            int supl_err = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
            String stateName = WifiNetworkManager.getInstance().getStateName(WifiInfo.getDetailedStateOf(state));

            if (state != null) {
                WifiNetworkManager.getInstance().notifyStateChanged(WifiInfo.getDetailedStateOf(state));
                for (WifiStatusListener lst : new ArrayList<WifiStatusListener>(listeners)) {
                    lst.onStatusChanged();
                }

                if (WifiNetworkManager.getInstance().isErrorState(WifiInfo.getDetailedStateOf(state))) {
                    // A message is only produced for states that WifiNetworkManager reports as
                    // errors, and it uses the state name looked up above.
                    WifiNetworkManager.getInstance().notifyConnectionMessage("Connection " + stateName);
                }
            }

            if (supl_err != 0) {
                // Of the supplicant errors, only ERROR_AUTHENTICATING produces a message.
                if (supl_err == WifiManager.ERROR_AUTHENTICATING) {
                    WifiNetworkManager.getInstance().notifyConnectionMessage("Authentication Error");
                }
            }
        }

        // wifi扫描
        else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            Log.d(TAG, "Scan results are available");
            // Scan results go to WifiNetworkManager only; WifiStatusListener has no scan callback.
            WifiNetworkManager.getInstance().notifyScanListeners();
        }

        // wifi开关
        else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // -1 marks a missing extra and is passed to getWifiStateName like any other value.
            int previous = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, -1);
            String pre = WifiNetworkManager.getInstance().getWifiStateName(previous);

            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1);
            String cur = WifiNetworkManager.getInstance().getWifiStateName(state);

            Log.d(TAG, "Wifi previous state: " + pre);
            Log.d(TAG, "Wifi current state: " + cur);

            // The manager is notified first, then the listeners over a copy of the list, and both
            // receive the same pair of names.
            WifiNetworkManager.getInstance().notifyWifiInfoListeners(pre, cur);
            for (WifiStatusListener lst : new ArrayList<WifiStatusListener>(listeners)) {
                lst.onWifiStateChanged(pre, cur);
            }
        }
        else if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {
            /*信号强度变化，不处理*/
        }
    }


    /**
     * Callbacks run on the thread that delivers this receiver's broadcasts; for
     * Context.registerReceiver without a Handler, that is the main thread.
     */
    public interface WifiStatusListener
    {
        void onStatusChanged();

        void onWifiStateChanged(String pre, String cur);
    }
}
