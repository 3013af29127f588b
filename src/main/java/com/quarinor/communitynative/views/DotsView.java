/*
 * Draws a horizontal row of small dot images as a page indicator. setDotCount rebuilds the row
 * with the first dot checked, and setCurrentIndex then marks exactly one dot as checked.
 */
package com.quarinor.communitynative.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.utils.CommonUtils;

/**
 * @des 小圆点指示器view
 */

public class DotsView extends LinearLayout {

    /**
     * Computed as the field is initialized, which happens after the superclass constructor, so
     * getContext is already available; this sets the size of each dot to 6 dp.
     */
    public final int dotWidth = CommonUtils.dip2px(getContext(), 6);

    private int mCount = 0;

    public DotsView(Context context) {
        super(context);
        init();
    }

    public DotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setDotCount(int count) {
        removeAllViews();
        mCount = count;
        // All dots share one LayoutParams object. The rightMargin of 20 is in pixels rather than
        // dp, and the last dot gets it too. A count of zero or less leaves the row empty.
        LinearLayout.LayoutParams layout_params = new LinearLayout.LayoutParams(dotWidth, dotWidth);
        layout_params.rightMargin = 20;
        for (int i = 0; i < count; i++) {
            ImageView img = new ImageView(getContext());
            img.setLayoutParams(layout_params);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            img.setImageResource(i == 0 ? R.mipmap.banner_dot_checked : R.mipmap.banner_dot_unchecked);
            addView(img);
        }
    }


    public void setCurrentIndex(int current) {
        // An index outside 0 to childCount minus 1, including a negative one, leaves every dot
        // unchecked.
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof ImageView) {
                ImageView img = (ImageView) view;
                img.setImageResource(i == current ? R.mipmap.banner_dot_checked : R.mipmap.banner_dot_unchecked);
            }
        }
    }

}
