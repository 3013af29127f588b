/*
 * Holds a public boolean field, enabled, readable and writable directly.
 */
package com.quarinor.zlapp.events;

public class ToggleEvent {
    public boolean enabled;

    public ToggleEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
