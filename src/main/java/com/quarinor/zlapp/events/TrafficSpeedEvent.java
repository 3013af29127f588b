/*
 * Immutable event with an up-speed and a down-speed long, stored as given. Neither value gets a
 * sign or range check.
 */
package com.quarinor.zlapp.events;

public class TrafficSpeedEvent {
    private final long upSpeed;
    private final long downSpeed;

    public TrafficSpeedEvent(long upSpeed, long downSpeed) {
        this.upSpeed = upSpeed;
        this.downSpeed = downSpeed;
    }

    public long getUpSpeed() {
        return upSpeed;
    }

    public long getDownSpeed() {
        return downSpeed;
    }
}
