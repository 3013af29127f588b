/*
 * Dialog with a single text view. Tapping the text dismisses the dialog and then calls
 * ClickListener.OnSure. Both constructors run init, which sets the layout and finds the text view,
 * so setContent works right after construction. show returns without showing when the owning
 * Activity is finishing or destroyed, or when the dialog is already showing.
 */
package com.quarinor.communitynative.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.quarinor.communitynative.R;

/**
 * 点击dialog
 */

public class ClickDialog extends Dialog implements View.OnClickListener {
    private ClickListener mClickListener;


    public ClickDialog(Context context, int themeResId) {
        super(context, themeResId);
        init();
    }

    public ClickDialog(Context context) {
        super(context, R.style.ZLDialog);
        init();
    }

    private TextView mContentTextView;

    /**
     * 设置内容
     */
    public void setContent(String content) {
        mContentTextView.setText(content);
    }

    /**
     * 初始化
     */
    private void init() {
        // A touch outside the dialog cancels it without calling OnSure.
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.layout_click_dialog);
        mContentTextView = (TextView) findViewById(R.id.tv_content);
        mContentTextView.setOnClickListener(this);
    }

    @Override
    public void show() {
        if (getContext() != null) {
            Context context = getContext();
            // Unwraps ContextWrapper layers until an Activity is reached or no more wrappers
            // remain.
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (context instanceof Activity) {
                // isDestroyed exists only from API 17, so the version check comes before calling
                // it.
                if (((Activity) context).isFinishing() || ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        && ((Activity) context).isDestroyed())) {
                    return;
                }
            }
            // Repeated calls while the dialog is visible do nothing.
            if (isShowing()) {
                return;
            }
            super.show();
        }
    }

    /**
     * 设置点击监听
     */
    public void setClickListener(ClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, and the listener is notified afterwards.
        dismiss();
        if (mClickListener != null) {
            mClickListener.OnSure();
        }
    }

    public interface ClickListener {
        void OnSure();
    }
}
