/*
 * Two-button confirm dialog with an optional toggle row, built from one layout whose sure, cancel
 * and row views all send clicks into the single onClick switch. Callers set text and visibility
 * through chainable setters or their alias methods, register either or both callback kinds, then
 * show it. The row's selected flag is the only state carried between clicks: a sure or cancel
 * press reports it to the checked callback and then clears it, so each showing starts unselected.
 */
package com.quarinor.zlapp.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;

public class ConfirmDialog2 extends Dialog implements View.OnClickListener {
    private TextView titleView;

    private Button cancelButton;

    private Button sureButton;

    private LinearLayout checkboxLayout;

    private TextView contentView;

    private ConfirmClickCallback callback;

    private ConfirmCheckedCallback checkedCallback;

    /**
     * Default theme; a touch outside the window does not cancel it, unlike the themed constructor
     * below.
     */
    public ConfirmDialog2(Context context) {
        super(context, R.style.ZLDialog);
        this.setCanceledOnTouchOutside(false);
        initViews();
    }

    public ConfirmDialog2(Context context, int themeResId) {
        super(context, themeResId);
        this.setCanceledOnTouchOutside(true);
        initViews();
    }

    /**
     * Runs in each constructor before any setter can be called, since every setter uses a view
     * found here; the row itself, not a checkbox widget, holds the toggled state through
     * View.setSelected.
     */
    void initViews() {
        setContentView(R.layout.layout_confirm_dialog);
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
     * Dismisses before the superclass detach handling whenever the window goes away.
     */
    @Override
    public void onDetachedFromWindow() {
        dismiss();
        super.onDetachedFromWindow();
    }

    /**
     * Sets the text and forces the content view visible even if it was hidden; returns this so
     * calls can chain.
     */
    public ConfirmDialog2 setContent(int contentId) {
        contentView.setText(contentId);
        if (contentView.getVisibility() != View.VISIBLE) {
            contentView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public ConfirmDialog2 setContent(CharSequence contentText) {
        contentView.setText(contentText);
        if (contentView.getVisibility() != View.VISIBLE) {
            contentView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public void setTitleVisible(boolean titleVisible) {
        titleView.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
    }

    public void showCheckbox() {
        checkboxLayout.setVisibility(View.VISIBLE);
    }

    public void reserved(int visibility) {
    }

    public void setButtonTexts(int sureTextId, int cancelTextId) {
        sureButton.setText(sureTextId);
        cancelButton.setText(cancelTextId);
    }

    @Override
    public void setTitle(int titleId) {
        titleView.setText(titleId);
    }

    public ConfirmDialog2 setMessageRes(int contentId) {
        return setContent(contentId);
    }

    public ConfirmDialog2 setMessage(CharSequence contentText) {
        return setContent(contentText);
    }

    /** false hides the title line. */
    public void setFlag(boolean showTitle) {
        setTitleVisible(showTitle);
    }

    public void showCheckBox() {
        showCheckbox();
    }

    public void setButtonRes(int sureTextId, int cancelTextId) {
        setButtonTexts(sureTextId, cancelTextId);
    }

    public void setConfirmClickCallback(ConfirmClickCallback callback) {
        setCallback(callback);
    }

    public void setConfirmCheckedCallback(ConfirmCheckedCallback checkedCallback) {
        setCheckedCallback(checkedCallback);
    }

    /**
     * Does nothing when already showing, so a second call while visible has no effect.
     */
    @Override
    public void show() {
        if (!this.isShowing()) {
            super.show();
        }
    }

    /**
     * Unlike Dialog.hide, this dismisses the dialog, and only while it is showing.
     */
    @Override
    public void hide() {
        if (this.isShowing()) {
            super.dismiss();
        }

    }

    public void setCallback(ConfirmClickCallback callback) {
        this.callback = callback;
    }

    public void setCheckedCallback(ConfirmCheckedCallback checkedCallback) {
        this.checkedCallback = checkedCallback;
    }

    /**
     * Sure runs the callbacks and then dismisses; cancel dismisses first and then runs them. Both
     * read the row's flag before clearing it, e.g. a row tapped once reports true and is then
     * reset to false.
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

            // Each tap flips the flag: unselected, tap, selected, tap, unselected.
            case R.id.ll_checkbox:
                checkboxLayout.setSelected(!checkboxLayout.isSelected());
                break;

            default:
                break;
        }
    }

    /**
     * Plain callback, told only which button was pressed.
     */
    public interface ConfirmClickCallback {
        void onConfirm();

        void onCancel();
    }

    /**
     * Callback that also receives whether the toggle row was selected at the press.
     */
    public interface ConfirmCheckedCallback {
        void onConfirm(boolean selected);

        void onCancel(boolean selected);
    }

}
