package com.quarinor.rebootsdk.control;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.quarinor.rebootsdk.callback.CompletionCallback;
import com.quarinor.rebootsdk.callback.ResultCallback;
import com.quarinor.rebootsdk.callback.WifiStateListener;
import com.quarinor.rebootsdk.net.APInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * WifiNetworkManager class provides simple network interface for the WiFi STA mode.
 */
public class WifiNetworkManager
{
    private static final String TAG = "WifiNetworkManager";

    // max priority to ensure the user specified AP is connected first.
    // 可以确保用户指定的 AP 首先被连接
    private static final int PRIORITY_HIGHEST = 99999;

    // The detailed state of a network connection.
    public static final String STATE_AUTHENTICATING = "Authenticating";
    public static final String STATE_CONNECTED = "Connected";
    public static final String STATE_CONNECTING = "Connecting";
    public static final String STATE_DISCONNECTED = "Disconnected";
    public static final String STATE_DISCONNECTING = "Disconnecting";
    public static final String STATE_FAILED = "Failed";
    public static final String STATE_IDLE = "Idle";
    public static final String STATE_OBTAINING_IP_ADDRESS = "Obtaining IP Address";
    public static final String STATE_SCANNING = "Scanning";
    public static final String STATE_SUSPENDED = "Suspended";
    public static final String STATE_BLOCKED = "Blocked";
    public static final String STATE_UNKNOWN = "Unknown";

    // Wifi connection message
    public static final String CONNECTION_FAILED = "Connection Failed";
    public static final String AUTHENTICATION_ERROR = "Authentication Error";

    // Generic success
    public static final String SUCCESS = "Success";

    // Wifi State - note that these differ from the detailed network state above
    public static final String WIFI_STATE_DISABLED = "Disabled";
    public static final String WIFI_STATE_DISABLING = "Disabling";
    public static final String WIFI_STATE_ENABLED = "Enabled";
    public static final String WIFI_STATE_ENABLING = "Enabling";
    public static final String WIFI_STATE_UNKNOWN = "Unknown";

    private static WifiNetworkManager instance = null;
    private Vector<WifiStateListener> connectionListeners = new Vector<WifiStateListener>();
    private Vector<CompletionCallback> scanListeners = new Vector<CompletionCallback>();
    private Vector<ResultCallback> wifiInfoListeners = new Vector<ResultCallback>();
    WifiNetworkCallback networkCallback;
    private NetworkRequest networkRequest;
    /**
     * Number of requestWifiNetwork calls not yet matched by unregisterWifiNetwork.
     */
    private int referenceCount = 0;

    private WifiNetworkManager()
    {
    }

    /**
     * Lazily creates the single shared instance on first use. Later calls return the same object,
     * which also holds all listener lists.
     */
    public static WifiNetworkManager getInstance()
    {
        if(instance == null)
        {
            instance = new WifiNetworkManager();
        }
        return instance;
    }

    /**
     * Checks if is wifi connected to AP by SSID and BSSID.
     *
     * @param ssid the SSID
     * @param bssid the BSSID
     * @return true, if is wifi connected to AP
     */
    public boolean isConnectedTo(Context context, String ssid, String bssid)
    {
        String curSsid = getCurrentSsid(context);
        String curBssid = getCurrentBssid(context);

        // getCurrentBssid lower-cases its result, so bssid must be passed in lower case to match.
        // Both comparisons are case-sensitive.
        return !TextUtils.isEmpty(curSsid) && !TextUtils.isEmpty(curBssid) &&
                curSsid.equals(ssid) && curBssid.equals(bssid);
    }

    /**
     * Checks if is wifi connected to AP by SSID.
     *
     * @param ssid the SSID
     * @return true, if is wifi connected to AP
     */
    public boolean isConnectedToSsid(Context context, String ssid)
    {
        String curSsid = getCurrentSsid(context);
        return !TextUtils.isEmpty(curSsid) && curSsid.equals(ssid);
    }

