package com.quarinor.zlapp.events;

/**
 * A router was renamed; the alias is the new name.
 */
public class RouterRenameEvent {
    private final String mac;
    private final String name;

    public RouterRenameEvent(String mac, String name) {
        this.mac = mac;
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return name;
    }
}
