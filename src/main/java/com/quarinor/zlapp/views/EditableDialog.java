/*
 * Dialog holding a clearable text field, a tip line and sure/cancel buttons, passing the field's
 * text to the callback on sure. show fixes the window at 266 dp wide with wrapped height, and each
 * button press hands off to the callback, closes the soft keyboard and dismisses. A press outside
 * the window also closes the keyboard. A callback has to be set before either button is pressed,
 * since onClick calls it without a null check.
 */
package com.quarinor.zlapp.views;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.utils.DeviceUtils;

/**
 * 包含输入框的弹框.
 */

public class EditableDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;

    private Button cancelButton;

    private Button sureButton;

    private DeletableEditText editText;

    private TextView tipView;

    private EditClickCallback callback;

    /**
     * EditableDialog.
     *
     * @param context content
     */
    public EditableDialog(final Context context) {
        super(context, R.style.ZLDialog);
        this.setCanceledOnTouchOutside(true);
        initViews();
    }

    /**
     * EditableDialog.
     *
     * @param context      content
     * @param themeResTyle style
     */
    public EditableDialog(final Context context, final int themeResTyle) {
        super(context, themeResTyle);
        this.setCanceledOnTouchOutside(true);
        initViews();
    }

    /**
     * Both buttons share this class's onClick; the field, title and tip are only written through
     * the setters below.
     */
    private void initViews() {
        setContentView(R.layout.layout_editable_dialog);
        titleView = (TextView) findViewById(R.id.tv_title);
        editText = (DeletableEditText) findViewById(R.id.det_edit_content);
        tipView = (TextView) findViewById(R.id.tv_edit_tip);
        sureButton = (Button) findViewById(R.id.bt_sure);
        cancelButton = (Button) findViewById(R.id.bt_cancel);

        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void setTitle(final int titleId) {
        titleView.setText(titleId);
    }

    /**
     * setTip.
     *
     * @param hintId hintId.
     */
    public void setTip(final int hintId) {
        tipView.setText(hintId);
    }

    /**
     * setButtonTexts.
     *
     * @param sureTextId   sureTextId
     * @param cancelTextId cancelTextId.
     */
    public void setButtonTexts(final int sureTextId, final int cancelTextId) {
        sureButton.setText(sureTextId);
        cancelButton.setText(cancelTextId);
    }

    /**
     * setContent.
     *
     * @param content content.
     */
    public void setContent(final String content) {
        editText.setContent(content);
    }

    /**
     * After the superclass detach, hide dismisses only if the dialog still reports showing.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hide();
    }

    /**
     * Closes the keyboard on a press outside the window but still returns the superclass result,
     * so outside-cancel handling is unchanged.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (isShowing() && isTouchOutside(getContext(), event)) {
            DeviceUtils.hideSoftInput(getContext(), getWindow().getDecorView());
        }
        return super.onTouchEvent(event);
    }

    /**
     * True only for ACTION_DOWN outside the window with a decor view already created;
     * peekDecorView avoids creating one.
     */
    private boolean isTouchOutside(final Context context, final MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_DOWN && isOutsideDecorView(context, event) && getWindow()
                .peekDecorView() != null;
    }

    /**
     * Coordinates are relative to the window; the slop margin counts near-edge touches as inside.
     * E.g. slop 16 and width 700: x of -10 or 710 is inside, -20 or 720 is outside.
     */
    private boolean isOutsideDecorView(final Context context, final MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int slop = ViewConfiguration.get(context).getScaledWindowTouchSlop();
        final View decorView = getWindow().getDecorView();
        return x < -slop || y < -slop || x > (decorView.getWidth() + slop) || y > (decorView.getHeight() + slop);
    }

    /**
     * 显示.
     */
    @Override
    public void show() {
        // Sizing is applied before super.show so the first layout already uses the 266 dp width;
        // the check keeps a second call from reapplying it or reshowing.
        if (!this.isShowing()) {
            final WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.width = DeviceUtils.dpToPx(getContext(), 266.0f);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Clears decor padding so the content fills the set width.
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setAttributes(layoutParams);
            super.show();
        }
    }

    /**
     * 隐藏.
     */
    @Override
    public void hide() {
        if (this.isShowing()) {
            super.dismiss();
        }
    }

    /**
     * Callback first, then the keyboard is closed against the clicked view and the dialog
     * dismissed; a click on any other view skips the callback but still does both.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.bt_sure:
                callback.onSureClick(editText.getContent());
                break;
            case R.id.bt_cancel:
                callback.onCancelClick();
                break;
            default:
                break;
        }
        DeviceUtils.hideSoftInput(getContext(), v);
        hide();
    }

    public void setEditClickCallback(EditClickCallback callback) {
        setCallback(callback);
    }

    public void setText(String content) {
        setContent(content);
    }

    public void setButtonRes(int sureTextId, int cancelTextId) {
        setButtonTexts(sureTextId, cancelTextId);
    }

    public void setCallback(EditClickCallback callback) {
        this.callback = callback;
    }

    /**
     * EditClickCallback.
     */
    public interface EditClickCallback {
        /**
         * Receives the field's content at the moment sure was pressed.
         */
        void onSureClick(final String editContent);

        void onCancelClick();
    }

}
