/*
 * Carries one int count, set at construction with no range check.
 */
package com.quarinor.zlapp.events;

public class CountEvent2 {
    int count;

    public CountEvent2(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
