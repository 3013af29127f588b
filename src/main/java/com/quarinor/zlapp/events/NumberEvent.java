package com.quarinor.zlapp.events;

/**
 * No range check: any int, including zero and negative values, is stored and returned unchanged.
 */
public class NumberEvent {

    /**
     * The number contained
     */
    private int value;

    /**
     * Constructor that sets the contained value
     *
     * @param value The contained value
     */
    public NumberEvent(int value) {
        this.value = value;
    }

    /**
     * Method used to get contained value.
     *
     * @return The contained value
     */
    public int getValue() {
        return this.value;
    }
}
