/*
 * Single-action dialog whose content view, when tapped, dismisses it and then notifies a delete
 * callback; show declines to open once the owning activity is finishing or destroyed.
 */
package com.quarinor.zlapp.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;

public class DeleteDialog extends Dialog implements View.OnClickListener {

    private TextView contentView;
    private DeleteClickCallback callback;

    public DeleteDialog(Context context) {
        super(context, R.style.ZLDialog);
        initViews();
    }

    public DeleteDialog(Context context, int theme) {
        super(context, theme);
        initViews();
    }

    private void initViews() {
        this.setCanceledOnTouchOutside(true);
        setContentView(R.layout.layout_delete_dialog);

        contentView = (TextView) findViewById(R.id.tv_content);

        contentView.setOnClickListener(this);

    }

    @Override
    public void show() {
        // isDestroyed exists only from API 17, so older versions check isFinishing alone.
        boolean isActivityFinish = false;
        Activity activity = findActivity();
        if (activity != null) {
            isActivityFinish =
                    activity.isFinishing() || (Build.VERSION.SDK_INT >= 17 && activity
                            .isDestroyed());
        }

        if (getContext() == null || isActivityFinish) {
            return;
        }
        if (!this.isShowing()) {
            super.show();
        }
    }

    /**
     * Unwraps ContextWrapper layers until an Activity is found; returns null when the chain ends
     * without one, e.g. for an application context, and show then goes ahead.
     */
    private Activity findActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public void setCallback(DeleteClickCallback callback) {
        this.callback = callback;
    }

    /**
     * Every click reaches here from the one listened view; dismiss runs first, then the callback
     * if one is set.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        if (callback != null) {
            callback.onDelete();
        }
    }

    public interface DeleteClickCallback {
        void onDelete();
    }
}