    /**
     * Gets the current BSSID.
     *
     * @return the current BSSID in lower case
     */
    public String getCurrentBssid(Context context)
    {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        String bssid = "";
        if (info == null)
            return bssid;

        bssid = info.getBSSID();
        info.getNetworkId();

        if (bssid != null)
            bssid = trimQuotes(bssid).toLowerCase();
        else
            bssid = "";

        return bssid;
    }

    /**
     * Gets the current SSID String.
     *
     * @return the current SSID String
     */
    public String getCurrentSsid(Context context)
    {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wifiManager.getConnectionInfo();
        // Returns "" when there is no connection info. Otherwise it returns the SSID with its
        // surrounding quotes removed.
        if(wi == null)
            return "";
        else
            return trimQuotes(wi.getSSID());
    }

    /**
     * Returns true if the AP is a Range Extender. Requires the SSID to end in _EXT (case-insensitive)
     */
    public boolean isExtSsid(String ssid)
    {
        // Case-insensitive suffix test. For example, "Home_EXT" and "\"home_ext\"" both return
        // true.
        return trimQuotes(ssid).toLowerCase().endsWith("_ext");
    }

    public int getSignalLevel(Context context, int rssi, int numLevels)
    {
        // get the signal level from an array of values
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wm.calculateSignalLevel(rssi, numLevels);
    }

    /**
     * Checks if is wifi connected, i.e Device is connected to AP
     *
     * @return true, if is wifi connected
     */
    public boolean isWifiConnected(Context context)
    {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        // Android reports "<unknown ssid>" when the SSID of the connection is not available. Such
        // a connection is treated as not connected to an AP.
        return networkInfo != null
                && networkInfo.getState().equals(NetworkInfo.State.CONNECTED)
                && !WifiNetworkManager.getInstance().getCurrentSsid(context).equals("<unknown ssid>");
    }

    /**
     * Trim quotes from the ends of an SSID or BSSID
     *
     * @param text (e.g. "\"00:11:22:33:44:55\"")
     * @return (e.g. 00:11:22:33:44:55)
     */
    public String trimQuotes(String text)
    {
        // Quotes are stripped only when the first character is a quote, and then the first and
        // last characters are both removed. For example, "\"Home\"" becomes Home, while Home is
        // returned as is. Null and empty input are returned unchanged.
        if (!TextUtils.isEmpty(text)
                && text.charAt(0) == '"')
        {
            text = text.substring(1, text.length() - 1);
        }

        return text;
    }

    /**
     * Given a BSSID string, returns the full scan result object if exists
     * Returns null if nothing found
     *
     * @param bssid (e.g. 00:11:22:33:44:66)
     * @return full scan result object (see above)
     */
    public ScanResult getScanResultByBssid(Context context, String bssid)
    {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults = wifiManager.getScanResults();

        // Returns the first scan result whose BSSID matches exactly, with case-sensitive
        // comparison, or null if none does.
        for (ScanResult r : scanResults)
        {
            if (r.BSSID.equals(bssid))
            {
                Log.e(TAG, "scanresult SSID: " + r.SSID + " " + r.BSSID+ " " + r.capabilities);
                return r;
            }
        }
        return null;
    }

    /**
     * Given an SSID string, returns the full scan result object if exists
     * Returns null if nothing found
     * @param ssid (e.g. Repeater)
     * @return full scan result object (see above)
     */
    public ScanResult getScanResultBySsid(Context context, String ssid)
    {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> scanResults = wifiManager.getScanResults();

        // Several APs can share an SSID. The first one in the scan list is returned.
        for (ScanResult r : scanResults)
        {
            String resultSsid = trimQuotes(r.SSID);
            if (resultSsid.equals(ssid))
                return r;
        }
        return null;
    }

