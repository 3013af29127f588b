/*
 * Immutable event carrying one Status value, set at construction and returned by getStatus.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.enums.Status;

public class SignalEnhancementEvent {
    private final Status status;

    public SignalEnhancementEvent(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
