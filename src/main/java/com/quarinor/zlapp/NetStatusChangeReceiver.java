/*
 * Turns Wi-Fi network-state broadcasts into connected and disconnected callbacks for registered
 * WifiConnectionListener objects, and forwards Wi-Fi detailed states to WifiNetworkManager.
 * Callers take the shared instance from getInstance, call register with a Context, then add
 * listeners. Listener callbacks are skipped while any of several app-wide busy flags is set:
 * reconnecting, firmware upgrading, rebooting, WifiConnector connecting, or one of the WifiPrefs
 * action flags. The forwarding to WifiNetworkManager runs even when those flags are set.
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
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.quarinor.rebootsdk.control.RebootManager;
import com.quarinor.zlapp.fragments.FirmwareUpdateFragment;
import com.quarinor.zlapp.net.ReconnectDeviceManager;
import com.quarinor.zlapp.net.WifiNetworkManager;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.WifiConnector;
import com.quarinor.zlapp.utils.WifiPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Wifi网络连接状态变化的监听器
 */
public class NetStatusChangeReceiver extends BroadcastReceiver {
    private static final String TAG = "NetStatusChangeReceiver";
    /**
     * Created lazily and only inside getInstance's synchronized block.
     */
    private static NetStatusChangeReceiver instance = null;
    /**
     * Listeners are called in the order they were added. Duplicates are allowed, so a listener
     * added twice is called twice.
     */
    private List<WifiConnectionListener> listeners = new ArrayList<>();
    /**
     * Set from the BSSID of the latest connected broadcast that passed the busy checks, even when
     * that BSSID is empty or null.
     */
    private String currentBssid = null;

    public interface WifiConnectionListener {
        /**
         * 当连接好wifi的时候调用
         * @param ssid
         * @param bssid
         */
        void onWifiConnected(String ssid, String bssid);

        /**
         * 当断开连接好的wifi的时候调用
         */
        void onWifiDisconnected();
    }


    /**
     * Double-checked locking. The outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating one.
     */
    public static NetStatusChangeReceiver getInstance() {
        if (instance == null) {
            synchronized (NetStatusChangeReceiver.class) {
                if (instance == null) {
                    instance = new NetStatusChangeReceiver();
                }
            }
        }
        return instance;
    }

    private NetStatusChangeReceiver() {
    }

    /**
     * Subscribes only to NETWORK_STATE_CHANGED_ACTION.
     */
    public void register(Context context){
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(this, filter);
    }

    /**
     * The platform throws IllegalArgumentException if this receiver is not registered on that
     * context.
     */
    public void unregister(Context context){
        context.unregisterReceiver(this);
    }

    public void addListener(WifiConnectionListener listener){
        listeners.add(listener);
    }

