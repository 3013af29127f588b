/*
 * Pairs a name string with an enabled flag, both fixed at construction and exposed only through
 * getters.
 */
package com.quarinor.zlapp.events;

public class NamedFlagEvent {
    private String name;
    private boolean enabled;

    public NamedFlagEvent(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public String getName() {
        return name;
    }
}
