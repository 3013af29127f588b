/*
 * Defines three int flags with distinct values 0, 1 and 2.
 */
package com.quarinor.zlapp.constants;

public class StateFlags {
    public static final int stateOff = 0;
    public static final int stateOn = 1;
    public static final int stateBusy = 2;
}
