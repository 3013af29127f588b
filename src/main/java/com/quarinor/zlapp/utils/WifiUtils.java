/*
 * Wraps WifiManager for the app's Wi-Fi work: joining a saved network by SSID, joining with a
 * password, joining an open network found by BSSID, and reading the current SSID, BSSID, RSSI,
 * band and connection state. The password and open-network paths first add or update a
 * WifiConfiguration, then hand off to connectToSsid. That method disconnects, enables the target,
 * rewrites priorities and, on API 22 and below, reassociates. Results come back as CODE_* integers
 * instead of exceptions, and steps are logged at error level under one tag. The class keeps no
 * state of its own: each call reads fresh data from the given WifiManager or from the Context's
 * system service. Configurations store SSIDs wrapped in double quotes, but callers compare them
 * unquoted, so stripQuotes converts between the two forms.
 */
package com.quarinor.zlapp.utils;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.quarinor.zlapp.net.ReconnectDeviceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Wifi 工具类.
 */
public class WifiUtils {
    /**
     * 成功.
     */
    public static final int CODE_SUCCESS = 0;
    /**
     * 失败, 找不到目标 ssid 的配置.
     */
    public static final int CODE_STARTED = 1;
    /**
     * 失败, 未配置 wifi.
     */
    public static final int CODE_NOT_CONFIGURED = 2;
    /**
     * 失败, disconnect fail.
     */
    public static final int CODE_DISCONNECT_FAILED = 3;
    /**
     * 失败, enable fail.
     */
    public static final int CODE_ENABLE_FAILED = 4;
    /**
     * 失败, reconnect fail.
     */
    public static final int CODE_RECONNECT_FAILED = 5;
    /**
     * Android version >= 6.0, reconnect 不可用.
     */
    public static final int CODE_RECONNECT_UNSUPPORTED = 6;
    /**
     * add network fail.
     */
    public static final int CODE_ADD_NETWORK_FAILED = 7;
    /**
     * update network fail.
     */
    public static final int CODE_UPDATE_NETWORK_FAILED = 8;
    /**
     * 没有搜索到 结果.
     */
    public static final int CODE_NO_SCAN_RESULTS = 9;
    /**
     * 没有搜索到目标 wifi 热点.
     */
    public static final int CODE_TARGET_NOT_FOUND = 10;
    /**
     * 目标热点不是开放 wifi.
     */
    public static final int CODE_TARGET_NOT_OPEN = 11;
    /**
     * 代表 2.4G 频段信道.
     */
    public static final int FREQUENCY_2G = 101;
    /**
     * 代表 5G 频段信道.
     */
    public static final int FREQUENCY_5G = 102;
    /**
     * 未知 wifi 信道.
     */
    public static final int FREQUENCY_UNKNOWN = 103;
    /**
     * Shared tag for the three log helpers; every diagnostic here goes out through Log.e, whatever
     * its severity.
     */
    private static final String TAG = "WifiUtils";
    /**
     * Priority given to the network chosen in connectToSsid; any other configured network at or
     * above it is lowered to one less, so the chosen one ranks strictly highest.
     */
    private static final int PRIORITY_TOP = 99999;

    private static void logError(String msg) {
        Log.e(TAG, msg);
    }

    private static void logIntValue(String title, int value) {
        Log.e(TAG, title + " = " + value);
    }

    /**
     * Null is logged as an empty value so the concatenated line never reads "null".
     */
    private static void logStringValue(String title, String value) {
        if (value == null) {
            value = "";
        }
        Log.e(TAG, title + " = " + value);
    }

