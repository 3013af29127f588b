/*
 * Shows the router's 2.4 GHz and 5 GHz Wi-Fi channels and lets the user change them, displaying
 * channel "0" as the localized auto label. bindViews hides or disables the rows from the Wi-Fi and
 * router info cached in RouterSession. initData asks WirelessChannelPresenter for the channels,
 * and notifyResult with type 1 fills savedChannels24 and savedChannels5 from the reply. Picking a
 * channel writes it into the row text, and updateSaveButton compares that text with the saved
 * channel. confirmSave turns both texts into request parameters and sends them once confirmed. A
 * notifyResult of any other type records the new channels as saved and may reboot the router; the
 * remote reconnect outcome arrives as a ReconnectCompleteEvent on EventBus.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.rebootsdk.callback.StageListener;
import com.quarinor.rebootsdk.control.RebootManager;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.enums.Status;
import com.quarinor.zlapp.events.IntValueEvent;
import com.quarinor.zlapp.events.ReconnectCompleteEvent;
import com.quarinor.zlapp.events.BackPressedEvent;
import com.quarinor.zlapp.presenter.RemoteRebootPresenter;
import com.quarinor.zlapp.presenter.WirelessChannelPresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.GenericResultCallback;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.models.router.WirelessChannelGetModel;
import com.quarinor.zlapp.utils.RebootTimeConfig;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.FloatGridView;
import com.quarinor.zlapp.views.WirelessChannelSelectingDialog;
import com.quarinor.zlapp.views.ConfirmDialog2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 无线信道界面.
 */
