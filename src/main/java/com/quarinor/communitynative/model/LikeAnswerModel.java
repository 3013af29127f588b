/*
 * Wraps one boolean, liked, read from JSON; it is false when the key is missing.
 */
package com.quarinor.communitynative.model;

/**
 * 赞
 */
public class LikeAnswerModel {
    private boolean liked;

    public boolean isLiked() {
        return liked;
    }
}
