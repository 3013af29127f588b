package com.quarinor.standins;

/**
 * Stand-in for the app's business services (not part of the app): tabs, adverts, articles, points, messages, feedback, updates, logs.
 */
public final class BusinessStandIn {

    private BusinessStandIn() {
    }

    static void register() {
    }
}
