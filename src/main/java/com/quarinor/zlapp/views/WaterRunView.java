package com.quarinor.zlapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quarinor.cloud.soho.router.R;

/**
 * Pull-to-refresh drop of the list header. While pulling (state 11) it is a circle that grows
 * with the pulled height; at state 10 (release to refresh) it turns to the theme colour and
 * pulses until the state changes.
 */
public class WaterRunView extends View {

    public static final int STATE_READY = 10;
    public static final int STATE_NORMAL = 11;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int state = STATE_NORMAL;
    private int waitRadius;
    private float pulse;

    private final Runnable pulseFrame = new Runnable() {
        @Override
        public void run() {
            pulse = (pulse + 0.1f) % 1f;
            invalidate();
            if (state == STATE_READY) {
                postDelayed(this, 40);
            }
        }
    };

    public WaterRunView(Context context) {
        super(context);
    }

    public WaterRunView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setState(int state) {
        this.state = state;
        removeCallbacks(pulseFrame);
        pulse = 0;
        if (state == STATE_READY) {
            post(pulseFrame);
        }
        invalidate();
    }

    /** The pulled height of the header, which sizes the drop. */
    public void setWaitRadius(int radius) {
        this.waitRadius = radius;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(pulseFrame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float max = Math.min(getWidth(), getHeight()) / 2f;
        float radius = Math.min(max, waitRadius / 4f);
        if (radius <= 0) {
            return;
        }
        paint.setColor(getResources().getColor(state == STATE_READY ? R.color.theme : R.color.gray));
        if (state == STATE_READY) {
            radius = radius * (0.85f + 0.15f * pulse);
        }
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
    }
}
