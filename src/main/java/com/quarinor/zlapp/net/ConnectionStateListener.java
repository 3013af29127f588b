package com.quarinor.zlapp.net;

import android.net.NetworkInfo;

/**
 * ConnectionStateListener
 */
public interface ConnectionStateListener {

    /*
     * the connection state has changed
     */
    void onConnectionStateChanged(NetworkInfo.DetailedState state);

    /*
     * an error occurred
     */
    void onConnectionError(String msg);
}
