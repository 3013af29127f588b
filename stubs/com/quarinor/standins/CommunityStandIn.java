package com.quarinor.standins;

/**
 * Stand-in for the community server (not part of the app).
 */
public final class CommunityStandIn {

    private CommunityStandIn() {
    }

    static void register() {
    }
}
