/*
 * setProgress may be called from any thread: it clamps the value, stores it under the lock and
 * requests a redraw with postInvalidate. onDraw then paints a grey full ring, the blue progress
 * arc over it, and the centred percentage.
 */
package com.quarinor.phicloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring filled clockwise to the progress (0..100), with the percentage in its middle.
 */
public class RoundProgressBar extends View {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = context.getResources().getDisplayMetrics().density;
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(4 * d);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(14 * d);
        text.setColor(0xff2d8cf0);
    }

    public synchronized void setProgress(int progress) {
        // Clamped to the ring's range: 150 shows as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = ring.getStrokeWidth() / 2;
        // Inset by half the stroke width so the ring's outer edge stays inside the view.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        ring.setColor(0xffdddddd);
        canvas.drawArc(oval, 0, 360, false, ring);
        ring.setColor(0xff2d8cf0);
        // The arc starts at 12 o'clock and runs clockwise; a progress of 25 sweeps 90 degrees, to
        // 3 o'clock.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, ring);
        // Subtracting half of descent plus ascent centres the glyphs vertically on the middle of
        // the view.
        canvas.drawText(progress + "%", getWidth() / 2f, getHeight() / 2f - (text.descent() + text.ascent()) / 2, text);
    }
}
