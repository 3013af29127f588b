/*
 * Lets the user set the extender's 2.4 GHz and 5 GHz Wi-Fi names and passwords, prefilled from the
 * upstream access-point info passed in the fragment arguments. The first tap on finish asks
 * WifiSettingsPresenter to extend the upstream network, and the edited values are then sent by
 * submitSettings; the presenter reports back through the overridden callbacks (success, failure,
 * timeout, confirm, retry). On success the new values are written into the cached RouterSession
 * Wi-Fi info and RebootManager reboots the device, either reconnecting the phone to the band found
 * at startup or, in remote-only mode, reconnecting remotely. EventBus is registered in initData
 * and unregistered in onDestroy, and ReconnectCompleteEvent sends the user back to the main
 * screen.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.rebootsdk.callback.StageListener;
import com.quarinor.rebootsdk.control.RebootManager;
import com.quarinor.rebootsdk.wifi.AppPreferences;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.enums.Status;
import com.quarinor.zlapp.events.IntValueEvent;
import com.quarinor.zlapp.events.ModeEvent;
import com.quarinor.zlapp.events.ReconnectCompleteEvent;
import com.quarinor.zlapp.presenter.RemoteRebootPresenter;
import com.quarinor.zlapp.presenter.WifiSettingsPresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ManyOptionCallback;
import com.quarinor.zlapp.presenter.view.NetworkSettingView;
import com.quarinor.zlapp.presenter.view.ThreeStepCallback;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.SettingWifiInfoGetModel;
import com.quarinor.zlapp.models.wifi.UpperApInfo;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.NetworkPinger;
import com.quarinor.zlapp.utils.RebootTimeConfig;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.WifiPrefs;
import com.quarinor.zlapp.utils.WifiUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.TitleField;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the presenter's setting view, loading view and option callback at once, because
 * WifiSettingsPresenter is built with this object in both roles and reports every stage through
 * the methods below.
 */
public class ExtenderWifiSettingFragment extends BaseFragment implements NetworkSettingView, LoadingView, ManyOptionCallback {

    /**
     * Tag for Log calls; the FileLogger calls below pass the same text as a literal instead of
     * this constant.
     */
    public static final String TAG = "SettingWifiFragment";

    /**
     * The values 2 and 5 match the literals used for bands in detectCurrentBand and
     * reconnectDevice, and -1 matches the check there.
     */
    private static final int BAND_NONE = -1;

    private static final int BAND_24G = 2;

    private static final int BAND_5G = 5;

    /**
     * initViewState in initData writes to the views that bindViews looks up, so bindViews has to
     * run before initData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView;
        mainView = initView(inflater.inflate(R.layout.fragment_extender_setting_wifi, container, false));
        return mainView;
    }

    /**
     * Logs the WIFI_PAGE_ENTER event, lets the base class bind its views, then looks up this
     * page's views. titleView and rightTextView, used in initData and initViewState, are not
     * declared in this class.
     */
    @Override
    protected void bindViews(View view) {
        UMengUtils.logEvent(ZLApplication.getInstance(), "WIFI_PAGE_ENTER");
        super.bindViews(view);
        guideLayout = (RelativeLayout) view.findViewById(R.id.rl_guide);
        wifiBgLayout = (LinearLayout) view.findViewById(R.id.ll_wifi_bg);
        mergeLayout = (LinearLayout) view.findViewById(R.id.ll_merge);
        nameField24g = (TitleField) view.findViewById(R.id.tf_name_24g);
        passwordField24g = (TitleField) view.findViewById(R.id.tf_password_24g);
        nameField5g = (TitleField) view.findViewById(R.id.tf_name_5g);
        passwordField5g = (TitleField) view.findViewById(R.id.tf_password_5g);
        nameField = (TitleField) view.findViewById(R.id.tf_name);
        passwordField = (TitleField) view.findViewById(R.id.tf_password);
        layout24g = (LinearLayout) view.findViewById(R.id.ll_wifi_24g);
        layout5g = (LinearLayout) view.findViewById(R.id.ll_wifi_5g);
        wifiLayout = (LinearLayout) view.findViewById(R.id.ll_wifi);
        finishLayout = (LinearLayout) view.findViewById(R.id.finish_button);
        guideWifiLayout = (LinearLayout) view.findViewById(R.id.ll_wifi_guide);
        nameFieldGuide = (TitleField) view.findViewById(R.id.tf_name_guide);
        passwordFieldGuide = (TitleField) view.findViewById(R.id.tf_password_guide);
        finishButton = (Button) view.findViewById(R.id.bt_finish);
        guideImage = (ImageView) view.findViewById(R.id.iv_guide);
        scrollView = (ScrollView) view.findViewById(R.id.sv_wifi_setting);
    }

