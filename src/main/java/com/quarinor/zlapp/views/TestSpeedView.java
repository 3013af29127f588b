/*
 * Shows a label above the center and a speed value below it, or three pulsing dots in place of the
 * value while a measurement runs. A state field picks the colors and content in onDraw: wait and
 * finish draw grey text, highlight draws the same text in orange, and loading draws the label plus
 * the dots. The dots animate because the loading branch calls invalidate during every draw and
 * each frame advances their alphas; the loop ends on the first frame after the state leaves
 * loading. Callers move the view through startLoading, finishMeasure or highlightResult, and
 * resetToWait, and set the value with setText.
 */
package com.quarinor.zlapp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.utils.DeviceUtils;

public class TestSpeedView extends View {

    /**
     * wait and finish render identically; highlight differs from them only in color.
     */
    enum SpeedMeasureState { wait, loading, finish, highlight }

    private String topText = "";
    private String valueText = "";
    private Paint topPaint;
    private Paint valuePaint;
    private Paint dotPaint;

    /**
     * The start phases 0, 100 and 200, with the first fading in and the other two fading out, keep
     * the three dots out of step. Every value is a multiple of 5, so each alpha lands exactly on
     * the 0 and 255 bounds that nextDotStep tests for equality.
     */
    private int firstDotAlpha = 0;
    private int secondDotAlpha = 100;
    private int thirdDotAlpha = 200;
    private int firstDotStep = 5;
    private int secondDotStep = -5;
    private int thirdDotStep = -5;

    private SpeedMeasureState measureState = SpeedMeasureState.wait;

