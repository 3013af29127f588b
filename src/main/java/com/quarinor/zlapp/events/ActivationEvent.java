/*
 * Holds one boolean, fixed at construction and changeable later through setActive; the false
 * initializer is always overwritten by the only constructor.
 */
package com.quarinor.zlapp.events;

public class ActivationEvent {
    private boolean active = false;

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public ActivationEvent(boolean active) {
        this.active = active;
    }
}