    /**
     * Upstream access-point info for each band, read from the arguments in initData;
     * fillWifiFields and the extendWifi call in onClick read both, so the caller must supply both
     * keys.
     */
    private Bundle arguments;
    private UpperApInfo upper24gApInfo;
    private UpperApInfo upper5gApInfo;

    @Override
    protected void initData() {
        super.initData();
        // Both objects are required here, because initViewState reads them right after this block.
        arguments = getArguments();
        if (arguments != null) {
            upper24gApInfo = (UpperApInfo) arguments.getSerializable("upper24gApInfo");
            upper5gApInfo = (UpperApInfo) arguments.getSerializable("upper5gApInfo");
        }
        titleView.setText(R.string.extender_wifi_setting);
        // This object fills both roles of the presenter, so its results come back to this
        // fragment's callbacks; onClick relies on this field being set before the first tap.
        wifiPresenter = new WifiSettingsPresenter(this, this);
        // Paired with the unregister in onDestroy; while registered, onEventMainThread receives
        // ReconnectCompleteEvent.
        EventBus.getDefault().register(this); // 注册EventBus

        initViewState();

        // The band is detected now, while the cached SSIDs still hold the old names, so it
        // reflects the network the phone is on before the change. In remote-only mode currentBand
        // keeps its default of 0, but onSelect never calls reconnectDevice in that mode.
        if (!RouterSession.getInstance().isRemoteAccessOnly()) {
            currentBand = detectCurrentBand(); // 当前连接Wifi的频段
        }
    }

    /**
     * 初始化View的状态
     */
    private void initViewState() {
        // Fields are filled before bindTextWatchers, so the watchers are not triggered by the
        // prefill and the empty flags are instead read directly from the filled text.
        fillWifiFields();
        layout24g.setVisibility(View.VISIBLE);
        layout5g.setVisibility(View.VISIBLE);
        // Both name fields get the ex_suffix text, which submitSettings and saveWifiSettings also
        // append to the typed names.
        nameField24g.setTextContent(R.string.ex_suffix);
        nameField5g.setTextContent(R.string.ex_suffix);
        bindTextWatchers();
        finishLayout.setVisibility(View.VISIBLE);
        mergeLayout.setVisibility(View.GONE);
        wifiLayout.setVisibility(View.GONE);
        rightTextView.setVisibility(View.GONE);
        finishButton.setVisibility(View.VISIBLE);
        // onClick handles bt_finish by extending Wi-Fi or by resubmitting when a retry is pending.
        finishButton.setOnClickListener(this);
    }

    /**
     * Each flag records whether one of the four fields is currently empty. The finish button stays
     * enabled while at least one field has text. For example, with all four empty it is disabled,
     * and typing one character into the 5G password enables it.
     */
    private boolean is24gNameEmpty;
    private boolean is24gPasswordEmpty;
    private boolean is5gNameEmpty;
    private boolean is5gPasswordEmpty;

