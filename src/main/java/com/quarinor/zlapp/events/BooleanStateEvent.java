/*
 * Holds one boolean fixed at construction and read through getFlag.
 */
package com.quarinor.zlapp.events;

public class BooleanStateEvent {

    private boolean flag;

    public BooleanStateEvent(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return this.flag;
    }

}