    /**
     * Matches by reference, not equals, and removes only the first match. The break right after
     * remove ends the for-each loop before it steps over the changed list.
     */
    public void removeListener(WifiConnectionListener listener){
        for (WifiConnectionListener temp:listeners){
            if (temp==listener){
                listeners.remove(temp);
                break;
            }
        }
    }
    @Override public void onReceive(Context context, Intent intent) {

        // If any busy flag is true, no listener is called. For example, a DISCONNECTED broadcast
        // during a firmware upgrade reaches no onWifiDisconnected.
        if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())){
            //重连、固件升级、重启、连接wifi或打开wifi的过程中不回调连接状态
            if (!(ReconnectDeviceManager.isReconnecting()|| FirmwareUpdateFragment.getUpgrading()
                || RebootManager.getInstance(ZLApplication.getInstance().getApplicationContext()).isRebooting()
                || WifiConnector.getConnecting() || WifiPrefs.getInstance().getBoolean("CONNECT_WIFI_ACTION")
                || WifiPrefs.getInstance().getBoolean("OPEN_WIFI_IN_HOME_ACTION")
                || WifiPrefs.getInstance().getBoolean("OPEN_WIFI_IN_LOGIN_ACTION")
                || WifiPrefs.getInstance().getBoolean("OPEN_WIFI_ACTION_FOR_CONNECT"))){
                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // With no network-info extra, neither callback fires.
                if (null != parcelableExtra) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    NetworkInfo.State state = networkInfo.getState();
                    if(state == NetworkInfo.State.DISCONNECTED){
                        FileLogger.verbose("wifi: ","DISCONNECTED");
                        //wifi处于断开的状态中：
                        for(WifiConnectionListener listener : listeners){
                            // Null entries in the list are skipped rather than called.
                            if(listener != null){
                                listener.onWifiDisconnected();
                            }
                        }
                    }

                    // Only a CONNECTED state that is also available leads to onWifiConnected.
                    // CONNECTING, SUSPENDED and similar states fall through with no callback.
                    if (!(state == NetworkInfo.State.CONNECTED && networkInfo.isAvailable())) {
                        // 当前没有可用的连接
                    } else {// 当前有可用的连接
                        WifiManager wf = (WifiManager) context.getApplicationContext()
                                .getSystemService(Context.WIFI_SERVICE);
                        assert wf != null;
                        // SSID and BSSID come from the WifiManager's current connection, not from
                        // the broadcast itself.
                        WifiInfo wfInfo = wf.getConnectionInfo();
                        // Returning here also skips the WifiNetworkManager forwarding further down
                        // for this broadcast.
                        if(null == wfInfo)
                            return;

                        String ssid = wfInfo.getSSID();
                        String bssid = wfInfo.getBSSID();
                        FileLogger.verbose("SSID-MAC", ssid + ":" + bssid);
                        currentBssid = bssid;
                        // An empty or null BSSID suppresses onWifiConnected, although currentBssid
                        // has already been overwritten.
                        if(!TextUtils.isEmpty(bssid)){
                            for(WifiConnectionListener listener : listeners){
                                if(listener != null){
                                    listener.onWifiConnected(ssid,bssid);
                                }
                            }
                        }

                    }
                }
            }
            // Runs whether or not the busy check passed. Only TYPE_WIFI networks have their
            // detailed state forwarded.
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (networkInfo != null) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    WifiNetworkManager.getInstance().notifyStateListeners(networkInfo.getDetailedState());
                }
            }

        } else if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
            SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
            int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
            Log.d(TAG, "state: " + state.name());
            Log.d(TAG, "supplicantError: " + supl_error);

            // The supplicant state is mapped to a NetworkInfo.DetailedState by
            // WifiInfo.getDetailedStateOf and turned into text for the failure message.
            String temp = WifiNetworkManager.getInstance().detailedStateToString(WifiInfo.getDetailedStateOf(state));

            if (state != null) {
                WifiNetworkManager.getInstance().notifyStateListeners(WifiInfo.getDetailedStateOf(state));
                // A failure state sends "Connection " plus that text to the SSID listeners.
                if (WifiNetworkManager.getInstance().isFailureState(WifiInfo.getDetailedStateOf(state))) {
                    WifiNetworkManager.getInstance().notifySsidListeners("Connection " + temp);
                }
            }
            // The error extra defaults to 0 when absent. Of the non-zero codes, only
            // ERROR_AUTHENTICATING produces a message.
            if (supl_error != 0) {
                if (supl_error == WifiManager.ERROR_AUTHENTICATING) {
                    WifiNetworkManager.getInstance().notifySsidListeners("Authentication Error");
                }
            }

        } else if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            Log.d(TAG, "Scan results are available");
            WifiNetworkManager.getInstance().notifyScanListeners();
        } else if (intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // A missing state extra defaults to -1 before wifiStateToString converts it. Previous
            // and current are passed to the string listeners in that order.
            String previous = WifiNetworkManager.getInstance().wifiStateToString(intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE, -1));
            String current = WifiNetworkManager.getInstance().wifiStateToString(intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, -1));
            Log.d(TAG, "Wifi previous state: " + previous);
            Log.d(TAG, "Wifi current state: " + current);
            WifiNetworkManager.getInstance().notifyStringListeners(previous, current);

        } else if (intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)) {

        }
    }

}
