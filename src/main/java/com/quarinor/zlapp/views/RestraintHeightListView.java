/*
 * A ListView whose height is capped by a maximum read from XML; without the attribute, it measures
 * like a plain ListView. Each measure pass replaces the parent's height spec with an AT_MOST spec
 * for that maximum whenever the maximum fits within the offered size.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

import com.quarinor.cloud.soho.router.R;

/**
 * 该ListView 可按照xml中自定义的最大高度限制控件的最大高度，当控件实际高度大于自定义的高度时，显示自定义高度
 */
public class RestraintHeightListView extends ListView {
    private float maxHeight = 100;

    public RestraintHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RestraintHeightListView,
                0, defStyle);
        // All constructors lead here, so the initial 100 is always replaced. A missing attribute
        // gives -1, which onMeasure treats as no cap.
        maxHeight = ta.getDimension(0, -1);
        ta.recycle();
    }
    public RestraintHeightListView(Context context) {
        this(context, null);
    }

    public RestraintHeightListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int measureSpec = 0;
        // For example, a max of 300 px with 800 px offered measures with AT_MOST 300. With only
        // 200 px offered, the parent's spec is passed through unchanged.
        if (maxHeight <= height && maxHeight > -1) {
            measureSpec = MeasureSpec.makeMeasureSpec(Float.valueOf(maxHeight).intValue(),
                    MeasureSpec.AT_MOST);
        } else {
            measureSpec = heightMeasureSpec;
        }

        super.onMeasure(widthMeasureSpec, measureSpec);
    }

}
