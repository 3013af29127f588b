package com.quarinor.zlapp.events;

/**
 * The end of a reboot or reconnect. wifiConfigType tells which setting started it; name is the operation name or the device MAC.
 */
public class ReconnectCompleteEvent {
    public final boolean reconnected;
    public final int wifiConfigType;
    public final boolean success;
    public final String name;

    public ReconnectCompleteEvent(boolean reconnected, int wifiConfigType, boolean success, String name) {
        this.reconnected = reconnected;
        this.wifiConfigType = wifiConfigType;
        this.success = success;
        this.name = name;
    }
}
