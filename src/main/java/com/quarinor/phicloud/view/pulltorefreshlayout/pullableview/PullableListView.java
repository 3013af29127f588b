/*
 * Lets a swipe-menu list serve as the content of the pull-to-refresh layout by telling it whether
 * the list sits at its top or at its end. Each answer first checks its own switch. An empty list
 * counts as being at its top but never at its end, so it can be refreshed but not asked for more.
 */
package com.quarinor.phicloud.view.pulltorefreshlayout.pullableview;

import android.content.Context;
import android.util.AttributeSet;

import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * A swipe-menu list that can be pulled down when scrolled to its top and up when scrolled to its
 * last row; each direction can be switched off.
 */
public class PullableListView extends SwipeMenuListView implements Pullable {
    private boolean enablePullDown = true;
    private boolean enablePullUp = true;

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setEnablePullDown(boolean enable) {
        enablePullDown = enable;
    }

    public void setEnablePullUp(boolean enable) {
        enablePullUp = enable;
    }

    @Override
    public boolean canPullDown() {
        if (!enablePullDown) {
            return false;
        }
        if (getCount() == 0 || getChildCount() == 0) {
            return true;
        }
        // At the top only when row 0 is visible and its top edge is not scrolled above the list.
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0;
    }

    @Override
    public boolean canPullUp() {
        if (!enablePullUp || getCount() == 0 || getChildCount() == 0) {
            return false;
        }
        // The last row must be visible and must end within the measured height; for example, a
        // bottom of 800 in an 800 px list passes.
        return getLastVisiblePosition() == getCount() - 1
                && getChildAt(getChildCount() - 1).getBottom() <= getMeasuredHeight();
    }
}
