package com.quarinor.zlapp.enums;

/**
 * An on/off switch state as the router writes it ("ON" / "OFF"). UNINITIALIZED is the state
 * before the router has reported one; it has no router string.
 */
public enum Status {
    ON("ON"),
    OFF("OFF"),
    UNINITIALIZED(null);

    private final String status;

    Status(String status) {
        this.status = status;
    }

    /**
     * The string the router uses for this state.
     */
    public String getStatus() {
        return status;
    }
}
