/*
 * Pairs a list of strings with a long timestamp; both fields can be replaced later through
 * setters.
 */
package com.quarinor.zlapp.events;

import java.util.List;

public class NamedTimestampEvent {
    private long timestamp;
    private List<String> names;

    /**
     * The constructor takes the list first and the timestamp second, and keeps the list by
     * reference without copying it.
     */
    public NamedTimestampEvent(List<String> l, long ts) {
        names = l;
        timestamp = ts;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }
}
