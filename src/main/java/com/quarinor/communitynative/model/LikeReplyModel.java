/*
 * Holds the liked flag for a reply; it is false when the JSON omits it.
 */
package com.quarinor.communitynative.model;

/**
 * 点赞回复
 */
public class LikeReplyModel {
    private boolean liked;

    public boolean isLiked() {
        return liked;
    }
}
