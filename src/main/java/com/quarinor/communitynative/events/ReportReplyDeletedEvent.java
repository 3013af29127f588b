/*
 * Carries the id of a deleted reply, set once with no setter.
 */
package com.quarinor.communitynative.events;

/**
 * 回复删除事件.
 */

public class ReportReplyDeletedEvent {

    private int id;

    public ReportReplyDeletedEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