    /**
     * 连接到指定 ssid.
     *
     * @param context context
     * @param wifi wifi manager.
     * @param ssid ssid
     * @return 状态 {@link #CODE_SUCCESS},{@link #CODE_NOT_CONFIGURED},{@link #CODE_DISCONNECT_FAILED},{@link #CODE_ENABLE_FAILED},{@link #CODE_RECONNECT_FAILED},{@link
     *         #CODE_RECONNECT_UNSUPPORTED}
     */
    public static int connectToSsid(Context context, WifiManager wifi, String ssid) {
        // The early exit needs three things: a nonempty current SSID, equal to the requested
        // unquoted ssid, and isWifiConnected reporting CONNECTED or OBTAINING_IPADDR.
        String currentSsid = getSsidFromManager(wifi);
        if (!TextUtils.isEmpty(currentSsid) && currentSsid.equals(ssid) && isWifiConnected(context)) {
            logError("Already connect to the SSID, return");
            return CODE_SUCCESS;
        }
        // The ssid is matched against stripped configuration SSIDs, so callers pass it without
        // quotes; a missing configuration returns CODE_STARTED before anything is disconnected.
        WifiConfiguration configuration = findConfigurationBySsid(wifi, ssid);
        if (configuration == null) {
            logError("Cannot find SSID: " + ssid);
            return CODE_STARTED;
        }
        // 打印配置
        logError("Try to connect " + ssid);
        // A fresh list is read because its entries are the objects whose priorities get rewritten
        // and sorted below.
        List<WifiConfiguration> configuredNetworks = wifi.getConfiguredNetworks();
        if (configuredNetworks == null || configuredNetworks.isEmpty()) {
            logError("configuredNetworks == null || configuredNetworks.isEmpty()");
            return CODE_NOT_CONFIGURED;
        }
        logError("##### before #########");
        // logNetworks sorts this same list in place by descending priority before logging it.
        logNetworks(configuredNetworks, 3);

        logError("##### Try to connect #########");
        logIntValue("target networkId", configuration.networkId);
        logStringValue("target ssid", configuration.SSID);
        logIntValue("target status", configuration.status);
        logIntValue("target priority", configuration.priority);
        // Disconnect must succeed before enabling; when it fails, nothing has been changed yet.
        boolean disconnectResult = wifi.disconnect();
        if (!disconnectResult) {
            logError("fail to WifiManager.disconnect() fail ");
            return CODE_DISCONNECT_FAILED;
        }
        // 连接到这个热点.
        boolean enableResult = wifi.enableNetwork(configuration.networkId, true);
        if (!enableResult) {
            logError("fail WifiManager.enableNetwork(netId, true), networkId = " + Integer.toString(configuration.networkId));
            return CODE_ENABLE_FAILED;
        }

        // 优先级设置.
        // 对其他最高优先级的网络, 降低优先级.
        for (WifiConfiguration config : configuredNetworks) {
            // Both sides are the raw, quoted SSID strings, so configurations sharing the target's
            // SSID keep their priority; e.g. another network at 99999 drops to 99998.
            if ((config.priority >= PRIORITY_TOP) && !config.SSID.equals(configuration.SSID)) {
                config.priority = PRIORITY_TOP - 1;
                wifi.updateNetwork(config);
            }
        }
        // 对选中的网络, 提高优先级.
        configuration.priority = PRIORITY_TOP;
        // ENABLED status is set together with the top priority, and the following updateNetwork
        // persists both; its return value is not checked.
        configuration.status = WifiConfiguration.Status.ENABLED;
        wifi.updateNetwork(configuration);
        // 设置后 sort 列表.
        logError("##### after #########");
        // The same list is re-sorted and logged, so the target should now lead it.
        logNetworks(configuredNetworks, 3);
        // 发起重连.
        logError("Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT);
        // Only API 22 and below get a reassociate call; from 23 upward the method returns
        // CODE_RECONNECT_UNSUPPORTED, even though disconnect, enableNetwork and the priority
        // updates have already been applied.
        if (Build.VERSION.SDK_INT <= 22) {
            if (wifi.reassociate()) {
                return CODE_SUCCESS;
            } else {
                logError("fail WifiManager.reconnect()");
                return CODE_RECONNECT_FAILED;
            }
        } else {
            logError("Android >= 6.0, cannot reconnect");
            return CODE_RECONNECT_UNSUPPORTED;
        }
    }

    /**
     * 从列表中打印并按priority排序.
     *
     * @param networks networks
     * @param count 打印前几个
     */
    public static void logNetworks(List<WifiConfiguration> networks, int count) {
        // The sort mutates the caller's list, which stays in priority order afterwards.
        sortByPriority(networks);
        int idx = 0;
        for (WifiConfiguration configuration : networks) {
            logError(configuration.networkId + "  " + configuration.priority + "  " + configuration.SSID);
            // The check follows the log call, so a count of 3 logs up to four entries (idx 0
            // through 3).
            if (idx >= count) {
                break;
            }
            idx++;
        }
    }

    /**
     * 从网络 配置列表中查找指定 ssid 的 configuration.
     *
     * @param wifi wifi
     * @param ssid ssid
     * @return configuration
     */
    public static WifiConfiguration findConfigurationBySsid(WifiManager wifi, String ssid) {
        // Returns the first configuration whose unquoted SSID equals ssid, or null when there are
        // no configured networks or none match.
        List<WifiConfiguration> topProprityNetworks = wifi.getConfiguredNetworks();
        if (topProprityNetworks == null || topProprityNetworks.isEmpty()) {
            return null;
        }
        for (WifiConfiguration o : topProprityNetworks) {
            String ssidInConfiguration = stripQuotes(o.SSID);
            if (ssidInConfiguration.equals(ssid)) {
                return o;
            }
        }
        return null;
    }

    /**
     * 去掉引号.
     *
     * @param maybeWithQuotes 引号
     * @return string.
     */
    public static String stripQuotes(String maybeWithQuotes) {
        // Null, empty, or strings not starting with a quote pass through unchanged; otherwise the
        // first and last characters are both dropped without checking the last, so "\"Home\""
        // becomes Home.
        if (TextUtils.isEmpty(maybeWithQuotes) || maybeWithQuotes.charAt(0) != '"') {
            return maybeWithQuotes;
        }
        return maybeWithQuotes.substring(1, maybeWithQuotes.length() - 1);
    }

    /**
     * 按照优先级排序.
     *
     * @param networks list
     */
    public static void sortByPriority(List<WifiConfiguration> networks) {
        Collections.sort(networks, new Comparator() {

            @Override
            public int compare(Object config1, Object config2) {
                return comparePriority((WifiConfiguration) config1, (WifiConfiguration) config2);
            }

            public int comparePriority(WifiConfiguration a, WifiConfiguration b) {
                // Subtracting a from b puts higher priorities first: a = 5, b = 2 gives -3, so a
                // sorts ahead.
                return b.priority - a.priority;
            }
        });
    }

    /**
     * ssid 是否在扫描到的列表中.
     *
     * @param context context.
     * @param ssid ssid
     * @return boolean.
     */
    public static boolean isSsidInScanResults(Context context, @NonNull String ssid) {
        List<ScanResult> scanResults = new ArrayList<>();
        // The empty list created above is replaced by whatever getScanResults returns; matching is
        // exact and case-sensitive against the unquoted scan SSID.
        scanResults = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getScanResults();
        for (ScanResult scanResult : scanResults) {
            if (ssid.equals(scanResult.SSID)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否支持5GHZ.
     *
     * @param context context
     * @return boolean
     */
    public static boolean is5GHzBandSupported(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // is5GHzBandSupported exists from API 21; on older versions the answer is assumed to be
        // true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            FileLogger.debug("SY", "is5GHzBandSupported = " + wifiManager.is5GHzBandSupported());
            return wifiManager.is5GHzBandSupported();
        } else {
            // 21 以下无法判断
            return true;
        }
    }

    /**
     * 信号值.
     *
     * @param context 上下文
     * @return 范围 0, 1, 2, 3, 4
     */
    public static int getSignalLevel(Context context) {
        // A null context yields level 0 instead of reaching getSystemService.
        if (context == null) {
            return 0;
        }
        // calculateSignalLevel maps the RSSI onto five buckets, so the result lies between 0 and
        // 4.
        return WifiManager.calculateSignalLevel(getCurrentRssi(context), 5);
    }

    /**
     * 读取 RSSI.
     *
     * @param context 上下文
     * @return int 信号值
     * @see #getSignalLevel(Context)
     */
    public static int getCurrentRssi(Context context) {
        return readRssi((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
    }

    private static int readRssi(WifiManager wifiManager) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Without connection info the RSSI is reported as 0.
        return wifiInfo == null ? 0 : wifiInfo.getRssi();
    }

    /**
     * 获取当前信道.
     *
     * @param context 上下文
     * @return {@link WifiUtils#FREQUENCY_2G}, {@link WifiUtils#FREQUENCY_5G} , {@link WifiUtils#FREQUENCY_UNKNOWN}
     */
    public static int getCurrentBand(Context context) {
        // 获取当前Wi-Fi信息
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // getFrequency needs API 21; on older devices, or with no connection info, the result is
        // FREQUENCY_UNKNOWN.
        if (wifiInfo != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 获取频率数字
            int frequency = wifiInfo.getFrequency();
            // 判断是否是2.4G，这个数字可能是2.4xG
            if (Math.abs(frequency - 2400) < 1000) {
                // Frequencies are in MHz; anything from 1401 to 3399 counts as 2.4 GHz, e.g. 2437
                // gives |2437 - 2400| = 37 and FREQUENCY_2G.
                return FREQUENCY_2G;
            } else {
                // 判断是5G
                if (Math.abs(frequency - 5000) < 1000) {
                    // The 5 GHz window is 4001 to 5999, e.g. 5180 gives |5180 - 5000| = 180; a
                    // frequency of 0 falls outside both windows and yields FREQUENCY_UNKNOWN.
                    return FREQUENCY_5G;
                }
            }
        }
        return FREQUENCY_UNKNOWN;
    }

    public static String getCurrentSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return getSsidFromManager(wifiManager);
    }

    public static String getSsidFromManager(WifiManager wifiManager) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Returns "" without connection info, otherwise the SSID with its surrounding quotes
        // removed, so it compares directly with plain names.
        return wifiInfo == null ? "" : (stripQuotes(wifiInfo.getSSID()));
    }

    public static String getCurrentBssid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Both a missing WifiInfo and a null BSSID map to "".
        return wifiInfo == null ? "" : (wifiInfo.getBSSID() == null ? "" : wifiInfo.getBSSID());
    }

    /**
     * 根据 capabilities 中的加密方式判断是否是开放网络.
     *
     * @param scanResult 扫描结果
     * @return boolean
     */
    public static boolean isOpenNetwork(ScanResult scanResult) {
        // A network counts as open when getSecurityType finds none of WEP, PSK or WPA in its
        // capabilities.
        return getSecurityType(scanResult).equals("OPEN");
    }

    public static String getSecurityType(ScanResult result) {
        String capabilities = result.capabilities;

        String[] securityModes = {"WEP", "PSK", "WPA"};
        // Scanning from the end checks WPA, then PSK, then WEP, and returns the first hit;
        // "[WPA2-PSK-CCMP][ESS]" therefore yields "WPA", and only a string with none of the three
        // gives "OPEN".
        for (int i = securityModes.length - 1; i >= 0; i--) {
            if (capabilities.contains(securityModes[i])) {
                return securityModes[i];
            }
        }

        return "OPEN";
    }

    public static boolean removeNetworkById(WifiManager wifiManager, int networkId) {
        // Returns the removeNetwork result and logs either outcome with the id.
        if (wifiManager.removeNetwork(networkId)) {
            logError("remove successful, networkId = " + networkId);
            return true;
        } else {
            logError("remove fail, networkId = " + networkId);
        }
        return false;
    }

    /**
     * 连接到wifi 网络.
     *
     * @param context context
     * @param wifiManager wifiManager
     * @param bssid bssid
     * @param ssid ssid
     * @param isOpen isOpen
     * @param password password
     * @return int.
     */
    public static int connectWithPassword(Context context, WifiManager wifiManager, String bssid, String ssid, boolean isOpen, String password) {
        String currentSsid = getSsidFromManager(wifiManager);
        if (!TextUtils.isEmpty(currentSsid) && currentSsid.equals(ssid) && isWifiConnected(context)) {
            logError("Already connect to the SSID, return");
            return CODE_SUCCESS;
        }
        // An existing configuration for the SSID is overwritten with the new BSSID and
        // credentials; otherwise a new one is built and registered.
        WifiConfiguration wifiConfiguration = findConfigurationBySsid(wifiManager, ssid);
        if (wifiConfiguration == null) {
            // 如果没有找到目标
            wifiConfiguration = new WifiConfiguration();
            fillConfiguration(wifiConfiguration, bssid, ssid, isOpen, password);
            // addNetwork returns -1 when the framework rejects the configuration; otherwise the
            // new id is kept on the object.
            wifiConfiguration.networkId = wifiManager.addNetwork(wifiConfiguration);
            if (wifiConfiguration.networkId == -1) {
                logError("WifiConfigurations中找不到,创建一个新的, 但创建失败 " + wifiConfiguration.networkId);
                return CODE_ADD_NETWORK_FAILED;
            } else {
                logError("WifiConfigurations中找不到,创建一个新的, networkId = " + wifiConfiguration.networkId);
            }
        } else {
            logError("WifiConfiguration中存在");
            fillConfiguration(wifiConfiguration, bssid, ssid, isOpen, password);
            // updateNetwork also signals failure with -1; the returned id is only checked, not
            // stored.
            int netId = wifiManager.updateNetwork(wifiConfiguration);
            if (netId == -1) {
                logError("WifiManager.updateNetwork() fail, networkId =  " + netId);
                return CODE_UPDATE_NETWORK_FAILED;
            }
        }
        // fillConfiguration has just quoted the SSID, so it is stripped again before connectToSsid
        // looks it up by name.
        return connectToSsid(context, wifiManager, stripQuotes(wifiConfiguration.SSID));
    }

    private static void fillConfiguration(WifiConfiguration wifiConfiguration, String bssid, String ssid, boolean isOpen, String password) {
        // WifiConfiguration expects an ASCII SSID wrapped in double quotes, e.g. MyNet becomes
        // "\"MyNet\"".
        wifiConfiguration.SSID = String.format("\"%s\"", ssid);
        wifiConfiguration.BSSID = bssid;
        wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
        // Key-management bits left on a reused configuration are cleared first.
        wifiConfiguration.allowedKeyManagement.clear();
        // Open networks get only KeyMgmt.NONE; the cipher and protocol sets on a reused
        // configuration are left as they were.
        if (isOpen) {
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            // Only a masked placeholder is logged, never the password itself.
            logError("密码是: ******");
            // The passphrase is quoted like the SSID, which marks it as ASCII text rather than a
            // hex key.
            wifiConfiguration.preSharedKey = "\"" + password + "\"";
            // TKIP and CCMP are enabled for both group and pairwise ciphers, alongside the WPA and
            // RSN protocols, so WPA and WPA2 personal networks can both accept the configuration.
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            // 加密方式(WPA加密)
        }
    }

    /**
     * 连接到 没有密码的 网络.
     *
     * @param context context
     * @param wifiManager wifiManager
     * @param bssid bssid
     * @return CODE
     */
    public static int connectOpenNetworkByBssid(Context context, WifiManager wifiManager, String bssid) {
        // Only the manager's last scan results are used; no new scan is started here.
        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults == null || scanResults.isEmpty()) {
            logError("WifiManager.getScanResults() fail");
            return CODE_NO_SCAN_RESULTS;
        }
        int idx = 1;
        ScanResult targetResult = null;
        for (ScanResult result : scanResults) {
            logError(idx + "  " + result.SSID + "  bssid: " + result.BSSID + "  target bssid: " + bssid);
            // BSSID matching is exact and case-sensitive, so the caller's bssid must use the same
            // letter case as the scan results; the first match wins.
            if (result.BSSID.equals(bssid)) {
                targetResult = result;
                break;
            }
            idx++;
        }
        if (targetResult == null) {
            logError("Cannot find target bssid in ScanResult, bssid = " + bssid);
            return CODE_TARGET_NOT_FOUND;
        }
        logError("##### found ScanResult ");
        logError("ssid = " + targetResult.SSID);
        logError("bssid = " + targetResult.BSSID);
        logError("security = " + getSecurityType(targetResult));
        // Secured targets stop here with CODE_TARGET_NOT_OPEN, before anything is added or
        // changed.
        if (!isOpenNetwork(targetResult)) {
            logError("target scanresult is not open");
            return CODE_TARGET_NOT_OPEN;
        } else {
            WifiConfiguration wifiConfiguration = findConfigurationBySsid(wifiManager, targetResult.SSID);
            // The SSID is passed to ReconnectDeviceManager before any configuration is added, so
            // this call happens even if adding or connecting fails later.
            ReconnectDeviceManager.setFallbackSsid(targetResult.SSID);
            if (wifiConfiguration == null) {
                wifiConfiguration = new WifiConfiguration();
                // The new open configuration is built inline from the scan result's SSID and
                // BSSID, with the SSID quoted as fillConfiguration does.
                wifiConfiguration.SSID = String.format("\"%s\"", targetResult.SSID);
                wifiConfiguration.BSSID = targetResult.BSSID;
                wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
                wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfiguration.networkId = wifiManager.addNetwork(wifiConfiguration);
                if (wifiConfiguration.networkId == -1) {
                    logError("WifiConfigurations中找不到,创建一个新的, 但创建失败 " + wifiConfiguration.networkId);
                    return CODE_ADD_NETWORK_FAILED;
                } else {
                    logError("WifiConfigurations中找不到,创建一个新的, networkId = " + wifiConfiguration.networkId);
                }
            } else {
                logError("在WifiConfigurations找到, ssid = " + wifiConfiguration.SSID);
            }
            // The scan SSID carries no quotes, as connectToSsid expects; an existing configuration
            // is reused as found, without updating its BSSID or key management.
            return connectToSsid(context, wifiManager, targetResult.SSID);
        }
    }

