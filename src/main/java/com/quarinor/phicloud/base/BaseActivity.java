/*
 * Base activity that empties the window's content area and puts in a vertical LinearLayout with a
 * CustomTitle bar at the top, so anything a subclass passes to setContentView sits below that
 * title. onCreate turns off the window title, builds this layout and then locks the screen to
 * portrait. The class also sends local broadcasts and manages two loading dialogs, one plain and
 * one with a message, each created on first use. getResources returns resources reset to a default
 * configuration.
 */
package com.quarinor.phicloud.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.phicloud.R;
import com.quarinor.phicloud.util.DialogUtils;
import com.quarinor.phicloud.view.CustomTitle;

/**
 * 所有ACTIVITY的基类
 * 
 */
public class BaseActivity extends FragmentActivity implements
        View.OnClickListener {
    /**
     * Set to this in onCreate and null before then.
     */
    public Context context;
    /**
     * Parent of the title bar and of all subclass content; it is created in initLayout, so calling
     * setContentView before super.onCreate would fail on a null layout.
     */
    private LinearLayout contentLayout;
    private Dialog progressDialog;
    private Dialog progressTextDialog;

    /**
     * Wraps the action string in an otherwise empty Intent; LocalBroadcastManager delivers it only
     * to receivers registered within this app's process.
     */
    public void sendLocalBroadcast(String intentName) {
        Intent intent = new Intent(intentName);
        sendLocalBroadcast(intent);
    }

    public void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public CustomTitle customTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is added, so this has to come
        // before initLayout.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        context = this;
        initLayout();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void initLayout() {
        ViewGroup rootContainer = (ViewGroup) findViewById(android.R.id.content);
        // Clears android.R.id.content so that the layout built here is its only child.
        rootContainer.removeAllViews();

        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        rootContainer.addView(contentLayout);

        // Public so subclasses can reach it; it is added first, so it stays at the top of the
        // vertical layout.
        customTitle = new CustomTitle(this);
        customTitle.setVisibility(View.VISIBLE);
        customTitle.setBackgroundColor(this.getResources().getColor(
                R.color.title_bar_bg));

        contentLayout.addView(customTitle);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflating with contentLayout as the root attaches the new views as its children, after
        // the title bar, instead of replacing the window content.
        LayoutInflater.from(context).inflate(layoutResID, contentLayout);
    }

    @Override
    public void setContentView(View view) {
        contentLayout.addView(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Empty default, so subclasses override it only when they register this activity as a
     * listener.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Created once and reused; calling again while it is showing does nothing.
     */
    public void showProgressDialog() {
        if (this != null) {
            if (progressDialog == null) {
                progressDialog = DialogUtils.createLoadingDialog(this);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    public void showProgressTextDialog(String str) {
        if (this != null) {
            // The message is only passed when the dialog is created, so an existing dialog is
            // dismissed and rebuilt; each call therefore shows its own text.
            if (progressTextDialog != null) {
                progressTextDialog.dismiss();
                progressTextDialog = null;
            }
            if (progressTextDialog == null) {
                progressTextDialog = DialogUtils.createLoadingDialogWithMessage(
                        this, str);
            }

            progressTextDialog.show();
        }
    }

    public void dismissTextProgressDialog() {
        if (progressTextDialog != null && progressTextDialog.isShowing()) {
            progressTextDialog.dismiss();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 自定义设置对话框文字
     */
    public void setProgressDialogText(String str) {
        // Does nothing until showProgressDialog has created the dialog at least once.
        if (progressDialog == null) {
            return;
        }
        TextView customMsg = (TextView) progressDialog
                .findViewById(R.id.id_tv_loadingmsg);

        // A visible dialog gets the given text, while a hidden one is reset to the default loading
        // text, so the next show does not carry an old message.
        if (progressDialog != null && progressDialog.isShowing()) {
            customMsg.setText(str);
        } else {
            customMsg.setText("正在加载");
        }
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // setToDefaults sets fontScale to 1 among other defaults, so text ignores the system
        // font-size setting. This runs on every getResources call, including the colour lookup in
        // initLayout.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }
}
