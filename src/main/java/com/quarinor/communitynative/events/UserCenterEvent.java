/*
 * Carries the id of the user whose personal page is to be viewed, fixed at construction.
 */
package com.quarinor.communitynative.events;

/**
 * 查看个人主页事件.
 */

public class UserCenterEvent {

    private int userId;

    public UserCenterEvent(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }
}
