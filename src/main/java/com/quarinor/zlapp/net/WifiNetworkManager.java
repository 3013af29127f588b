/*
 * A lazily created singleton wraps Android's WifiManager and ConnectivityManager to read the
 * current SSID and BSSID, scan results and saved configurations, to build WifiConfiguration
 * objects from APInfo, and to connect. The connect path runs connectToNetwork, then
 * findExistingConfiguration (or createInfoConfiguration plus addNetwork), then selectNetwork, then
 * updateToHighestPriority. Four Vector listener lists are filled through the add and remove
 * methods and walked by the notify methods, which nothing in this class calls itself. Network
 * monitoring registers a wifi NetworkRequest and counts start and stop calls, so the callback is
 * unregistered only once the count falls to zero. Several helpers turn framework state codes into
 * the display strings declared at the top.
 */
package com.quarinor.zlapp.net;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.quarinor.zlapp.ZLApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class WifiNetworkManager {

    /**
     * Display texts for DetailedState values; detailedStateToString returns the same texts as
     * separate literals, so editing a constant here does not change what that method returns.
     */
    public static final String STATE_AUTHENTICATING = "Authenticating";
    public static final String STATE_CONNECTED = "Connected";
    public static final String STATE_CONNECTING = "Connecting";
    public static final String STATE_DISCONNECTED = "Disconnected";
    public static final String STATE_DISCONNECTING = "Disconnecting";
    public static final String STATE_FAILED = "Failed";
    public static final String STATE_IDLE = "Idle";
    public static final String STATE_OBTAINING_IP = "Obtaining IP Address";
    public static final String STATE_SCANNING = "Scanning";
    public static final String STATE_SUSPENDED = "Suspended";
    public static final String STATE_BLOCKED = "Blocked";
    public static final String STATE_UNKNOWN = "Unknown";
    /**
     * connectToNetwork returns only STATE_CONNECTION_FAILED or STATE_SUCCESS.
     */
    public static final String STATE_CONNECTION_FAILED = "Connection Failed";
    public static final String STATE_AUTHENTICATION_ERROR = "Authentication Error";
    public static final String STATE_SUCCESS = "Success";
    /**
     * Same texts that wifiStateToString returns as literals; WIFI_STATE_UNKNOWN and STATE_UNKNOWN
     * hold the same string.
     */
    public static final String WIFI_STATE_DISABLED = "Disabled";
    public static final String WIFI_STATE_DISABLING = "Disabling";
    public static final String WIFI_STATE_ENABLED = "Enabled";
    public static final String WIFI_STATE_ENABLING = "Enabling";
    public static final String WIFI_STATE_UNKNOWN = "Unknown";
    private static final String LOG_TAG = "WifiNetworkManager";
    //Used to setWifiConfiguration to highest priority
    private static final int MAX_PRIORITY = 99999;
    /**
     * Held in a static field and created on the first getInstance call, so every caller shares the
     * listener lists, networkCallback and requestCount.
     */
    private static WifiNetworkManager instance = null;
    /**
     * Set by the latest startNetworkMonitoring call and passed to unregisterNetworkCallback by
     * stopNetworkMonitoring.
     */
    NetworkMonitor networkCallback;
    /**
     * The add methods refuse a listener that is already in its list, so each notify call reaches a
     * registered listener once.
     */
    private Vector<NetworkListener> stateListeners = new Vector();
    private Vector<RefreshListener> scanListeners = new Vector<>();
    private Vector<CommandResultListener> stringListeners = new Vector<>();//监听器回调

    private Vector<ConnectionStateListener> detailedStateListeners = new Vector();
    private NetworkRequest networkRequest;

    /**
     * Raised by each startNetworkMonitoring and lowered by each stopNetworkMonitoring; nested
     * start/stop pairs keep monitoring until the count reaches zero.
     */
    private int requestCount = 0;


    private WifiNetworkManager() {
    }

    public static WifiNetworkManager getInstance() {
        if (instance == null) {
            instance = new WifiNetworkManager();
        }
        return instance;
    }

    /**
     * Maps MHz to a channel in 5 MHz steps with integer division, e.g. 2437 gives (2437-2412)/5+1
     * = 6 and 5180 gives (5180-5170)/5+34 = 36; any frequency outside both ranges gives -1.
     */
    public static int channelFromFrequency(int freq) {
        if ((freq >= 2412) && (freq <= 2484)) {
            return (freq - 2412) / 5 + 1;
        } else if ((freq >= 5170) && (freq <= 5825)) {
            return (freq - 5170) / 5 + 34;
        } else {
            return -1;
        }
    }

    public boolean isConnectedTo(Context context, String ssid, String bssid) {
        String currentSsid = this.getCurrentSsid(context);
        String currentBssid = this.getCurrentBssid(context);
        // Both current values must be non-empty; the comparison is case-sensitive while
        // getCurrentBssid lowercases, so bssid must be passed in lowercase to match.
        return !TextUtils.isEmpty(currentSsid) && !TextUtils.isEmpty(currentBssid) && currentSsid.equals(ssid) && currentBssid.equals(bssid);
    }

    public boolean isConnectedToSsid(Context context, String ssid) {
        String currentSsid = this.getCurrentSsid(context);
        // The stored SSID has its quotes stripped, so ssid must be passed without quotes.
        return !TextUtils.isEmpty(currentSsid) && currentSsid.equals(ssid);
    }

    public String getCurrentBssid(Context context) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        // Returns "" when there is no connection info or no BSSID; otherwise the BSSID with any
        // quotes removed, lowercased.
        return wifiInfo == null ? "" : (wifiInfo.getBSSID() == null ? "" : stripQuotes(wifiInfo.getBSSID()).toLowerCase());
    }

    public String getCurrentSsid(Context context) {
        WifiManager wm = null;
        wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        assert wm != null;
        WifiInfo wifiInfo = wm.getConnectionInfo();
        // Returns "" only when there is no WifiInfo; otherwise whatever SSID the framework reports
        // with surrounding quotes removed, which can be the "<unknown ssid>" placeholder.
        return wifiInfo == null ? "" : stripQuotes(wifiInfo.getSSID());
    }

    /**
     * Same as the Context version but takes the application context from ZLApplication, so it can
     * be called without a Context.
     */
    public String getCurrentSsid() {
        WifiManager wm = null;
        wm = (WifiManager) ZLApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        assert wm != null;
        WifiInfo wifiInfo = wm.getConnectionInfo();
        return wifiInfo == null ? "" : stripQuotes(wifiInfo.getSSID());
    }

    //判断SSID是否以_ext结尾
    public boolean isExtendedNetwork(String ssid) {
        // Quotes are stripped and case folded first, e.g. "\"Home_EXT\"" becomes Home_EXT, then
        // home_ext, which ends with _ext, so the result is true.
        return stripQuotes(ssid).toLowerCase().endsWith("_ext");
    }

    public int calculateSignalLevel(Context context, int rssi, int numLevels) {
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Uses the static WifiManager.calculateSignalLevel, which buckets rssi into 0 to
        // numLevels-1.
        return WifiManager.calculateSignalLevel(rssi, numLevels);
    }

    public boolean isWifiNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Requires the active network to be CONNECTED and the current SSID not to be the
        // framework's "<unknown ssid>" placeholder, which it reports when the SSID cannot be read.
        return networkInfo != null && networkInfo.getState().equals(NetworkInfo.State.CONNECTED) && !getInstance().getCurrentSsid(context).equals("<unknown ssid>");
    }

    //去掉首尾的引号，得到信号名称
    public String stripQuotes(String key) {
        // 34 is the code of the double quote; when the first char is a quote, the first and last
        // chars are dropped without checking the last, so "\"Home\"" becomes Home; null, empty and
        // unquoted strings come back unchanged.
        return !TextUtils.isEmpty(key) && key.charAt(0) == 34 ? key.substring(1, key.length() - 1) : key;
    }
    //获取WIFI匹配的信息
    public ScanResult getScanResultByBssid(Context context, String bssid) {
        // Returns the first scan result whose BSSID equals bssid exactly (case-sensitive) and logs
        // it; null when none matches.
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List wifiList = wm.getScanResults();
        ScanResult selectedScan = null;

        Iterator iterator = wifiList.iterator();
        while(iterator.hasNext()) {
            ScanResult scan = (ScanResult)iterator.next();
            if(scan.BSSID.equals(bssid)) {
                Log.e("WifiNetworkManager", "scanresult SSID: " +scan.SSID+" "+scan.BSSID+" "+scan.capabilities);
                return scan;
            }
        }
        return selectedScan;
    }

    /**
     * Returns the first scan result whose quote-stripped SSID equals ssid; when several APs share
     * an SSID, the order of getScanResults decides which is returned; null when none matches.
     */
    public ScanResult getScanResultBySsid(Context context, String ssid) {
            WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            List wifiList = wm.getScanResults();
            ScanResult selectedScan = null;

            Iterator iterator = wifiList.iterator();
            while(iterator.hasNext()) {
                ScanResult scan = (ScanResult)iterator.next();
                if(this.stripQuotes(scan.SSID).equals(ssid)) {
                    selectedScan = scan;
                    break;
                }
            }

            return selectedScan;
    }
    //利用ssid，bssid获取已配置的网络
    public WifiConfiguration getConfiguration(Context context, String ssid, String bssid) {
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        List existingConfigs = wm.getConfiguredNetworks();
        WifiConfiguration selectedConfig = null;
        // Both SSID and BSSID must match after quote stripping; a null list, ssid or bssid yields
        // null.
        if(existingConfigs != null && ssid != null && bssid != null) {
            Iterator iterator = existingConfigs.iterator();
            //遍历已配置的BSSID和SSID，找出匹配的
            while(true) {
                while(true) {
                    WifiConfiguration config;
                    // The do-while skips configs without an SSID and the continue skips those
                    // without a BSSID; the first match breaks both loops, and running out of
                    // configs returns null directly.
                    do {
                        if(!iterator.hasNext()) {
                            return null;
                        }
                        config = (WifiConfiguration)iterator.next();
                    } while(config.SSID == null);
                    if(config.BSSID == null) {
                        continue;
                    } else if(this.stripQuotes(config.SSID).equals(ssid) && this.stripQuotes(config.BSSID).equals(bssid)) {
                        Log.i("WifiNetworkManager", "existing wifi config found " + ssid + " " + bssid);
                        selectedConfig = config;
                        break;
                    }
                }
                break;
            }
        }

        return selectedConfig;
    }

    //通过传入的ssid或bssid取消已配置的wifi
    public void removeConfigurations(Context context, String ssid, String bssid) {
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // Removes every saved config whose SSID matches ssid or whose BSSID matches bssid; a null
        // argument drops that test, so with both null nothing is removed.
        List existingConfigs = wm.getConfiguredNetworks();
        if(existingConfigs != null) {
            Iterator iterator = existingConfigs.iterator();

            while(true) {
                WifiConfiguration config;
                do {
                    if(!iterator.hasNext()) {
                        return;
                    }

                    config = (WifiConfiguration)iterator.next();
                } while((ssid == null || config.SSID == null || !this.stripQuotes(config.SSID).equals(ssid)) && (bssid == null || config.BSSID == null || !this.stripQuotes(config.BSSID).equals(bssid)));

                Log.i("WifiNetworkManager", "remove wifi config found " + config.SSID + " " + config.BSSID);
                // A failed removal is only logged; the loop still saves and goes on to the next
                // config.
                boolean result = wm.removeNetwork(config.networkId);
                if(!result) {
                    Log.e("WifiNetworkManager", "remove network result: " + result);
                }

                // The configuration is saved after each removal, not once at the end.
                result = wm.saveConfiguration();
                if(!result) {
                    Log.e("WifiNetworkManager", "save configuration result: " + result);
                }
            }
        }
    }

    /**
     * 启用所有状态为禁用(status == 1)的已配置网络，将其status更新为2后保存配置。
     */
    public void enableAllConfigurations(Context context) {
        Log.d("WifiNetworkManager", "enableAllWifiConfiguration()");
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

        List existingConfigs = wm.getConfiguredNetworks();
        if(existingConfigs != null) {
            Log.d("WifiNetworkManager", "Number of configured networks: " + existingConfigs.size());
            Iterator iterator = existingConfigs.iterator();

            while(iterator.hasNext()) {
                WifiConfiguration config = (WifiConfiguration)iterator.next();
                if(config.status == 1) {
                    config.status = 2;
                    // updateNetwork returns a negative id when it rejects the change; that is only
                    // logged and the loop goes on.
                    int result = wm.updateNetwork(config);
                    if(result < 0) {
                        Log.e("WifiNetworkManager", "update network result: -1");
                    } else {
                        Log.d("WifiNetworkManager", "Network updated. [BSSID: "
                                + config.BSSID + "] [Network ID: "
                                + config.networkId + "] [SSID: "
                                + config.SSID + "] [Status: "
                                + config.status + "]");
                    }
                }
            }

            // Saved once after the loop, even when no config needed changing.
            boolean result1 = wm.saveConfiguration();
            if(!result1) {
                Log.e("WifiNetworkManager", "save configuration result: " + result1);
            }

        }
    }

    //重启wifi
    public void resetWifiInterface(Context context) {
        Log.d("WifiNetworkManager", "resetWifiInterface()");
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        // Wifi is turned off and back on back to back without waiting for the state change, and
        // the returned booleans are ignored.
        wm.setWifiEnabled(false);
        wm.setWifiEnabled(true);
    }

    //检验是否为2.4G信道
    public boolean isValidChannel(int channel) {
        // Accepts 1 to 14 only, the 2.4 GHz channels channelFromFrequency produces; 5 GHz channels
        // (34 and up) and -1 fail.
        return channel > 0 && channel <= 14;
    }
    //通过bssid，获取Mac地址
    //唯一描述关联点的MAC地址，在无线局域网中唯一标识一个无线接入点（Access Point，AP）的地址。现在，很多无线接入点无线设备经常把BSSID设置成无线接入点的无线MAC地址。
    public String getWifiMacAddress(Context context) {
        WifiManager wifiManager = null;
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String wifiMac = null;
        if (wifiManager == null) {
            return wifiMac;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null) {
            return wifiMac;
        }
        // The BSSID is returned as reported, not lowercased or quote-stripped like
        // getCurrentBssid; null when there is no WifiManager or no connection info.
        wifiMac = info.getBSSID();
        Log.d("WifiNetworkManager", "getWifiMacAddress: "+wifiMac);
        return wifiMac;
    }

    /**
     * 连续回调监听网络状态
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public void startNetworkMonitoring (Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The request asks for an unrestricted wifi network; requestNetwork registers
        // networkCallback for it until stopNetworkMonitoring unregisters it.
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        networkRequest = builder.build();


        networkCallback = new NetworkMonitor(context);
        // Each call replaces the stored networkCallback.
        cm.requestNetwork(networkRequest, networkCallback);

        requestCount++;
    }

    /**
     * 关闭连续监听，释放手机属性监听
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public void stopNetworkMonitoring (Context context) {
        // The count drops first; unregistering happens only at zero or below, and only for the
        // callback stored by the latest start.
        requestCount--;
        if (requestCount <= 0) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (networkCallback != null) {
                cm.unregisterNetworkCallback(networkCallback);
            }
        }
    }

    /**
     * Check the state of WiFi.
     *
     * @param context activity context
     * @return true if WiFi is enabled, otherwise false
     */
    public boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        assert wifiManager != null;
        return wifiManager.isWifiEnabled();
    }

    public boolean isWifiEnabledOrEnabling(Context context) {
        WifiManager wm = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        assert wm != null;
        // 2 is WifiManager.WIFI_STATE_ENABLING, so this is true while wifi is still turning on as
        // well as when it is on.
        return wm.isWifiEnabled() || wm.getWifiState() == 2;
    }

    //设置WIFI使能或失效
    public boolean setWifiEnabled(Context context, boolean enabled) {
        WifiManager wm = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        assert wm != null;
        return wm.setWifiEnabled(enabled);
    }

    //当前wifi状态，转化为字符串
    public String wifiStateToString(int state) {
        // Cases follow the WifiManager.WIFI_STATE_* values 0 to 3; 4 (WIFI_STATE_UNKNOWN) and any
        // other value give "Unknown".
        switch(state) {
            case 0:
                return "Disabling";
            case 1:
                return "Disabled";
            case 2:
                return "Enabling";
            case 3:
                return "Enabled";
            default:
                return "Unknown";
        }
    }

    public void addStringListener(CommandResultListener listener) {
        if(!this.stringListeners.contains(listener)) {
            this.stringListeners.add(listener);
        }
    }

    public void removeStringListener(CommandResultListener listener) {
        if(this.stringListeners.contains(listener)) {
            this.stringListeners.remove(listener);
        }
    }

    public void notifyStringListeners(String field, String value) {
        // Walks by index with the size read each pass and calls each listener synchronously on the
        // caller's thread, in insertion order.
        for(int i = 0; i < this.stringListeners.size(); ++i) {
            this.stringListeners.get(i).onResult(field, value);
        }

    }
