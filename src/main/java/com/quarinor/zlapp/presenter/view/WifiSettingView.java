/*
 * Displays the Wi-Fi mode, the SSID with its password, and the channel.
 */
package com.quarinor.zlapp.presenter.view;

public interface WifiSettingView {
    void showWifiMode(int mode);

    void showWifiCredentials(String ssid, String password);

    void showChannel(int channel);
}
