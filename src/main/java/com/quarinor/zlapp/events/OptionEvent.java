/*
 * Carries one boolean that is false unless the one-argument constructor supplies another value.
 */
package com.quarinor.zlapp.events;

public class OptionEvent {
    private boolean option = false;

    public OptionEvent() {
    }

    public OptionEvent(boolean op) {
        this.option = op;
    }

    public boolean getOption() {
        return option;
    }
}
