/*
 * Shows a loading spinner: a centered ImageView that draws a ProgressDrawable, which runs only
 * while the view is VISIBLE. showWithAnimation slides the view down from one height above into
 * place, and dismissWithAnimation slides it back up and then sets it to GONE, each over 50 ms. The
 * isAnimating and dimissed flags handle overlapping calls: a show that arrives during any
 * animation is dropped, while a dismiss that arrives during an animation is deferred and runs when
 * a show animation ends.
 */
package com.quarinor.communitynative.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quarinor.communitynative.R;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;

/**
 * 加载等待控件.
 */

public class LoadingImageView extends RelativeLayout {
    private ImageView imageView;
    ProgressDrawable mProgressDrawable;
    /**
     * True while either slide animation runs; it blocks new shows and defers dismisses.
     */
    private volatile boolean isAnimating = false;
    /**
     * Set when a dismiss is requested mid-animation; only the end of the show animation reads it
     * and clears it.
     */
    private volatile boolean dimissed = false;
    private static final long ANIMATOR_DURING = 50;

    public LoadingImageView(Context context) {
        super(context);
        initView(context, null);
    }

    public LoadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public LoadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {

        // Reads the spinner size as a dp integer, defaulting to 40. For example, 40 dp at a
        // density of 3 gives a 120 px square.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.LoadingImageView);
        int size = ta.getInteger(R.styleable.LoadingImageView_size, 40);
        LayoutParams lp = new LayoutParams(DensityUtil.dp2px(size), DensityUtil.dp2px(size));
        // Copies the size into new params with CENTER_IN_PARENT so the spinner stays centered
        // however large this layout is.
        LayoutParams lpImageView = new LayoutParams((ViewGroup.LayoutParams) lp);
        lpImageView.addRule(CENTER_IN_PARENT);

        imageView = new ImageView(context);
        imageView.animate().setInterpolator(new LinearInterpolator());
        addView(imageView, lpImageView);

        mProgressDrawable = new ProgressDrawable();
        mProgressDrawable.setColor(-10066330);
        imageView.setImageDrawable(mProgressDrawable);
        // The drawable starts only if the view is already visible when it is built; later
        // visibility changes are handled by setVisibility.
        if (getVisibility() == VISIBLE) {
            mProgressDrawable.start();
        }
        // The TypedArray is recycled only after the size has been read.
        ta.recycle();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            mProgressDrawable.start();
        } else {
            mProgressDrawable.stop();
        }
    }

    public void showWithAnimation() {
        // A show that arrives during a dismiss animation is dropped here as well, so the view can
        // still end up GONE.
        if (isAnimating) {
            return;
        }

        isAnimating = true;
        setVisibility(VISIBLE);

        // Uses the current height as the starting offset; if the view has not been laid out yet,
        // the height is 0 and the view simply appears without sliding.
        ObjectAnimator in = ObjectAnimator.ofFloat(this, "translationY", -getHeight(), 0);
        in.setDuration(ANIMATOR_DURING);
        in.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the flag before running any deferred dismiss, because
                // dismissWithAnimation would otherwise defer itself again.
                isAnimating = false;
                if (dimissed) {
                    dimissed = false;
                    dismissWithAnimation();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        in.start();
    }

    public void dismissWithAnimation() {
        // During an animation the request is only recorded, and the end of the show animation runs
        // it later.
        if (isAnimating) {
            dimissed = true;
            return;
        }
        isAnimating = true;

        ObjectAnimator out = ObjectAnimator.ofFloat(this, "translationY", 0, -getHeight());
        out.setDuration(ANIMATOR_DURING);
        out.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Setting GONE also stops the drawable through the setVisibility override.
                // translationY is left at minus the height, which matches the start value of the
                // next show.
                setVisibility(GONE);
                isAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        out.start();
    }
}
