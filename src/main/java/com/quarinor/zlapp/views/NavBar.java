/*
 * Shows two text tabs over a coloured bar, with an indicator line half the screen wide that slides
 * under the selected tab. Layout views are bound in initView, and the XML attributes are applied
 * by readAttributes and applyStyle. applyStyle also fixes the indicator's left and right x
 * positions. Selection can come from clicks, setPosition or the select methods, which animate the
 * indicator; setBarX moves it directly for scroll-driven tracking. The animating flag is shared,
 * so neither selection changes nor setBarX act while a slide is running.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.utils.DeviceUtils;

/*
    Two-tab navigation bar with a sliding indicator line
 */
public class NavBar extends RelativeLayout implements View.OnClickListener {
    /**
     * Tab ids passed to onNavChanged; setPosition ignores any other value.
     */
    public static final int TAB_LEFT = 10;
    public static final int TAB_RIGHT = 11;
    private String leftText;
    private String rightText;
    private TextView leftView;
    private TextView rightView;
    private int selectedTextColor;
    private int unselectedTextColor;
    private View indicator;
    private int barColor;
    private int lineColor;
    private int selectedTab = TAB_LEFT;
    /**
     * True from the start of a slide animation until its end callback, and used to block selection
     * changes and setBarX meanwhile.
     */
    private boolean animating = false;
    private OnNavChangeListener navChangeListener;
    private LinearLayout container;
    private float tabPadding = 0f;
    private float textSize = 15f;
    /**
     * indicatorTravel, leftIndicatorX and rightIndicatorX are set only in applyStyle; with the
     * one-argument constructor they stay 0.
     */
    private float indicatorTravel = 0f; //indicator move range
    private float leftIndicatorX = 0f;
    private float rightIndicatorX = 0f;

    public NavBar(Context context) {
        super(context);
        initView();
    }

