/*
 * A LinearLayout whose constructors all chain into the three-argument one, which calls init; init
 * has no body, so the layout behaves just like LinearLayout.
 */
package com.quarinor.communitynative.adapters;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TagTypesLayout extends LinearLayout {

    public TagTypesLayout(Context context) {
        this(context, null);
    }

    public TagTypesLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagTypesLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

    }

}
