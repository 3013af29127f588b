/*
 * Holds a boolean that can be changed after construction through setFlag; the field is also
 * package-private.
 */
package com.quarinor.zlapp.events;

public class MutableBooleanEvent {

    boolean flag;

    public boolean getFlag() {
        return this.flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public MutableBooleanEvent(boolean flag) {
        this.flag = flag;
    }

}
