/*
 * Shows a one-button message dialog that back presses and outside touches cannot close, so the
 * confirm button is the user's only way out. The text setters return the dialog for chaining, and
 * the confirm listener runs before the dialog dismisses.
 */
package com.quarinor.zlapp.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;

public class CommonOneDialog extends Dialog implements View.OnClickListener {

    private Button sureButton;
    private OnSureClickListener listener;
    private TextView contentText;

    public CommonOneDialog(Context context) {
        super(context, R.style.ZLDialog);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
    }

    /**
     * A custom theme keeps the same non-cancelable rules.
     */
    public CommonOneDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
    }

    private void initView() {
        this.setContentView(R.layout.layout_common_one_dialog);
        contentText=(TextView) findViewById(R.id.tv_content);
        sureButton = (Button) findViewById(R.id.bt_sure);

        sureButton.setOnClickListener(this);
    }

    /**
     * Makes the text visible in case the layout starts it hidden, so setting text alone is enough
     * to show it.
     */
    public CommonOneDialog setContentTextRes(int resId) {
        contentText.setText(resId);
        if (contentText.getVisibility()!=View.VISIBLE){
            contentText.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public CommonOneDialog setContentText(CharSequence charSequence) {
        contentText.setText(charSequence);
        if (contentText.getVisibility()!=View.VISIBLE){
            contentText.setVisibility(View.VISIBLE);
        }
        return this;
    }
    
    /**
     * Unlike the content setters, this one does not return the dialog for chaining.
     */
    public void setSureTextRes(int resId) {
    	sureButton.setText(resId);
	}
    @Override
    public void show() {
        if (!isShowing()) {
            super.show();
        }
    }

    /**
     * Hiding here dismisses the dialog, and does nothing when it is not showing.
     */
    @Override
    public void hide() {
        if (isShowing()) {
            super.dismiss();
        }
    }

    public void setOnSureClickListener(OnSureClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

        // onSure runs while the dialog is still showing; dismiss follows even when no listener is
        // set.
        switch (v.getId()) {
            case R.id.bt_sure:
                if (null != listener) {
                    listener.onSure();
                }
                dismiss();
                break;
            default:
                break;
        }
    }


    public interface OnSureClickListener {
        void onSure();
    }
}
