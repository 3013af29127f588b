package com.quarinor.standins;

/**
 * Stand-in for the vendor's device services (not part of the app): family devices and the checkup's cloud checks.
 */
public final class DeviceServicesStandIn {

    private DeviceServicesStandIn() {
    }

    static void register() {
    }
}
