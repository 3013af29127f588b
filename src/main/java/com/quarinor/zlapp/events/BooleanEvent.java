package com.quarinor.zlapp.events;

public class BooleanEvent {
    private boolean value;

    /**
     * Unboxing the Boolean argument throws NullPointerException when it is null.
     */
    public BooleanEvent(Boolean v) {
        this.value = v;
    }

    public boolean getValue() {
        return value;
    }
}
