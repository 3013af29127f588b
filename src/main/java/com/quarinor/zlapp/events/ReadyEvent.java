/*
 * Carries one boolean, ready, fixed at construction with no setter.
 */
package com.quarinor.zlapp.events;

public class ReadyEvent {
    private boolean ready;

    public ReadyEvent(boolean ready) {
        this.ready = ready;
    }

    public boolean getReady() {
        return ready;
    }
}