    /**
     * initView must run before readAttributes, because applyStyle writes to the inflated views.
     */
    public NavBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        readAttributes(attrs);
    }

    private void initView() {
        inflate(getContext(), R.layout.view_navbar, this);
        container = (LinearLayout) findViewById(R.id.ll_nav);
        leftView = (TextView) findViewById(R.id.tv_left);
        rightView = (TextView) findViewById(R.id.tv_right);
        indicator = findViewById(R.id.view_nav_line);
        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
    }

    /**
     * set whether the tabs can be clicked
     */
    public void setNarBarEnable(boolean flag) {
        leftView.setClickable(flag);
        rightView.setClickable(flag);
    }

    /**
     * Measures with a new Paint at 15sp converted to pixels, not with the tab TextViews' own text
     * size.
     */
    public float measureTextWidth(String text) {
        Paint textPaint = new Paint();
        textPaint.setTextSize(DeviceUtils.spToPx(getContext(), textSize));
        return textPaint.measureText(text);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.NavBar);
        barColor = typedArray.getColor(R.styleable.NavBar_barColor,
                getResources().getColor(android.R.color.white));
        lineColor = typedArray.getColor(R.styleable.NavBar_lineColor,
                getResources().getColor(android.R.color.black));
        unselectedTextColor = typedArray.getColor(R.styleable.NavBar_unselectedTxtColor,
                getResources().getColor(android.R.color.black));
        selectedTextColor = typedArray.getColor(R.styleable.NavBar_selectedTxtColor,
                getResources().getColor(android.R.color.black));
        leftText = typedArray.getString(R.styleable.NavBar_leftText);
        rightText = typedArray.getString(R.styleable.NavBar_rightText);
        // Missing attributes yield null, which is replaced by an empty string for setText and
        // measuring.
        if (leftText == null) leftText = "";
        if (rightText == null) rightText = "";
        tabPadding = typedArray.getDimension(R.styleable.NavBar_tabPadding, 0f);
        applyStyle();
    }

    private void applyStyle() {
        container.setBackgroundColor(barColor);
        indicator.setBackgroundColor(lineColor);
        leftView.setText(leftText);
        rightView.setText(rightText);
        leftView.setTextColor(selectedTextColor);
        rightView.setTextColor(unselectedTextColor);
        float leftTextWidth = measureTextWidth(leftText);
        float rightTextWidth = measureTextWidth(rightText);
        ViewGroup.LayoutParams layoutParams = indicator.getLayoutParams();
        // E.g. a 1080px screen gives a 540px indicator.
        layoutParams.width = DeviceUtils.getScreenWidth(getContext()) / 2; //indicator is half the screen wide
        indicator.setLayoutParams(layoutParams);
        // Centres the indicator within the left half; with the width equal to half the screen this
        // is (540 - 540) / 2 = 0, and rightIndicatorX becomes 540 and the travel 540.
        leftIndicatorX = (DeviceUtils.getScreenWidth(getContext()) / 2 - layoutParams.width) / 2;//indicator movement xcoordinate starting point
        rightIndicatorX = DeviceUtils.getScreenWidth(getContext()) / 2 + leftIndicatorX;//indicator moving xcoordinate reached point
        indicatorTravel = rightIndicatorX - leftIndicatorX;//shift range

        indicator.setX(leftIndicatorX);
    }

    public void setLeftText(String text) {
        this.leftText = text;
        leftView.setText(this.leftText);
    }

    public void setRightText(String text) {
        this.rightText = text;
        rightView.setText(text);
    }

    public void animateIndicatorTo(float x) {
        animating = true;
        // Duration in ms is half the pixel distance, e.g. 540px takes 270ms, and a zero distance
        // gives a zero duration.
        ObjectAnimator animator = ObjectAnimator.ofFloat(indicator, "translationX",
                indicator.getX(), x).setDuration((long) Math.abs(x - indicator.getX()) / 2L);//indicator slide animation
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared only at the end, so further selection changes are blocked while the
                // slide runs.
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * moves the indicator in proportion to the given horizontal offset
     */
    public void setBarX(int x) {
        // Maps x as a fraction of the screen width onto the indicator's travel, e.g. screen 1080
        // and x 270 give 0.25 * 540 + 0 = 135, clamped to the two end positions. Ignored while
        // animating.
        if (!animating) {
            float delta = (float) x / DeviceUtils.getScreenWidth(getContext()) * indicatorTravel + leftIndicatorX; //(x/screenWidth)Moving percentage
            int extraX = (int) delta;//result float to int
            if (extraX < leftIndicatorX)
                extraX = (int) leftIndicatorX;
            if (extraX > rightIndicatorX)
                extraX = (int) rightIndicatorX;
            indicator.setX(extraX);
        }
    }

    public void setLeftTextViewSelected() {
        // A no-op when the left tab is already selected or a slide is running.
        if (selectedTab != TAB_LEFT && !animating) {
            selectedTab = TAB_LEFT;
            animateIndicatorTo(leftIndicatorX);
            leftView.setTextColor(selectedTextColor);
            rightView.setTextColor(unselectedTextColor);
        }
    }

    public void setRightTextViewSelected() {
        if (selectedTab != TAB_RIGHT && !animating) {
            selectedTab = TAB_RIGHT;
            animateIndicatorTo(rightIndicatorX);
            leftView.setTextColor(unselectedTextColor);
            rightView.setTextColor(selectedTextColor);
        }
    }

    /**
     * The listener is notified even when the selection did not change because the tab was already
     * selected or an animation was running.
     */
    public void setPosition(int pos) {
        if (pos == TAB_LEFT) {
            setLeftTextViewSelected();
            if (navChangeListener != null)
                navChangeListener.onNavChanged(TAB_LEFT);
        } else if (pos == TAB_RIGHT) {
            setRightTextViewSelected();
            if (navChangeListener != null)
                navChangeListener.onNavChanged(TAB_RIGHT);
        }
    }

    @Override
    public void onClick(View v) {
        // Like setPosition, this notifies the listener after every tab click, whether or not the
        // selection moved.
        switch (v.getId()) {
            case R.id.tv_left:
                setLeftTextViewSelected();
                if (navChangeListener != null)
                    navChangeListener.onNavChanged(TAB_LEFT);
                break;
            case R.id.tv_right:
                setRightTextViewSelected();
                if (navChangeListener != null)
                    navChangeListener.onNavChanged(TAB_RIGHT);
                break;
            default:
                break;
        }
    }

    public void setOnNavChangeListener(OnNavChangeListener listener) {
        navChangeListener = listener;
    }

    public interface OnNavChangeListener {
        public void onNavChanged(int position);
    }
}
