/*
 * Base activity that gives subclasses a fixed setup order, status-bar styling on Lollipop and
 * later, a reusable loading dialog, and finishing on an AppExitEvent. It also forwards activity
 * results to UMShareAPI. onCreate does not call init(), so a subclass calls it itself once its
 * content view is set. The status-bar helpers do nothing below API 21.
 */
package com.quarinor.communitynative.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.events.AppExitEvent;
import com.quarinor.communitynative.views.TipDialog;
import com.quarinor.communitynative.views.ViiLoadingDialog;
import com.umeng.socialize.UMShareAPI;

import org.greenrobot.eventbus.Subscribe;

public class BaseActivity extends AppCompatActivity {

    protected boolean needSpecialColor = false;
    protected ViiLoadingDialog mLoadingDialog;
    protected TipDialog mTipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Runs the hooks in a fixed order: views first, then workers, then the default non-full-screen
     * status bar, so initStatusBar(boolean) overrides see a built view tree.
     */
    protected void init() {
        initViews();
        initWorkers();
        initStatusBar();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void setStatusBarBackground(int color) {

    }

    /**
     * 初始化控件
     */
    protected void initViews() {

    }

    /**
     * 初始化
     */
    protected void initWorkers() {

    }

    /**
     * The default picks the non-full-screen branch, which colors the bar with R.color.theme.
     */
    protected void initStatusBar() {
        initStatusBar(false);
    }

    /**
     * Skips everything below Lollipop, because Window.setStatusBarColor exists only from API 21.
     */
    protected void initStatusBar(boolean isFullScreen) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isFullScreen) {
                // Content is laid out under the status bar, and the bar is made transparent so
                // that content shows through it.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            } else {
                // setStatusBarColor only takes effect while FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is
                // set and FLAG_TRANSLUCENT_STATUS is cleared, so these two calls must come first.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getWindow().setStatusBarColor(getResources().getColor(R.color.theme));
            }
        }
    }

    /**
     * Sets up the flags for a custom bar color but applies none; follow it with
     * setSpecialStatusBarBg(int) to pick the color.
     */
    protected void setSpecialStatusBarBg() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * bg is a color resource id resolved through getResources(), not a raw ARGB value.
     */
    protected void setSpecialStatusBarBg(int bg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(bg));
        }
    }

    /**
     * One dialog is created lazily and reused across calls; only the label changes on each call.
     */
    public void showLoadingDialog(String labelText) {
        if (getApplicationContext() != null) {
            if (mLoadingDialog == null) {
                mLoadingDialog = new ViiLoadingDialog(this);
            }
            mLoadingDialog.setLabel(labelText);
            mLoadingDialog.show();
        }
    }

    /**
     * Any exception from dismissing is printed and swallowed, so callers can hide the dialog
     * without checking activity state first.
     */
    public void hideLoadingDialog() {
        try {
            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isTipDialogShowing() {
        return mTipDialog != null && mTipDialog.isShowing();
    }

    /**
     * Each activity of this type that receives an AppExitEvent finishes itself.
     */
    @Subscribe
    public void onEventMainThread(AppExitEvent event) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed on to UMShareAPI after the normal handling, so share flows started
        // from this activity get their results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