//获取rssi
    public int getRssi(Context context) {
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        // RSSI of the current connection in dBm, read from the connection info.
        return wifiInfo.getRssi();
    }
//获取信号水平
    public int getSignalLevel(Context context, String ssid) {
        ScanResult scan = this.getScanResultBySsid(context, ssid);
        // Integer.MIN_VALUE marks that no scan result has this SSID; otherwise the raw dBm level
        // from the scan, not a bucketed level.
        return scan != null?scan.level:-2147483648;
    }
//获取信号等级
    public int getSignalLevelValue(Context context, int rssi, int numLevels) {
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        return WifiManager.calculateSignalLevel(rssi, numLevels);
    }
//扫描网络
    public boolean startScan(Context context) {
        WifiManager wm = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        assert wm != null;
        return wm.startScan();
    }
//获取扫描的结果
    public List<APInfo> getScanResults(Context context) {
        WifiManager wm = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List apList;
        Iterator iterator;
        ScanResult scan;
        APInfo selectedScan;
        assert wm != null;
        // Each ScanResult is wrapped in an APInfo in the framework's order, with no filtering or
        // merging of entries that share an SSID.
        List wifiList = wm.getScanResults();
        apList = new ArrayList();
        iterator = wifiList.iterator();
        while(iterator.hasNext()) {
            scan = (ScanResult)iterator.next();
            selectedScan = new APInfo(scan);
            apList.add(selectedScan);
        }
        return apList;
    }
