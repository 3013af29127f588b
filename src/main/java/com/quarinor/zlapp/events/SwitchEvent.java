/*
 * Carries one boolean, on, set at construction and changeable later through setOn.
 */
package com.quarinor.zlapp.events;

public class SwitchEvent {
    private boolean on;

    public SwitchEvent(boolean on) {
        this.on = on;
    }

    public boolean getOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }
}