public class WirelessChannelFragment extends BaseFragment implements LoadingView, GenericResultCallback,
        FloatGridView.OnOptionClickListener {
    public static final String TAG = "WirelessChannelFragment";
    private TextView channel24Text;
    private TextView channel5Text;
    private ImageView channel24Check;
    private ImageView channel5Check;
    private RelativeLayout layout24;
    private RelativeLayout layout5;

    private View middleLine;
    WirelessChannelPresenter presenter;
    /**
     * Filled only by a type 1 notifyResult. Until then all three slots are null, so
     * updateSaveButton never finds a match and the picker shows the no-channel toast.
     */
    private String[] savedChannels24 = new String[3];// 0: status, 1: channel list "a,b,...", 2: current channel ("0" is auto)
    private String[] savedChannels5 = new String[3];// 0: status, 1: channel list "a,b,...", 2: current channel ("0" is auto)
    /**
     * Request parameters for setWirelessChannel, keyed by router field names. Insertion order is
     * kept, and the map is not cleared between saves, so each save overwrites the same keys.
     */
    LinkedHashMap<String, String> pendingParams = new LinkedHashMap<>();
    /**
     * Shared list that is cleared and refilled before each picker dialog.
     */
    private ArrayList<String> channelChoices = new ArrayList<>();
    /**
     * Set to 24 or 5 when a row is tapped; decides which row text a picked channel is written
     * into.
     */
    private int targetBand = 0;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frament_wireless_channel, container, false);
        return initView(rootView);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        channel24Text = (TextView) view.findViewById(R.id.channel_24);
        channel24Text.setOnClickListener(this);
        channel5Text = (TextView) view.findViewById(R.id.channel_5);
        channel5Text.setOnClickListener(this);
        channel24Check = (ImageView) view.findViewById(R.id.select_channel_24);
        channel24Check.setOnClickListener(this);
        channel5Check = (ImageView) view.findViewById(R.id.select_channel_5);
        channel5Check.setOnClickListener(this);
        layout24 = (RelativeLayout) view.findViewById(R.id.channel_24_layout);
        layout5 = (RelativeLayout) view.findViewById(R.id.channel_5_layout);
        middleLine = view.findViewById(R.id.middle_line);
        // A band whose cached channel is empty, or whose status is not ON, is hidden along with
        // the divider line.
        SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();
        String channel24Str = wifiInfo == null ? "" : wifiInfo.getCHANNEL();
        String channel5Str = wifiInfo == null ? "" : wifiInfo.getCHANNEL5G();
        boolean channel24enable = wifiInfo == null ? false : Status.ON.getStatus()
                .equalsIgnoreCase(wifiInfo.getSTATUS());
        boolean channel5enable = wifiInfo == null ? false : Status.ON.getStatus()
                .equalsIgnoreCase(wifiInfo.getSTATUS_5G());
        if (TextUtils.isEmpty(channel24Str) || !channel24enable) {
            layout24.setVisibility(View.GONE);
            middleLine.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(channel5Str) || !channel5enable) {
            layout5.setVisibility(View.GONE);
            middleLine.setVisibility(View.GONE);
        }
        SettingRouterInfoGetModel.ResponseBean routerInfo = RouterSession.getInstance().getRouterInfo();
        // With no cached Wi-Fi info, or a router in WISP mode, all four controls are disabled so
        // no picker can open. && binds tighter than ||, so the WISP check only runs when
        // routerInfo is present.
        if (wifiInfo == null || routerInfo != null && routerInfo.isWisp()) {
            channel24Text.setEnabled(false);
            channel5Text.setEnabled(false);
            channel24Check.setEnabled(false);
            channel5Check.setEnabled(false);
        }
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.wireless_channel);
        rightTextView.setText(R.string.save);
        presenter = new WirelessChannelPresenter(this, this);
        // The load answers through notifyResult with type 1, or through notifyError or
        // notifyFailure. The EventBus registration here is paired with the unregister in
        // onDestroy.
        presenter.loadWirelessChannel();
        EventBus.getDefault().register(this);
        rightTextView.setVisibility(View.VISIBLE);
        // Save starts disabled; updateSaveButton enables it once a row differs from what was
        // loaded.
        rightTextView.setEnabled(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Maps the auto label back to "0" before comparing, because the saved slot holds the router's
     * value. Example: saved "0" for 2.4 GHz and "36" for 5 GHz, with rows showing the auto label
     * and "149", gives "0" equal but "149" not equal, so Save is enabled.
     */
    private void updateSaveButton() {
        String channel24 = channel24Text.getText().toString();
        String channel5 = channel5Text.getText().toString();
        channel24 = channel24.equals(getString(R.string.auto)) ? "0" : channel24;
        channel5 = channel5.equals(getString(R.string.auto)) ? "0" : channel5;
        if (channel24.equals(savedChannels24[2]) && channel5.equals(savedChannels5[2])) {
            rightTextView.setEnabled(false);
        } else {
            rightTextView.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the channel text and its check icon open the picker with that band's
            // comma-separated list of supported channels.
            case R.id.channel_24:
            case R.id.select_channel_24:
                targetBand = 24;
                showChannelPicker(savedChannels24[1]);
                break;
            case R.id.channel_5:
            case R.id.select_channel_5:
                targetBand = 5;
                showChannelPicker(savedChannels5[1]);
                break;
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.tv_actionbar_right:
                confirmSave();
                break;
            default:
                break;
        }
    }

    /**
     * Splits the comma list into channelChoices without replacing "0". A null list only shows the
     * no-channel toast and keeps the old choices.
     */
    private void parseChannels(String channels) {
        if (null == channels) {
            DeviceUtils.showToast(getActivity(), R.string.no_channel_choose);
        } else {
            channelChoices.clear();
            List<String> list = Arrays.asList(channels.split(","));
            channelChoices.addAll(list);
        }

    }

    /**
     * Example: "0,1,6,11" becomes the auto label, then 1, 6 and 11. Only the first "0" is
     * replaced. Arrays.asList returns a fixed-size list, which allows set but not add or remove.
     */
    private void showChannelPicker(String array) {
        if (null == array) {
            DeviceUtils.showToast(getActivity(), R.string.no_channel_choose);
        } else {
            channelChoices.clear();
            List<String> list = Arrays.asList(array.split(","));
            if (list.contains("0")) {
                list.set(list.indexOf("0"), getString(R.string.auto));
            }
            channelChoices.addAll(list);
            showChannelDialog(channelChoices);
        }
    }

    /**
     * Each non-empty row adds its band's status from the load and its channel, with auto sent as
     * "0". An empty row puts nothing new into the map.
     */
    private void confirmSave() {
        String channel24 = channel24Text.getText().toString();
        String channel5 = channel5Text.getText().toString();
        channel24 = channel24.equals(getString(R.string.auto)) ? "0" : channel24;
        channel5 = channel5.equals(getString(R.string.auto)) ? "0" : channel5;
        if (!TextUtils.isEmpty(channel24)) {
            pendingParams.put("STATUS", savedChannels24[0]);
            pendingParams.put("CHANNEL", channel24);
        }
        if (!TextUtils.isEmpty(channel5)) {
            pendingParams.put("STATUS_5G", savedChannels5[0]);
            pendingParams.put("INIC_CHANNEL", channel5);
        }
        // Nothing is sent unless the user confirms. notifyResult treats any type other than 1 as
        // the set result.
        DialogManager.getInstance().showConfirmDialogDefaultTitle(getContext(),
                R.string.channel_message,
                com.quarinor.communitynative.R.string.sure, R.string.cancel,
                new ConfirmDialog2.ConfirmClickCallback() {
                    @Override
                    public void onConfirm() {
                        presenter.setWirelessChannel(pendingParams);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /**
     * Unlike the listener in showChannelDialog, the option is written exactly as given, without
     * turning "0" into the auto label.
     */
    @Override
    public void onOptionSelected(String option) {
        if (targetBand == 24) {
            channel24Text.setText(option);
        } else if (targetBand == 5) {
            channel5Text.setText(option);
        }
        updateSaveButton();
    }

    /**
     * A back press posted on EventBus leaves the page, the same as the back icon.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BackPressedEvent event) {
        FragmentStackUtils.goBack(getActivity());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReconnectCompleteEvent event) {
        Log.d(TAG, "onEventMainThread(ReconnectCompleteEvent)");
        if (event.success) {
            RebootManager.getInstance(getActivity()).closeRebootActivity(true);
            DeviceUtils.showToast2(getView(), R.string.reconnect_ok);
        } else {
            EventBus.getDefault().post(new IntValueEvent(getResources().getColor(R.color.theme)));
            RouterSession.getInstance().reset();
            RebootManager.getInstance(getActivity()).closeRebootActivity(true);
            startMainActivity(true);
        }
    }

    @Override
    public void notifyResult(int type, Object object, int rebootType) {
        // Type 1 is the load result. It fills the saved arrays, and a band with an empty current
        // channel has its row hidden. The loading dialog is dismissed even when object or its data
        // is null.
        if (1 == type) {
            if (null != object) {
                WirelessChannelGetModel.Response response = (WirelessChannelGetModel.Response) object;
                WirelessChannelGetModel.ResponseBean data = response.getRetWlessChInfo();
                if (data != null) {
                    savedChannels24[0] = data.getStatus();
                    savedChannels24[1] = data.getChannel_su();
                    // A null or empty current channel is stored as "", so the checks below and
                    // updateSaveButton always get a string.
                    savedChannels24[2] = TextUtils.isEmpty(data.getChannel()) ? "" : data.getChannel();
                    savedChannels5[0] = data.getStatus_5g();
                    savedChannels5[1] = data.getInic_channel_su();
                    savedChannels5[2] = TextUtils.isEmpty(data.getInic_channel()) ? "" : data.getInic_channel();
                    if (TextUtils.isEmpty(savedChannels24[2])) {
                        layout24.setVisibility(View.GONE);
                        middleLine.setVisibility(View.GONE);
                    } else {
                        if ("0".equals(savedChannels24[2])) {
                            channel24Text.setText(R.string.auto);
                        } else {
                            channel24Text.setText(savedChannels24[2]);
                        }
                    }
                    if (TextUtils.isEmpty(savedChannels5[2])) {
                        layout5.setVisibility(View.GONE);
                        middleLine.setVisibility(View.GONE);
                    } else {
                        if ("0".equals(savedChannels5[2])) {
                            channel5Text.setText(R.string.auto);
                        } else {
                            channel5Text.setText(savedChannels5[2]);
                        }
                    }
                    // When the router reports that the channel cannot be set, Save is hidden and
                    // all four controls are disabled, leaving the page read-only.
                    if (data.isNotSupportChannelSet()) {//不支持设置无线信道
                        rightTextView.setVisibility(View.GONE);
                        channel24Text.setEnabled(false);
                        channel5Text.setEnabled(false);
                        channel24Check.setEnabled(false);
                        channel5Check.setEnabled(false);
                    }
                }
            }
            dismissDialog();
        } else {
            // Any other type is the set result. The displayed channels, with auto mapped to "0",
            // become the new saved values, and Save is disabled.
            String channel24 = channel24Text.getText().toString();
            String channel5 = channel5Text.getText().toString();
            channel24 = channel24.equals(getString(R.string.auto)) ? "0" : channel24;
            channel5 = channel5.equals(getString(R.string.auto)) ? "0" : channel5;
            savedChannels24[2] = channel24;
            savedChannels5[2] = channel5;
            rightTextView.setEnabled(false);
            final boolean otherNetwork =//是否是远程
                    RouterSession.getInstance().isRemoteAccessOnly();
            // rebootType 0 means no reboot. -1 takes the default time from RebootTimeConfig, using
            // the K3C key instead when the router model is K3C (ignoring case); any other value is
            // used as given.
            if (rebootType != 0) {
                if (rebootType == -1) { //默认重启时间
                    rebootType = RebootTimeConfig.getRebootTime(getActivity(), "WIFI_REBOOT_TIME");
                    SettingRouterInfoGetModel.ResponseBean routerInfo = RouterSession.getInstance().getRouterInfo();
                    if (routerInfo != null && "K3C".equalsIgnoreCase(routerInfo.getMODEL())) {
                        rebootType = RebootTimeConfig.getRebootTime(getActivity(), "K3C_WIFI_REBOOT_TIME");
                    }
                }
                // Remote-only sessions store the router state before the reboot; stage three later
                // reconnects through the same presenter.
                if (otherNetwork) {
                    SettingWifiInfoGetModel.ResponseBean wifiInfo = RouterSession.getInstance().getWifiInfo();
                    RemoteRebootPresenter.getInstance().saveRouterBeforeReboot(1,
                            wifiInfo.isSupportEncryption());
                }
                // Stage one restarts the main screen with false. Stage two posts the theme colour,
                // resets the session and restarts it with true. Stage three reconnects remotely.
                RebootManager.getInstance(getActivity()).reboot(getActivity(), otherNetwork,
                        "设置无线信道", rebootType,
                        new StageListener() {
                            @Override
                            public void onStageOne() {
                                RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                                startMainActivity(false);
                            }

                            @Override
                            public void onStageTwo() {
                                EventBus.getDefault().post(new IntValueEvent(getResources().getColor(R.color.theme)));
                                RouterSession.getInstance().reset();
                                RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                                startMainActivity(true);
                            }

                            @Override
                            public void onStageThree() {
                                RemoteRebootPresenter.getInstance().reconnectRemote();
                            }
                        });
            }

        }
    }

    /**
     * The dialog's listener turns "0" into the auto label and rechecks Save. The current row text
     * is preselected only after show(), and that text may be the auto label rather than "0".
     */
    private void showChannelDialog(List<String> channelList) {
        WirelessChannelSelectingDialog dialog = new WirelessChannelSelectingDialog(getContext());
        dialog.setChannelList(channelList);
        dialog.setOnChannelSelectedListener(new WirelessChannelSelectingDialog.OnChannelSelectedListener() {
            @Override
            public void onChannelSelected(String channel) {
                if (targetBand == 24) {
                    channel24Text.setText(channel.equals("0") ? getString(R.string.auto) : channel);
                } else if (targetBand == 5) {
                    channel5Text.setText(channel.equals("0") ? getString(R.string.auto) : channel);

                }
                updateSaveButton();
            }
        });
        dialog.show();
        // 选中当前显示的信道
        String currentSelect = (targetBand == 24) ? channel24Text.getText().toString() : channel5Text.getText().toString();
        dialog.selectChannel(currentSelect);
    }

    @Override
    public void notifyError(int type, String msg) {
        // Type 1 is the load, so its error is a read failure; every other type is reported as a
        // set failure.
        if (1 == type) {
            DeviceUtils.showToast(getActivity(), R.string.read_fail);
        } else {
            DeviceUtils.showToast(getActivity(), R.string.set_fail);
        }
    }

    @Override
    public void notifyFailure(int type, String error) {
        // Shows the timeout message whatever the request type.
        DeviceUtils.showToast(getActivity(), R.string.load_timeout);
    }

    @Override
    public void showLoading(int type) {
        showDialog(type);
    }

    /**
     * A tip change is handled by showing the dialog again with the new type.
     */
    @Override
    public void updateLoadingTip(int type) {
        showDialog(type);
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }
}
