package com.quarinor.standins;

/**
 * Stand-in for the customer-service chat server (not part of the app).
 */
public final class ChatStandIn {

    private ChatStandIn() {
    }

    static void register() {
    }
}
