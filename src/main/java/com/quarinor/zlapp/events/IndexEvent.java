/*
 * Carries one int index set at construction, with no range check.
 */
package com.quarinor.zlapp.events;

public class IndexEvent {
    int index;

    public IndexEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
