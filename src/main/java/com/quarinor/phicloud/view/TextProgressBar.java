/*
 * Lets the platform draw the horizontal bar, then paints the percentage centred on top of it.
 */
package com.quarinor.phicloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar with its percentage written across it.
 */
public class TextProgressBar extends ProgressBar {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextProgressBar(Context context) {
        this(context, null);
    }

    public TextProgressBar(Context context, AttributeSet attrs) {
        // Passing the horizontal style attribute makes this a horizontal bar even without a style
        // in the layout.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        paint.setColor(0xff333333);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer percentage, truncated: 37 of 200 gives 18%. A max of 0 shows 0% instead of
        // dividing by zero.
        String text = (getMax() == 0 ? 0 : getProgress() * 100 / getMax()) + "%";
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
