/*
 * Immutable event with one boolean set at construction and read through isFirstLogin.
 */
package com.quarinor.zlapp.events;

public class FirstLoginEvent {
    private final boolean firstLogin;

    public FirstLoginEvent(boolean firstLogin) {
        this.firstLogin = firstLogin;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }
}
