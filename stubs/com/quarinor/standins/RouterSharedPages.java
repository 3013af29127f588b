package com.quarinor.standins;

/**
 * Router stand-in pages (not part of the app): shared Wi-Fi and game acceleration.
 */
public final class RouterSharedPages {

    private RouterSharedPages() {
    }

    static void register(RouterStandIn router) {
    }
}
