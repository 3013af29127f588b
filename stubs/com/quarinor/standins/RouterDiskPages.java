package com.quarinor.standins;

/**
 * Router stand-in pages (not part of the app): the USB disk and Daily Gain.
 */
public final class RouterDiskPages {

    private RouterDiskPages() {
    }

    static void register(RouterStandIn router) {
    }
}
