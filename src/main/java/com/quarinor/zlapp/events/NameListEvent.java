/*
 * Holds a list of strings passed to the constructor, kept by reference rather than copied.
 */
package com.quarinor.zlapp.events;

import java.util.List;

public class NameListEvent {
    private List<String> names;

    public NameListEvent(List<String> l) {
        names = l;
    }

    public List<String> getNames() {
        return names;
    }
}
