/*
 * Carries one scrolling flag, so a handler can pick the floating button's animation by whether
 * scrolling is true or false.
 */
package com.quarinor.communitynative.events;

/**
 * 判断滑动过程，发送浮动按钮动画事件.
 */

public class FloatButtonAnimationEvent {

    private boolean isScrolling;

    public FloatButtonAnimationEvent(boolean isScrolling) {
        this.isScrolling = isScrolling;
    }

    public boolean isScrolling() {
        return isScrolling;
    }
}
