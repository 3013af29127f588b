/*
 * A NumberPicker whose EditText child gets black text and is made non-focusable, applied as each
 * child is added. The three addView overloads all hand the new child to styleEditText, so the
 * styling happens whichever overload adds it.
 */
package com.quarinor.zlapp.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

public class CustomNumberPicker extends NumberPicker {
    public CustomNumberPicker(Context context) {
        super(context);
    }

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addView(View child) {
        super.addView(child);
        styleEditText(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        styleEditText(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        styleEditText(child);
    }

    /**
     * Views that are not EditText pass through unchanged; turning off focus keeps the text field
     * from taking focus for editing.
     */
    public void styleEditText(View v) {
        if (v instanceof EditText) {
            ((EditText) v).setTextColor(Color.BLACK);
            ((EditText) v).setFocusable(false);
        }
    }

}
