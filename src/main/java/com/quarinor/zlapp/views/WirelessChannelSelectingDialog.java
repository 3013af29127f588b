/*
 * Bottom sheet with a channel picker and cancel and finish actions; finish passes the picker's
 * current channel to the listener, cancel only closes. The channel list must be set before the
 * first show, because onCreate hands it to the picker once. selectChannel reaches the picker
 * directly, so it only works after the dialog has been created, for example after show.
 */
package com.quarinor.zlapp.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;

import java.util.ArrayList;
import java.util.List;

public class WirelessChannelSelectingDialog extends Dialog implements View.OnClickListener {
    public static final String TAG = "WirelessChannelSelectingDialog";
    private WirelessChannelPickerView channelPicker;
    private TextView cancelView, finishView;
    private List<String> channelList;
    private OnChannelSelectedListener channelListener;


    public WirelessChannelSelectingDialog(Context context) {
        super(context);
        // An empty default means the picker still receives a list when setChannelList is never
        // called.
        channelList = new ArrayList<String>();
    }

    public void setOnChannelSelectedListener(OnChannelSelectedListener channelListener) {
        this.channelListener = channelListener;
    }

    /**
     * Only replaces the field; a picker that already exists keeps the list it was given.
     */
    public void setChannelList(List<String> channelList) {
        this.channelList = channelList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_wireless_channel_selecting_dialog);

        Window window = getWindow();
        // The dim flag is added but dimAmount 0 leaves the screen behind undarkened; full width
        // and bottom gravity place the sheet at the bottom edge.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.dimAmount = 0f;
        wlp.gravity = Gravity.BOTTOM;

        window.setAttributes(wlp);

        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        initViews();
    }

    private void initViews() {
        // Cancel only dismisses; finish reports the channel, then dismisses.
        cancelView = (TextView) findViewById(R.id.cancel);//取消
        finishView = (TextView) findViewById(R.id.finish);//确定
        channelPicker = (WirelessChannelPickerView) findViewById(R.id.wireless_channel_picker);

        cancelView.setOnClickListener(this);
        finishView.setOnClickListener(this);

        channelPicker.setChannelList(channelList);
        channelPicker.init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel: {
                dismiss();
                break;
            }
            case R.id.finish: {
                // Without a listener, finish just closes the dialog and the chosen channel is
                // dropped.
                if (channelListener != null) {
                    channelListener.onChannelSelected(channelPicker.getCurrentChannel());
                }
                dismiss();
                break;
            }
            default:
        }
    }

    /**
     * The picker is created in onCreate, so this must not be called before the dialog has been
     * created.
     */
    public void selectChannel(String channel) {
        channelPicker.setChannel(channel);
    }

    public interface OnChannelSelectedListener {
        void onChannelSelected(String channel);
    }
}
