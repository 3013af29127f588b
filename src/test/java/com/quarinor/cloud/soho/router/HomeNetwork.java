package com.quarinor.cloud.soho.router;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.quarinor.standins.RouterStandIn;
import com.quarinor.standins.StandIns;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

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
        wifi(RouterStandIn.SSID, RouterStandIn.BSSID);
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
            ScanResult scan = new ScanResult();
            scan.SSID = ssid;
            scan.BSSID = bssid;
            scan.capabilities = "[WPA2-PSK-CCMP][ESS]";
            scan.frequency = 2437;
            scan.level = -45;
            shadowOf(wifi).setScanResults(Collections.singletonList(scan));
        }
        shadowOf(info).setSupplicantState(ssid == null ? SupplicantState.DISCONNECTED : SupplicantState.COMPLETED);
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(wifi).setDhcpInfo(dhcp);
        NetworkInfo network = ShadowNetworkInfo.newInstance(ssid == null ? NetworkInfo.DetailedState.DISCONNECTED
                        : NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                ssid == null ? NetworkInfo.State.DISCONNECTED : NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(ssid == null ? null : network);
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
