/*
 * Immutable event carrying one integer count set at construction.
 */
package com.quarinor.zlapp.events;

public class CountEvent {

    private int count;

    public CountEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
