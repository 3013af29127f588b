package com.quarinor.zlapp.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The shared Wi-Fi screen's switch: a SwitchView whose click listener gets the SwitchView2.
 * A tap reports the click, then flips; the screen sets the status (10 on, 11 off) when the request ends.
 */
public class SwitchView2 extends SwitchView {

    public SwitchView2(Context context) {
        super(context);
    }

    public SwitchView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSwitchClickListener(final OnSwitchClickListener listener) {
        setOnSwitchClickListener(listener == null ? null : new SwitchView.OnSwitchClickListener() {
            @Override
            public void onSwitchClick(SwitchView view) {
                listener.onSwitchClick(SwitchView2.this);
            }
        });
    }

    public interface OnSwitchClickListener {
        void onSwitchClick(SwitchView2 view);
    }
}
