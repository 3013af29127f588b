/*
 * Holds one Status enum value fixed at construction, with no setter.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.enums.Status;

public class StatusEvent {

    private Status status;

    public StatusEvent(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return this.status;
    }

}
