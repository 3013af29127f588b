package com.quarinor.zlapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Floating grid of options (such as Wi-Fi channels); a chosen option goes to the
 * OnOptionClickListener.
 */
public class FloatGridView extends GridView {

    public FloatGridView(Context context) {
        super(context);
    }

    public FloatGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnOptionClickListener {
        void onOptionSelected(String option);
    }
}
