package com.quarinor.phicloud.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the full-screen player: reads the launching intent, then sets the layout and lets the
 * subclass bind its views and start its player. A subclass whose parseIntent answers false is
 * closed before any view exists.
 */
public abstract class BaseMyAty extends FragmentActivity {
    protected static final String TAG = "BaseMyAty";
    protected Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        intent = getIntent();
        if (!parseIntent()) {
            finish();
            return;
        }
        setContentView(getLayoutId());
        initViews();
        initPlayer();
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    /** Reads the intent's extras; false closes the screen. */
    protected boolean parseIntent() {
        return true;
    }

    protected abstract void initPlayer();

    public Activity getActivity() {
        return this;
    }
}
