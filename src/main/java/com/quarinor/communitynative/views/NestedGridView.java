/*
 * Grid view that measures tall enough to show every row and leaves scrolling to its parent.
 */
package com.quarinor.communitynative.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

/**
 * 测量时让GridView的子项全部展开，而不是通过自身滚动来显示被挡住的项
 */
public class NestedGridView extends GridView {
    public NestedGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NestedGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedGridView(Context context) {
        this(context, null);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 is the largest size a MeasureSpec can hold beside its two mode bits, so
        // AT_MOST lets the grid take the full height of all rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * Without a super call the grid itself never scrolls or tracks presses.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 不处理自身的触摸事件
        return false;
    }
}
