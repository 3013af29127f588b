/*
 * Reports follow-feed state: whether new posts exist, whether new issues exist, and how many idols
 * are followed. Each constructor fills a longer prefix of these fields, and anything it skips
 * keeps its default.
 */
package com.quarinor.communitynative.events;

/**
 * 关注事件.
 */

public class IdolPostEvent {

    private boolean mHasNewPost = false;
    private boolean mHasNewIssue = false;
    /**
     * A count of -1 means none was given; the no-argument and one-argument constructors leave it
     * at -1.
     */
    private int mIdolNum = -1;

    public IdolPostEvent() {
    }

    /**
     * Sets only the post flag; the issue flag stays false and the count stays -1.
     */
    public IdolPostEvent(boolean hasNewPost) {
        this.mHasNewPost = hasNewPost;
    }

    /**
     * Sets the post flag and the count; the issue flag stays false.
     */
    public IdolPostEvent(boolean hasNewPost, int idolNum) {
        this.mHasNewPost = hasNewPost;
        this.mIdolNum = idolNum;
    }

    public IdolPostEvent(boolean hasNewPost, boolean hasNewIssue, int idolNum) {
        this.mHasNewPost = hasNewPost;
        this.mHasNewIssue = hasNewIssue;
        this.mIdolNum = idolNum;
    }


    public boolean hasNewIssue() {
        return mHasNewIssue;
    }

    public boolean hasNewPost() {
        return mHasNewPost;
    }

    public int getIdolNum() {
        return mIdolNum;
    }
}
