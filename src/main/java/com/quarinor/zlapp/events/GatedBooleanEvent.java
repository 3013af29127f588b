/*
 * Holds an enabled and a visible boolean, both fixed at construction and read through separate
 * getters.
 */
package com.quarinor.zlapp.events;

public class GatedBooleanEvent {

    /**
     * The DEFAULT and ALT constants have identical values: true for ENABLED and false for
     * DISABLED.
     */
    public static final boolean ENABLED_DEFAULT = true;

    public static final boolean DISABLED_DEFAULT = false;

    public static final boolean ENABLED_ALT = true;

    public static final boolean DISABLED_ALT = false;

    private boolean enabled;

    private boolean visible;

    public GatedBooleanEvent(boolean enabled, boolean visible) {
        this.enabled = enabled;
        this.visible = visible;
    }

    public boolean getEnabled() {
        return this.enabled;
    }

    public boolean getVisible() {
        return this.visible;
    }

}
