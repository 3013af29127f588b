/*
 * Carries one boolean fixed at construction; getConnected and isConnected return the same field,
 * so either accessor style works.
 */
package com.quarinor.zlapp.events;

public class ConnectedEvent {
    private boolean connected;

    public ConnectedEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean getConnected() {
        return connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
