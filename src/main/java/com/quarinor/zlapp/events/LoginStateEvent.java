/*
 * Carries one boolean, loggedIn, fixed at construction with no setter.
 */
package com.quarinor.zlapp.events;

public class LoginStateEvent {
    private boolean loggedIn;

    public LoginStateEvent(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public boolean getLoggedIn() {
        return loggedIn;
    }
}
