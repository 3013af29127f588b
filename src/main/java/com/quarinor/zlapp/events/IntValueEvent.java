/*
 * Immutable event wrapping one int value set at construction.
 */
package com.quarinor.zlapp.events;

public class IntValueEvent {

    private int value;

    public IntValueEvent(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
