/*
 * Holds a label and a count; the constructor takes the count first and the label second.
 */
package com.quarinor.zlapp.events;

public class LabelCountEvent {

    private String label;

    private int count;

    public LabelCountEvent(int count, String label) {
        this.label = label;
        this.count = count;
    }

    public String getLabel() {
        return this.label;
    }

    public int getCount() {
        return this.count;
    }

}
