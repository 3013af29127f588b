/*
 * Carries the id of a deleted reported thread, fixed at construction.
 */
package com.quarinor.communitynative.events;

/**
 * 举报主题被删除.
 */

public class ReportThreadDeletedEvent {

    private int id;

    public ReportThreadDeletedEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
