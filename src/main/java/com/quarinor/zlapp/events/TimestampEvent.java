/*
 * Holds one long timestamp fixed at construction, with no setter.
 */
package com.quarinor.zlapp.events;

public class TimestampEvent {

    private long timestamp;

    public TimestampEvent(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

}
