/*
 * Holds one boolean set once by the constructor, with no setter.
 */
package com.quarinor.zlapp.events;

public class BooleanToggleEvent {

    private boolean flag;

    public BooleanToggleEvent(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return this.flag;
    }
}
