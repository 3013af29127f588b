/*
 * Cancelable one-line notice whose text is the only clickable target. initView inflates the layout
 * and registers the dialog as the text's click listener. A click dismisses the dialog, clears the
 * DialogManager lock and then calls the ClickListener set through setClickListener, if there is
 * one. show unwraps the dialog context down to its Activity and skips showing when that Activity
 * is finishing or destroyed or the dialog is already open. hide runs the same lifecycle checks,
 * but on getContext directly, before dismissing.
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
import com.quarinor.zlapp.manager.DialogManager;

public class NavDialog extends Dialog implements View.OnClickListener {

    private TextView contentView;
    private ClickListener listener;

    public NavDialog(Context context) {
        super(context, R.style.ZLDialog);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        initView();
    }

    public NavDialog(Context context, int resId) {
        super(context, resId);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        initView();
    }

    void initView() {
        setContentView(R.layout.layout_nav_dialog);
        contentView = (TextView) findViewById(R.id.tv_content);

        contentView.setOnClickListener(this);
    }

    /**
     * Both setContent overloads make the text visible and return this for chaining.
     */
    public NavDialog setContent(int resId) {
        contentView.setText(resId);
        if (contentView.getVisibility() != View.VISIBLE) {
            contentView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public NavDialog setContent(CharSequence content) {
        contentView.setText(content);
        if (contentView.getVisibility() != View.VISIBLE) {
            contentView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    @Override
    public void show() {
        if (getContext() == null) {
            return;
        }

        // Showing a window for a finishing or destroyed Activity is skipped. isDestroyed is only
        // available from API 17. The dialog's context wraps the Activity in its theme.
        Context context = getContext();
        // Each pass steps one base context down. The loop ends at the first Activity or at a
        // context that is not a ContextWrapper; the latter fails the instanceof test below, so the
        // lifecycle checks are skipped.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && activity.isDestroyed()) {
                return;
            }
        }

        if (isShowing()) {
            return;
        }

        super.show();
    }

    @Override
    public void hide() {
        if (getContext() == null) {
            return;
        }

        // There is no unwrapping here: when getContext is a themed wrapper, it is not an Activity,
        // and only the isShowing test guards the dismiss.
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            if (activity.isFinishing()) {
                return;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                    && activity.isDestroyed()) {
                return;
            }
        }

        if (!isShowing()) {
            return;
        }

        super.dismiss();
    }

    public void setClickListener(ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing and unlocking come first, so the callback runs with the dialog closed and the
        // DialogManager lock already released.
        this.dismiss();
        DialogManager.getInstance();
        DialogManager.setLocked(false);
        // Only tv_content has this dialog as its listener, so that id is the only one that reaches
        // the callback.
        switch (v.getId()) {
            case R.id.tv_content:
                if (listener != null) {
                    listener.onClick();
                }
                break;
            default:
                break;
        }
    }

    public interface ClickListener {
        void onClick();
    }
}
