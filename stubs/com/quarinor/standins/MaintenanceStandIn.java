package com.quarinor.standins;

/**
 * Stand-in for the firmware check and download service and the speed-test servers (not part of the app).
 */
public final class MaintenanceStandIn {

    private MaintenanceStandIn() {
    }

    static void register() {
    }
}
