package com.quarinor.standins;

/**
 * Stand-in for the shared Wi-Fi, game, pay, coupon and K-code services (not part of the app): the
 * shared-Wi-Fi service here, the others in {@link GameServiceStandIn}.
 */
public final class SharedWifiStandIn {

    private SharedWifiStandIn() {
    }

    static void register() {
        GameServiceStandIn.register();
    }
}
