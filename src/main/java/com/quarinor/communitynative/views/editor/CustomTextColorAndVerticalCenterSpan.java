package com.quarinor.communitynative.views.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;

/**
 * Draws its text at its own size (in sp) and colour, centred on the line's height, for a small
 * label inside a larger text (a reward, a "go to question" link).
 */
public class CustomTextColorAndVerticalCenterSpan extends ReplacementSpan {
    private final float mTextSize;
    private final int mColor;

    public CustomTextColorAndVerticalCenterSpan(Context context, int textSizeSp, int color) {
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                context.getResources().getDisplayMetrics());
        mColor = color;
    }

    private TextPaint spanPaint(Paint paint) {
        TextPaint textPaint = new TextPaint(paint);
        textPaint.setTextSize(mTextSize);
        textPaint.setColor(mColor);
        return textPaint;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return (int) spanPaint(paint).measureText(text, start, end);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        TextPaint textPaint = spanPaint(paint);
        Paint.FontMetricsInt fm = textPaint.getFontMetricsInt();
        float baseline = (top + bottom) / 2f - (fm.descent + fm.ascent) / 2f;
        canvas.drawText(text, start, end, x, baseline, textPaint);
    }
}
