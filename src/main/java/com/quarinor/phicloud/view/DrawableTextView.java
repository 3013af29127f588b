/*
 * Draws an input field so that its left compound drawable and its hint are centered together
 * horizontally.
 */
package com.quarinor.phicloud.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * @Description 左侧图片与提示文字整体居中显示的输入框
 */
public class DrawableTextView extends EditText {
    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Index 0 is the left drawable; without one, the field draws normally.
        Drawable drawable = getCompoundDrawables()[0];
        if (drawable != null) {
            CharSequence hint = getHint();
            String hintString = hint == null ? "" : hint.toString();
            // The shift is always measured from the trimmed hint, even after text is typed.
            float textWidth = getPaint().measureText(hintString.trim());
            int drawablePadding = getCompoundDrawablePadding();
            int newDrawableWidth = drawable.getIntrinsicWidth();// 图片的宽度
            int bodyWidth = newDrawableWidth + drawablePadding + (int) textWidth;
            canvas.save();
            // Shifts everything drawn, typed text included, by half the free width. In a 300-pixel
            // field with a 40-pixel drawable, 10 pixels of padding and a 90-pixel hint, the body
            // is 140 pixels and the shift is 80.
            canvas.translate((getWidth() - bodyWidth) / 2, 0);// 左右居中显示
        }
        super.onDraw(canvas);
    }
}
