/*
 * Carries a question id when the search page is left, fixed at construction.
 */
package com.quarinor.communitynative.events;

/**
 * 退出搜索页面事件.
 */

public class ExitSearchPageEvent {

    private int questionId;

    public ExitSearchPageEvent(int questionId) {
        this.questionId = questionId;
    }

    public int getQuestionId() {
        return questionId;
    }
}
