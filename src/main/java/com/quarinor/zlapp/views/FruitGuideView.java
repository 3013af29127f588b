package com.quarinor.zlapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.utils.AppPreferences;

/**
 * Dimmed overlay over the account centre that points at the points fruit. It starts hidden; the
 * main screen shows it while the guide is unread, and a tap closes it and marks it read.
 */
public class FruitGuideView extends FrameLayout implements View.OnClickListener {

    public FruitGuideView(Context context) {
        this(context, null);
    }

    public FruitGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xB3000000);
        TextView tip = new TextView(context);
        tip.setText(R.string.fruit_guide_tip);
        tip.setTextColor(getResources().getColor(R.color.white));
        tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tip.setGravity(Gravity.CENTER);
        addView(tip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(this);
        setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        setVisibility(GONE);
        AppPreferences.getInstance().setSapientialFruitGuide(true);
    }
}
