package com.quarinor.zlapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;

/**
 * The "+ add" row that the device and rule lists put in their footer. The screen sets its title
 * and click listener.
 */
public class AddTimeSettingBtnView extends TextView {

    public AddTimeSettingBtnView(Context context) {
        this(context, null);
    }

    public AddTimeSettingBtnView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER_VERTICAL);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        setTextColor(getResources().getColor(R.color.theme));
        setClickable(true);
    }

    public void setTitleText(String title) {
        setText("+  " + title);
    }
}
