/*
 * Carries one flag, fixed at construction and read through isEnter.
 */
package com.quarinor.zlapp.events;

public class EnterFwUpdateEvent {
    private final boolean enter;

    public EnterFwUpdateEvent(boolean enter) {
        this.enter = enter;
    }

    public boolean isEnter() {
        return enter;
    }
}
