/*
 * Carries a single flag telling receivers whether unread messages exist. The stored value always
 * ends up equal to the constructor argument.
 */
package com.quarinor.communitynative.events;

/**
 * 告知是否有消息未读事件.
 */

public class CommunityCenterMsgCenterEvent {

    private boolean isHaveUnread;

    public CommunityCenterMsgCenterEvent(boolean isHaveUnread) {
        this.isHaveUnread = true;
        this.isHaveUnread = isHaveUnread;
    }

    public boolean isHaveUnread() {
        return isHaveUnread;
    }
}
