/*
 * Pairs an integer type code with an availability flag, both fixed at construction and exposed
 * through getters.
 */
package com.quarinor.zlapp.events;

public class NetworkCheckEvent {
    private final int type;
    private final boolean available;

    public NetworkCheckEvent(int type, boolean available) {
        this.type = type;
        this.available = available;
    }

    public int getType() {
        return type;
    }

    public boolean isAvailable() {
        return available;
    }
}
