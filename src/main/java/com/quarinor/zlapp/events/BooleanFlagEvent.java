/*
 * Holds one boolean fixed at construction and read through getFlag.
 */
package com.quarinor.zlapp.events;

public class BooleanFlagEvent {

    private boolean flag;

    public BooleanFlagEvent(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return this.flag;
    }

}
