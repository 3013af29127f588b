package com.quarinor.standins;

/**
 * Router stand-in pages (not part of the app): reboot and reset, schedules, light, whitelist, extend, satellites, firmware, diagnosis.
 */
public final class RouterSystemPages {

    private RouterSystemPages() {
    }

    static void register(RouterStandIn router) {
    }
}
