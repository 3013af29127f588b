/*
 * Confirm dialog with a selectable row, inflated from the with-select layout and otherwise wired
 * like the two-button confirm dialog. The sure button, cancel button and row all report to one
 * onClick switch; the row's selected flag is the only state kept across clicks and is reported to
 * the checked callback, then cleared, on either button. Callers set text and visibility first,
 * register callbacks, then call show.
 */
package com.quarinor.zlapp.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;

public class ConfirmSelectDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;

    private Button cancelButton;

    private Button sureButton;

    private LinearLayout checkboxLayout;

    private TextView contentView;

    private ConfirmSelectClickCallback callback;

    private ConfirmSelectCheckedCallback checkedCallback;

    /**
     * Default theme with outside-touch cancel turned off; the themed constructor turns it on.
     */
    public ConfirmSelectDialog(Context context) {
        super(context, R.style.ZLDialog);
        this.setCanceledOnTouchOutside(false);
        initViews();
    }

    public ConfirmSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.setCanceledOnTouchOutside(true);
        initViews();
    }

    /**
     * Must finish before any setter runs, as each setter uses a view looked up here.
     */
    void initViews() {
        setContentView(R.layout.layout_confirm_with_select_dialog);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        checkboxLayout = (LinearLayout) findViewById(R.id.ll_checkbox);
        sureButton = (Button) findViewById(R.id.bt_sure);
        cancelButton = (Button) findViewById(R.id.bt_cancel);

        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        checkboxLayout.setOnClickListener(this);
    }

    /**
     * Detaching the window also dismisses the dialog before the superclass handles it.
     */
    @Override
    public void onDetachedFromWindow() {
        dismiss();
        super.onDetachedFromWindow();
    }

    /**
     * Sets text and reveals the content view if it was hidden; returns this so calls can chain.
     */
    public ConfirmSelectDialog setContent(int contentId) {
        contentView.setText(contentId);
        if (contentView.getVisibility() != View.VISIBLE) {
            contentView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public ConfirmSelectDialog setContent(CharSequence contentText) {
        contentView.setText(contentText);
        if (contentView.getVisibility() != View.VISIBLE) {
            contentView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public ConfirmSelectDialog setMessageRes(int contentId) {
        return setContent(contentId);
    }

    public void showCheckBox() {
        showCheckbox();
    }

    public void showCheckbox() {
        checkboxLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Takes a raw View visibility constant, e.g. View.INVISIBLE keeps the title's space while
     * View.GONE removes it.
     */
    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    public void setTitleVisible(boolean titleVisible) {
        titleView.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
    }

    public void setButtonTexts(int sureTextId, int cancelTextId) {
        sureButton.setText(sureTextId);
        cancelButton.setText(cancelTextId);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    /**
     * Ignores the call while already showing.
     */
    @Override
    public void show() {
        if (!this.isShowing()) {
            super.show();
        }
    }

    /**
     * Dismisses rather than hides, and only when showing.
     */
    @Override
    public void hide() {
        if (this.isShowing()) {
            super.dismiss();
        }

    }

    public void setCallback(ConfirmSelectClickCallback callback) {
        this.callback = callback;
    }

    public void setCheckedCallback(ConfirmSelectCheckedCallback checkedCallback) {
        this.checkedCallback = checkedCallback;
    }

    /**
     * Sure calls the callbacks before dismissing, cancel dismisses before calling them; both pass
     * the row flag as it stood, then reset it to false so the next showing starts unselected.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_sure:
                if (callback != null) {
                    callback.onConfirm();
                }
                if (checkedCallback != null) {
                    checkedCallback.onConfirm(checkboxLayout.isSelected());
                }
                checkboxLayout.setSelected(false);
                dismiss();
                break;

            case R.id.bt_cancel:
                dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
                if (checkedCallback != null) {
                    checkedCallback.onCancel(checkboxLayout.isSelected());
                }
                checkboxLayout.setSelected(false);
                break;

            // Toggles the row's selected flag on each tap.
            case R.id.ll_checkbox:
                checkboxLayout.setSelected(!checkboxLayout.isSelected());
                break;

            default:
                break;
        }
    }

    public interface ConfirmSelectClickCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * Receives the row's selected flag alongside which button was pressed.
     */
    public interface ConfirmSelectCheckedCallback {
        void onConfirm(boolean selected);

        void onCancel(boolean selected);
    }

}
