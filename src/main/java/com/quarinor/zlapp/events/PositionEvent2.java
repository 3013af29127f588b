/*
 * Holds a position given at construction that can later be changed with setPosition.
 */
package com.quarinor.zlapp.events;

public class PositionEvent2 {

    private int position;

    public PositionEvent2(final int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(final int position) {
        this.position = position;
    }
}
