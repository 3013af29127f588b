package com.quarinor.rebootsdk.net;

import android.net.wifi.ScanResult;

/**
 * One access point from a Wi-Fi scan, with the passphrase to join it.
 */
public class APInfo {
    private final String ssid;
    private final String bssid;
    private final String capabilities;
    private String passphrase = "";

    public APInfo(ScanResult scanResult) {
        ssid = scanResult.SSID;
        bssid = scanResult.BSSID;
        capabilities = scanResult.capabilities == null ? "" : scanResult.capabilities;
    }

    public String getSSID() {
        return ssid;
    }

    public String getBSSID() {
        return bssid;
    }

    public String getPassphrase() {
        return passphrase;
    }

    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    /** WEP is named in the scan's capabilities, for example "[WEP]". */
    public boolean isWEP() {
        return capabilities.contains("WEP");
    }

    /** Neither WEP nor a WPA/RSN key management: no passphrase is needed. */
    public boolean isOpen() {
        return !isWEP() && !capabilities.contains("WPA") && !capabilities.contains("RSN")
                && !capabilities.contains("PSK");
    }
}
