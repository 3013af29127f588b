/*
 * Carries one tag string set at construction, with no setter.
 */
package com.quarinor.zlapp.events;

public class TagEvent {
    private String tag;

    public String getTag() {
        return tag;
    }

    public TagEvent(String tag) {
        this.tag = tag;
    }
}
