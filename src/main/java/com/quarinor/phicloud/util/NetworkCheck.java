/*
 * Returns true when there is no network, Wi-Fi is connected, or AppSettings allows mobile data; it
 * returns false only on mobile data without that setting.
 */
package com.quarinor.phicloud.util;

import com.quarinor.phicloud.BasePhiboxApp;

public class NetworkCheck {
    public static boolean shouldShowNetworkTip() {
        boolean show = false;
        if (!NetworkUtils2.isNetworkAvailable(BasePhiboxApp.getApplication()) || NetworkUtils2.isWifiConnected(BasePhiboxApp.getApplication()) ||
                AppSettings.isMobileFlow()) {//无网络，或者是wifi，或者允许流量
            show = true;
        }
        return show;
    }
}
