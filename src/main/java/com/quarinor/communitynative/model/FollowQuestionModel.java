/*
 * Wraps one boolean, followed, read from JSON; it is false when the key is missing.
 */
package com.quarinor.communitynative.model;

/**
 * 关注问题
 */
public class FollowQuestionModel {
    private boolean followed;

    public boolean isFollowed() {
        return followed;
    }
}
