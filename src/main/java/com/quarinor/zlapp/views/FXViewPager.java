package com.quarinor.zlapp.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FXViewPager extends ViewPager {

    private boolean mScrollable = true;
    private int lastItem = 0;

    public FXViewPager(Context context) {
        super(context);
    }

    public FXViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        mScrollable = false;
        return super.dispatchTouchEvent(ev);
    }

    public boolean isScrollable() {
        return mScrollable;
    }

    public void setScrollble(boolean isScrollble) {
        mScrollable = isScrollble;
    }

    @Override
    public void scrollTo(int x, int y) {
        if (mScrollable) {
            super.scrollTo(x, y);
        }else{
        	if(lastItem != getCurrentItem()){
        		this.setCurrentItem(lastItem);
        	}
        }
    }

	public void setCurrentItem(int item, boolean smoothScroll) {
		mScrollable = true;
		lastItem = item;
		super.setCurrentItem(item, smoothScroll);
	}
}
