/*
 * Dialog with a title line and a progress bar that starts at 0; outside touches do not cancel it.
 * Progress access is tied to visibility: setProgress changes nothing and getProgress returns 0
 * while the dialog is not showing. Cancelling it walks the dialog context down to its Activity and
 * finishes that Activity.
 */
package com.quarinor.zlapp.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;

public class ProgressBarDialog extends Dialog {

    private TextView titleView;
    private ProgressBar progressBar;

    public ProgressBarDialog(Context context) {
        super(context, R.style.AlertDialogProgress);
        setCanceledOnTouchOutside(false);
        initView();
    }

    public ProgressBarDialog(Context context, int resId) {
        super(context, resId);
        setCanceledOnTouchOutside(false);
        initView();

    }

    void initView() {
        setContentView(R.layout.dialog_progress_zl);
        titleView = (TextView) findViewById(R.id.dialog_progress_zl_title);
        progressBar = (ProgressBar) findViewById(R.id.dialog_progress_zl_progressbar);
        progressBar.setProgress(0);
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Context context = getContext();
                // Unwraps base contexts until an Activity or a non-wrapper is reached. If the
                // chain ends without an Activity, nothing is finished.
                while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                    context = ((ContextWrapper) context).getBaseContext();
                }
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    activity.finish();
                }

            }
        });
    }

    /**
     * Makes the title visible and returns this for chaining.
     */
    public ProgressBarDialog setTitleText(CharSequence msg) {
        titleView.setText(msg);
        if (titleView.getVisibility() != View.VISIBLE) {
            titleView.setVisibility(View.VISIBLE);
        }

        return this;
    }

    @Override
    public void show() {

        // An open dialog is not shown again.
        if (!isShowing()) {
            super.show();
        }

    }

    /**
     * 如果dialog没有显示,不作任何处理
     */
    public void setProgress(int progress) {
        // For example, setProgress(40) before show is lost; after show, the same call makes
        // getProgress return 40.
        if (isShowing()) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * 返回当前进度值,如果dialog没有显示,则返回0
     */
    public int getProgress() {
        if (isShowing()) {
            return progressBar.getProgress();
        }
        return 0;
    }


    @Override
    public void hide() {
        // hide maps to dismiss, so the window is removed rather than just made invisible.
        if (isShowing()) {
            super.dismiss();
        }
    }

}
