/*
 * Event carrying one int position; the only constructor always overwrites the zero initializer.
 */
package com.quarinor.zlapp.events;

public class PositionEvent {
    private int position = 0;


    public PositionEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

}
