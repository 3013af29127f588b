/*
 * Lets the user toggle option rows and confirm the choice. initView looks up three rows and two
 * buttons and registers the dialog as click listener for each. A row click flips that row's
 * selected state. Cancel dismisses. Confirm passes the four flags to the SelectListener, then
 * dismisses. Outside touches do not cancel, and show and hide act only when the showing state
 * calls for it.
 */
package com.quarinor.zlapp.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quarinor.cloud.soho.router.R;

public class OptionSelectDialog extends Dialog implements View.OnClickListener {


    /**
     * The rows double as the selection store: each row's View selected flag is the only record of
     * that choice, and confirm reads it back.
     */
    LinearLayout netOption;
    LinearLayout wifiOption;
    LinearLayout otherOption;
    LinearLayout adminOption;
    private Button cancelButton;
    private Button sureButton;
    private SelectListener listener;

    public OptionSelectDialog(Context context) {
        super(context, R.style.ZLDialog);
        setCanceledOnTouchOutside(false);
        initView();
    }

    public OptionSelectDialog(Context context, int resId) {
        super(context, resId);
        setCanceledOnTouchOutside(false);
        initView();

    }

    void initView() {
        setContentView(R.layout.layout_loading_dialog);
        netOption = (LinearLayout) findViewById(R.id.ll_net);
        netOption.setOnClickListener(this);
        wifiOption = (LinearLayout) findViewById(R.id.ll_wifi);
        wifiOption.setOnClickListener(this);
        adminOption = (LinearLayout) findViewById(R.id.ll_admin);
        adminOption.setOnClickListener(this);
        cancelButton = (Button) findViewById(R.id.bt_cancel);
        cancelButton.setOnClickListener(this);
        sureButton = (Button) findViewById(R.id.bt_sure);
        sureButton.setOnClickListener(this);

    }

    public void setSelectListener(SelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_net:
                // Flips the selected flag. An unselected row becomes selected, and the next click
                // clears it again.
                netOption.setSelected(netOption.isSelected() ? false : true);
                break;
            case R.id.ll_wifi:
                wifiOption.setSelected(wifiOption.isSelected() ? false : true);
                break;
            case R.id.ll_admin:
                adminOption.setSelected(adminOption.isSelected() ? false : true);
                break;
            case R.id.bt_cancel:
                super.dismiss();
                break;
            case R.id.bt_sure:
                if (listener != null) {
                    // The other flag is false whenever otherOption is null, since initView looks
                    // up only the net, wifi and admin rows.
                    listener.onSelect(netOption.isSelected(), wifiOption.isSelected(), otherOption != null && otherOption.isSelected(), adminOption.isSelected());
                }
                // Dismisses after notifying, even when no listener is set; the selection is then
                // not passed anywhere.
                super.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void show() {

        if (!isShowing()) {
            super.show();
        }
    }

    @Override
    public void hide() {
        // hide maps to dismiss, so the window is removed rather than just made invisible.
        if (isShowing()) {
            super.dismiss();
        }
    }

    public interface SelectListener {
        void onSelect(boolean net, boolean wifi, boolean other, boolean admin);
    }

}
