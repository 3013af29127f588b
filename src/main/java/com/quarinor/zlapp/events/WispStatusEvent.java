/*
 * Immutable event carrying one boolean, open, fixed at construction.
 */
package com.quarinor.zlapp.events;

public class WispStatusEvent {
    private final boolean open;

    public WispStatusEvent(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }
}
