package com.quarinor.standins;

/**
 * Stand-in for the bbs feedback service (not part of the app): bbs.vendor.example and
 * bbs.router-vendor.example /app/v1/... (user, product nodes, image upload, feedback, replies).
 */
public final class FeedbackStandIn {

    private FeedbackStandIn() {
    }

    static void register() {
    }
}
