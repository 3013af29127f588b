package com.quarinor.phicloud.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The EditText of the search and password fields; the screens use it as a plain EditText.
 */
public class XEditText extends EditText {
    public XEditText(Context context) {
        super(context);
    }

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
