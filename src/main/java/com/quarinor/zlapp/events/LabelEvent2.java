/*
 * Holds a label given at construction or set later; the empty constructor leaves it null.
 */
package com.quarinor.zlapp.events;

public class LabelEvent2 {

    private String label;

    public LabelEvent2() {
    }

    public LabelEvent2(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(final String label) {
        this.label = label;
    }
}
