/*
 * Carries one boolean that is true when built with the no-argument constructor and otherwise the
 * value passed.
 */
package com.quarinor.zlapp.events;

public class EnabledEvent {
    private boolean enabled = true;

    public EnabledEvent() {
    }

    public EnabledEvent(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
