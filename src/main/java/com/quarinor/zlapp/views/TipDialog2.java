/*
 * Non-cancelable tip with a title, a message, an optional image and one confirm button. The
 * constructors inflate the layout and register the dialog for the button. Most setters are aliases
 * that forward to setTitleText, setButtonText or setContent and return this for chaining. show and
 * hide do nothing when the stored context is a finishing or destroyed Activity or the showing
 * state already matches, and hide also clears the DialogManager lock. A button click dismisses,
 * clears the lock and then calls the ClickListener. Detaching from the window clears the lock
 * again.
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

public class TipDialog2 extends Dialog implements View.OnClickListener {

    /**
     * Kept from the constructor; show and hide check it, not getContext, for the Activity
     * lifecycle.
     */
    private Context context;

    private TextView titleView;

    private TextView contentView;

    private Button sureButton;

    private Button extraButton;

    private ClickListener listener;


    public TipDialog2(Context context) {
        super(context, R.style.ZLDialog);
        this.context = context;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
    }

    public TipDialog2(Context context, int resId) {
        super(context, resId);
        this.context = context;
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView();
    }

    void initView() {
        setContentView(R.layout.layout_tip_dialog);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        sureButton = (Button) findViewById(R.id.bt_sure);

        sureButton.setOnClickListener(this);
    }


    public TipDialog2 setTitleText(int resId) {
        titleView.setText(resId);
        return this;
    }

    public TipDialog2 setButtonText(int resId) {
        sureButton.setText(resId);
        return this;
    }

    /**
     * Returns the message as a String, for example the last value passed to any setContent alias.
     */
    public String getContent() {
        return contentView.getText().toString();
    }

    /**
     * Both setContent overloads make the message line visible, so it shows after any call.
     */
    public TipDialog2 setContent(int resId) {
        contentView.setText(resId);
        if (contentView.getVisibility() != View.VISIBLE) {
            contentView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public TipDialog2 setContentGravity(int gravity) {
        contentView.setGravity(gravity);
        return this;
    }

    public void setTitleVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden title takes no space in the layout.
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public TipDialog2 setContent(CharSequence content) {
        contentView.setText(content);
        if (contentView.getVisibility() != View.VISIBLE) {
            contentView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public TipDialog2 setTitleRes(int resId) {
        return setTitleText(resId);
    }

    public TipDialog2 setButtonRes(int resId) {
        return setButtonText(resId);
    }

    public TipDialog2 setMessageRes(int resId) {
        return setContent(resId);
    }

    public TipDialog2 setMessage(CharSequence message) {
        return setContent(message);
    }

    public TipDialog2 setMessageText(CharSequence message) {
        return setContent(message);
    }

    public String getMessage() {
        return getContent();
    }

    /** false hides the title line. */
    public void setFlag(boolean showTitle) {
        setTitleVisible(showTitle);
    }

    /** Shows the picture above the message. */
    public void setImageRes(int resId) {
        // Looks the view up on each call. Once made visible, the image stays visible for the life
        // of the dialog.
        ImageView imageView = (ImageView) findViewById(R.id.iv_tip);
        imageView.setImageResource(resId);
        imageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {

        if (getContext() == null) {
            return;
        }
        // Uses the stored constructor context for the lifecycle checks. A finishing or destroyed
        // Activity, or an already open dialog, skips the show.
        if (context != null && context instanceof Activity) {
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
        // The lock is cleared before any check, so even a hide that returns early releases it.
        DialogManager.setLocked(false);
        if (getContext() == null) {
            return;
        }
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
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
        // Dismissing and unlocking happen before the listener runs, so the callback sees the
        // dialog closed and the lock released.
        this.dismiss();
        DialogManager.setLocked(false);
        switch (v.getId()) {

            case R.id.bt_sure:
                if (listener != null) {
                    listener.onClick();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clears the lock for removals that go through neither onClick nor hide.
        DialogManager.setLocked(false);
        dismiss();

    }
    public interface ClickListener {
        void onClick();
    }

    /**
     * A tip that only needs to know the user confirmed it.
     */
    public interface OnConfirmListener {
        void onConfirm();
    }
}
