/*
 * Pairs a question id with the id of the answer adopted for it. The constructor takes the question
 * id first, then the answer id, and neither value changes afterwards.
 */
package com.quarinor.communitynative.events;

/**
 * 采纳答案事件.
 */

public class AdoptAnswerEvent {

    private int questionId;
    private int answerId;

    public AdoptAnswerEvent(int questionId, int answerId) {
        this.questionId = questionId;
        this.answerId = answerId;
    }

    public int getAnswerId() {
        return answerId;
    }

    public int getQuestionId() {
        return questionId;
    }
}
