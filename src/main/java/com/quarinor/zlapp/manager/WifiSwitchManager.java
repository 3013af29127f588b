/*
 * Decides from the session's Wi-Fi info and the phone's signal level whether the phone should
 * change Wi-Fi band, and reports whether both router bands are on. The single lazily created
 * instance keeps no state of its own.
 */
package com.quarinor.zlapp.manager;

import android.content.Context;

import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.WifiUtils;

public class WifiSwitchManager {

    private static final String TAG = "WiFiSwitchManager";

    private static WifiSwitchManager instance;

    private WifiSwitchManager() {

    }

    public static WifiSwitchManager getInstance() {
        if (instance == null) {
            synchronized (WifiSwitchManager.class) {
                if (instance == null) {
                    instance = new WifiSwitchManager();
                }
            }
        }
        return instance;
    }

    /**
     * True only when Wi-Fi info is present and both the 5G and 2.4G radios are on.
     */
    public boolean isBothBandsOn() {
        SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();
        return wifiInfo != null && wifiInfo.is5GWifiOn() && wifiInfo.is24GWifiOn();
    }

    // Switching only makes sense while the two bands are broadcast as separate networks.
    public boolean canSwitchWifi(Context context, int level) {
        // The result is true in exactly two cases: level 4 or above on band 101 with 5 GHz support
        // on the phone, or level exactly 2 on band 102. Levels 3, 1 and 0 never ask for a switch,
        // and level 5 on band 102 also returns false.
        boolean needChangeWifiNetwork = false;
        if (!RouterSession.getInstance().getWifiInfo().is24G5GMerged()) {
            FileLogger.verbose(TAG, "WifiUtils.getCurrentWifiSignalLevel(context)");
            if (level >= 4) {
                if (WifiUtils.getCurrentBand(context) == 101) {
                    if (WifiUtils.is5GHzBandSupported(context)) {
                        needChangeWifiNetwork = true;
                    }
                }
            } else if (level == 2) {
                if (WifiUtils.getCurrentBand(context) == 102) {
                    needChangeWifiNetwork = true;
                }
            }
        }
        return needChangeWifiNetwork;
    }

}
