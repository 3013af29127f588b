/*
 * Draws two translucent white waves that scroll sideways as a looping animation. A posted Runnable
 * advances the shared phase every 30 ms and redraws while running is set. onDraw paints the
 * fainter back wave, with a slower and offset phase, under the front wave. startWave creates the
 * paints if initWave was not called, and detaching stops the loop so no frame stays posted.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Two white sine waves rolling along the bottom of the router status header.
 * initWave() sets up the paints, startWave() starts the roll; it stops when detached.
 */
public class WaveView extends View {

    private static final long FRAME_DELAY = 30;

    private final Path path = new Path();
    private Paint frontPaint;
    private Paint backPaint;
    private float phase;
    private boolean running;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            phase += 0.12f;
            invalidate();
            if (running) {
                postDelayed(this, FRAME_DELAY);
            }
        }
    };

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initWave() {
        frontPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        frontPaint.setColor(0x66FFFFFF);
        backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backPaint.setColor(0x33FFFFFF);
    }

    public void startWave() {
        if (frontPaint == null) {
            initWave();
        }
        // The running flag keeps a second startWave from posting another frame loop, which would
        // make the waves move twice as fast.
        if (!running) {
            running = true;
            post(frame);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        removeCallbacks(frame);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until the paints exist, nothing is drawn.
        if (frontPaint == null) {
            return;
        }
        // The back wave moves at 0.7 times the front's speed and starts 1.5 radians ahead, so the
        // two curves do not line up.
        drawWave(canvas, backPaint, phase * 0.7f + 1.5f);
        drawWave(canvas, frontPaint, phase);
    }

    private void drawWave(Canvas canvas, Paint paint, float shift) {
        int w = getWidth();
        int h = getHeight();
        // One full sine period spans the width. With a height of 40 the curve swings between 10
        // and 30 around y 20. Math.max keeps the division defined when the width is 0.
        float amplitude = h / 4f;
        path.reset();
        // The path starts and ends at the bottom corners, so closing it fills the whole area under
        // the curve.
        path.moveTo(0, h);
        for (int x = 0; x <= w; x += 4) {
            float y = (float) (h / 2f + amplitude * Math.sin(2 * Math.PI * x / Math.max(1, w) + shift));
            path.lineTo(x, y);
        }
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, paint);
    }
}
