/*
 * Describes a pull-to-refresh start by naming the tab that was pulled and, optionally, a sub-tab
 * inside it. Receivers read the tab through getRefreshPostion and the sub-tab details through the
 * other two getters.
 */
package com.quarinor.communitynative.events;

/**
 * 下拉刷新开始事件.
 */

public class CommunityMainPageRefreshEvent {

    // 当前滑动的Tab标签position
    private int mTagPosition;
    /**
     * Defaults to 0 and false so the one-argument form still answers both sub-tab getters.
     */
    private int mSubTagPosition = 0;
    private boolean isSubTabRefreshed = false;

    /**
     * With only a tab position, the sub-tab position stays 0 and isSubTabRefreshed stays false.
     */
    public CommunityMainPageRefreshEvent(int tagPostion) {
        this.mTagPosition = tagPostion;
    }

    public CommunityMainPageRefreshEvent(int tagPostion, int subTagPosition, boolean
            isSubTabRefreshed) {
        this.mTagPosition = tagPostion;
        this.mSubTagPosition = subTagPosition;
        this.isSubTabRefreshed = isSubTabRefreshed;
    }

    /**
     * Returns the main tab position, not the sub-tab one.
     */
    public int getRefreshPostion() {
        return mTagPosition;
    }

    public int getSubTagPosition() {
        return mSubTagPosition;
    }

    public boolean isSubTabRefreshed() {
        return isSubTabRefreshed;
    }
}
