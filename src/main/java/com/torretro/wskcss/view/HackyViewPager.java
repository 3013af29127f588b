/*
 * ViewPager that catches IllegalArgumentException and ArrayIndexOutOfBoundsException raised while
 * intercepting touches, and IllegalArgumentException raised while handling them. In each case it
 * logs the error and reports the event as not consumed.
 */
package com.torretro.wskcss.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {
	
	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			Log.e("HackyViewPager", "hacky viewpager error1");
			// Returning false leaves the event with the child view instead of letting the pager
			// take it.
			return false;
		} catch (ArrayIndexOutOfBoundsException e) {
			Log.e("HackyViewPager", "hacky viewpager error2");
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean rect = false;
		try {
			rect = super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return rect;
	}
}
