/*
 * Joins the phone to one Wi-Fi network and reports the outcome once. connect saves a configuration
 * like the one createConfiguration builds and makes it the active network. It then waits for a
 * network-state broadcast showing ssid connected, or for a TIMEOUT_MS timer. Whichever comes first
 * reaches notifyResult, which tears both down and posts the answer to the listener on the main
 * thread.
 */
package com.quarinor.zlapp.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Joins the phone to a Wi-Fi network and tells the listener whether it got there within
 * TIMEOUT_MS. While it works, {@link #getConnecting()} is true so that the app's own Wi-Fi
 * receivers ignore the changes it causes.
 */
public class WifiConnector {

    public static final int TYPE_OPEN = 1;
    public static final int TYPE_WEP = 2;
    public static final int TYPE_WPA = 3;
    private static final long TIMEOUT_MS = 20000;

    /**
     * Static, so all instances share it: connect sets it and notifyResult clears it, so with two
     * connectors running, the first to finish clears it for both.
     */
    private static volatile boolean connecting = false;

    private final Context context;
    private final ConnectListener listener;
    private final String ssid;
    private final WifiManager wifiManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BroadcastReceiver receiver;
    /**
     * Makes notifyResult act only once per connect, whichever of the broadcast and the timeout
     * comes first.
     */
    private boolean done;

    public interface ConnectListener {
        void onConnectSuccess();

        void onConnectFailure();
    }

    public WifiConnector(Context context, ConnectListener listener, String ssid) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.ssid = ssid;
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean getConnecting() {
        return connecting;
    }

    /** A configuration for the network: type 1 open, 2 WEP, 3 WPA/WPA2 with the password. */
    public WifiConfiguration createConfiguration(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // The SSID is wrapped in double quotes, so Home is stored with quotes around it; the keys
        // below are quoted the same way.
        config.SSID = "\"" + ssid + "\"";
        switch (type) {
            case TYPE_WEP:
                config.wepKeys[0] = "\"" + password + "\"";
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                break;
            case TYPE_WPA:
                config.preSharedKey = "\"" + password + "\"";
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                break;
            // Any type other than 2 or 3 gives a network with no key.
            default:
                config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
        return config;
    }

    /** Adds (or replaces) the network and switches to it. */
    public void connect(Object configuration) {
        // Fails at once on a wrong argument type or a missing Wi-Fi service; connecting has not
        // been set yet, so it keeps its old value.
        if (!(configuration instanceof WifiConfiguration) || wifiManager == null) {
            notifyResult(false);
            return;
        }
        WifiConfiguration config = (WifiConfiguration) configuration;
        connecting = true;
        done = false;
        // The saved entry matching this instance's ssid, not the configuration's SSID, is removed
        // so the new entry takes its place.
        WifiConfiguration old = WifiUtils.findConfigurationBySsid(wifiManager, ssid);
        if (old != null) {
            wifiManager.removeNetwork(old.networkId);
        }
        int networkId = wifiManager.addNetwork(config);
        // A negative id means the add failed; passing true to enableNetwork also disables the
        // other saved networks, so the phone moves to this one.
        if (networkId < 0 || !wifiManager.enableNetwork(networkId, true)) {
            notifyResult(false);
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                // Only a connected state whose current SSID equals ssid ends the wait; other
                // broadcasts are ignored until the timeout.
                if (info != null && info.isConnected()
                        && ssid != null && ssid.equals(WifiUtils.getCurrentSsid(context))) {
                    notifyResult(true);
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        wifiManager.reconnect();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyResult(false);
            }
        }, TIMEOUT_MS);
    }

    private void notifyResult(final boolean success) {
        if (done) {
            return;
        }
        done = true;
        connecting = false;
        // Clears every pending post on this handler, including the timeout, so a late timer cannot
        // report a second time.
        handler.removeCallbacksAndMessages(null);
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException ignored) {
                // already gone
            }
            receiver = null;
        }
        if (listener == null) {
            return;
        }
        // Posted so the listener runs on the main thread even when the result was reached from
        // another thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.onConnectSuccess();
                } else {
                    listener.onConnectFailure();
                }
            }
        });
    }
}
