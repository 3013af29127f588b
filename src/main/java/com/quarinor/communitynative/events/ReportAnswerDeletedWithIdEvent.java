/*
 * Carries the id of a reported answer that was deleted, fixed at construction.
 */
package com.quarinor.communitynative.events;

/**
 * 举报的回答被删除事件（带ID）.
 */

public class ReportAnswerDeletedWithIdEvent {

    private int id;

    public ReportAnswerDeletedWithIdEvent(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
