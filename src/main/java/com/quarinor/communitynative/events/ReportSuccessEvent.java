package com.quarinor.communitynative.events;

/**
 * A report was accepted: the reported item's id and the ReportFragment.ReportType ordinal.
 */
public class ReportSuccessEvent {
    private final int id;
    private final int type;

    public ReportSuccessEvent(int id, int type) {
        this.id = id;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }
}