    /**
     * 获取当前wifi连接详细状态名字.
     *
     * @param state 状态.
     * @return 状态名字.
     */
    public static String detailedStateName(NetworkInfo.DetailedState state) {
        // Only six states have names here; every other DetailedState, such as IDLE, SUSPENDED or
        // FAILED, maps to "default".
        switch (state) {
        case CONNECTING:
            return "CONNECTING";
        case AUTHENTICATING:
            return "AUTHENTICATING";
        case OBTAINING_IPADDR:
            return "OBTAINING_IPADDR";
        case CONNECTED:
            return "CONNECTED";
        case DISCONNECTING:
            return "DISCONNECTING";
        case DISCONNECTED:
            return "DISCONNECTED";
        default:
            return "default";
        }
    }

    /**
     * 是否已经连接.
     *
     * @param context context
     * @return boolean.
     */
    public static boolean isWifiConnected(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        SupplicantState supplicantState = wifiInfo.getSupplicantState();
        // The supplicant state is translated into a DetailedState, and both OBTAINING_IPADDR and
        // CONNECTED count as connected.
        NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(supplicantState);
        logError(String.format("isWifiStateConnected() state = %s", detailedStateName(state)));
        switch (state) {
        case CONNECTED:
        case OBTAINING_IPADDR:
            return true;
        default:
            return false;
        }
    }

