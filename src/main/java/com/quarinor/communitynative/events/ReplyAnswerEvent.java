/*
 * Carries the id of the answer being replied to, set only at construction.
 */
package com.quarinor.communitynative.events;

/**
 * 回复回答事件.
 */

public class ReplyAnswerEvent {

    private int answerId;

    public ReplyAnswerEvent(int answerId) {
        this.answerId = answerId;
    }

    public int getAnswerId() {
        return answerId;
    }
}