    public TestSpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context, attrs);
        setBackgroundColor(0);
    }

    public TestSpeedView(Context context) {
        super(context);
        initPaints(context, null);
        setBackgroundColor(0);
    }

    public void setText(CharSequence text) {
        valueText = text.toString();
        // Any value that contains either zero-speed form is replaced whole by "0KB/s".
        if (valueText.contains("0.00 B/S") || valueText.contains("0B/s")) {
            valueText = "0KB/s";
        }
        postInvalidate();
    }

    /**
     * onDraw overwrites both paint colors in every state, so this color lasts only until the next
     * draw; the same holds for setColor.
     */
    public void setTextColor(int color) {
        topPaint.setColor(color);
        valuePaint.setColor(color);
        postInvalidate();
    }

    @Override

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(width, heightMeasureSpec));
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        if (measureState == SpeedMeasureState.wait) {
            topPaint.setColor(0xFF888888);
            valuePaint.setColor(0xFF888888);
            drawTopText(canvas);
            drawValueText(canvas);
        } else if (measureState == SpeedMeasureState.loading) {
            topPaint.setColor(0xFFFF8000);
            valuePaint.setColor(0xFFFF8000);
            drawTopText(canvas);
            drawLoadingDots(canvas);
            // Requests the next frame from inside the draw, which keeps the dots moving without a
            // timer.
            this.invalidate();
        } else if (measureState == SpeedMeasureState.finish) {
            topPaint.setColor(0xFF888888);
            valuePaint.setColor(0xFF888888);
            drawTopText(canvas);
            drawValueText(canvas);
        } else if (measureState == SpeedMeasureState.highlight) {
            topPaint.setColor(0xFFFF8000);
            valuePaint.setColor(0xFFFF8000);
            drawTopText(canvas);
            drawValueText(canvas);
        }
    }

    /**
     * Uses the same styleable indexes as the result view: 7 and 6 for the label size and color, 13
     * and 12 for the value size and color, and 5 and 11 for the label and value strings.
     */
    public void initPaints(Context context, AttributeSet attrs) {
        topPaint = new Paint();
        valuePaint = new Paint();
        dotPaint = new Paint();
        topPaint.setAntiAlias(true);
        valuePaint.setAntiAlias(true);
        dotPaint.setAntiAlias(true);
        topPaint.setStyle(Paint.Style.STROKE);
        valuePaint.setStyle(Paint.Style.STROKE);
        dotPaint.setStyle(Paint.Style.FILL);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Custom);
        topPaint.setTextSize(a.getDimension(7, DeviceUtils.spToPx(context, 18)));
        topPaint.setColor(a.getColor(6, 0xFFFF8000));

        valuePaint.setTextSize(a.getDimension(13, DeviceUtils.spToPx(context, 36)));
        valuePaint.setColor(a.getColor(12, 0xFFFF8000));

        // The dot color is fixed rather than read from attributes; only its alpha changes from
        // frame to frame.
        dotPaint.setColor(0xFFFF8000);

        String top = a.getString(5);
        topText = top != null ? top : "";
        String value = a.getString(11);
        valueText = value != null ? value : "";
        a.recycle();
    }

    public void drawTopText(Canvas canvas) {
        Paint.FontMetrics topTextMetrics = topPaint.getFontMetrics();
        float topTextWidth = topPaint.measureText(topText);
        float topTextHeight = topTextMetrics.bottom - topTextMetrics.ascent;
        // The baseline is at (height - lineHeight) / 2, which keeps the label above the center: a
        // height of 300 and a line height of 25 give 137.5.
        canvas.drawText(topText,  (getWidth() - topTextWidth) * 0.5f, (getHeight() - topTextHeight) * 0.5f, topPaint);
    }

    public void drawValueText(Canvas canvas) {
        Paint.FontMetrics metrics = valuePaint.getFontMetrics();
        float textWidth = valuePaint.measureText(valueText);
        float textHeight = metrics.bottom - metrics.ascent;
        // The baseline is one value line below the center: a height of 300 and a line height of 50
        // give 200.
        canvas.drawText(valueText,  (getWidth() - textWidth) * 0.5f, getHeight() * 0.5f + textHeight, valuePaint);
    }

    public void drawLoadingDots(Canvas canvas) {
        Paint.FontMetrics metrics = valuePaint.getFontMetrics();
        float textHeight = metrics.bottom - metrics.ascent;

        dotPaint.setAlpha(firstDotAlpha);
        // The dots are 4dp circles 13dp apart, at y = height/2 + 0.75 of the value line height,
        // close to where the value text would sit.
        canvas.drawCircle(getWidth() * 0.5f - DeviceUtils.dpToPx(getContext(), 13),
                (getHeight() + textHeight * 1.5f) * 0.5f,
                DeviceUtils.dpToPx(getContext(), 4),
                dotPaint);
        dotPaint.setAlpha(secondDotAlpha);
        canvas.drawCircle(getWidth() * 0.5f,
                (getHeight() + textHeight * 1.5f) * 0.5f,
                DeviceUtils.dpToPx(getContext(), 4),
                dotPaint);
        dotPaint.setAlpha(thirdDotAlpha);
        canvas.drawCircle(getWidth() * 0.5f + DeviceUtils.dpToPx(getContext(), 13),
                (getHeight() + textHeight * 1.5f) * 0.5f,
                DeviceUtils.dpToPx(getContext(), 4),
                dotPaint);

        // Each step is chosen before it is added, so an alpha at 255 moves to 250 and one at 0
        // moves to 5. The second dot, for example, falls from 100 to 0 in 20 frames and then
        // rises.
        firstDotStep = nextDotStep(firstDotAlpha, firstDotStep);
        firstDotAlpha += firstDotStep;
        secondDotStep = nextDotStep(secondDotAlpha, secondDotStep);
        secondDotAlpha += secondDotStep;
        thirdDotStep = nextDotStep(thirdDotAlpha, thirdDotStep);
        thirdDotAlpha += thirdDotStep;
    }

    // Reverses the fade direction once the alpha reaches either bound.
    public int nextDotStep(int alpha, int step) {
        if (alpha == 255) {
            return -5;
        } else if (alpha == 0) {
            return 5;
        } else {
            return step;
        }
    }

    public void startLoading() {
        measureState = SpeedMeasureState.loading;
        this.invalidate();
    }

    /**
     * Requests no redraw. While loading, the already pending frame draws the finish state; from
     * any other state, the change shows at the next redraw.
     */
    public void finishMeasure() {
        measureState = SpeedMeasureState.finish;
    }

    public void highlightResult() {
        measureState = SpeedMeasureState.highlight;
        postInvalidate();
    }

    public void resetToWait() {
        measureState = SpeedMeasureState.wait;
        postInvalidate();
    }

    public void setColor(int color) {
        topPaint.setColor(color);
        valuePaint.setColor(color);
        postInvalidate();
    }

}
