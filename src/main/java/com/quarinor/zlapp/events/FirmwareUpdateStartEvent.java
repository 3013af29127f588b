/*
 * Immutable event carrying one boolean, showUpdate, fixed when the event is constructed.
 */
package com.quarinor.zlapp.events;

public class FirmwareUpdateStartEvent {
    private final boolean showUpdate;

    public FirmwareUpdateStartEvent(boolean showUpdate) {
        this.showUpdate = showUpdate;
    }

    public boolean isShowUpdate() {
        return showUpdate;
    }
}