    /**
     * Searches the configured networks in the wpa_supplicant for a match on the specified SSID and BSSID, if found
     * returns the associated configuration.
     *
     * @param ssid for the desired configuration
     * @param bssid for the desired configuration
     * @return the associated configuration, if found, otherwise null
     */
    public WifiConfiguration getConfiguredNetwork(Context context, String ssid, String bssid)
    {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> netconfs = wifiManager.getConfiguredNetworks();
        // Returns null when the list is unavailable or either argument is null. Both SSID and
        // BSSID must match.
        if (netconfs == null || ssid == null || bssid == null)
            return null;

        for (WifiConfiguration config : netconfs)
        {
            // Configurations without an SSID or BSSID can never match, so they are skipped.
            if (config.SSID == null || config.BSSID == null)
                continue;

            String cleanSsid = trimQuotes(config.SSID);
            String cleanBssid = trimQuotes(config.BSSID);

            if(cleanSsid.equals(ssid) && cleanBssid.equals(bssid))
            {
                Log.i(TAG, "existing wifi config found " + ssid + " " + bssid);
                return config;
            }
        }
        return null;
    }

    public void removeNetworkConfigs(Context context, String ssid, String bssid)
    {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> netconfs = wifiManager.getConfiguredNetworks();
        if(netconfs == null)
            return;

        for (WifiConfiguration config : netconfs)
        {
            String cleanSsid = "";
            String cleanBssid = "";
            if(config.SSID != null)
                cleanSsid = trimQuotes(config.SSID);
            if(config.BSSID != null)
                cleanBssid = trimQuotes(config.BSSID);

            // A configuration is removed if it matches the SSID or the BSSID. Passing null for
            // either argument turns off that criterion, and passing null for both removes nothing.
            if((ssid != null && config.SSID != null && cleanSsid.equals(ssid))
                    || (bssid != null && config.BSSID != null && cleanBssid.equals(bssid)))
            {
                Log.i(TAG, "remove wifi config found " + config.SSID + " " + config.BSSID);
                // Failures to remove or save are only logged. The loop goes on with the remaining
                // configurations.
                if(!wifiManager.removeNetwork(config.networkId))
                    Log.e(TAG, "remove network result: false");
                if(!wifiManager.saveConfiguration())
                    Log.e(TAG, "save configuration result: false");
            }
        }
    }

    /**
     * Iterates through the configured networks and sets ALL disabled configurations to enabled
     */
    public void enableAllWifiConfigurations(Context context)
    {
        Log.d(TAG, "enableAllWifiConfiguration()");
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> networkConfigurations = wifiManager.getConfiguredNetworks();

        if(networkConfigurations == null)
            return;

        Log.d(TAG, "Number of configured networks: " + networkConfigurations.size());

        for (WifiConfiguration config : networkConfigurations)
        {
            // Only configurations whose status is DISABLED are changed. Their status is set to
            // ENABLED and pushed with updateNetwork, where a negative result means failure.
            if(config.status == WifiConfiguration.Status.DISABLED)
            {
                config.status = WifiConfiguration.Status.ENABLED;
                if(wifiManager.updateNetwork(config) < 0)
                    Log.e(TAG, "update network result: -1");
                else
                {
                    Log.d(TAG, "Network updated. " +
                            "[BSSID: " + config.BSSID + "] " +
                            "[Network ID: " + config.networkId + "] " +
                            "[SSID: " + config.SSID + "] " +
                            "[Status: " + config.status + "]");
                }
            }
        }

        // The configuration is saved once, after all updates, rather than after each one.
        if(!wifiManager.saveConfiguration())
            Log.e(TAG, "save configuration result: false");
    }

    /**
     * Turn wifi off and then on to soft-reset the wifi interface
     */
    public void resetWifi(Context context)
    {
        Log.d(TAG, "resetWifiInterface()");
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Both calls only request a state change and return without waiting, so Wi-Fi may still be
        // turning on when this method returns.
        wifiManager.setWifiEnabled(false);
        wifiManager.setWifiEnabled(true);
    }

    /**
     * Maps wifi frequency to channel
     *
     * @param freq - wifi frequency
     * @return channel
     */
    public static int getChannelFromFrequency(int freq)
    {
        // 2.4 GHz band, using 5 MHz steps from channel 1 at 2412 and integer division. For
        // example, 2412 gives 1, 2437 gives 6 and 2472 gives 13.
        if (freq >= 2412 && freq <= 2484)
        {
            return (freq - 2412) / 5 + 1;
        }
        else if (freq >= 5170 && freq <= 5825)
        {
            return (freq - 5170) / 5 + 34;
        }
        else
        {
            return -1;
        }
    }