//扫描器监听
    public void addScanListener(RefreshListener listener) {
        if(!this.scanListeners.contains(listener)) {
            this.scanListeners.add(listener);
        }

    }
    public void removeScanListener(RefreshListener listener) {
        if(this.scanListeners.contains(listener)) {
            this.scanListeners.remove(listener);
        }
    }
    public void notifyScanListeners() {
        for(int i = 0; i < this.scanListeners.size(); ++i) {
            // Calls onRefresh5 on every registered scan listener in insertion order.
            this.scanListeners.get(i).onRefresh5();
        }
    }

//添加网络配置
    public Boolean addNetworkConfiguration(Context context, APInfo networkInfo) {
        Log.d("WifiNetworkManager", "add wifi configuration - bssid: " + networkInfo.getBSSID() + ", ssid: " + networkInfo.getSSID());
        WifiManager wm = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Saved configs matching the SSID or the BSSID are removed first, so the add leaves only
        // the fresh config for this AP.
        this.removeConfigurations(context, networkInfo.getSSID(), networkInfo.getBSSID());
        WifiConfiguration config = this.createInfoConfiguration(context, networkInfo);
        assert wm != null;
        config.networkId = wm.addNetwork(config);//把配置添加到网络中
        Log.d("WifiNetworkManager", "Add network returned: " + config.networkId);
        // True unless addNetwork returned -1; the network is added but not enabled or connected
        // here.
        return Boolean.valueOf(config.networkId != -1);
    }

    //连接到网络 根据扫描信息
    public String connectToNetwork(Context context, APInfo ap) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String result = STATE_CONNECTION_FAILED;
        WifiConfiguration config = null;
        String currentSsid = getCurrentSsid(context);
        String currentMac = getInstance().getWifiMacAddress(context);
        //如果当前ap，等同于已连接的ap，则不进行操作，直接返回标识成功。
        if (currentMac != null && currentMac.equalsIgnoreCase(ap.getBSSID()) && currentSsid != null && currentSsid.equals(ap.getSSID())) {
            return STATE_SUCCESS;
        } else {
            // Matching is by SSID only, so an existing config for another BSSID of the same SSID
            // is reused and its BSSID and keys are overwritten.
            config = findExistingConfiguration(context, ap);//获取已配置过的列表
            if (config == null) {//未配置则配置，已配置更新然后连接到网络。
                config = createInfoConfiguration(context, ap);
                if (wifiManager != null) {
                    config.networkId = wifiManager.addNetwork(config);//添加ap
                }
                Log.d(LOG_TAG, "Add network returned: " + config.networkId);
                // -1 means addNetwork rejected the config; failure is returned before any select
                // is attempted.
                if (config.networkId == -1) {
                    return result;
                }
            } else {//更新ap
                // Only the in-memory object changes here; the framework receives the new fields
                // through the updateNetwork call in updateToHighestPriority.
                updateConfiguration(config, ap);
                Log.d(LOG_TAG, "Update network returned: " + config.networkId);
            }

            //选择连接
            if (selectNetwork(context, config)) {
                result = STATE_SUCCESS;
            } else {
                result = STATE_CONNECTION_FAILED;
            }
        }
        return result;
    }

    //选择网络
    public boolean selectNetwork(Context context, WifiConfiguration config) {
        boolean enabled = false;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A null config returns false without touching wifi.
        if (config == null) {
            Log.d(LOG_TAG, "wifi config is null");
        } else {
            Log.d(LOG_TAG, "selectNetwork: " + config.SSID + ", " + config.BSSID);
            assert wifiManager != null;
            // The current link is dropped first; enableNetwork with disableOthers true then
            // disables the other saved networks and attempts this one, and its result becomes the
            // return value.
            wifiManager.disconnect();
            enabled = wifiManager.enableNetwork(config.networkId, true);
            Log.d(LOG_TAG, "enable network result: " + enabled + " " + Integer.toString(config.networkId));
            // Priority is raised after enabling; reconnect is called only on API level 22 and
            // below.
            updateToHighestPriority(context, config);
            if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
                wifiManager.reconnect();
            }
        }
        return enabled;
    }

    //更新为最优的网络
    public void updateToHighestPriority(Context context, WifiConfiguration config) {
        WifiManager wm = null;
        Log.d(LOG_TAG, "updateToHighestPriority()");
        Log.d(LOG_TAG, "SSID: " + config.SSID + "  BSSID: " + config.BSSID + "  Network ID: " + config.networkId);
        wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Without a WifiManager the method returns before any priority changes.
        if (wm == null) {
            Log.d(LOG_TAG, "WifiManager is null");
            return;
        }
        List<WifiConfiguration> networks = wm.getConfiguredNetworks();
        if (networks == null) {
            // A null list is treated as empty, so only the target config is raised.
            networks = new ArrayList<>();
        }
        for (WifiConfiguration network : networks) {
            // Any other network at the cap is lowered to one less, e.g. one at 99999 becomes
            // 99998, so after this pass the target alone holds MAX_PRIORITY.
            if (network.priority >= MAX_PRIORITY) {
                network.priority = ((MAX_PRIORITY-1));
                wm.updateNetwork(network);
            }
        }
        config.priority = MAX_PRIORITY;
        // This call also pushes every field changed earlier on config, such as those set by
        // updateConfiguration in connectToNetwork; the returned id, or -1, is only logged.
        int result = wm.updateNetwork(config);
        Log.d(LOG_TAG, "updateStatus: " + result);
    }
