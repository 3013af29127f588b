package com.quarinor.communitynative.presenters.interfaces;

/**
 * the result of functioning putting question
 *
 */

public interface IPutQuestionView {
    /**
     * 通过最低积分要求，可提问
     *
     * @param score 最低积分是要求
     */
    void requireMinScore(int score);

    /**
     * 获取最低积分要求失败
     */
    void getMinScoreFail();
}
