/*
 * Wraps one boolean; the constructor unboxes a Boolean, so passing null throws
 * NullPointerException.
 */
package com.quarinor.zlapp.events;

public class BooleanEvent {
    private boolean value;

    public BooleanEvent(Boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }
}
