/*
 * A horizontal row of dot images for a paged indicator, one of which is shown as checked.
 * setDotCount rebuilds the row with the first dot checked. setCurrentIndex then moves the checked
 * image to the dot at the given position.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.utils.DeviceUtils;

public class DotsView extends LinearLayout  {
    /**
     * Computed in the field initializer, which runs after the superclass constructor, so
     * getContext is already available. The value, from DeviceUtils.dpToPx with 6.0, sets both the
     * width and height of every dot.
     */
    public final int dotSize = DeviceUtils.dpToPx(getContext(), 6.0f);
    private int dotCount = 0; //有几个点

    public DotsView(Context context) {
        super(context);
        init();
    }

    public DotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(params);
        this.setOrientation(HORIZONTAL);
    }

    /**
     * The row is rebuilt from scratch each call; a count of 0 or less leaves it empty.
     */
    public void setDotCount(int count) {
        removeAllViews();

        dotCount = count;

        LayoutParams layoutParams = new LayoutParams(dotSize, dotSize);
        // This margin is a raw 20 pixels, not converted, and one LayoutParams object is shared by
        // every dot.
        layoutParams.rightMargin = 20;
        for (int i = 0; i < count; i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(layoutParams);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The first dot starts checked, matching index 0.
            imageView.setImageResource(i == 0 ? R.mipmap.banner_dot_checked : R.mipmap.banner_dot_unchecked);
            this.addView(imageView);
        }
    }

    /**
     * Every child is reset, so an index outside 0 to count−1 leaves all dots unchecked.
     */
    public void setCurrentIndex(int index) {

        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            if (childView instanceof ImageView) {
                ((ImageView) childView).setImageResource(
                        i == index ?  R.mipmap.banner_dot_checked : R.mipmap.banner_dot_unchecked);
            }
        }
    }
}
