/*
 * Holds one boolean signal set by the constructor, with no setter.
 */
package com.quarinor.zlapp.events;

public class BooleanSignalEvent {

    private boolean signal;

    public boolean getSignal() {
        return this.signal;
    }

    public BooleanSignalEvent(boolean signal) {
        this.signal = signal;
    }

}
