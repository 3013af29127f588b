/*
 * Wraps one boolean, favorite, read from JSON; it is false when the key is missing.
 */
package com.quarinor.communitynative.model;

/**
 * 收藏帖子
 */
public class CollectThreadModel {
    private boolean favorite;

    public boolean isFavorite() {
        return favorite;
    }
}
