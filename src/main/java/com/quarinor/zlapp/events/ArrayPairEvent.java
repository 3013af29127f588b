/*
 * Bundles an int mode with two int arrays, all set once in the constructor and only read back
 * through getters.
 */
package com.quarinor.zlapp.events;

public class ArrayPairEvent {
    public static final int VALUE_ZERO = 0;
    public static final int VALUE_ONE = 1;
    int[] first;
    int[] second;
    private int mode;

    public ArrayPairEvent(int mode, int[] first, int[] second) {
        this.mode = mode;
        // The arrays are stored by reference, not copied, so later changes to them show through
        // getFirst and getSecond.
        this.first = first;
        this.second = second;
    }

    public int getMode() {
        return mode;
    }

    public int[] getFirst() {
        return first;
    }

    public int[] getSecond() {
        return second;
    }
}
