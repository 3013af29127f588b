/*
 * Serializable status record for one device: a MAC address as text plus remaining and accumulated
 * time counts, all stored without checks.
 */
package com.quarinor.zlapp.beans;

import java.io.Serializable;

/**
 * 单个设备的分享wifi状态
 *
 */

public class SharedWifiStatusSonBean implements Serializable {

    private static final long serialVersionUID = 7166359187252888843L;

    private String device_mac;
    /**
     * No unit is fixed here. Both times default to 0, and long holds counts beyond the int limit
     * of 2147483647.
     */
    private long residue_time;
    private long accumulate_time;

    public long getAccumulate_time() {
        return accumulate_time;
    }

    public void setAccumulate_time(long accumulate_time) {
        this.accumulate_time = accumulate_time;
    }

    public String getDevice_mac() {

        return device_mac;
    }

    public void setDevice_mac(String device_mac) {
        this.device_mac = device_mac;
    }

    public long getResidue_time() {
        return residue_time;
    }

    public void setResidue_time(long residue_time) {
        this.residue_time = residue_time;
    }
}
