/*
 * Swiping between pages is switched off by refusing both to intercept and to handle touches, so
 * the child views still get them. dispatchTouchEvent reports down, and up or cancel, to the
 * listener before normal dispatch, whether or not anything consumes the event.
 */
package com.quarinor.communitynative.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that a swipe does not page (pages change only through setCurrentItem). It tells a
 * listener when a finger goes down and up on it.
 */
public class NoScrollViewPager extends ViewPager {

    public interface OnViewPagerTouchEvent {
        void onTouchDown();

        void onTouchUp();
    }

    private OnViewPagerTouchEvent mListener;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One listener at a time, and passing null stops the reports.
     */
    public void setOnViewPagerTouchEventListener(OnViewPagerTouchEvent listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mListener != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mListener.onTouchDown();
            } else if (ev.getActionMasked() == MotionEvent.ACTION_UP
                    || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                mListener.onTouchUp();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves every gesture, horizontal swipes included, to the child views.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches no child handles are not consumed, so they go back to the parent.
        return false;
    }
}
