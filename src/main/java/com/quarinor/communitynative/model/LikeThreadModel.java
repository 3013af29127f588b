/*
 * Holds the liked flag for a thread; it is false if the key is absent.
 */
package com.quarinor.communitynative.model;

/**
 * 点赞帖子
 */
public class LikeThreadModel {
    private boolean liked;

    public boolean isLiked() {
        return liked;
    }
}
