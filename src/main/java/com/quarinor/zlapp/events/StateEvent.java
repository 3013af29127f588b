/*
 * Carries one boolean state, fixed at construction with no setter.
 */
package com.quarinor.zlapp.events;

public class StateEvent {
    boolean state;

    public StateEvent(boolean state) {
        this.state = state;
    }

    public boolean getState() {
        return state;
    }
}