//根据扫描结果创建配置信息
    private WifiConfiguration createConfiguration(Context activity, ScanResult ap, String ssid, String passphrase) {
        WifiConfiguration config = new WifiConfiguration();
        String type = getSecurityType(ap);
        Log.d("WifiNetworkManager", "createWifiConfiguration: " + ap.SSID + " " + ssid + " " + type);
        if(TextUtils.isEmpty(ssid)) {
            return null;
        } else {
            if(TextUtils.isEmpty(passphrase)) {
                passphrase = "";
            }

            config.SSID = "\"" + ssid + "\"";
            config.BSSID = ap.BSSID;
            config.status = WifiConfiguration.Status.ENABLED;
            if(type.equalsIgnoreCase("OPEN")) {
                config.allowedKeyManagement.set(0);
            } else if(type.equalsIgnoreCase("WEP")) {
                config.wepKeys[0] = "\"" + passphrase + "\"";
                config.wepTxKeyIndex = 0;
                config.allowedKeyManagement.set(0);
                config.allowedGroupCiphers.set(0);
            } else {
                config.preSharedKey = "\"" + passphrase + "\"";
                config.allowedGroupCiphers.set(2);
                config.allowedGroupCiphers.set(3);
                config.allowedKeyManagement.set(1);
                config.allowedPairwiseCiphers.set(1);
                config.allowedPairwiseCiphers.set(2);
                config.allowedProtocols.set(1);
                config.allowedProtocols.set(0);
            }

            return config;
        }
    }

    //创建配置信息，私有的  通过赋值ssid和bssid
    private WifiConfiguration createInfoConfiguration(Context activity, APInfo info) {
        WifiConfiguration config = new WifiConfiguration();
        Log.d("WifiNetworkManager", "createWifiConfiguration: " + info.getSSID() + " " + info.getBSSID());
        // Filled through updateConfiguration, so new and reused configs get the same fields.
        updateConfiguration(config, info);
        return config;
    }

    //更新配置
    private void updateConfiguration(WifiConfiguration config, APInfo info) {
        Log.d("WifiNetworkManager", "updateWifiConfiguration: " + info.getSSID() + " " + info.getBSSID());
        // The SSID is wrapped in quotes, the form the framework uses for text SSIDs, which
        // stripQuotes reverses; the BSSID is stored as given.
        config.SSID = "\"" + info.getSSID() + "\"";
        config.BSSID = info.getBSSID();
        config.status = WifiConfiguration.Status.ENABLED;
        // Only allowedKeyManagement is cleared; on a reused config the other bitsets, wepKeys and
        // preSharedKey keep earlier values and new bits are added to them.
        config.allowedKeyManagement.clear();
        if(info.isOpen()) {
            Log.d("WifiNetworkManager", "ap is open network");
            // Bit 0 of allowedKeyManagement is KeyMgmt.NONE, i.e. no key.
            config.allowedKeyManagement.set(0);
        } else if(info.isWEP()) {
            // WEP: the passphrase goes quoted into key slot 0, which is also the transmit key; key
            // management NONE with group cipher WEP40 (bit 0).
            config.wepKeys[0] = "\"" + info.getPassphrase() + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(0);
            config.allowedGroupCiphers.set(0);
        } else {
            // Every other AP is treated as PSK: group ciphers TKIP (2) and CCMP (3), key
            // management WPA_PSK (1), pairwise ciphers TKIP (1) and CCMP (2), protocols WPA (0)
            // and RSN (1).
            config.preSharedKey = "\"" + info.getPassphrase() + "\"";
            config.allowedGroupCiphers.set(2);
            config.allowedGroupCiphers.set(3);
            config.allowedKeyManagement.set(1);
            config.allowedPairwiseCiphers.set(1);
            config.allowedPairwiseCiphers.set(2);
            config.allowedProtocols.set(1);
            config.allowedProtocols.set(0);
        }

    }

