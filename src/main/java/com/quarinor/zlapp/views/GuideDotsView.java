/*
 * Shows five indicator dots from an inflated layout and marks exactly one of them as selected.
 * Both constructors call initViews, which sizes the view to wrap its content, inflates the dot
 * layout into this LinearLayout and caches the five ImageViews. setCurrentIndex maps an index to
 * one selected dot, and updateDots then sets the image of every dot. initViews must therefore have
 * run before setCurrentIndex is called.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quarinor.cloud.soho.router.R;

public class GuideDotsView extends LinearLayout {
    /**
     * These are cached in initViews, and updateDots dereferences all five, so the inflated layout
     * must contain each of the five ids.
     */
    private ImageView firstDot;
    private ImageView secondDot;
    private ImageView thirdDot;
    private ImageView fourthDot;
    private ImageView fifthDot;

    public GuideDotsView(Context context) {
        super(context);
        initViews();
    }

    public GuideDotsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(param);
        // Inflating with this view as root attaches the layout's children here, which is why
        // findViewById on this view finds the dots.
        View.inflate(getContext(), R.layout.view_guide_dots, this);
        firstDot = (ImageView) findViewById(R.id.iv_first);
        secondDot = (ImageView) findViewById(R.id.iv_second);
        thirdDot = (ImageView) findViewById(R.id.iv_third);
        fourthDot = (ImageView) findViewById(R.id.iv_fourth);
        fifthDot = (ImageView) findViewById(R.id.iv_fifth);
    }

    // 设置选中状态
    public void setCurrentIndex(int index) {
        // Indexes 0 to 4 select the matching dot. Any other value, including a negative number or
        // 5, falls back to the first dot, so 7 selects dot one.
        switch (index) {
            case 0:
                updateDots(true, false, false, false, false);
                break;
            case 1:
                updateDots(false, true, false, false, false);
                break;
            case 2:
                updateDots(false, false, true, false, false);
                break;
            case 3:
                updateDots(false, false, false, true, false);
                break;
            case 4:
                updateDots(false, false, false, false, true);
                break;
            default:
                updateDots(true, false, false, false, false);
                break;
        }
    }

    /**
     * Each flag picks the selected or unselected image for its dot, in order. Every dot is
     * rewritten on each call, so a previously selected dot never stays lit.
     */
    private void updateDots(boolean one, boolean two, boolean three, boolean four, boolean five) {
        firstDot.setImageResource(one ? R.mipmap.guide_dot_selected
                : R.mipmap.guide_dot_unselected);
        secondDot.setImageResource(two ? R.mipmap.guide_dot_selected
                : R.mipmap.guide_dot_unselected);
        thirdDot.setImageResource(three ? R.mipmap.guide_dot_selected
                : R.mipmap.guide_dot_unselected);
        fourthDot.setImageResource(four ? R.mipmap.guide_dot_selected
                : R.mipmap.guide_dot_unselected);
        fifthDot.setImageResource(five ? R.mipmap.guide_dot_selected
                : R.mipmap.guide_dot_unselected);
    }
}
