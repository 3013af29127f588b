/*
 * A RelativeLayout that inflates the view_end_bottom layout into itself, so that fixed layout can
 * be placed from XML or built in code.
 */
package com.quarinor.communitynative.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.quarinor.communitynative.R;

public class BottomEndView extends RelativeLayout {
    public BottomEndView(Context context) {
        this(context, null);
    }

    public BottomEndView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomEndView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Passing this as the root attaches the inflated children directly to this view.
        View.inflate(getContext(), R.layout.view_end_bottom, this);
    }
}
