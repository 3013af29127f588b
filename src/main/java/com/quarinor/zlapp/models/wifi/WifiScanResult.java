/*
 * Holds one scan row. Only selected can change after construction, through setSelected, so a list
 * of these can track the user's pick by flipping that flag alone.
 */
package com.quarinor.zlapp.models.wifi;

/**
 * One Wi-Fi network found by a scan, with whether the user picked it.
 */
public class WifiScanResult {
    private String wifiName;
    private String wifiBssid;
    private int rssi;
    private boolean selected;

    public WifiScanResult(String wifiName, String wifiBssid, int rssi, boolean selected) {
        this.wifiName = wifiName;
        this.wifiBssid = wifiBssid;
        this.rssi = rssi;
        this.selected = selected;
    }

    public String getWifiName() {
        return wifiName;
    }

    public String getWifiBssid() {
        return wifiBssid;
    }

    public int getRssi() {
        return rssi;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The only setter, so name, BSSID and signal stay as the scan reported them.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
