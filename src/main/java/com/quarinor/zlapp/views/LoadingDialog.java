/*
 * Modal loading indicator with an optional message line and a spinner icon. Each constructor
 * applies a theme, turns off cancel on outside touch and calls initView, so the view fields are
 * set before any setter runs. The setMessage overloads return the dialog for chaining. show makes
 * the icon visible after showing, and hide dismisses only while the stored Activity is still
 * alive, then hides the icon. Cancelling, for example with the back key, finishes the hosting
 * Activity.
 */
package com.quarinor.zlapp.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;

public class LoadingDialog extends Dialog {

    /**
     * Kept from the constructor: show and hide do nothing while it is null, and hide checks it for
     * a finishing or destroyed Activity.
     */
    Context context;
    TextView messageView;
    ImageView iconView;

    public LoadingDialog(Context context) {
        super(context, R.style.ZLDialog);
        setCanceledOnTouchOutside(false);
        this.context = context;
        initView();
    }

    public LoadingDialog(Context context, int resId) {
        super(context, resId);
        setCanceledOnTouchOutside(false);
        this.context = context;
        initView();

    }

    void initView() {
        setContentView(R.layout.layout_loading_dialog);
        messageView = (TextView) findViewById(R.id.tv_loading_dialog);
        iconView = (ImageView) findViewById(R.id.iv_loading);
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Only a context that is itself an Activity is finished; a wrapping context is not
                // unwrapped here, so cancelling then just closes the dialog.
                if (getContext() instanceof Activity) {
                    Activity activity = (Activity) getContext();
                    activity.finish();
                }

            }
        });
    }

    public LoadingDialog setMessage(int resId) {
        messageView.setText(resId);
        if (messageView.getVisibility() != View.VISIBLE) {
            messageView.setVisibility(View.VISIBLE);
        }

        return this;
    }

    /**
     * A null or empty message hides the line: the view is first made visible, then set to GONE
     * when TextUtils.isEmpty(msg) is true.
     */
    public LoadingDialog setMessage(CharSequence msg) {
        messageView.setText(msg);
        if (messageView.getVisibility() != View.VISIBLE) {
            messageView.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(msg)) {
            messageView.setVisibility(View.GONE);
        }

        return this;
    }

    @Override
    public void show() {
        if (context != null) {
            // An already open dialog is not shown again, but the icon is made visible either way.
            if (!isShowing()) {
                super.show();
            }
            iconView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void hide() {
        if (context == null) {
            return;
        }

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Dismissing a window whose Activity is finishing or destroyed is skipped. isDestroyed
            // exists only from API 17 (JELLY_BEAN_MR1), so older devices check isFinishing alone.
            if (activity.isFinishing()) {
                return;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && activity.isDestroyed()) {
                return;
            }
        }
        if (isShowing()) {
            super.dismiss();
        }

        if (iconView != null) {
            iconView.setVisibility(View.GONE);
        }
    }

}