    /**
     * Seeds the four flags from the current field text, then adds one watcher per field. Each
     * watcher updates only its own flag in onTextChanged and recomputes the same enable rule.
     */
    private void bindTextWatchers() {
        is24gNameEmpty = nameField24g.getContent().isEmpty();
        is24gPasswordEmpty = passwordField24g.getContent().isEmpty();
        is5gNameEmpty = nameField5g.getContent().isEmpty();
        is5gPasswordEmpty = passwordField5g.getContent().isEmpty();
        finishButton.setEnabled(!is24gNameEmpty || !is24gPasswordEmpty ||
                !is5gNameEmpty || !is5gPasswordEmpty);
        // The four watchers share the same pattern and differ only in which flag they write.
        nameField24g.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 文本改变之中执行操作
                is24gNameEmpty = s.toString().isEmpty();
                finishButton.setEnabled(!is24gNameEmpty || !is24gPasswordEmpty ||
                        !is5gNameEmpty || !is5gPasswordEmpty);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordField24g.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 文本改变之中执行操作
                is24gPasswordEmpty = s.toString().isEmpty();
                finishButton.setEnabled(!is24gNameEmpty || !is24gPasswordEmpty ||
                        !is5gNameEmpty || !is5gPasswordEmpty);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        nameField5g.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 文本改变之中执行操作
                is5gNameEmpty = s.toString().isEmpty();
                finishButton.setEnabled(!is24gNameEmpty || !is24gPasswordEmpty ||
                        !is5gNameEmpty || !is5gPasswordEmpty);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordField5g.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 文本改变之中执行操作
                is5gPasswordEmpty = s.toString().isEmpty();
                finishButton.setEnabled(!is24gNameEmpty || !is24gPasswordEmpty ||
                        !is5gNameEmpty || !is5gPasswordEmpty);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Chooses the prefill from which upstream bands are enabled. With both enabled, each band
     * shows its own SSID and password. With only 2.4 GHz enabled, the 5G name becomes the 2.4 SSID
     * plus suffix_5g and reuses its password. In every other case, including neither enabled, the
     * 2.4 name becomes the 5G SSID plus suffix_24g. For example, with 2.4 GHz "Home" enabled and
     * 5G disabled, the 5G name field shows "Home" followed by the suffix_5g text.
     */
    private void fillWifiFields() {
        if (upper24gApInfo.isEnable() && upper5gApInfo.isEnable()) {
            nameField24g.setContent(upper24gApInfo.getSsid());
            passwordField24g.setContent(upper24gApInfo.getPassword());
            nameField5g.setContent(upper5gApInfo.getSsid());
            passwordField5g.setContent(upper5gApInfo.getPassword());
        } else {
            if (upper24gApInfo.isEnable()) {
                nameField24g.setContent(upper24gApInfo.getSsid());
                passwordField24g.setContent(upper24gApInfo.getPassword());
                nameField5g.setContent(String.format("%s%s", upper24gApInfo.getSsid(),
                        getResources().getString(R.string.suffix_5g)));
                passwordField5g.setContent(upper24gApInfo.getPassword());
            } else {
                nameField24g.setContent(String.format("%s%s", upper5gApInfo.getSsid(),
                        getResources().getString(R.string.suffix_24g)));
                passwordField24g.setContent(upper5gApInfo.getPassword());
                nameField5g.setContent(upper5gApInfo.getSsid());
                passwordField5g.setContent(upper5gApInfo.getPassword());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData, so no events reach this fragment after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    public static final int REQUEST_CODE_WIFI = 11;

    public static final int REQUEST_CODE_GUIDE = 12;

    private Handler handler = new Handler(Looper.getMainLooper());

    private boolean shouldRefresh = true;

    private boolean isRebooting = false;
    /**
     * Set by onRefresh and cleared by onSsidChanged. While it is true, the finish button resubmits
     * the edited settings instead of starting a new extend request.
     */
    private boolean isRetryPending = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                DeviceUtils.hideSoftInput(getActivity(), v);
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.bt_finish:
                DeviceUtils.hideSoftInput(getContext(), v);
                if (isRetryPending) {
                    // The channel check flag passed here equals the remote-only flag.
                    submitSettings(RouterSession.getInstance().isRemoteAccessOnly());
                } else {
                    // Sends only the upstream access-point values in "repeater" mode, turning each
                    // isEnable into the Status ON or OFF string. The names and passwords typed on
                    // this page are sent later by submitSettings.
                    wifiPresenter.extendWifi(this, "repeater",
                            upper24gApInfo.isEnable() ? Status.ON.getStatus() : Status.OFF.getStatus(),
                            upper24gApInfo.getSsid(),
                            upper24gApInfo.getBssid(),
                            upper24gApInfo.getSecurityMode(),
                            upper24gApInfo.getEncryptAlgo(),
                            upper24gApInfo.getPassword(),
                            upper5gApInfo.isEnable() ? Status.ON.getStatus() : Status.OFF.getStatus(),
                            upper5gApInfo.getSsid(),
                            upper5gApInfo.getBssid(),
                            upper5gApInfo.getSecurityMode(),
                            upper5gApInfo.getEncryptAlgo(),
                            upper5gApInfo.getPassword());
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提交Wifi设置
     */
    private void submitSettings(boolean checkChannel) {
        SettingWifiInfoGetModel.ResponseBean bean = RouterSession.getInstance().getWifiInfo();
        if (bean != null) {
            if (!RouterSession.getInstance().getWifiInfo().isSupport5G()) {
                String oldSmartConnectionState = Status.ON.getStatus();
                String newSsid = String.format("%s%s", nameField24g.getContent(),
                        getResources().getString(R.string.ex_suffix));
                String newPwd = passwordField24g.getContent();
                wifiPresenter.saveWifi24Settings(oldSmartConnectionState, newSsid, newPwd, checkChannel);
            } else {
                String oldSmartConnectionState = Status.ON.getStatus();
                String newSsid24 = String.format("%s%s", nameField24g.getContent(),
                        getResources().getString(R.string.ex_suffix));
                String newPwd24 = passwordField24g.getContent();
                String oldSmartConnectionState5 = Status.ON.getStatus();
                String newSsid5 = String.format("%s%s", nameField5g.getContent(),
                        getResources().getString(R.string.ex_suffix));
                String newPwd5 = passwordField5g.getContent();
                // The first argument is "" when the cached smart-connection value is empty and
                // "OFF" otherwise, which matches how saveWifiSettings updates the cache.
                wifiPresenter.saveWifiSettings(TextUtils.isEmpty(bean.getSmartConn()) ? "" : "OFF", oldSmartConnectionState, newSsid24, newPwd24, oldSmartConnectionState5,
                        newSsid5, newPwd5, checkChannel);
            }
        }
    }


    /**
     * Writes the submitted names and passwords into the cached Wi-Fi info so later steps see the
     * new values. Names get the ex_suffix text appended. Passwords are Base64-encoded from the
     * platform default charset, which matches the new String(...) decode in reconnectDevice.
     */
    private void saveWifiSettings() {
        SettingWifiInfoGetModel.ResponseBean bean = RouterSession.getInstance().getWifiInfo();
        if (bean != null) {
            if (!RouterSession.getInstance().getWifiInfo().isSupport5G()) {
                String oldSmartConnectionState = Status.ON.getStatus();
                String newSsid = String.format("%s%s", nameField24g.getContent(),
                        getResources().getString(R.string.ex_suffix));
                String newPwd = passwordField24g.getContent();
                // The cache is updated with the same suffixed names and ON states that
                // submitSettings sent, so reconnectDevice reads the values the device now uses.
                bean.setSTATUS(oldSmartConnectionState);
                bean.setSSID(newSsid);
                bean.setPassword_24G(Base64Codec.encode(newPwd.getBytes()));
            } else {
                // Smart connection is changed only when the cache already holds a value, matching
                // the "" or "OFF" argument in submitSettings.
                if (!TextUtils.isEmpty(bean.getSmartConn())) {
                    bean.setSmartConn("OFF"); // 关闭一建联网
                }
                String oldSmartConnectionState = Status.ON.getStatus();
                String newSsid24 = String.format("%s%s", nameField24g.getContent(),
                        getResources().getString(R.string.ex_suffix));
                String newPwd24 = passwordField24g.getContent();
                String oldSmartConnectionState5 = Status.ON.getStatus();
                String newSsid5 = String.format("%s%s", nameField5g.getContent(),
                        getResources().getString(R.string.ex_suffix));
                String newPwd5 = passwordField5g.getContent();
                bean.setSTATUS(oldSmartConnectionState);
                bean.setSSID(newSsid24);
                bean.setPassword_24G(Base64Codec.encode(newPwd24.getBytes()));
                bean.setSTATUS_5G(oldSmartConnectionState5);
                bean.setSSID_5G(newSsid5);
                bean.setPassword_5G(Base64Codec.encode(newPwd5.getBytes()));
            }
        }
    }

    /**
     * showLoading and updateLoadingTip both show the same dialog with a new message id;
     * hideLoading dismisses it.
     */
    @Override
    public void showLoading(int p0) {
        showDialog(p0);
    }

    @Override
    public void updateLoadingTip(int p0) {
        showDialog(p0);
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onWifiInfoLoaded() {
    }

    /**
     * 设置Wifi成功
     */
    @Override
    public void onSelect(int code) {
        // The code is handed to reconnectDevice as the reboot wait. A value of 0 starts no reboot,
        // and -1 means the configured time is used.
        FileLogger.verbose("SettingWifiFragment", "GUIDE OPER ==== setWifiOK");
        // When the fragment is detached, it only dismisses the dialog and leaves the cached info
        // unchanged.
        if (getActivity() == null) {
            hideLoading();
        } else {
            // saveWifiSettings must run before reconnectDevice, because the reconnect reads the
            // new SSIDs and passwords back from the cached Wi-Fi info.
            saveWifiSettings();
            hideLoading();
            if (!RouterSession.getInstance().isRemoteAccessOnly()) {
                hideLoading();
                reconnectDevice(currentBand, code);
            } else {
                // Remote-only path: the wait comes from the REMOTE_WIFI_REBOOT_TIME setting
                // instead of the code.
                long millis = RebootTimeConfig.getRebootTime(getActivity(), "REMOTE_WIFI_REBOOT_TIME");
                // The router state is saved before the reboot starts, so the reconnectRemote call
                // in stage three has something to reconnect to.
                RemoteRebootPresenter.getInstance().saveRouterBeforeReboot(1,
                        RouterSession.getInstance().getWifiInfo().isSupportEncryption());
                RebootManager.getInstance(getActivity()).reboot(getActivity(), true, "WiFi 设置",
                        millis, new StageListener() {
                            @Override
                            public void onStageOne() {
                                // Stage one asks the presenter for the extend status, and the
                                // answer arrives through onChannelChanged or onModeChanged.
                                wifiPresenter.checkExtendStatus(ExtenderWifiSettingFragment.this);

                            }

                            @Override
                            public void onStageTwo() {
                                RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                                // Pages reached from AccountLogin end by closing the activity;
                                // other pages open the main activity. ModeEvent(1) is posted in
                                // both cases.
                                if (WifiPrefs.getInstance().getString("FROM_WHICH_PAGE").equals("AccountLogin")) {
                                    getActivity().finish();
                                    EventBus.getDefault().post(new ModeEvent(1));
                                } else {
                                    startMainActivity(true);
                                    EventBus.getDefault().post(new ModeEvent(1));
                                }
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
     * Runs on the main thread, so it can update views directly. Success shows a toast and returns
     * to the main screen. Failure first posts the theme colour and clears the router session, then
     * also returns to the main screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ReconnectCompleteEvent event) {
        Log.d(TAG, "onEventMainThread(ReconnectCompleteEvent)");
        if (event.success) {
            DeviceUtils.showToast2(getView(), R.string.reconnect_ok);
            RebootManager.getInstance(getActivity()).closeRebootActivity(true);
            startMainActivity(true);
        } else {
            EventBus.getDefault().post(new IntValueEvent(getResources().getColor(R.color.theme)));
            RouterSession.getInstance().reset();
            RebootManager.getInstance(getActivity()).closeRebootActivity(true);
            startMainActivity(true);
        }
    }

    /**
     * 设置Wifi失败
     */
    @Override
    public void onLevelChange(int p0) {
        // Logs the failure text resolved from the string id and shows it as a toast. The failure
        // analytics event is logged only when the previous fragment is ExaminationFragment.
        FileLogger.verbose("SettingWifiFragment", "GUIDE OPER ==== setWifiFail");
        FileLogger.verbose("wifi-setting", "" + getString(p0));
        if (getActivity() != null) {
            if (FragmentStackUtils.getPreviousFragment(getActivity()) instanceof ExaminationFragment) {
                UMengUtils.logEvent(ZLApplication.getInstance(), "PHY_WIFI_MODIFY_FAIL");
            }
            DeviceUtils.showToast(getActivity(), p0);
        }
    }

    /**
     * 设置Wifi超时
     */
    @Override
    public void onEnd() {
        // Timeout follows the same path as failure, but the toast shows a fixed message instead of
        // a resource id.
        FileLogger.verbose("SettingWifiFragment", "GUIDE OPER ==== setWifiTimeout");
        FileLogger.verbose("wifi-setting", "设置超时");
        if (getActivity() != null) {
            if (FragmentStackUtils.getPreviousFragment(getActivity()) instanceof ExaminationFragment) {
                UMengUtils.logEvent(ZLApplication.getInstance(), "PHY_WIFI_MODIFY_FAIL");
            }
            DeviceUtils.showToast(getActivity(), "设置超时");
        }
    }

    @Override
    public void onModeChange(int p0) {
        DeviceUtils.showToast(getActivity(), p0);
    }

    /**
     * Shows a confirmation dialog for the given message. Confirming resubmits with the channel
     * check on, and cancelling leaves everything unchanged.
     */
    @Override
    public void onNumberChange(int messageId) {
        DialogManager.getInstance().showConfirmDialogById(getContext(), messageId, new ConfirmDialog2.ConfirmClickCallback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                submitSettings(true);
            }
        });
    }

    @Override
    public void onOpen() {
    }

    @Override
    public void onOpenIndex(int p0) {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onPauseIndex(int p0) {
    }

    /**
     * 重连设备
     */
    private void reconnectDevice(int targetBand, int code) {
        // Reads the cached info that saveWifiSettings has just updated. If both radios are off, or
        // the band could not be detected, the session is marked not ready and no reboot is
        // started.
        SettingWifiInfoGetModel.ResponseBean bean = RouterSession.getInstance().getWifiInfo();
        if (!bean.is24GWifiOn() && !bean.is5GWifiOn()) {
            Log.e(TAG, "reconnectDevice() 2.4G and 5G is all off");
            RouterSession.getInstance().markNotReady();
        } else {
            if (targetBand == -1) { // 下一次连接的波段检测失败
                RouterSession.getInstance().markNotReady();
            } else { // 下一次的波段检测成功
                // 重新指定一下波段, 此频段一定处于ON的状态
                int actualTargetBand = targetBand;
                if (targetBand == 2) {
                    if (!bean.is24GWifiOn()) {
                        actualTargetBand = 5;
                    }
                } else {
                    if (bean.is24GWifiOn()) {
                        actualTargetBand = 2;
                    }
                }

                String ssid = actualTargetBand == 2 ? bean.getSSID() : bean.getSSID_5G();

                // 保存另一个频段的SSID
                AppPreferences.getInstance(ZLApplication.getInstance()).saveNoTargetSsid(
                        actualTargetBand != 2 ? bean.getSSID() : bean.getSSID_5G());

                // Passwords are cached Base64-encoded, and a missing one becomes "". Decoding with
                // the default charset mirrors the getBytes call used when they were saved.
                String pwd = actualTargetBand == 2 ?
                        (bean.getPassword_24G() == null ? "" : new String(Base64Codec.decode(bean.getPassword_24G()))) :
                        (bean.getPassword_5G() == null ? "" : new String(Base64Codec.decode(bean.getPassword_5G())));
                boolean isPasswordEmpty = pwd.isEmpty();
                // A code of 0 starts no reboot and does not mark the session. A positive code is
                // used directly as the wait. A code of -1 reads WIFI_REBOOT_TIME, replaced by
                // K3C_WIFI_REBOOT_TIME when the router model equals "K3C", ignoring case.
                if (code != 0) {
                    int millis = code;
                    if (millis == -1) {
                        millis = RebootTimeConfig.getRebootTime(getActivity(), "WIFI_REBOOT_TIME");
                        SettingRouterInfoGetModel.ResponseBean routerBean = RouterSession.getInstance().getRouterInfo();
                        if (routerBean != null) {
                            if ("K3C".equalsIgnoreCase(routerBean.getMODEL())) {
                                millis = RebootTimeConfig.getRebootTime(getActivity(), "K3C_WIFI_REBOOT_TIME");
                            }
                        }
                    }
                    // Unlike the remote path, this call also passes the target SSID and password,
                    // and its last argument is the session's extension flag.
                    RebootManager.getInstance(getActivity()).rebootWithWifi(getActivity(),
                            false, "WiFi 设置", millis, ssid, isPasswordEmpty, pwd, new StageListener() {
                                @Override
                                public void onStageOne() {
                                    wifiPresenter.checkExtendStatus(ExtenderWifiSettingFragment.this);
                                }

                                @Override
                                public void onStageTwo() {
                                    // Stage two here also posts the theme colour and resets the
                                    // router session before leaving the page, which the
                                    // remote-only stage two does not do.
                                    EventBus.getDefault().post(new IntValueEvent(getResources().getColor(R.color.theme)));
                                    RouterSession.getInstance().reset();
                                    RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                                    if (WifiPrefs.getInstance().getString("FROM_WHICH_PAGE").equals("AccountLogin")) {
                                        getActivity().finish();
                                        EventBus.getDefault().post(new ModeEvent(1));
                                    } else {
                                        startMainActivity(true);
                                        EventBus.getDefault().post(new ModeEvent(1));
                                    }
                                }

                                @Override
                                public void onStageThree() {
                                }
                            }, RouterSession.getInstance().isExtension());

                }
            }
        }
    }

    /**
     * 退出设置页面
     */
    private void exitSettingPage() {
        // Does nothing when the fragment is detached. Otherwise it routes the same way as the
        // reboot stage two, but posts no ModeEvent.
        if (getActivity() != null) {
            if (WifiPrefs.getInstance().getString("FROM_WHICH_PAGE").equals("AccountLogin")) {
                getActivity().finish();
            } else {
                startMainActivity(true);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private int detectCurrentBand() {
        int result = BAND_NONE;
        SettingWifiInfoGetModel.ResponseBean bean = RouterSession.getInstance().getWifiInfo();
        if (bean != null) {
            String currentSSID = WifiUtils.getCurrentSsid(getContext());
            if (currentSSID == null || currentSSID.isEmpty()) { // 本地未连接
                Log.e(TAG, "currentSSID == null || currentSSID.isEmpty()");
            } else {
                if (currentSSID.equals(bean.getSSID())) {
                    result = 2;
                } else if (currentSSID.equals(bean.getSSID_5G())) {
                    result = 5;
                } else {
                    switch (WifiUtils.getCurrentBand(getActivity())) {
                        case 101:
                            result = 2;
                            break;
                        case 102:
                            result = 5;
                            break;
                        default:
                            result = BAND_NONE;
                            Log.e(TAG, String.format("2.4G = %s   5G = %s   Current = %s" + "  not MATCH",
                                    bean.getSSID(), bean.getSSID_5G(), currentSSID));
                            break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void onRefresh() {
        // After a retry request, later taps on finish also go through submitSettings until
        // onSsidChanged clears the flag.
        isRetryPending = true;
        submitSettings(RouterSession.getInstance().isRemoteAccessOnly());
    }

    @Override
    public void onSsidChanged(String msg) {
        // Clearing the flag makes the next tap on finish start over with extendWifi.
        isRetryPending = false;
        DeviceUtils.showToast(getContext(), msg);
    }

    @Override
    public void onChannelChanged(int msg) {

        // The message argument is not read. Both pinger outcomes close the dialogs and leave the
        // page, but only onFinish also posts ModeEvent(2).
        NetworkPinger.getInstance().ping(2, 3, new ThreeStepCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress() {
                // Posted to the main-looper handler, so dialog and navigation work runs on the
                // main thread whatever thread the pinger calls back on.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                        exitSettingPage();
                    }
                });
            }

            @Override
            public void onFinish() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                        exitSettingPage();
                        EventBus.getDefault().post(new ModeEvent(2));
                    }
                });
            }
        });
    }

    /**
     * Created with the fragment, so it exists before any pinger callback can post to it.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onModeChanged(int msg) {
        // Always closes the dialogs and leaves the page. ModeEvent(2) is posted only when the
        // message is 13.
        hideLoading();
        RebootManager.getInstance(getActivity()).closeRebootActivity(true);
        exitSettingPage();
        if (msg == 13) {
            EventBus.getDefault().post(new ModeEvent(2));
        }
    }

    @Override
    public void onStatusChange(int msg) {

    }

    /**
     * Holds 2, 5 or BAND_NONE from detectCurrentBand; it stays 0 in remote-only mode, where it is
     * never read.
     */
    private int currentBand;

    private ImageView guideImage;

    private RelativeLayout guideLayout;

    private LinearLayout guideWifiLayout;

    private LinearLayout finishLayout;

    private LinearLayout layout24g;

    private LinearLayout layout5g;

    private Button finishButton;

    private LinearLayout mergeLayout;

    private TitleField nameField24g;

    private TitleField nameField5g;

    private TitleField passwordField24g;

    private TitleField passwordField5g;

    private ScrollView scrollView;

    private TitleField nameField;

    private TitleField passwordField;

    private LinearLayout wifiLayout;

    private LinearLayout wifiBgLayout;

    private TitleField nameFieldGuide;

    private TitleField passwordFieldGuide;

    private boolean isLoaded;

    private boolean flagU;

    private boolean flagV;

    private int countW;

    private boolean flagX;

    private boolean flagY;


    private WifiSettingsPresenter wifiPresenter;

}
