/*
 * Shows the clear icon in the right compound-drawable slot only while the box holds text. init
 * sizes the icon and installs a watcher that rechecks after every change. Releasing a touch over
 * the icon empties the box, and that fires the watcher, which hides the icon again.
 */
package com.quarinor.communitynative.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.quarinor.communitynative.R;

/**
 * An edit box with a clear button at its right end while it holds text; a tap on the button
 * empties it.
 */
public class EditTextClear extends AppCompatEditText {
    private Drawable mClearDrawable;

    public EditTextClear(Context context) {
        super(context);
        init();
    }

    public EditTextClear(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditTextClear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mClearDrawable = getResources().getDrawable(R.mipmap.icon_delete);
        // The icon is a square 1.2 times the text size: 16 px text gives 19.2, cut to 19 px by the
        // cast.
        int size = (int) (getTextSize() * 1.2f);
        mClearDrawable.setBounds(0, 0, size, size);
        updateClearButton();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void updateClearButton() {
        // Keeps the left, top and bottom drawables the view already has and swaps only the right
        // one.
        Drawable[] drawables = getCompoundDrawables();
        boolean show = getText() != null && getText().length() > 0;
        setCompoundDrawables(drawables[0], drawables[1], show ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The hit strip runs the full height and starts the icon's width plus the right padding in
        // from the right edge: width 600, padding 20 and icon 19 accept x from 561 up.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - mClearDrawable.getBounds().width()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
