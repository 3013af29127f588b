/*
 * Single-button tips dialog that cannot be cancelled by back key or outside touch, so it closes
 * only through the sure button or a call from code. It works with DialogManager: hide, the sure
 * click and detachment each clear its lock through setLocked(false). show and hide both do nothing
 * once the context is a finishing or destroyed activity. Setters fill title, content, intro,
 * button text and two optional images, most returning this for chaining.
 */
package com.quarinor.zlapp.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.manager.DialogManager;

/**
 * 提示弹窗.
 */

public class TipsDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;

    private Button sureButton;

    private Button extraButton;

    private TextView contentView;

    private TextView introView;

    private TipsClickCallback callback;

    private Context context;

    /**
     * TipsDialog.
     *
     * @param context content.
     */
    public TipsDialog(Context context) {
        // Uses the ZLDialogBind style; the themed constructor applies the same non-cancellable
        // settings.
        super(context, R.style.ZLDialogBind);
        this.context = context;
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        initView();
    }

    public TipsDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        initView();
    }

    /**
     * Only the sure button gets a listener; the two images are looked up by showImage when set.
     */
    void initView() {
        setContentView(R.layout.layout_list_tips_dialog);
        this.titleView = (TextView) findViewById(R.id.tv_title);
        this.contentView = (TextView) findViewById(R.id.tv_content);
        this.introView = (TextView) findViewById(R.id.tv_intro);
        this.sureButton = (Button) findViewById(R.id.bt_sure);

        this.sureButton.setOnClickListener(this);
    }

    public TipsDialog setIntroText(int introId) {
        this.introView.setText(introId);
        return this;
    }

    public TipsDialog setTitleText(int titleId) {
        this.titleView.setText(titleId);
        return this;
    }

    public TipsDialog setButtonText(int buttonId) {
        this.sureButton.setText(buttonId);
        return this;
    }

    /**
     * Returns whatever text the content view currently holds, as a String.
     */
    public String getContentText() {
        return contentView.getText().toString();
    }

    /**
     * @param contentId id
     * @return TipsDialog
     */
    public TipsDialog setContentText(int contentId) {
        this.contentView.setText(contentId);
        if (this.contentView.getVisibility() != View.VISIBLE) {
            this.contentView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * @param gravity gravity
     * @return this
     */
    public TipsDialog setContentGravity(int gravity) {
        this.contentView.setGravity(gravity);
        return this;
    }

    public void setTitleVisible(boolean titleVisible) {
        this.titleView.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * @param contentText content.
     * @return instance.
     */
    public TipsDialog setContentText(CharSequence contentText) {
        this.contentView.setText(contentText);
        if (this.contentView.getVisibility() != View.VISIBLE) {
            this.contentView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    @Override
    public void show() {
        // Only a context that is itself an Activity is checked; a wrapped one skips the check and
        // the dialog shows. isDestroyed is guarded to API 17 and up, where it exists.
        boolean isActivityFinish = false;
        if (context instanceof Activity) {
            isActivityFinish =
                    ((Activity) context).isFinishing() || (Build.VERSION.SDK_INT >= 17 && ((Activity) context)
                            .isDestroyed());
        }

        if (getContext() == null || isActivityFinish) {
            return;
        }
        if (!this.isShowing()) {
            super.show();
        }
    }

    @Override
    public void hide() {
        // The lock is cleared before the finishing check, so it is released even when dismiss is
        // skipped.
        DialogManager.getInstance();
        DialogManager.setLocked(false);
        boolean isActivityFinish = false;
        if (context instanceof Activity) {
            isActivityFinish =
                    ((Activity) context).isFinishing() || (Build.VERSION.SDK_INT >= 17 && ((Activity) context)
                            .isDestroyed());
        }

        if (getContext() == null || isActivityFinish) {
            return;
        }
        if (this.isShowing()) {
            super.dismiss();
        }
    }

    public void setTipsClickCallback(TipsClickCallback callback) {
        setCallback(callback);
    }

    public TipsDialog setTitleText(CharSequence title) {
        this.titleView.setText(title);
        return this;
    }

    public TipsDialog setMessageRes(int contentId) {
        return setContentText(contentId);
    }

    /** The picture above the title. */
    public void setTipImageRes(int resId) {
        showImage(R.id.iv_tip, resId);
    }

    /** The picture of the step in progress, under the message. */
    public void setProgressImageRes(int resId) {
        showImage(R.id.iv_progress, resId);
    }

    /**
     * Sets the image and reveals the view, looking the view up on each call.
     */
    private void showImage(int viewId, int resId) {
        ImageView imageView = (ImageView) findViewById(viewId);
        imageView.setImageResource(resId);
        imageView.setVisibility(View.VISIBLE);
    }

    public void setCallback(TipsClickCallback callback) {
        this.callback = callback;
    }

    /**
     * Dismisses and clears the DialogManager lock before onSure, so the lock is already free when
     * the callback runs.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        DialogManager.getInstance();
        DialogManager.setLocked(false);
        switch (v.getId()) {
            case R.id.bt_sure:
                if (this.callback != null) {
                    this.callback.onSure();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Releases the lock again on detach, covering a window removed without hide or a click.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DialogManager.getInstance();
        DialogManager.setLocked(false);
        dismiss();
    }

    /**
     * TipsClickCallback.
     */
    public interface TipsClickCallback {
        /**
         * Called after the dialog is dismissed and the lock released.
         */
        void onSure();
    }
}
