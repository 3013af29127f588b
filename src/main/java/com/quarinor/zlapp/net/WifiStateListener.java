package com.quarinor.zlapp.net;

import android.net.NetworkInfo;

/**
 * Told by WifiHelper when the phone's Wi-Fi connection changes state or fails to connect.
 */
public interface WifiStateListener {
    void onWifiStatusChanged(NetworkInfo.DetailedState state);

    void onWifiConnectError(String ssid);
}
