package com.quarinor.zlapp.events;

public class NamedFlagEvent {
    private String name;
    private boolean enabled;

    /**
     * Parameters n and f map to name and enabled respectively.
     */
    public NamedFlagEvent(String n, boolean f) {
        this.name = n;
        this.enabled = f;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public String getName() {
        return name;
    }
}
