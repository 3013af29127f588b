/*
 * Bundles one answer model object with the id of the question it belongs to, so a single answer
 * can travel as an event.
 */
package com.quarinor.communitynative.events;

import com.quarinor.communitynative.model.AnswerListModel;

/**
 * 传递单独的回答对象事件.
 */

public class AnswerPassEvent {

    private int questionId;
    // 回答model
    private AnswerListModel.Answer answer;

    /**
     * The answer reference is kept as given, with no copy, so later changes to that object show
     * through getAnswer.
     */
    public AnswerPassEvent(int questionId, AnswerListModel.Answer answer) {
        this.questionId = questionId;
        this.answer = answer;
    }

    public int getQuestionId() {
        return questionId;
    }

    public AnswerListModel.Answer getAnswer() {
        return answer;
    }
}
