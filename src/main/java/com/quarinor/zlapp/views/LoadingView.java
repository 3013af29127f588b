/*
 * Spins a fixed loading image by drawing it rotated about its center. A runnable adds one step to
 * the angle, redraws and reposts itself; it is started when the view is attached to a window and
 * removed when it is detached, so the spin only runs while the view is on screen.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quarinor.cloud.soho.router.R;

/**
 * VII项目，加载视图。
 */
public class LoadingView extends ImageView {

    /**
     * Delay in milliseconds between steps; with a 30 degree step, one full turn takes 12 steps,
     * about 1.2 seconds.
     */
    private static final int ROTATION_DURATION = 100;

    private static final float ROTATION_STEP = 30;

    private Runnable rotateRunnable;

    private float rotationAngle;

    public LoadingView(Context context) {
        super(context);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setImageResource(R.mipmap.vii_loading_bg);
        rotateRunnable = new Runnable() {
            @Override
            public void run() {
                rotationAngle += ROTATION_STEP;
                // Keeps the angle in [0, 360): for example 330 + 30 = 360 wraps back to 0.
                rotationAngle = rotationAngle < 360 ? rotationAngle : rotationAngle - 360;
                invalidate();
                postDelayed(this, ROTATION_DURATION);
            }
        };
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.rotate(rotationAngle, getWidth() / 2, getHeight() / 2);
        super.onDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Posted rather than run directly, so the first step happens on the next pass of the UI
        // thread.
        post(rotateRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(rotateRunnable);
    }
}
