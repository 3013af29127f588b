/*
 * Receives Wi-Fi changes as a detailed network state, and Wi-Fi errors as a text reason.
 */
package com.quarinor.rebootsdk.callback;

import android.net.NetworkInfo;

public interface WifiStateListener {
    void onWifiStateChanged(NetworkInfo.DetailedState state);
    void onWifiError(String reason);
}
