/*
 * Event carrying one State value, WAITING, FAIL or SUCCESS, set at construction and read through
 * getState.
 */
package com.quarinor.zlapp.events;

public class WifiInfoLoadStateChangedEvent {
    private State state;

    public WifiInfoLoadStateChangedEvent(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public enum State {
        WAITING,
        FAIL,
        SUCCESS
    }
}
