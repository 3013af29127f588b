/*
 * Moves the phone from its current Wi-Fi band to the router's other band. It reads that band's
 * SSID and password from the session's Wi-Fi info and hands them to a WifiConnector.
 * switchWifiBand picks the target band, the two band helpers decode the stored password, and
 * applyWifiSettings shows a loading message and starts the connection. Results reach the caller
 * only through its connect listener.
 */
package com.quarinor.zlapp.manager;

import android.content.Context;
import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.WifiConnector;
import com.quarinor.zlapp.utils.WifiUtils;

public class WifiSwitchHelper {

    /**
     * Band code 101 from WifiUtils leads to the 5G network, and any other code leads to the 2.4G
     * one.
     */
    public static void switchWifiBand(Context context, LoadingView loadingView,
            WifiConnector.ConnectListener connectListener) {
        if (WifiUtils.getCurrentBand(context) == 101) {
            switch5GWifi(context, loadingView, connectListener);
        } else {
            switch24GWifi(context, loadingView, connectListener);
        }
    }


    private static void switch24GWifi(Context context, LoadingView loadingView,
            WifiConnector.ConnectListener connectListener) {
        SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();
        // Without Wi-Fi info in the session nothing happens, and the listener is never called.
        if (wifiInfo != null) {
            // Stored passwords are Base64-encoded. The decoded bytes become a String in the
            // platform default charset.
            String password24 = new String(Base64Codec.decode(wifiInfo.getPassword_24G()));
            applyWifiSettings(context, loadingView, wifiInfo.getSSID(), password24, connectListener);
        }
    }

    private static void switch5GWifi(Context context, LoadingView loadingView,
            WifiConnector.ConnectListener connectListener) {
        SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();
        if (wifiInfo != null) {
            String password5 = new String(Base64Codec.decode(wifiInfo.getPassword_5G()));
            applyWifiSettings(context, loadingView, wifiInfo.getSSID_5G(), password5, connectListener);
        }
    }

    private static void applyWifiSettings(Context context, LoadingView loadingView, String ssid,
            String password, WifiConnector.ConnectListener connectListener) {
        if (RouterSession.getInstance().getWifiInfo() != null) {
            // This class never hides the loading message it shows here.
            loadingView.showLoading(R.string.wifi_switch_loading);
            WifiConnector connector = new WifiConnector(context, connectListener, ssid);
            // An empty or null password selects configuration type 1 and any other password
            // selects type 3, both passed to WifiConnector.createConfiguration.
            if (TextUtils.isEmpty(password)) {
                connector.connect(connector.createConfiguration(ssid, password, 1));
            } else {
                connector.connect(connector.createConfiguration(ssid, password, 3));
            }
        }
    }

}
