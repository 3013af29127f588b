package com.quarinor.standins;

/**
 * Stand-in for the router's USB disk over SMB (not part of the app): Debian's samba on 127.0.0.1.
 */
public final class SambaStandIn {

    private SambaStandIn() {
    }

    static void register() {
    }
}
