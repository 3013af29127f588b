/*
 * A two-button confirmation dialog built from layout_confirm_dialog, with a title, a content text,
 * a sure button and a cancel button. Callers set the texts and colors and register an
 * OnConfirmButtonClickListener. Each button press dismisses the dialog and notifies the listener:
 * cancel dismisses before calling onCancel, while sure calls onSure before dismissing. The show
 * and hide overrides check isShowing first, so repeated calls have no effect.
 */
package com.quarinor.communitynative.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarinor.communitynative.R;

/**
 * 确认dialog.
 */

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private TextView mTitleTextView;
    private TextView mContentTextView;
    private Button mCancelButton;
    private Button mSureButton;
    private OnConfirmButtonClickListener mConfirmListener;

    /**
     * Uses the ZLDialog style and stops touches outside the dialog from cancelling it.
     */
    public ConfirmDialog(Context context) {
        super(context, R.style.ZLDialog);
        setCanceledOnTouchOutside(false);
        initWidget();
    }

    /**
     * Lets the caller pick the theme and, unlike the one-argument constructor, lets a touch
     * outside the dialog cancel it.
     */
    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
        setCanceledOnTouchOutside(true);
        initWidget();
    }

    void initWidget() {
        setContentView(R.layout.layout_confirm_dialog);
        mTitleTextView = (TextView) findViewById(R.id.tv_title);
        mContentTextView = (TextView) findViewById(R.id.tv_content);
        mSureButton = (Button) findViewById(R.id.bt_sure);
        mCancelButton = (Button) findViewById(R.id.bt_cancel);
        mSureButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
    }

    public void hideTitleView() {
        mTitleTextView.setVisibility(View.GONE);

    }

    /**
     * Sets the text, makes the content view visible if it was hidden, and returns this so calls
     * can be chained.
     */
    public ConfirmDialog setContentText(int resId) {
        mContentTextView.setText(resId);
        if (mContentTextView.getVisibility() != View.VISIBLE) {
            mContentTextView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public ConfirmDialog setContentText(CharSequence text) {
        mContentTextView.setText(text);
        if (mContentTextView.getVisibility() != View.VISIBLE) {
            mContentTextView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * left goes to the sure button and right to the cancel button.
     */
    public void setButtonText(int left, int right) {
        mSureButton.setText(left);
        mCancelButton.setText(right);
    }

    /**
     * The mapping is the reverse of setButtonText: leftColor goes to the cancel button and
     * rightColor to the sure button.
     */
    public void setCancelButtonColor(int leftColor, int rightColor) {
        mCancelButton.setTextColor(leftColor);
        mSureButton.setTextColor(rightColor);
    }

    @Override
    public void setTitle(int text) {
        mTitleTextView.setText(text);
    }


    @Override
    public void show() {
        if (!isShowing()) {
            super.show();
        }
    }


    @Override
    public void hide() {
        if (isShowing()) {
            super.dismiss();
        }
    }

    public interface OnConfirmButtonClickListener {
        void onCancel();

        void onSure();
    }

    public void setOnConfirmButtonClickListener(OnConfirmButtonClickListener listener) {
        mConfirmListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_cancel) {
            dismiss();
            if (mConfirmListener != null) {
                mConfirmListener.onCancel();
            }
        } else if (id == R.id.bt_sure) {
            if (mConfirmListener != null) {
                mConfirmListener.onSure();
            }
            dismiss();
        }
    }
}
