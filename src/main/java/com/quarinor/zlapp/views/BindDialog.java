/*
 * Shows a modal bind prompt with a confirm button, a close icon, a fixed picture and a content
 * text, and reports which of the two was tapped through a BindDialogListener. All views are found
 * once in initView during construction, so the text setters work before show is called. Each tap
 * dismisses the dialog before the listener runs.
 */
package com.quarinor.zlapp.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.utils.ImageLoader2;

public class BindDialog extends Dialog implements View.OnClickListener {

    private Button sureButton;
    private ImageView cancelButton;
    private ImageView bindImage;
    private BindDialogListener listener;
    private TextView contentText;

    /**
     * The default theme keeps outside touches from closing the dialog, while the theme constructor
     * below lets them close it.
     */
    public BindDialog(Context context) {
        super(context, R.style.ZLDialogBind);
        setCanceledOnTouchOutside(false);
        initView();
    }

    public BindDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        setContentView(R.layout.layout_bind_dialog);

        sureButton = (Button) findViewById(R.id.bt_sure);
        cancelButton = (ImageView) findViewById(R.id.bt_cancel);
        bindImage = (ImageView) findViewById(R.id.iv_bind);
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        contentText=(TextView) findViewById(R.id.tv_content);
        ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.bind_router, bindImage, -1);
        
    }

    public void setContentTextRes(int resId) {
		contentText.setText(resId);
	}
    
    /**
     * Calling show on a dialog that is already visible does nothing.
     */
    @Override
    public void show() {
        if (!isShowing()) {
            super.show();
        }
    }

    /**
     * Hiding here dismisses the dialog rather than only hiding its window, and does nothing when
     * it is not showing.
     */
    @Override
    public void hide() {
        if (isShowing()) {
            super.dismiss();
        }
    }

    /**
     * Both this and setOnBindDialogListener write the one listener field, so the last call wins.
     */
    public void setBindDialogListener(BindDialogListener listener) {
        setOnBindDialogListener(listener);
    }

    public void setTipsRes(int resId) {
        setContentTextRes(resId);
    }

    public void setOnBindDialogListener(BindDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the listener runs with the dialog already closed; with no
        // listener set a tap only closes it.
        dismiss();
        switch (v.getId()) {
            case R.id.bt_cancel:
                if (null != listener) {
                    listener.onCancel();
                }
                break;
            case R.id.bt_sure:
                if (null != listener) {
                    listener.onSure();
                }
                break;
            default:
                break;
        }
    }

    public interface BindDialogListener {
        void onSure();

        void onCancel();
    }

    /**
     * The answer to a bind prompt: bind now, or not.
     */
    public interface Callback {
        void onBind();

        void onCancel();
    }
}
