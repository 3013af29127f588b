/*
 * Holds one integer count; its field is package-private, not private.
 */
package com.quarinor.zlapp.events;

public class CountEvent3 {

    int count;

    public CountEvent3(int count) {
        this.count = count;
    }

    public int getCount() {
        return this.count;
    }

}
