package com.quarinor.standins;

/**
 * Stand-in for the account server and the router cloud (not part of the app).
 */
public final class AccountStandIn {

    private AccountStandIn() {
    }

    static void register() {
    }
}
