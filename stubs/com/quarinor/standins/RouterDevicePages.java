package com.quarinor.standins;

/**
 * Router stand-in pages (not part of the app): devices, parental control, Wi-Fi, guest, checkup and the router's settings.
 */
public final class RouterDevicePages {

    private RouterDevicePages() {
    }

    static void register(RouterStandIn router) {
    }
}
