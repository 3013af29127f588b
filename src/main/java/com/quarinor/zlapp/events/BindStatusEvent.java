package com.quarinor.zlapp.events;

/**
 * Bind state of the current router as a position code; 12 means unbound.
 */
public class BindStatusEvent {
    private final int position;

    public BindStatusEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
