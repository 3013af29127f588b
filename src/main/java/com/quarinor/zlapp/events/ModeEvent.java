/*
 * Carries an int code; VALUE_ONE and VALUE_TWO name two values, but the constructor accepts any
 * int.
 */
package com.quarinor.zlapp.events;

public class ModeEvent {
    public static final int VALUE_ONE = 1;
    public static final int VALUE_TWO = 2;
    int code;

    public ModeEvent(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
