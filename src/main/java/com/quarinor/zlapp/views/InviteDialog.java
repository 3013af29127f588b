/*
 * Invite dialog showing a loaded background image, a get button and a close icon, with outside
 * touches unable to dismiss it. Get notifies the callback, if set, and then dismisses; close
 * dismisses without notifying.
 */
package com.quarinor.zlapp.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.utils.ImageLoader2;

/**
 * 邀请.
 */

public class InviteDialog extends Dialog implements View.OnClickListener {
    private ImageView backgroundView;

    private ImageView closeButton;

    private Button getButton;

    private InviteClickCallback callback;

    /**
     * InviteDialog.
     *
     * @param context content
     */
    public InviteDialog(Context context) {
        // Uses the platform default dialog theme, not the app's dialog style.
        super(context);
        initViews();
    }

    /**
     * InviteDialog.
     *
     * @param context  content
     * @param themeResTyle style
     */
    public InviteDialog(Context context, int themeResTyle) {
        super(context, themeResTyle);
        initViews();
    }

    /**
     * Outside touches never dismiss, so only the two listened views or the back key close the
     * dialog; the background is loaded into iv_bg once per construction.
     */
    private void initViews() {
        this.setCanceledOnTouchOutside(false);
        setContentView(R.layout.layout_kcode_invite_dialog);
        this.getButton = (Button) findViewById(R.id.btn_get);
        this.closeButton = (ImageView) findViewById(R.id.iv_close);
        this.backgroundView = (ImageView) findViewById(R.id.iv_bg);
        ImageLoader2.loadResourceWithPlaceholder(getContext(), R.mipmap.bg_kcode_new, this.backgroundView, -1);

        getButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    public void setInviteClickCallback(InviteClickCallback callback) {
        setCallback(callback);
    }

    public void setCallback(InviteClickCallback callback) {
        this.callback = callback;
    }

    /**
     * The callback runs before dismiss, so it acts while the dialog is still showing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get:
                if (this.callback != null) {
                    this.callback.onGet();
                }
                dismiss();
                break;
            case R.id.iv_close:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * InviteClickCallback.
     */
    public interface InviteClickCallback {
        /**
         * Called only from the get button, never from close.
         */
        void onGet();
    }

}
