/*
 * Holds a mutable index that reads as zero until setIndex is called.
 */
package com.quarinor.zlapp.events;

public class IndexEvent2 {

    private int index;

    public int getIndex() {
        return index;
    }

    public void setIndex(final int index) {
        this.index = index;
    }

}
