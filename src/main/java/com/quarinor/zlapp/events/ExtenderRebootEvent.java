package com.quarinor.zlapp.events;

/**
 * Result of a reboot after a wireless-extension change.
 */
public class ExtenderRebootEvent {
    public final int wifiConfigType;
    public final boolean success;

    public ExtenderRebootEvent(int wifiConfigType, boolean success) {
        this.wifiConfigType = wifiConfigType;
        this.success = success;
    }
}
