/*
 * Carries the id of a deleted answer, set once at construction with no setter.
 */
package com.quarinor.communitynative.events;

/**
 * 删除回答事件.
 */

public class AnswerDeletedEvent {

    private int answerId;

    public AnswerDeletedEvent(int answerId) {
        this.answerId = answerId;
    }

    public int getAnswerId() {
        return answerId;
    }

}