//    发现已配置的网络
    private WifiConfiguration findExistingConfiguration(Context context, APInfo ap) {
        WifiManager wm = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        assert wm != null;
        // Returns the first saved config whose quote-stripped SSID equals ap.getSSID(), ignoring
        // BSSID; null when the list is null or nothing matches.
        List configuredNetworks = wm.getConfiguredNetworks();
        if (configuredNetworks == null) {
            return null;
        }
        Iterator iterator = configuredNetworks.iterator();
        WifiConfiguration configuredNetwork;
        do {
            if(!iterator.hasNext()) {
                return null;
            }
            configuredNetwork = (WifiConfiguration)iterator.next();
        } while(!ap.getSSID().equals(this.stripQuotes(configuredNetwork.SSID)));
        return configuredNetwork;
    }



    public String getSecurityType(ScanResult ap) {
        String wifiInfo = ap.capabilities;//能力的信息。
        // Checked from the end of the array, so "WPA" wins, then "PSK", then "WEP",
        // case-sensitive: "[WPA2-PSK-CCMP][ESS]" gives WPA, "[WEP][ESS]" gives WEP and "[ESS]"
        // gives OPEN.
        String[] types = new String[]{"WEP", "PSK", "WPA"};

        for(int i = types.length - 1; i >= 0; --i) {
            if(wifiInfo.contains(types[i])) {
                return types[i];
            }
        }

        return "OPEN";
    }






    public void addStateListener(NetworkListener listener) {
        if(!this.stateListeners.contains(listener)) {
            this.stateListeners.add(listener);
        }

    }

    public void removeStateListener(NetworkListener listener) {
        if(this.stateListeners.contains(listener)) {
            this.stateListeners.remove(listener);
        }

    }

    /**
     * Calls onStateChanged on each state listener in insertion order.
     */
    public void notifyStateListeners(DetailedState state) {
        for(int i = 0; i < this.stateListeners.size(); ++i) {
            this.stateListeners.get(i).onStateChanged(state);
        }

    }

    /**
     * Sent to the same stateListeners list, so every NetworkListener receives onConnectionError
     * with the SSID as well as the state changes.
     */
    public void notifySsidListeners(String ssid) {
        for(int i = 0; i < this.stateListeners.size(); ++i) {
            this.stateListeners.get(i).onConnectionError(ssid);
        }

    }

    public void addDetailedStateListener(ConnectionStateListener listener) {
        if(!this.detailedStateListeners.contains(listener)) {
            this.detailedStateListeners.add(listener);
        }

    }

    public void removeDetailedStateListener(ConnectionStateListener listener) {
        if(this.detailedStateListeners.contains(listener)) {
            this.detailedStateListeners.remove(listener);
        }

    }

    /**
     * Calls onConnectionStateChanged on each detailed-state listener in insertion order.
     */
    public void notifyDetailedStateListeners(DetailedState state) {
        for(int i = 0; i < this.detailedStateListeners.size(); ++i) {
            this.detailedStateListeners.get(i).onConnectionStateChanged(state);
        }

    }

    @SuppressLint({"NewApi"})
    public boolean isFailureState(DetailedState state) {
        // Only FAILED, SUSPENDED and BLOCKED count as failures; DISCONNECTED and IDLE do not.
        return state.equals(DetailedState.FAILED) || state.equals(DetailedState.SUSPENDED) || state.equals(DetailedState.BLOCKED);
    }

    @SuppressLint({"NewApi"})
    public String detailedStateToString(DetailedState state) {
        // Compared value by value; any other DetailedState, such as VERIFYING_POOR_LINK or
        // CAPTIVE_PORTAL_CHECK, gives "Unknown".
        return state.equals(DetailedState.AUTHENTICATING) ? "Authenticating" : (state.equals(DetailedState.CONNECTED) ? "Connected" : (state.equals(DetailedState.CONNECTING) ? "Connecting" : (state.equals(DetailedState.DISCONNECTED) ? "Disconnected" : (state.equals(DetailedState.DISCONNECTING) ? "Disconnecting" : (state.equals(DetailedState.FAILED) ? "Failed" : (state.equals(DetailedState.IDLE) ? "Idle" : (state.equals(DetailedState.OBTAINING_IPADDR) ? "Obtaining IP Address" : (state.equals(DetailedState.SCANNING) ? "Scanning" : (state.equals(DetailedState.SUSPENDED) ? "Suspended" : (state.equals(DetailedState.BLOCKED) ? "Blocked" : "Unknown"))))))))));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    class NetworkMonitor extends ConnectivityManager.NetworkCallback {
        Context context;
        public NetworkMonitor(Context context) {
            this.context = context;
        }
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {
            super.onLosing(network, maxMsToLive);
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
        }



    }


}