    /**
     * 根据首字节、第五字节和末字节的差值判断两个 BSSID 是否相关, 或者二者相等.
     */
    public static boolean isRelatedBssid(String bssidA, int bssIdADelta, String bssidB, int bbsIdBDelta) {
        boolean ret = false;
        // Both BSSIDs must be 17 characters and share characters 2 to 8, which hold the second and
        // third bytes with their colons; otherwise the result is false.
        if (!TextUtils.isEmpty(bssidA) && !TextUtils.isEmpty(bssidB) && bssidA.length() == "00:11:22:33:FF:22".length() && bssidB.length() == "00:11:22:33:FF:22".length()
                && bssidA.substring(2, 9).equalsIgnoreCase(bssidB.substring(2, 9))) {
            // The first byte (characters 0-1) and the fourth byte (characters 9-10) of each
            // address are parsed as hex; non-hex characters make parseInt throw
            // NumberFormatException.
            int bBegin = Integer.parseInt(bssidA.substring(0, 2), 16);
            int bBase = Integer.parseInt(bssidA.substring(9, 11), 16);
            int bFBegin = Integer.parseInt(bssidB.substring(0, 2), 16);
            int bFBase = Integer.parseInt(bssidB.substring(9, 11), 16);

            // First rule: when B's delta exceeds A's, B's first byte must be A's minus 2 and B's
            // fourth byte A's plus 32, e.g. 02 and 10 against 00 and 30 give -2 and 0x30 - 0x10 =
            // 32. When B's delta is smaller, the signs flip, and when both deltas are zero, either
            // direction passes.
            if (((bbsIdBDelta > bssIdADelta || (bbsIdBDelta == 0 && bssIdADelta == 0)) && bFBegin - bBegin == -2 && bFBase - bBase == 32)
                    || ((bbsIdBDelta < bssIdADelta || (bbsIdBDelta == 0 && bssIdADelta == 0)) && bFBegin - bBegin == 2 && bFBase - bBase == -32)) {
                ret = true;
            } else {
                // Second rule: the first five bytes match ignoring case, and B's last byte is A's
                // plus 1 or plus 8 when B's delta is larger, or minus 1 or minus 8 when it is
                // smaller, e.g. last bytes 20 and 28 differ by 8.
                int lastA = Integer.parseInt(bssidA.substring(15), 16);
                int lastB = Integer.parseInt(bssidB.substring(15), 16);
                if (((bbsIdBDelta > bssIdADelta || (bbsIdBDelta == 0 && bssIdADelta == 0)) && (lastB - lastA == 1 || lastB - lastA == 8)
                        && bssidB.substring(0, 15).equalsIgnoreCase(bssidA.substring(0, 15)))
                        || ((bbsIdBDelta < bssIdADelta || (bbsIdBDelta == 0 && bssIdADelta == 0)) && (lastB - lastA == -1 || lastB - lastA == -8)
                        && bssidB.substring(0, 15).equalsIgnoreCase(bssidA.substring(0, 15)))) {
                    ret = true;
                } else {
                    // When neither rule holds, only a case-insensitive exact match counts as
                    // related.
                    if (bssidA.equalsIgnoreCase(bssidB)) {
                        ret = true;
                    } else {
                        ret = false;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 根据当前的连接信息，获取现在连接的是哪个频段的网络.
     *
     * @param context context
     * @return -1表示2.4G，1表示5G，0表示不确定
     */
    public static int getFrequencyBand(Context context) {
        // Uses the same MHz windows as getCurrentBand but returns -1, 1 or 0; before API 21, or
        // with a null context, the answer is 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context != null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int frequency = wifiInfo.getFrequency();
            if (Math.abs(frequency - 2400) < 1000) {
                return -1;
            } else if (Math.abs(frequency - 5000) < 1000) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * 判断两个MAC是否相邻（即MAC最后一位只相差1）.
     *
     * @param macA macA
     * @param macB macB
     * @return true：相邻，false：不相邻
     */
    public static boolean isNeighborMac(String macA, String macB) {
        if (!TextUtils.isEmpty(macA) && !TextUtils.isEmpty(macB)) {
            String sampleMac = "00:11:22:33:44:55";
            // Each address must be 17 characters long and split into exactly six colon-separated
            // parts.
            if (macA.length() == sampleMac.length() && macB.length() == sampleMac.length()) {
                String[] bytesA = macA.split(":");
                String[] bytesB = macB.split(":");
                if (bytesA.length == bytesB.length && bytesA.length == 6) {
                    macA = macA.replace(":", "");
                    macB = macB.replace(":", "");
                    // Without colons the twelve hex digits fit in a long, so adjacency carries
                    // across bytes: 00:11:22:33:44:FF and 00:11:22:33:45:00 differ by exactly 1;
                    // non-hex input throws NumberFormatException.
                    Long mac1 = Long.parseLong(macA, 16);
                    Long mac2 = Long.parseLong(macB, 16);
                    Long delta = Math.abs(mac1 - mac2);
                    return delta == 1;
                }
            }
        }
        // Null, empty or wrongly shaped input returns false.
        return false;
    }
}
