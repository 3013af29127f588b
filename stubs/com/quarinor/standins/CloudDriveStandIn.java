package com.quarinor.standins;

/**
 * Stand-in for the cloud-drive server (not part of the app).
 */
public final class CloudDriveStandIn {

    private CloudDriveStandIn() {
    }

    static void register() {
    }
}
