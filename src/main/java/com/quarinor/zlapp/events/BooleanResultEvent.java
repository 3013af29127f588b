/*
 * Holds one boolean result set by the constructor, with no setter.
 */
package com.quarinor.zlapp.events;

public class BooleanResultEvent {

    private boolean result;

    public BooleanResultEvent(boolean result) {
        this.result = result;
    }

    public boolean getResult() {
        return this.result;
    }

}
