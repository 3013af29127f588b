/*
 * Shows and changes the guest Wi-Fi network: its SSID, an on/off switch bar and a circular view
 * that starts activation. GuestNetworkPresenter loads the network when the page opens and reports
 * through onObjectResult and onFlagResult. These forward to onGuestNetworkSuccess with id 1 for a
 * load and id 3 for a save, or to the failure and timeout handlers. The loaded status, SSID and
 * password are kept in guestInfo, which the switch save and the guest settings page both read.
 * After a successful save a 120 s countdown runs on the circle view until it returns to its idle
 * label.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.models.router.VistorNetworkGetModel;
import com.quarinor.zlapp.presenter.GuestNetworkPresenter;
import com.quarinor.zlapp.presenter.view.GuestNetworkView;
import com.quarinor.zlapp.presenter.view.ObjectBoolCallback;
import com.quarinor.zlapp.presenter.view.NetworkStatusView;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.ToastUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.RunningCircleDotView;
import com.quarinor.zlapp.views.SettingBar;
import com.quarinor.zlapp.views.SwitchView;

import java.util.LinkedHashMap;

/**
 * 来宾网络
 */
public class VistorNetworkFrament extends BaseFragment implements View.OnClickListener,
        NetworkStatusView, GuestNetworkView, ObjectBoolCallback, SwitchView.OnSwitchStatusChangeListener {
    private TextView nameText;
    private SettingBar switchBar;
    private GuestNetworkPresenter presenter;
    private RunningCircleDotView circleView;
    /**
     * Created anew on each successful save in onGuestNetworkSuccess.
     */
    private CountDownTimer countDownTimer;
    private TextView tipText;
    /**
     * Index 0 holds the status text, 1 the SSID and 2 the password. The array is filled only by a
     * successful load, so saves or navigation before then pass nulls.
     */
    private String[] guestInfo = new String[3];
    private boolean started = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vistor_network, container, false);
        view = initView(view);
        return view;
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        nameText = (TextView) view.findViewById(R.id.vistor_name);
        circleView = (RunningCircleDotView) view.findViewById(R.id.hc);
        circleView.setOnClickListener(this);
        // The circle is reset when the view is bound. It shows its idle label only after a load
        // succeeds.
        circleView.reset();
        switchBar = (SettingBar) view.findViewById(R.id.sb_switch);
        switchBar.setOnSwitchStatusChangeListener(this);
        tipText = (TextView) view.findViewById(R.id.vistor_tip);
    }


    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.visitor_net);
        // The right icon opens VistorSettingFrament through the iv_right case in onClick.
        rightImageView.setVisibility(View.VISIBLE);
        presenter = new GuestNetworkPresenter(this, this);
        // The result arrives through onObjectResult.
        presenter.loadGuestNetwork();
    }

    @Override
    public void onSwitchStatusChange(SwitchView view, int status) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hc:
                // Activation needs the switch to be on; otherwise only a hint toast appears.
                if (!switchBar.isSwitchOn()) {
                    ToastUtils.showToast(this.getActivity(), R.string.vistor_switch_tip);
                    return;
                }
                // Acts only while the circle shows the idle label that onGuestNetworkSuccess and
                // onFinish set, so taps during the countdown, when the circle shows seconds, are
                // ignored.
                if (circleView.getScore().equals("激活")) {
                    circleView.startRunning();
                    setGuestNetwork(true);
                }
                break;
            case R.id.sb_switch:
                // Params capture the switch state at tap time, before the dialog. The switch stays
                // disabled until the dialog is cancelled or the save returns.
                final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("STATUS", switchBar.isSwitchOn() ? "ON" : "OFF");
                params.put("SSID", guestInfo[1]);
                params.put("PASSWORD", guestInfo[2]);
                switchBar.setEnabled(false);
                showChoiceDialog(R.string.channel_message, R.string.sure, R.string.cancel,
                        new ConfirmDialog2.ConfirmClickCallback() {
                            @Override
                            public void onCancel() {
                                // Passes 11 when the switch reads on and 10 when it reads off,
                                // then re-enables the switch.
                                switchBar.setSwitchStatus(switchBar.isSwitchOn() ? 11 : 10);
                                switchBar.setEnabled(true);

                            }

                            @Override
                            public void onConfirm() {
                                presenter.saveGuestNetwork(params);
                            }
                        });

                break;
            case R.id.iv_back:
                FragmentStackUtils.goBack(this.getActivity());
                break;
            case R.id.iv_right:
                // Hands the current switch state and the cached SSID and password to the settings
                // page as arguments.
                VistorSettingFrament fragment = new VistorSettingFrament();
                Bundle bundle = new Bundle();
                bundle.putString("status", switchBar.isSwitchOn() ? "ON" : "OFF");
                bundle.putString("wifiname", guestInfo[1]);
                bundle.putString("wifipwd", guestInfo[2]);
                FragmentStackUtils.pushFragment(this.getActivity(), R.id.rootView, this, fragment, bundle);

                break;

        }
    }

    /**
     * 激活来宾网络
     */
    private void setGuestNetwork(boolean open) {
        // The request carries the single key GuestNetworkStart, set to "1" to open or "0"
        // otherwise.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        if (open) {
            params.put("GuestNetworkStart", "1");
        } else {
            params.put("GuestNetworkStart", "0");
        }
        presenter.saveGuestNetwork(params);
    }

    @Override
    public void onGuestNetworkSuccess(int id, Object result) {
        // Only a load (id 1) with a body updates the screen. A STATUS of 1 stores "ON" and passes
        // 10 to setSwitchStatus; any other status stores "OFF" and passes 11.
        if (id == 1 && result != null) {
            VistorNetworkGetModel.ResponseBean response = ((VistorNetworkGetModel.Response)
                    result).getRetGuestNetworkInfo();
            if (response != null) {
                guestInfo[0] = response.getSTATUS() == 1 ? "ON" : "OFF";
                guestInfo[1] = response.getSSID();
                guestInfo[2] = response.getPASSWORD();
                nameText.setText(guestInfo[1]);
                circleView.setScore("激活");
                switchBar.setSwitchStatus((response.getSTATUS() == 1) ? 10 : 11);
            }
        }
        // Re-enables the switch after every success, both load and save.
        switchBar.setEnabled(true);

        if (id == 3) {
            tipText.setVisibility(View.VISIBLE);
            // Counts down 120 000 ms, ticking every 1000 ms, and the circle shows whole seconds
            // left. For example, 119 500 ms left divides down to "119".
            countDownTimer = new CountDownTimer(120 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    circleView.setScore("" + millisUntilFinished / 1000);
                }

                @Override
                public void onFinish() {
                    // When the countdown finishes, the circle gets its idle label back, stops
                    // running and the tip is hidden.
                    countDownTimer.cancel();
                    circleView.setScore("激活");
                    circleView.stopRunning();
                    tipText.setVisibility(View.GONE);
                }
            };
            countDownTimer.start();
        }
    }


    @Override
    public void onGuestNetworkFail(int code, String msg) {
        // onFlagResult passes its action as the code here, and 101 gets its own message. Every
        // failure re-enables the switch.
        if (code == 101) {
            ToastUtils.showToast(this.getActivity(), R.string.wifi_not_support_chinese);
        } else {
            ToastUtils.showToast(this.getActivity(), R.string.set_fail);
        }
        switchBar.setEnabled(true);

    }

    @Override
    public void onGuestNetworkTimeout(int code, String msg) {
        // Also used by onObjectResult when the load returns no body.
        ToastUtils.showToast(this.getActivity(), R.string.net_timeout);
        switchBar.setEnabled(true);
    }

    @Override
    public void showLoading(int msg_id) {
        showDialog(msg_id);
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    /**
     * Shows the shared confirm dialog (popupWindow) with the message and both button texts.
     */
    private void showChoiceDialog(int messageId, int sureTextId, int cancelTextId,
            ConfirmDialog2.ConfirmClickCallback callback) {
        if (getActivity() == null) {
            return;
        }
        popupWindow = new ConfirmDialog2(getActivity());
        popupWindow.setContent(messageId);
        popupWindow.setButtonTexts(sureTextId, cancelTextId);
        popupWindow.setCallback(callback);
        popupWindow.show();
    }

    /**
     * GuestNetworkPresenter's query result: a body is the loaded guest network (id 1), none is a
     * failed query.
     */
    @Override
    public void onObjectResult(int action, Object result) {
        if (result != null) {
            onGuestNetworkSuccess(1, result);
        } else {
            onGuestNetworkTimeout(action, null);
        }
    }

    /**
     * GuestNetworkPresenter's save result: applied settings start the reboot countdown (id 3);
     * otherwise the failure is shown, 101 with its own message.
     */
    @Override
    public void onFlagResult(int action, boolean enabled, int count) {
        if (enabled) {
            onGuestNetworkSuccess(3, null);
        } else {
            onGuestNetworkFail(action, null);
        }
    }

    @Override
    public void updateLoadingTip(int msg_id) {
        // Changes the loading message by showing the dialog again with the new text id.
        showDialog(msg_id);
    }
}
