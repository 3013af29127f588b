package com.quarinor.zlapp.events;

/**
 * Some device data changed; null data asks for no reload.
 */
public class DeviceUpdateEvent {
    private final Object data;

    public DeviceUpdateEvent(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
