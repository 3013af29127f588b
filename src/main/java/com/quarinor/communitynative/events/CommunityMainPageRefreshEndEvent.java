/*
 * Carries no data; its type alone signals that a pull-to-refresh finished.
 */
package com.quarinor.communitynative.events;

/**
 * 下拉刷新结束事件.
 */

public class CommunityMainPageRefreshEndEvent {

    public CommunityMainPageRefreshEndEvent() {
    }
}
