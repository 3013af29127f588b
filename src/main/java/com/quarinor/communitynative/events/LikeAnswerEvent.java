/*
 * Pairs an answer id with a liked flag, both fixed at construction, so one event type covers both
 * liking and unliking.
 */
package com.quarinor.communitynative.events;

/**
 * 点赞答案事件.
 */

public class LikeAnswerEvent {

    private int answerId;
    private boolean isLiked;

    public LikeAnswerEvent(int answerId, boolean isLiked) {
        this.answerId = answerId;
        this.isLiked = isLiked;
    }

    public int getAnswerId() {
        return answerId;
    }

    public boolean isLiked() {
        return isLiked;
    }
}
