package com.quarinor.cloud.soho.router;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.quarinor.rebootsdk.control.RebootManager;
import com.quarinor.standins.AccountStandIn;
import com.quarinor.standins.RouterStandIn;
import com.quarinor.zlapp.NetStatusChangeReceiver;
import com.quarinor.zlapp.WifiStatusChangeReceiver;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.launch.RouterLoginFlow;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.router.LoginStatusModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.standins.StandIns;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;

/**
 * The host's part for the start and the job tests: starts the stand-ins (once per run) and puts the
 * phone on the stand-in router's Wi-Fi, as a phone at home is: Wi-Fi on and connected to its SSID and
 * BSSID, DHCP gateway the stand-ins' loopback address (127.0.0.1), the SSID in the scan results.
 */
public final class HomeNetwork {

    private HomeNetwork() {
    }

    /** Starts the stand-ins and joins the router's Wi-Fi. */
    public static void join() {
        StandIns.start();
        wifi(RouterStandIn.get().ssid, RouterStandIn.BSSID);
    }

    /**
     * A fresh start of the app with a stored cloud login (as StartRoutingTest stores one): the
     * preferences, the router session and the router login flow of an earlier test are dropped, and
     * the router stand-in is back to its factory settings.
     */
    public static AppPreferences storedLogin() {
        StandIns.start();
        RouterStandIn.get().setUpHome();
        RouterStandIn.get().received.clear();
        join();
        ReflectionHelpers.setStaticField(AppPreferences.class, "instance", null);
        ReflectionHelpers.setStaticField(RouterSession.class, "instance", null);
        ReflectionHelpers.setStaticField(RouterLoginFlow.class, "instance", null);
        RouterLoginFlow.guideLaunched = false;
        // The screens of an earlier test stay alive in the sandbox: they hear no more Wi-Fi news.
        ((java.util.List<?>) ReflectionHelpers.getField(NetStatusChangeReceiver.getInstance(), "listeners")).clear();
        ((java.util.List<?>) ReflectionHelpers.getField(WifiStatusChangeReceiver.getInstance(), "listeners")).clear();
        ReflectionHelpers.setStaticField(RebootManager.class, "instance", null);
        DialogManager.setLocked(false);
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.setAppGuideV720(true);
        Map<String, String> login;
        try {
            login = AccountStandIn.get().signIn("13800000000", "secret1"); // the account stand-in's tokens
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        preferences.setCloudUsername("13800000000");
        preferences.setUid(login.get("uid"));
        preferences.setAccessToken(login.get("access_token"));
        preferences.setAccessTokenExpiredTime(login.get("access_token_expire"));
        preferences.setAccessTokenGetTime(System.currentTimeMillis());
        preferences.setRefreshToken(login.get("refresh_token"));
        preferences.setRefreshTokenExpiredTime(login.get("refresh_token_expire"));
        preferences.setRefreshTokenGetTime(System.currentTimeMillis());
        preferences.setCloudLoggedIn(true);
        return preferences;
    }

    /**
     * Signed in to the cloud (with tokens no one checks) while no stand-in answers, as the screen
     * tests open their screens, whatever ran before.
     */
    public static AppPreferences signedInOffline() {
        StandIns.stop();
        AppPreferences preferences = AppPreferences.getInstance();
        preferences.setCloudUsername("13800000000");
        preferences.setUid("42");
        preferences.setAccessToken("access");
        preferences.setAccessTokenExpiredTime("7200");
        preferences.setAccessTokenGetTime(System.currentTimeMillis());
        preferences.setRefreshToken("refresh");
        preferences.setCloudLoggedIn(true);
        return preferences;
    }

    /**
     * {@link #signedInOffline()}, and logged in to a router (K2, AA:BB:CC:DD:EE:FF) on the local
     * network that has stopped answering: its host is a closed port on this machine.
     */
    public static RouterSession silentRouter() throws java.io.IOException {
        signedInOffline();
        RouterSession session = RouterSession.getInstance();
        java.net.ServerSocket socket = new java.net.ServerSocket(0);
        session.setRouterHost("127.0.0.1:" + socket.getLocalPort());
        socket.close();
        SettingRouterInfoGetModel.ResponseBean info = new SettingRouterInfoGetModel.ResponseBean();
        info.setMAC("AA:BB:CC:DD:EE:FF");
        info.setMODEL("K2");
        info.setSWVER("1.0");
        info.setHWVER("A1");
        session.setRouterInfo(info);
        LoginStatusModel.ResponseBean login = new LoginStatusModel.ResponseBean();
        login.setMAC("AA:BB:CC:DD:EE:FF");
        session.setLoginStatus(login);
        session.setWifiInfo(new SettingWifiInfoGetModel.ResponseBean());
        CloudBindRouterListGetModel.Router router = new CloudBindRouterListGetModel.Router();
        router.setMacAdd("AA:BB:CC:DD:EE:FF");
        router.setDevcTyp("K2");
        session.setCurrentRouter(router);
        return session;
    }

    /** Connects the phone's Wi-Fi to this network, or (ssid null) leaves Wi-Fi with no network at all. */
    public static void wifi(String ssid, String bssid) {
        Context app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        DhcpInfo dhcp = new DhcpInfo();
        if (ssid != null) {
            shadowOf(info).setSSID(ssid);
            shadowOf(info).setBSSID(bssid);
            info.setInetAddress(loopback(2));
            dhcp.gateway = ip(StandIns.ADDRESS);
            dhcp.ipAddress = ip(127, 0, 0, 2);
            dhcp.netmask = ip(255, 0, 0, 0);
        }
        // The router's Wi-Fi is in the air whether or not the phone is on it.
        RouterStandIn router = RouterStandIn.get();
        ScanResult scan = new ScanResult();
        scan.SSID = router.ssid;
        scan.BSSID = RouterStandIn.BSSID;
        scan.capabilities = router.wifiPassword.isEmpty() ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]";
        scan.frequency = 2437;
        scan.level = -45;
        shadowOf(wifi).setScanResults(Collections.singletonList(scan));
        shadowOf(info).setSupplicantState(ssid == null ? SupplicantState.DISCONNECTED : SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setDhcpInfo(dhcp);
        NetworkInfo network = ShadowNetworkInfo.newInstance(ssid == null ? NetworkInfo.DetailedState.DISCONNECTED
                        : NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                ssid == null ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(network, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(ssid == null ? null : network);
    }

    /** The phone's Wi-Fi ends a scan: it tells the apps that scan results are there. */
    public static void scanDone() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
    }

    /**
     * The phone joins the network that the app last asked for (WifiManager.enableNetwork) when the
     * router's Wi-Fi has that name, and tells the apps; returns that name (null when none was asked for).
     */
    public static String joinRequested() {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        android.util.Pair<Integer, Boolean> enabled = shadowOf(wifi).getLastEnabledNetwork();
        if (enabled == null) {
            return null;
        }
        for (WifiConfiguration config : wifi.getConfiguredNetworks()) {
            String ssid = config.SSID == null ? "" : config.SSID.replace("\"", "");
            if (config.networkId == enabled.first && ssid.equals(RouterStandIn.get().ssid)) {
                wifi(ssid, RouterStandIn.BSSID);
                announce();
                return ssid;
            }
        }
        return null;
    }

    /** Tells the apps the Wi-Fi connection's present state, as the phone does when it changes. */
    public static void announce() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network == null) {
            network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI,
                    0, true, NetworkInfo.State.DISCONNECTED);
        }
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, network));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !network.isConnected()));
    }

    private static java.net.InetAddress loopback(int last) {
        try {
            return java.net.InetAddress.getByAddress(new byte[] {127, 0, 0, (byte) last});
        } catch (java.net.UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An IPv4 address as the Wi-Fi manager keeps it (first byte lowest). */
    private static int ip(int a, int b, int c, int d) {
        return a | (b << 8) | (c << 16) | (d << 24);
    }

    private static int ip(String dotted) {
        String[] parts = dotted.split("\\.");
        return ip(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
    }
}
