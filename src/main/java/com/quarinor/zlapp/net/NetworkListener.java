package com.quarinor.zlapp.net;

import android.net.NetworkInfo;

/**
 * 网络连接状态监听器
 */
public interface NetworkListener {
    /**
     * 连接状态改变
     *
     * @param state 连接状态<br/>
     * {@link NetworkInfo.DetailedState#AUTHENTICATING}<br/>
     * {@link NetworkInfo.DetailedState#BLOCKED}<br/>
     * {@link NetworkInfo.DetailedState#CAPTIVE_PORTAL_CHECK}<br/>
     * {@link NetworkInfo.DetailedState#CONNECTED}<br/>
     * {@link NetworkInfo.DetailedState#CONNECTING}<br/>
     * {@link NetworkInfo.DetailedState#DISCONNECTED}<br/>
     * {@link NetworkInfo.DetailedState#DISCONNECTING}<br/>
     * {@link NetworkInfo.DetailedState#FAILED}<br/>
     * {@link NetworkInfo.DetailedState#IDLE}<br/>
     * {@link NetworkInfo.DetailedState#OBTAINING_IPADDR}<br/>
     * {@link NetworkInfo.DetailedState#SCANNING}<br/>
     * {@link NetworkInfo.DetailedState#SUSPENDED}<br/>
     * {@link NetworkInfo.DetailedState#VERIFYING_POOR_LINK}<br/>
     */
    void onStateChanged(NetworkInfo.DetailedState state);

    /*
     * an error occurred
     */
    void onConnectionError(String msg);
}
