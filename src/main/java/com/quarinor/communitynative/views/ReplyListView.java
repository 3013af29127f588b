/*
 * A ListView that measures itself tall enough to hold every row, so it reports its full content
 * height to its parent instead of scrolling.
 */
package com.quarinor.communitynative.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * replyview
 * ReplyListView
 */

public class ReplyListView extends ListView {
    public ReplyListView(Context context) {
        super(context);
    }

    public ReplyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReplyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // measure with the largest possible height so every item is laid out
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        // Shifting by two keeps the size within the bits that MeasureSpec leaves free below the
        // mode bits.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
