/*
 * Holds the followed value as a String, which is null when the key is missing.
 */
package com.quarinor.communitynative.model;

/**
 * 关注用户
 */
public class FollowUserModel {
    private String followed;

    public String getFollowed() {
        return followed;
    }
}
