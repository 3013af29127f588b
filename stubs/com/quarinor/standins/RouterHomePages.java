package com.quarinor.standins;

/**
 * Router stand-in pages (not part of the app): login, router info, Wi-Fi, clients and the first-time
 * setup that the home screen and the router login use.
 */
public final class RouterHomePages {

    private RouterHomePages() {
    }

    static void register(RouterStandIn router) {
    }
}
