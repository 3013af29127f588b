/*
 * Carries one boolean set at construction; there is no setter, so it stays fixed.
 */
package com.quarinor.zlapp.events;

public class ActiveEvent {
    private boolean active;

    public ActiveEvent(boolean active) {
        this.active = active;
    }

    public boolean getActive() {
        return active;
    }
}
