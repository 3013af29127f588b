/*
 * Carries one label string set at construction; null is stored as given.
 */
package com.quarinor.zlapp.events;

public class LabelEvent {
    private String label;

    public LabelEvent(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
