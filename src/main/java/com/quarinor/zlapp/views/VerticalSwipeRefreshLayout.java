/*
 * Lets sideways swipes reach child views: it stops intercepting once a move drifts far enough
 * horizontally from where the touch went down. Otherwise the normal pull-to-refresh interception
 * applies.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 竖直方向下拉刷新
 */
public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    private float downX;
    private int touchSlop;

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stores the down x as the reference point for the move checks below.
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // The threshold is the system touch slop plus 60 px; with a 24 px slop, a move
                // more than 84 px sideways is left to the child.
                if (Math.abs(event.getX() - downX) > touchSlop + 60) {
                    return false;
                }
                break;
            default:
        }
        return super.onInterceptTouchEvent(event);
    }
}
