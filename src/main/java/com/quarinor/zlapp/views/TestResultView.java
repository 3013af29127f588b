/*
 * Draws a result gauge: an open arc inside the padded bounds, a large text centered in those
 * bounds, and a smaller hint centered horizontally near the bottom, inside the arc's gap. Sizes,
 * colors, stroke width and starting strings come from the Custom styled attributes at
 * construction. Each setter swaps one value and schedules a redraw with postInvalidate, and the
 * view measures itself square from its width.
 */
package com.quarinor.zlapp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.utils.DeviceUtils;

public class TestResultView extends View {
    Paint textPaint;
    Paint hintPaint;
    Paint arcPaint;

    String hint = "";
    String text = "";

    int mLeftInset;
    int mTopInset;
    int mRightInset;
    float startAngle;
    float sweepAngle;

    public TestResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context, attrs);
        setBackgroundColor(0);
    }

    public TestResultView(Context context) {
        super(context);
        initPaints(context, null);
    }

    /**
     * Calls toString on the argument, so a null argument throws; pass an empty string to clear the
     * text.
     */
    public void setText(CharSequence text) {
        this.text = text.toString();
        postInvalidate();
    }

    public void setHint(CharSequence hint) {
        this.hint = hint.toString();
        postInvalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        postInvalidate();
    }

    public void setHintColor(int color) {
        hintPaint.setColor(color);
        postInvalidate();
    }

    public void setLineColor(int color) {
        arcPaint.setColor(color);
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is reused as the desired height, so the view asks to be square; with an exact
        // height spec, resolveSize returns that height instead.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(width, heightMeasureSpec));
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        RectF rectF = new RectF( 0 + getPaddingLeft(),
                                 0 + getPaddingTop(),
                                 getWidth() - getPaddingRight(),
                                 getHeight() - getPaddingBottom());
        // On the canvas, 135 degrees is lower left; sweeping 270 clockwise ends at 405, that is 45
        // degrees lower right, which leaves a 90-degree gap at the bottom.
        canvas.drawArc(rectF, 135, 270, false, arcPaint);

        Paint.FontMetrics hintMetrics = hintPaint.getFontMetrics();
        float hintWidth = hintPaint.measureText(hint);
        float hintHeight = hintMetrics.bottom - hintMetrics.ascent;
        // The baseline sits one hint line above the bottom edge: with height 300, bottom 5 and
        // ascent -20, the line is 25 tall and the baseline lands at 275.
        canvas.drawText(hint,  (getWidth() - hintWidth) * 0.5f, getHeight() - hintHeight, hintPaint);

        Paint.FontMetrics textMetrics = textPaint.getFontMetrics();
        // Centers the glyph box from the top metric to the bottom metric inside rectF: for rectF
        // 0..300 with top -40 and bottom 10, the box is 50 tall, its top lands at 125 and the
        // baseline at 165.
        float verticalPos = rectF.top + (rectF.bottom - rectF.top - textMetrics.bottom + textMetrics.top) * 0.5f - textMetrics.top;
        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, rectF.centerX(), verticalPos, textPaint);

    }

    void initPaints(Context context, AttributeSet attrs) {
        textPaint = new Paint();
        hintPaint = new Paint();
        arcPaint = new Paint();
        textPaint.setAntiAlias(true);
        hintPaint.setAntiAlias(true);
        arcPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.STROKE);
        hintPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStyle(Paint.Style.STROKE);

        // The indexes below are positions in the Custom styleable array; the defaults are 36sp
        // text, 18sp hint, a 1-pixel arc stroke and one shared grey.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Custom);
        textPaint.setTextSize(a.getDimension(13, DeviceUtils.spToPx(context, 36)));
        textPaint.setColor(a.getColor(12, 0xFF9A9A9A));

        hintPaint.setTextSize(a.getDimension(7, DeviceUtils.spToPx(context, 18)));
        hintPaint.setColor(a.getColor(6, 0xFF9A9A9A));

        arcPaint.setStrokeWidth(a.getDimension(9, 1));
        arcPaint.setColor(a.getColor(8,  0xFF9A9A9A));

        String value = a.getString(11);
        // A missing string becomes empty, so measureText and drawText never receive null.
        text = value != null ? value : "";
        value = a.getString(5);
        hint = value != null ? value : "";

        a.recycle();
    }

}
