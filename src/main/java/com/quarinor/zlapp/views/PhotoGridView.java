package com.quarinor.zlapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Customized GrideView for photos, it overrides original GridView's
 * onMeasrure() to take the height of all its rows, and flags whether
 * it is between measuring and layout.
 */
public class PhotoGridView extends GridView {

    /**
     * True from onMeasure until the following onLayout.
     */
    public boolean measuring;

    public PhotoGridView(Context context) {
        super(context);
    }

    public PhotoGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measuring = true;
        // An AT_MOST height of Integer.MAX_VALUE >> 7 (16777215) lets the grid measure every row
        // at full height. The shifted size stays clear of the MeasureSpec mode bits.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 7, MeasureSpec.AT_MOST));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        measuring = false;
        super.onLayout(changed, left, top, right, bottom);
    }
}
