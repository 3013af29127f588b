/*
 * Reads the current Wi-Fi connection and joins networks through WifiManager for the reboot flow.
 * connectToBssid finds an open access point in the last scan and passes it to addAndConnect, which
 * saves or updates a configuration; connectToNetwork uses one already saved. Each path that gets
 * past its checks ends in enable. enable gives the chosen network the top priority, enables it
 * and, up to API 22, asks for a reconnect. From API 23 on, that last step is skipped and
 * CODE_RECONNECT_UNSUPPORTED comes back instead of 0.
 */
package com.quarinor.rebootsdk.wifi;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi helpers of the reboot SDK: reading the current network and joining the router's network
 * again after a reboot. The connect calls return 0 on success, otherwise one of the codes below.
 */
public class WifiUtils {
    private static final String TAG = "WifiUtils";

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_NOT_CONFIGURED = 2;
    public static final int CODE_ENABLE_FAILED = 4;
    /** Android 6 and later connect by themselves once the network is enabled; no reassociate. */
    public static final int CODE_RECONNECT_UNSUPPORTED = 6;
    public static final int CODE_ADD_NETWORK_FAILED = 7;
    public static final int CODE_TARGET_NOT_FOUND = 10;
    public static final int CODE_TARGET_NOT_OPEN = 11;

    /**
     * enable keeps this as the highest priority for the chosen network by lowering any other
     * network at or above it to one less.
     */
    private static final int PRIORITY_TOP = 99999;

    public static String getCurrentSsid(Context context) {
        WifiInfo info = wifiManager(context).getConnectionInfo();
        // WifiInfo usually gives the SSID in quotes, so they are stripped to compare with plain
        // names.
        return info == null ? null : trimQuotes(info.getSSID());
    }

    public static String getCurrentBssid(Context context) {
        WifiInfo info = wifiManager(context).getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }

    /** Connected, or connected and still obtaining an address. */
    public static boolean isWifiConnected(Context context) {
        WifiInfo info = wifiManager(context).getConnectionInfo();
        if (info == null) {
            return false;
        }
        // Maps the supplicant state, not the IP state, to a detailed state. OBTAINING_IPADDR
        // counts as connected, so a join already in progress is not started again.
        NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(info.getSupplicantState());
        return state == NetworkInfo.DetailedState.CONNECTED
                || state == NetworkInfo.DetailedState.OBTAINING_IPADDR;
    }

    public static String stateToString(NetworkInfo.DetailedState state) {
        return state == null ? "null" : state.name();
    }

    /** Joins the saved network with this SSID. */
    public static int connectToNetwork(Context context, WifiManager wifiManager, String ssid) {
        // Already on this network, so nothing is changed.
        if (isWifiConnected(context) && TextUtils.equals(ssid, getCurrentSsid(context))) {
            return CODE_SUCCESS;
        }
        WifiConfiguration config = findBySsid(wifiManager, ssid);
        if (config == null) {
            LogUtils.error(TAG, "no saved network for " + ssid);
            return CODE_NOT_CONFIGURED;
        }
        return enable(wifiManager, config);
    }

    /** Saves (or updates) the network with its new settings, then joins it. */
    public static int addAndConnect(Context context, WifiManager wifiManager, String bssid, String ssid,
            boolean isOpen, String password) {
        if (isWifiConnected(context) && TextUtils.equals(ssid, getCurrentSsid(context))) {
            return CODE_SUCCESS;
        }
        WifiConfiguration config = findBySsid(wifiManager, ssid);
        boolean isNew = config == null;
        if (isNew) {
            config = new WifiConfiguration();
        }
        // Saved SSIDs and keys are stored in double quotes; findBySsid strips them again when
        // comparing.
        config.SSID = "\"" + ssid + "\"";
        config.BSSID = bssid;
        config.status = WifiConfiguration.Status.ENABLED;
        // Cleared before one scheme is set, so an updated network does not keep its old key
        // management.
        config.allowedKeyManagement.clear();
        if (isOpen) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            // connectToBssid passes a null password but always with isOpen true, so it never
            // reaches this branch.
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        // An existing network is updated in place under its own id; -1 from either call means the
        // system refused it.
        int networkId = isNew ? wifiManager.addNetwork(config) : wifiManager.updateNetwork(config);
        if (networkId == -1) {
            return CODE_ADD_NETWORK_FAILED;
        }
        // Needed for a new network: enable uses this id to enable it and to skip it when lowering
        // the others.
        config.networkId = networkId;
        return enable(wifiManager, config);
    }

    /** Joins the open network that the scan shows under this BSSID (a router after a factory reset). */
    public static int connectToBssid(Context context, WifiManager wifiManager, String bssid) {
        List<ScanResult> results = wifiManager.getScanResults();
        ScanResult target = null;
        if (results != null) {
            for (ScanResult result : results) {
                // BSSIDs are compared without regard to letter case, and only the first match is
                // used.
                if (result.BSSID != null && result.BSSID.equalsIgnoreCase(bssid)) {
                    target = result;
                    break;
                }
            }
        }
        if (target == null) {
            return CODE_TARGET_NOT_FOUND;
        }
        String caps = target.capabilities == null ? "" : target.capabilities;
        // Any of these security markers, the same ones APInfo.isOpen checks, rejects the target;
        // only an open network is joined here.
        if (caps.contains("WEP") || caps.contains("WPA") || caps.contains("RSN") || caps.contains("PSK")) {
            return CODE_TARGET_NOT_OPEN;
        }
        return addAndConnect(context, wifiManager, target.BSSID, target.SSID, true, null);
    }

    private static int enable(WifiManager wifiManager, WifiConfiguration config) {
        List<WifiConfiguration> others = wifiManager.getConfiguredNetworks();
        if (others == null) {
            others = new ArrayList<>();
        }
        for (WifiConfiguration other : others) {
            // Lowers every other network at the top priority to 99998, so the chosen one is the
            // only one at 99999; networks below that are left as they are.
            if (other.networkId != config.networkId && other.priority >= PRIORITY_TOP) {
                other.priority = PRIORITY_TOP - 1;
                wifiManager.updateNetwork(other);
            }
        }
        config.priority = PRIORITY_TOP;
        wifiManager.updateNetwork(config);
        // Passing true asks the system to disable the other networks for this attempt.
        if (!wifiManager.enableNetwork(config.networkId, true)) {
            return CODE_ENABLE_FAILED;
        }
        // Up to Android 5.1 the reconnect result decides success. Later versions return code 6
        // even though the network was enabled.
        if (Build.VERSION.SDK_INT <= 22) {
            return wifiManager.reconnect() ? CODE_SUCCESS : CODE_ENABLE_FAILED;
        }
        return CODE_RECONNECT_UNSUPPORTED;
    }

    private static WifiConfiguration findBySsid(WifiManager wifiManager, String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        // A null SSID or an unreadable list finds nothing; callers then create a new network or
        // report it as not configured.
        if (configs == null || ssid == null) {
            return null;
        }
        for (WifiConfiguration config : configs) {
            // Returns the first saved network whose unquoted SSID equals the name, compared
            // case-sensitively.
            if (ssid.equals(trimQuotes(config.SSID))) {
                return config;
            }
        }
        return null;
    }

    private static String trimQuotes(String ssid) {
        // Strips one pair of surrounding quotes; a lone quote character or an unquoted name comes
        // back unchanged.
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    private static WifiManager wifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