    public boolean isValidChannel(int ch)
    {
        // Accepts only 2.4 GHz channels 1–14, so 5 GHz channels and the -1 from
        // getChannelFromFrequency are rejected.
        return (ch > 0 && ch <= 14);
    }

    /**
     * Method to get Wifi Mac Address
     * using WifiManager
     *
     */
    public String getWifiMacAddress(Context context)
    {
        String mac = null;
        WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if(manager == null)
            return null;
        WifiInfo wifiInfo = manager.getConnectionInfo();
        if(wifiInfo == null)
            return null;
        mac = wifiInfo.getMacAddress();
        Log.d(TAG, "getWifiMacAddress: " + mac);

        return mac;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public void requestWifiNetwork(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // The request asks for a Wi-Fi transport without restricted capabilities.
        NetworkRequest.Builder builder = new NetworkRequest.Builder();
        builder.addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED);
        builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);

        networkRequest = builder.build();
        // Each call replaces the stored callback with a new one that holds the given context.
        networkCallback = new WifiNetworkCallback(context);

        connectivityManager.requestNetwork(networkRequest, networkCallback);
        // Counts outstanding requests. unregisterWifiNetwork releases the callback only when this
        // count returns to zero.
        referenceCount++;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    class WifiNetworkCallback extends ConnectivityManager.NetworkCallback
    {
        Context context;

        public WifiNetworkCallback(Context ctx)
        {
            context = ctx;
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

    @TargetApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    public void unregisterWifiNetwork(Context context)
    {
        // Each requestWifiNetwork call must be matched by one call here. The callback is
        // unregistered only once the count reaches zero or below.
        referenceCount--;
        if(referenceCount <= 0)
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if(networkCallback != null)
                connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    /**
     * Check if wifi is enabled.
     */
    public boolean isWifiEnabled2(Context context)
    {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * Set the Wifi enabled state.
     */
    public boolean setWifiEnabled2(Context context, boolean enable)
    {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.setWifiEnabled(enable);
    }

    /**
     * Gets the name for the current wifi state. Possible wifi state values are
     * below.
     *
     * @param wifiState One of: WifiManager.WIFI_STATE_ENABLED,
     * WifiManager.WIFI_STATE_ENABLING, WifiManager.WIFI_STATE_DISABLED,
     * WifiManager.WIFI_STATE_DISABLING, WifiManager.WIFI_STATE_UNKNOWN.
     * @return wifi state value
     */
    public String getWifiStateName(int wifiState)
    {
        // Any value not listed below maps to WIFI_STATE_UNKNOWN.
        String wifiStateStr = WIFI_STATE_UNKNOWN;
        switch (wifiState)
        {
            case WifiManager.WIFI_STATE_DISABLING:
                wifiStateStr = WIFI_STATE_DISABLING;
                break;
            case WifiManager.WIFI_STATE_DISABLED:
                wifiStateStr = WIFI_STATE_DISABLED;
                break;
            case WifiManager.WIFI_STATE_ENABLING:
                wifiStateStr = WIFI_STATE_ENABLING;
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                wifiStateStr = WIFI_STATE_ENABLED;
                break;
            case WifiManager.WIFI_STATE_UNKNOWN:
                wifiStateStr = WIFI_STATE_UNKNOWN;
                break;
        }

        return wifiStateStr;
    }

    /**
     * Register a callback to get the current wifi info
     */
    public void addWifiInfoListener(ResultCallback listener)
    {
        // Adding the same listener twice has no effect. Notification goes to listeners in the
        // order they were added.
        if (!wifiInfoListeners.contains(listener))
            wifiInfoListeners.add(listener);
    }

    /**
     * Unregister a callback to get the current wifi info
     */
    public void removeWifiInfoListener(ResultCallback listener)
    {
        if (wifiInfoListeners.contains(listener))
            wifiInfoListeners.remove(listener);
    }

    /**
     * Notify call to all listeners
     *
     * @param bssid
     * @param rssi
     */
    public void notifyWifiInfoListeners(String bssid, String rssi)
    {
        // Reads the live list by index, so a listener added or removed during notification changes
        // which listeners are called.
        for (int i = 0; i < wifiInfoListeners.size(); i++)
            wifiInfoListeners.get(i).onResult(bssid, rssi);
    }
    /**
     * Get the RSSI fresh from the wifi info in the device.
     *
     * @return Rssi information.
     */
    public int getRssi2(Context context)
    {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getRssi();
    }

    /**
     * Get the RSSI fresh from the last scan results
     *
     * @return Rssi information, or Integer.MIN_VALUE if the SSID is not in the scan results.
     */
    public int getRssiBySsid(Context context, String ssid)
    {
        // Integer.MIN_VALUE marks an SSID that is not in the latest scan results.
        int rssi = Integer.MIN_VALUE;
        ScanResult scanResult = getScanResultBySsid(context, ssid);
        if(scanResult != null)
            rssi = scanResult.level;

        return rssi;
    }

    /**
     * Get the signal strength in numbers.
     *
     * @param rssi Rssi value.
     * @param numLevels Number of levels for the signal.
     * @return The signal strength.
     */
    public int getSignalStrength(Context context, int rssi, int numLevels)
    {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // get the signal strength from an array of values
        return wifiManager.calculateSignalLevel(rssi, numLevels);
    }

    /**
     * Initialized the wifi scanning.
     *
     * @return whether the scan was started.
     */
    public boolean startScan2(Context context)
    {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.startScan();
    }

    /**
     * Get the last scanned APs
     *
     * @return ap list.
     */
    public List<APInfo> getScannedApList(Context context)
    {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        List<APInfo> apList = new ArrayList<APInfo>();
        List<ScanResult> scanResults = wifiManager.getScanResults();

        // Each scan result becomes one APInfo, kept in the same order as the scan list.
        for (ScanResult r : scanResults)
        {
            APInfo ap = new APInfo(r);
            apList.add(ap);
        }

        return apList;
    }

    /**
     * Register a callback to get the scan complete event
     */
    public void addScanListener(CompletionCallback listener)
    {
        // Adding the same listener twice has no effect.
        if (!scanListeners.contains(listener))
            scanListeners.add(listener);
    }

    /**
     * Unregister a callback to get the scan complete event
     */
    public void removeScanListener(CompletionCallback listener)
    {
        if (scanListeners.contains(listener))
            scanListeners.remove(listener);
    }

    /**
     * Notify call to all listeners
     *
     */
    public void notifyScanListeners()
    {
        for (int i = 0; i < scanListeners.size(); i++)
            scanListeners.get(i).onComplete();
    }

    public Boolean addWifiConfiguration(Context context, APInfo ap)
    {
        Log.d(TAG, "add wifi configuration - bssid: " + ap.getBSSID() + ", ssid: " + ap.getSSID());
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Old configurations with the same SSID or BSSID are removed first, so addNetwork does not
        // leave duplicate entries for this AP.
        removeNetworkConfigs(context, ap.getSSID(), ap.getBSSID());

        WifiConfiguration wifiConfig = createConfigFromApInfo(context, ap);
        wifiConfig.networkId = wifiManager.addNetwork(wifiConfig);
        Log.d(TAG, "Add network returned: " + wifiConfig.networkId);
        // addNetwork returns -1 on failure, and that is reported as false.
        if(wifiConfig.networkId == -1)
            return false;

        return true;
    }

    /**
     * Connects the device to an AP
     *
     * @param ap that the device should connect to
     * @return SUCCESS or CONNECTION_FAILED
     */
    public String connectToAp(Context context, APInfo ap)
    {
        String message = SUCCESS;

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // check if already connected
        String curSsid = getCurrentSsid(context);
        // Only the SSID is compared, so being connected to any AP with this SSID counts as
        // connected, even if its BSSID differs from the requested one.
        if(!TextUtils.isEmpty(curSsid) && curSsid.equals(ap.getSSID()))
        {
            // already connected to the AP
            return message;
        }

        // A saved network is matched by SSID alone, so a configuration saved for a different BSSID
        // with the same SSID is reused and overwritten with this AP's settings.
        WifiConfiguration wifiConfig = findConfiguredNetwork(context, ap);
        if(wifiConfig == null)
        {
            wifiConfig = createConfigFromApInfo(context, ap);
            wifiConfig.networkId = wifiManager.addNetwork(wifiConfig);
            Log.d(TAG, "Add network returned: " + wifiConfig.networkId);
            if(wifiConfig.networkId == -1)
                return CONNECTION_FAILED;
        }
        else
        {
            // The existing configuration is changed only in memory here. It is written to the
            // system later, when selectNetwork calls updateToHighestPriority2.
            updateWifiConfiguration(wifiConfig, ap);
            Log.d(TAG, "Update network returned: " + wifiConfig.networkId);
        }

        boolean success = selectNetwork(context, wifiConfig);
        if(!success)
            return CONNECTION_FAILED;

        return message;
    }

    public boolean selectNetwork(Context context, WifiConfiguration wifiConfig)
    {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean result = false;

        if(wifiConfig == null)
            Log.d(TAG, "wifi config is null");
        else
        {
            Log.d(TAG, "selectNetwork: " + wifiConfig.SSID + ", " + wifiConfig.BSSID);
            // Disconnecting before enableNetwork makes the new network the next association
            // target. Passing true to enableNetwork disables the other saved networks for this
            // attempt.
            wifiManager.disconnect();
            result = wifiManager.enableNetwork(wifiConfig.networkId, true);
            Log.d(TAG, "enable network result: " + result + " " + Integer.toString(wifiConfig.networkId));

            updateToHighestPriority2(context, wifiConfig);

            // An explicit reconnect is issued only on API level 22 and below.
            if (Build.VERSION.SDK_INT <= 22)
                wifiManager.reconnect();
        }
        return result;
    }

    /**
     * Gives the network the highest priority, lowering any other network that held it.
     *
     * @param wifiConfig is the configuration of the network to change priority of.
     */
    public void updateToHighestPriority2(Context context, WifiConfiguration wifiConfig)
    {
        Log.d(TAG, "updateToHighestPriority()");
        Log.d(TAG, "SSID: " + wifiConfig.SSID + "  BSSID: " + wifiConfig.BSSID + "  Network ID: " + wifiConfig.networkId);

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
        {
            Log.d(TAG, "WifiManager is null");
            return;
        }
        if(wifiConfig == null)
        {
            Log.d(TAG, "wifiConfig is null");
            return;
        }

        // change the priorities of the old ones & set a new priority to the new "network"
        List<WifiConfiguration> mNetworkConfigurations = wifiManager.getConfiguredNetworks();
        if (mNetworkConfigurations == null)
            mNetworkConfigurations = new ArrayList<WifiConfiguration>();

        for (WifiConfiguration config : mNetworkConfigurations)
        {
            // Any other network already at or above PRIORITY_HIGHEST is lowered to 99998 first, so
            // that after this loop only wifiConfig holds the top value and is preferred when
            // several saved networks are in range.
            if (config.priority >= 99999)
            {
                config.priority = 99998;
                wifiManager.updateNetwork(config);
            }
        }

        // update the new priority
        wifiConfig.priority = PRIORITY_HIGHEST;
        // This updateNetwork call also writes back any fields changed earlier on wifiConfig;
        // connectToAp depends on it for an existing configuration, which it edits in memory only.
        Log.d(TAG, "updateStatus: " + wifiManager.updateNetwork(wifiConfig));
    }

    private WifiConfiguration createConfigFromScanResult(Context context, ScanResult scanResult, String ssid, String password)
    {
        WifiConfiguration wifiConfig = new WifiConfiguration();

        String capabilities = getSecurityType(scanResult);

        Log.d(TAG, "createWifiConfiguration: " + scanResult.SSID + " " + ssid + " " + capabilities);

        // An empty SSID yields null instead of a configuration.
        if(TextUtils.isEmpty(ssid))
            wifiConfig = null;

        else
        {
            // A null password is used as an empty string so that the quoted key below never
            // contains "null".
            if(TextUtils.isEmpty(password))
                password = "";

            wifiConfig.SSID = "\"" + ssid + "\"";
            wifiConfig.BSSID = scanResult.BSSID;

            wifiConfig.status = WifiConfiguration.Status.ENABLED;

            // handle specific security types
            if(capabilities.equalsIgnoreCase("OPEN"))
            {
                // open network
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            }
            else if(capabilities.equalsIgnoreCase("WEP"))
            {
                // WEP network
                wifiConfig.wepKeys[0] = "\"" + password + "\"";
                wifiConfig.wepTxKeyIndex = 0;
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            }
            else
            {
                // WPA/WPA2 network
                wifiConfig.preSharedKey = "\"" + password + "\"";

                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            }
        }

        return wifiConfig;
    }

    private WifiConfiguration createConfigFromApInfo(Context context, APInfo apInfo)
    {
        WifiConfiguration wifiConfig = new WifiConfiguration();

        Log.d(TAG, "createWifiConfiguration: " + apInfo.getSSID() + " " + apInfo.getBSSID());

        updateWifiConfiguration(wifiConfig, apInfo);

        return wifiConfig;
    }

    private void updateWifiConfiguration(WifiConfiguration wifiConfig, APInfo apInfo)
    {
        Log.d(TAG, "updateWifiConfiguration: " + apInfo.getSSID() + " " + apInfo.getBSSID());

        // The SSID is wrapped in quotes, as WifiConfiguration expects for a plain-text SSID. The
        // passphrases below are quoted in the same way to mark them as ASCII.
        wifiConfig.SSID = "\"" + apInfo.getSSID() + "\"";
        wifiConfig.BSSID = apInfo.getBSSID();

        wifiConfig.status = WifiConfiguration.Status.ENABLED;
        wifiConfig.allowedKeyManagement.clear();

        // handle specific security types
        if(apInfo.isOpen())
        {
            // open network
            Log.d(TAG, "ap is open network");
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        else if(apInfo.isWEP())
        {
            // WEP network
            wifiConfig.wepKeys[0] = "\"" + apInfo.getPassphrase() + "\"";
            // The passphrase is placed in WEP key slot 0, and that slot is used for transmit.
            wifiConfig.wepTxKeyIndex = 0;
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
        }
        else
        {
            // WPA/WPA2 network
            wifiConfig.preSharedKey = "\"" + apInfo.getPassphrase() + "\"";

            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);

            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        }
    }

    private WifiConfiguration findConfiguredNetwork(Context context, APInfo apInfo)
    {
        // look for a matching SSID network in the list of known wifi networks from wpa_supplicant
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> netconfs = wifiManager.getConfiguredNetworks();
        if (netconfs == null)
            return null;
        Iterator<WifiConfiguration> iter = netconfs.iterator();
        WifiConfiguration config = null;

        while (iter.hasNext())
        {
            config = iter.next();
            // Matches on SSID only and returns the first saved configuration found.
            if(apInfo.getSSID().equals(trimQuotes(config.SSID)))
                return config;
        }
        return null;
    }

    public String getSecurityType(ScanResult result)
    {
        String capabilities = result.capabilities;
        String ret = "OPEN";
        String[] securityModes = { "WEP", "PSK", "WPA" };

        // The modes are checked from the end of the array, so WPA wins over PSK and PSK wins over
        // WEP. For example, "[WPA2-PSK-CCMP]" gives "WPA", "[RSN-PSK-CCMP]" gives "PSK", "[WEP]"
        // gives "WEP", and capabilities with none of these give "OPEN".
        for (int i = securityModes.length - 1; i >= 0; i--)
        {
            if (capabilities.contains(securityModes[i]))
            {
                ret = securityModes[i];
                break;
            }
        }
        return ret;
    }
    /**
     * Register a callback to get the connection states & error message change events.
     */
    public void addConnectionListener(WifiStateListener listener)
    {
        // Adding the same listener twice has no effect.
        if (!connectionListeners.contains(listener))
            connectionListeners.add(listener);
    }

    /**
     * Unregister a callback to get the connection states & error message change events.
     */
    public void removeConnectionListener(WifiStateListener listener)
    {
        if (connectionListeners.contains(listener))
            connectionListeners.remove(listener);
    }

    /**
     * Notify call to all listeners
     *
     * @param detailedState
     */
    public void notifyStateChanged(NetworkInfo.DetailedState detailedState)
    {
        for (int i = 0; i < connectionListeners.size(); i++)
            connectionListeners.get(i).onWifiStateChanged(detailedState);
    }

    /**
     * Notify call to all listeners
     *
     * @param status
     */
    public void notifyConnectionMessage(String status)
    {
        for (int i = 0; i < connectionListeners.size(); i++)
            connectionListeners.get(i).onWifiError(status);
    }

    /**
     * Check if the state is in error
     *
     * @return true for FAILED, SUSPENDED or BLOCKED
     */
    @SuppressLint("NewApi")
    public boolean isErrorState(NetworkInfo.DetailedState detailedState)
    {
        // FAILED, SUSPENDED and BLOCKED count as errors. All other states, including DISCONNECTED,
        // do not.
        return detailedState.equals(NetworkInfo.DetailedState.FAILED)
                || detailedState.equals(NetworkInfo.DetailedState.SUSPENDED)
                || detailedState.equals(NetworkInfo.DetailedState.BLOCKED);
    }

    /**
     * Gets the name for a detailed state. Possible detailed network state values
     * are below.
     *
     * @param detailedState "DetailedState.IDLE",
     *            "DetailedState.SCANNING", "DetailedState.CONNECTING",
     *            "DetailedState.AUTHENTICATING", "DetailedState.OBTAINING_IPADDR",
     *            "DetailedState.BLOCKED", "DetailedState.CONNECTED",
     *            "DetailedState.SUSPENDED", "DetailedState.DISCONNECTING",
     *            "DetailedState.DISCONNECTED", "DetailedState.FAILED"
     * @return State name as a String
     */
    @SuppressLint("NewApi")
    public String getStateName(NetworkInfo.DetailedState detailedState)
    {
        // Any state not listed below maps to STATE_UNKNOWN.
        String stateStr = STATE_UNKNOWN;
        if (detailedState.equals(NetworkInfo.DetailedState.AUTHENTICATING))
            stateStr = STATE_AUTHENTICATING;
        else if (detailedState.equals(NetworkInfo.DetailedState.CONNECTED))
            stateStr = STATE_CONNECTED;
        else if (detailedState.equals(NetworkInfo.DetailedState.CONNECTING))
            stateStr = STATE_CONNECTING;
        else if (detailedState.equals(NetworkInfo.DetailedState.DISCONNECTED))
            stateStr = STATE_DISCONNECTED;
        else if (detailedState.equals(NetworkInfo.DetailedState.DISCONNECTING))
            stateStr = STATE_DISCONNECTING;
        else if (detailedState.equals(NetworkInfo.DetailedState.FAILED))
            stateStr = STATE_FAILED;
        else if (detailedState.equals(NetworkInfo.DetailedState.IDLE))
            stateStr = STATE_IDLE;
        else if (detailedState.equals(NetworkInfo.DetailedState.OBTAINING_IPADDR))
            stateStr = STATE_OBTAINING_IP_ADDRESS;
        else if (detailedState.equals(NetworkInfo.DetailedState.SCANNING))
            stateStr = STATE_SCANNING;
        else if (detailedState.equals(NetworkInfo.DetailedState.SUSPENDED))
            stateStr = STATE_SUSPENDED;
        else if (detailedState.equals(NetworkInfo.DetailedState.BLOCKED))
            stateStr = STATE_BLOCKED;

        return stateStr;
    }
}
