/*
 * Shows and changes the router's wireless-expansion (wisp) mode through RouterSettingPresenter2,
 * whose replies come back in the WirelessView onApInfo and onWirelessError callbacks. Loading runs
 * as a chain: initData calls queryStatus, the network-type reply is stored and starts
 * loadOperationMode, and the operation-mode reply drives handleStatusResponse, which lays out the
 * rows and syncs the switch. Turning the switch on opens ApListFragment, while turning it off or
 * pressing retry goes through showExpandDialog and switchOperationMode, whose reply starts a
 * RebootManager reboot with stage callbacks. The ignoreSwitchChange and waitingForResult flags are
 * shared across these callbacks. They separate code-driven switch changes from user ones, and a
 * query made after a mode change from a plain page load.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.rebootsdk.callback.StageListener;
import com.quarinor.rebootsdk.control.RebootManager;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.enums.NetWorkType;
import com.quarinor.zlapp.events.AccessPointEvent;
import com.quarinor.zlapp.events.IntValueEvent;
import com.quarinor.zlapp.events.TextFlagsEvent;
import com.quarinor.zlapp.events.ToggleEvent;
import com.quarinor.zlapp.presenter.RouterSettingPresenter2;
import com.quarinor.zlapp.presenter.view.WirelessView;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.router.ApModel;
import com.quarinor.zlapp.models.router.SettingNetworkTypeGetModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.WirelessExapndSetModel;
import com.quarinor.zlapp.models.router.WirelessExpandModel;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.WifiUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.SettingBar;
import com.quarinor.zlapp.views.SwitchView;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 无线扩展配置界面
 */

public class WirelessExpandFragment extends BaseFragment implements WirelessView, SwitchView.OnSwitchStatusChangeListener {

    private View line1Divider, line2Divider, line5Divider, line6Divider, line7Divider, line11Divider, line12Divider;
    private SettingBar switcher;//总开关
    private TextView ssidText, modeText, wanIpText, wanGatewayText;
    private LinearLayout firstLayout, thirdLayout, fourthLayout, fifthLayout, sixthLayout, seventhLayout,
            eighthLayout;
    /**
     * Set to true just before each code-driven setSwitchStatus call, so that onSwitchStatusChange
     * skips its user-action handling for that change. onSwitchStatusChange clears it again at its
     * end. It starts as true, so the first status change after creation is skipped as well.
     */
    private boolean ignoreSwitchChange = true;
    /**
     * True while an operation-mode query is the check that follows a mode change rather than a
     * plain load. It is set by the ToggleEvent handler and by a successful switch-mode reply, and
     * cleared at the end of every operation-mode reply. While it is set, error replies leave the
     * page instead of showing a toast.
     */
    private boolean waitingForResult = false;

    /**
     * Filled from WifiUtils just before a close or retry request and passed on to rebootWithBssid;
     * currentPassword holds the value of getCurrentBssid.
     */
    private String currentSsid = "";
    private String currentPassword = "";

    /**
     * Reply of the first load step. When it is null, handleStatusResponse hides the mode, WAN IP
     * and gateway rows.
     */
    private SettingNetworkTypeGetModel.Response networkTypeResponse;
    /**
     * Last operation-mode reply that arrived with what == 10. submitExpand reuses its wispObject,
     * and the AccessPointEvent and switch handlers read its operation mode.
     */
    private WirelessExpandModel.Response wirelessExpandResponse;
    private ApModel.AccessPoint selectedAccessPoint;
    private RouterSettingPresenter2 expandPresenter;
    /**
     * Taken once in initData; onWirelessError compares its LAN IP with the error message.
     */
    private SettingRouterInfoGetModel.ResponseBean routerInfo;
    private Button scanAgainButton, retryButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wireless_expand, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        switcher = (SettingBar) view.findViewById(R.id.wireless_expand_switcher);
        ssidText = (TextView) view.findViewById(R.id.right1_text);
        modeText = (TextView) view.findViewById(R.id.right4_text);
        wanIpText = (TextView) view.findViewById(R.id.right5_text);
        wanGatewayText = (TextView) view.findViewById(R.id.right6_text);
        scanAgainButton = (Button) view.findViewById(R.id.btn_scan_again);
        retryButton = (Button) view.findViewById(R.id.try_save_again);
        // Both buttons are handled by this fragment's onClick.
        retryButton.setOnClickListener(this);
        scanAgainButton.setOnClickListener(this);
        firstLayout = (LinearLayout) view.findViewById(R.id.first_layout);
        thirdLayout = (LinearLayout) view.findViewById(R.id.third_layout);
        fourthLayout = (LinearLayout) view.findViewById(R.id.fourth_layout);
        fifthLayout = (LinearLayout) view.findViewById(R.id.fifth_layout);
        sixthLayout = (LinearLayout) view.findViewById(R.id.sixth_layout);
        seventhLayout = (LinearLayout) view.findViewById(R.id.seventh_layout);
        eighthLayout = (LinearLayout) view.findViewById(R.id.eighth_layout);
        line1Divider = view.findViewById(R.id.line1);
        line2Divider = view.findViewById(R.id.line2);
        line5Divider = view.findViewById(R.id.line5);
        line6Divider = view.findViewById(R.id.line6);
        line7Divider = view.findViewById(R.id.line7);
        line11Divider = view.findViewById(R.id.line11);
        line12Divider = view.findViewById(R.id.line12);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.wireless_expand);
        switcher.setOnSwitchStatusChangeListener(this);
        // Registered here and unregistered in onDestroy, so the AccessPointEvent and ToggleEvent
        // handlers are active from initData on.
        EventBus.getDefault().register(this);
        expandPresenter = new RouterSettingPresenter2();
        routerInfo = RouterSession.getInstance().getRouterInfo();
        // Leaves only line11 visible until the status reply decides which rows to show.
        resetLayout();
        seventhLayout.setVisibility(View.GONE);
        // Starts the load chain: network type first, then operation mode from its callback.
        queryStatus();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AccessPointEvent event) {
        // If there is no usable wisp status (no reply, a non-zero error code, or mode normal), the
        // switch is put back off (11) with ignoreSwitchChange set, so the on state the user chose
        // to open the list does not remain without an expansion.
        if (wirelessExpandResponse == null || wirelessExpandResponse.getErrCode() != 0 || "normal".equals
                (wirelessExpandResponse.getOperationMode())) {
            ignoreSwitchChange = true;
            switcher.setSwitchStatus(11);
        }
    }

    /**
     * Reached through EventBus and directly from the reboot stage-one callbacks with enabled true.
     * With the switch on, the mode is queried again after 1 s and the reply counts as the result
     * of the change. In every other case startMainActivity gets false.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ToggleEvent event) {
        if (event.enabled) {
            if (!switcher.isSwitchOn()) {
                EventBus.getDefault().post(new TextFlagsEvent(false, true, null));
                startMainActivity(false);
            } else {
                // Set before the delayed query so that onApInfo sends an error reply to goBack
                // rather than a toast, and so that handleStatusResponse logs success or posts the
                // failure event.
                waitingForResult = true;
                showDialog(R.string.query_after_expand);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        expandPresenter.loadOperationMode(WirelessExpandFragment.this);
                    }
                }, 1000);
            }
        } else {
            startMainActivity(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Asks for confirmation before a mode change is sent. textResId is the question,
     * progressTextId is the progress text shown while switchOperationMode runs, and params is the
     * request body built by the caller.
     */
    public void showExpandDialog(int textResId, final int progressTextId, final Map<String, String> params) {
        DialogManager.getInstance().showConfirmDialogCancelable(getContext(), textResId, new ConfirmDialog2.ConfirmClickCallback() {
            @Override
            public void onCancel() {
                // Both outcomes re-enable the switch, which the close path disables while the
                // dialog is open.
                switcher.setEnabled(true);
                // A cancel while the switch is off undoes the user's off toggle: the switch is put
                // back on (10) without triggering the user handling, since no close request was
                // sent.
                if (!switcher.isSwitchOn()) {
                    ignoreSwitchChange = true;
                    switcher.setSwitchStatus(10);
                }
            }

            @Override
            public void onConfirm() {
                switcher.setEnabled(true);
                //只记录开启无线扩展
                if (R.string.expand_tip == progressTextId) {
                    UMengUtils.logEvent(ZLApplication.getInstance(), "WISP_EXEC_START");
                }
                showDialog(progressTextId);
                // The reply arrives in onApInfo(int, WirelessExapndSetModel.Response), which reads
                // the switch state to tell a close from an open.
                expandPresenter.switchOperationMode(params, WirelessExpandFragment.this);
            }
        }, new boolean[]{false});
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_scan_again://重新扫描
                FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this,
                        new ApListFragment(), null);
                break;
            case R.id.iv_back:
                FragmentStackUtils.goBack(getActivity());
                break;
            case R.id.try_save_again:
                // Retry sends the stored wisp settings again; the phone's current SSID and BSSID
                // are captured first for the reboot step that follows a successful send.
                currentSsid = WifiUtils.getCurrentSsid(getContext());
                currentPassword = WifiUtils.getCurrentBssid(getContext());
                submitExpand();
                break;
            default:
                break;
        }
    }

    /**
     * Returns the string resource for the first broken rule, or -1 when the password passes. An
     * empty password passes the length test because of the length() > 0 guard. A length of 5 or 64
     * returns expand_wifi_password, and any character outside printable ASCII 32..126, such as a
     * tab (9), returns wifi_pwd_illegal.
     */
    private int validatePassword(String password) {
        if (password.length() > 0 && password.length() < 8 || password.length() > 63) {
            return R.string.expand_wifi_password;
        }
        for (int i = 0; i < password.length(); i++) {
            int pwdC = password.codePointAt(i);
            if (pwdC < 32 || pwdC > 126) {
                return R.string.wifi_pwd_illegal;
            }
        }
        return -1;
    }

    /**
     * Rebuilds the last wisp request from the stored reply. SSID and password are Base64-decoded
     * back to text; a missing SSID becomes the empty string, and a missing password stays null so
     * putExpandParams leaves it out. Nothing is sent when no operation-mode reply has been stored.
     */
    private void submitExpand() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        if (wirelessExpandResponse != null) {
            WirelessExpandModel.ResponseBean wispObject = wirelessExpandResponse.getWispObject();
            String password = wispObject.getPassword() != null ? new String(
                    Base64Codec.decode(wispObject.getPassword())) : null;
            String ssid = wispObject.getSsid() != null ? new String(Base64Codec.decode(wispObject.getSsid())) : "";
            putExpandParams(wispObject.getConnType(), ssid, wispObject.getBssid(), wispObject
                    .getSecurityMode(), wispObject.getEncryptAlgo(), password, params);
            showExpandDialog(R.string.expand_tip, R.string.expanding, params);
        }
    }

    /**
     * Fills params in insertion order (LinkedHashMap), with operationMode always set to wisp. ssid
     * and password are URL-encoded, so an SSID of My AP is sent as My+AP. bssid is added only when
     * non-empty, a null encryptAlgo is sent as an empty string, and a null password is left out.
     */
    private void putExpandParams(String connType, String ssid, String bssid, String securityMode, String encryptAlgo,
                                 String password, LinkedHashMap<String, String> params) {
        params.put("operationMode", "wisp");
        params.put("connType", connType);
        params.put("ssid", URLEncoder.encode(ssid));
        if (!TextUtils.isEmpty(bssid)) {
            params.put("bssid", bssid);
        }
        params.put("securityMode", securityMode);
        params.put("encryptAlgo", encryptAlgo == null ? "" : encryptAlgo);
        if (password != null) {
            params.put("password", URLEncoder.encode(password));
        }
    }

    /**
     * Hides the mode, WAN IP and gateway rows together with their dividers; used by resetLayout
     * and when no network-type reply is available.
     */
    private void hideSetupViews() {
        fourthLayout.setVisibility(View.GONE);
        line2Divider.setVisibility(View.GONE);
        line5Divider.setVisibility(View.GONE);
        fifthLayout.setVisibility(View.GONE);
        line6Divider.setVisibility(View.GONE);
        sixthLayout.setVisibility(View.GONE);
        line7Divider.setVisibility(View.GONE);
    }

    /**
     * Shows the three rows and line7 but leaves line2, line5 and line6 to handleStatusResponse,
     * which sets them from the WAN values.
     */
    private void showSetupViews() {
        fourthLayout.setVisibility(View.VISIBLE);
        fifthLayout.setVisibility(View.VISIBLE);
        sixthLayout.setVisibility(View.VISIBLE);
        line7Divider.setVisibility(View.VISIBLE);
    }

    /**
     * Layout for a wisp setup that is not connected: the SSID row plus the third and eighth rows,
     * with line12 shown in place of line2 and line7.
     */
    private void showFailureLayout() {
        line1Divider.setVisibility(View.VISIBLE);
        line11Divider.setVisibility(View.GONE);
        firstLayout.setVisibility(View.VISIBLE);
        line2Divider.setVisibility(View.GONE);
        line7Divider.setVisibility(View.GONE);
        line12Divider.setVisibility(View.VISIBLE);
        thirdLayout.setVisibility(View.VISIBLE);
        eighthLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Base state before any reply: every optional row is hidden and line11 is the only divider
     * shown. onApInfo calls it before each status layout, so nothing from an earlier reply stays
     * visible.
     */
    private void resetLayout() {
        firstLayout.setVisibility(View.GONE);
        line1Divider.setVisibility(View.GONE);
        line11Divider.setVisibility(View.VISIBLE);
        line2Divider.setVisibility(View.GONE);
        line12Divider.setVisibility(View.GONE);
        line7Divider.setVisibility(View.GONE);
        thirdLayout.setVisibility(View.GONE);
        seventhLayout.setVisibility(View.GONE);
        eighthLayout.setVisibility(View.GONE);
        hideSetupViews();
    }

    private void queryStatus() {
        showDialog(R.string.loading);
        expandPresenter.loadNetworkType(this);//查询是开启无线扩展的wanip和网关。没有的情况就不显示，隐藏起来。
    }

    /**
     * Status 10 means on and 11 means off. A user-driven on opens ApListFragment to pick a
     * network. A user-driven off either asks to return the router to normal mode, when the stored
     * reply says wisp, or only clears the page when no expansion is active. Code-driven changes
     * fall through, and the flag is then cleared for the next change.
     */
    @Override
    public void onSwitchStatusChange(SwitchView view, int status) {
        boolean isOn = status == 10;
        if (isOn && !ignoreSwitchChange) {
            FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, new ApListFragment(), null);
        } else if (!isOn && !ignoreSwitchChange) {//切换成开关关闭
            if (wirelessExpandResponse != null && "wisp".equals
                    (wirelessExpandResponse.getOperationMode())) {
                LinkedHashMap<String, String> params = new LinkedHashMap<String,
                        String>();
                params.put("operationMode", "normal");
                currentSsid = WifiUtils.getCurrentSsid(getContext());
                currentPassword = WifiUtils.getCurrentBssid(getContext());
                // Stays disabled until the confirm dialog's cancel or confirm re-enables it.
                switcher.setEnabled(false);
                showExpandDialog(R.string.close_expand, R.string.closing_expand, params);
            } else {//切换为关闭状态，往回走。
                selectedAccessPoint = null;
                resetLayout();
                seventhLayout.setVisibility(View.GONE);
            }
        }
        ignoreSwitchChange = false;
    }

    /**
     * Reached only for a reply with errCode 0 and what == 10, so wirelessExpandResponse is
     * non-null here.
     */
    private void handleStatusResponse() {
        // In wisp mode the switch is turned on if needed, with ignoreSwitchChange set so the
        // ApListFragment push in onSwitchStatusChange does not fire.
        if ("wisp".equals(wirelessExpandResponse.getOperationMode())) {
            if (!switcher.isSwitchOn()) {
                ignoreSwitchChange = true;
                switcher.setSwitchStatus(10);
            } else {
                ignoreSwitchChange = false;
            }
            //在线：ssid，模式类型，wanIP，wan网关
            WirelessExpandModel.ResponseBean wispObject = wirelessExpandResponse.getWispObject();
            if (wispObject != null) {
                line1Divider.setVisibility(View.VISIBLE);
                line11Divider.setVisibility(View.GONE);
                ssidText.setText(new String(Base64Codec.decode(wispObject.getSsid())));
                firstLayout.setVisibility(View.VISIBLE);
                if (wispObject.getConnected() == 1) {//连接成功
                    // After a mode change, success is logged and router info is loaded again; the
                    // normal status rows are not drawn in this case.
                    if (waitingForResult) {
                        UMengUtils.logEvent(ZLApplication.getInstance(), "WISP_EXEC_SUCCESS");
                        waitingForResult = false;
                        showDialog(R.string.query_after_expand);
                        expandPresenter.loadRouterInfo(this);
                    } else {
                        // DHCP is the default label; the network-type reply replaces it below.
                        modeText.setText(NetWorkType.DHCP.getAliasId());
                        fourthLayout.setVisibility(View.VISIBLE);
                        line7Divider.setVisibility(View.VISIBLE);
                        if (networkTypeResponse != null) {
                            String networkType = networkTypeResponse.getRetNetworkTypeInfo().getNetworkType();
                            if (NetWorkType.PPPOE.getName().equals(networkType)) {
                                modeText.setText(NetWorkType.PPPOE.getAliasId());
                            } else if (NetWorkType.STATIC.getName().equals(networkType)) {
                                modeText.setText(NetWorkType.STATIC.getAliasId());
                            } else {
                                modeText.setText(NetWorkType.DHCP.getAliasId());
                            }
                            line2Divider.setVisibility(View.VISIBLE);
                            line12Divider.setVisibility(View.GONE);
                            showSetupViews();
                            String wanIp = networkTypeResponse.getRetNetworkTypeInfo()
                                    .getWanIp();
                            String wanGateWay = networkTypeResponse.getRetNetworkTypeInfo()
                                    .getWanGateWay();
                            if (TextUtils.isEmpty(wanIp) || "0.0.0.0".equals(wanIp)) {
                                fifthLayout.setVisibility(View.GONE);
                                line6Divider.setVisibility(View.GONE);
                            } else {
                                line5Divider.setVisibility(View.VISIBLE);
                                line6Divider.setVisibility(View.VISIBLE);
                                wanIpText.setText(wanIp);
                            }
                            if (TextUtils.isEmpty(wanGateWay) || "0.0.0.0".equals(wanGateWay)) {
                                sixthLayout.setVisibility(View.GONE);
                                line6Divider.setVisibility(View.GONE);
                            } else {
                                line5Divider.setVisibility(View.VISIBLE);
                                wanGatewayText.setText(wanGateWay);
                            }
                        } else {
                            hideSetupViews();
                        }
                        showRescanButton();
                    }
                } else {
                    // The connection is not up. After a change this counts as a failure, which is
                    // posted as TextFlagsEvent(true, true, null) and logged; the retry layout is
                    // shown in both cases.
                    if (waitingForResult) {
                        EventBus.getDefault().post(new TextFlagsEvent(true, true, null));
                        UMengUtils.logEvent(ZLApplication.getInstance(), "WISP_EXEC_FAL");
                    }
                    waitingForResult = false;
                    showRetryButton();
                    showFailureLayout();
                }
            } else {
                // Wisp mode without a wispObject: only a failure event after a change, then the
                // rescan button.
                if (waitingForResult) {
                    EventBus.getDefault().post(new TextFlagsEvent(true, true, null));
                }
                waitingForResult = false;
                showRescanButton();
            }
        } else {
            // Any mode other than wisp turns the switch off silently if it is on.
            if (switcher.isSwitchOn()) {//无线扩展关掉。
                ignoreSwitchChange = true;
                switcher.setSwitchStatus(11);
            } else {
                ignoreSwitchChange = false;
            }
        }
    }

    /**
     * Reply to loadOperationMode. what 10 is a delivered reply, which is stored and laid out only
     * when errCode is 0. what 12 shows the timeout toast, and any other code shows the
     * query-failure toast. In every error case, a query made after a change (waitingForResult)
     * leaves the page instead of showing a toast. The reply goes into RouterSession whatever what
     * is.
     */
    @Override
    public void onApInfo(int what, WirelessExpandModel.Response response) {
        dismissDialog();
        resetLayout();
        RouterSession.getInstance().setWirelessExpand(response);
        scanAgainButton.setText(R.string.re_expand);
        if (what == 10) {
            wirelessExpandResponse = response;
            if (response.getErrCode() != 0) {
                ignoreSwitchChange = false;
                if (waitingForResult) {
                    FragmentStackUtils.goBack(getActivity());
                } else {
                    DeviceUtils.showToast(getActivity(), R.string.query_status_fail);
                }
            } else {
                handleStatusResponse();
            }
            // WISPnoRescan == 1 hides the rescan button, even after handleStatusResponse has shown
            // it.
            if (wirelessExpandResponse != null && wirelessExpandResponse.getWISPnoRescan() == 1) {
                scanAgainButton.setVisibility(View.GONE);
            }
        } else if (what == 12) {//异常返回上级页面
            ignoreSwitchChange = false;
            if (waitingForResult) {
                FragmentStackUtils.goBack(getActivity());
            } else {
                DeviceUtils.showToast(getActivity(), R.string.net_timeout);
            }
        } else {
            ignoreSwitchChange = false;
            if (waitingForResult) {
                FragmentStackUtils.goBack(getActivity());
            } else {
                DeviceUtils.showToast(getActivity(), R.string.query_status_fail);
            }
        }
        // Cleared on every path, including after handleStatusResponse has started a router-info
        // reload.
        waitingForResult = false;
    }

    private void showRetryButton() {
        seventhLayout.setVisibility(View.VISIBLE);
        scanAgainButton.setText(R.string.re_expand);
        scanAgainButton.setVisibility(View.VISIBLE);
        retryButton.setTag("2");
        retryButton.setText(R.string.retry);
        retryButton.setVisibility(View.VISIBLE);
    }

    private void showRescanButton() {
        seventhLayout.setVisibility(View.VISIBLE);
        scanAgainButton.setText(R.string.re_expand);
        scanAgainButton.setVisibility(View.VISIBLE);
        retryButton.setVisibility(View.GONE);
    }

    /**
     * Reply to switchOperationMode. The switch state tells which request was sent: off means the
     * close request (operationMode normal), on means a wisp request. what 12 and 11 are send
     * failures, each with its own toast. On errCode 0 the page hands over to a RebootManager
     * reboot, whose stage callbacks finish the flow.
     */
    @Override
    public void onApInfo(int what, WirelessExapndSetModel.Response response) {
        dismissDialog();
        if (what == 12) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "WISP_EXEC_SEND_FAL");
            DeviceUtils.showToast(getActivity(), R.string.net_timeout);
        } else if (what == 11) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "WISP_EXEC_SEND_FAL");
            DeviceUtils.showToast(getActivity(), R.string.setting_fail);
        } else if (!switcher.isSwitchOn()) {//operationMode 为normal
            if (response.getErrCode() == 0) {//关闭成功了
                resetLayout();
                seventhLayout.setVisibility(View.GONE);
                // A missing or non-positive waitTimeout falls back to 20000 ms when closing.
                int waitTimeout = response.getWaitTimeout();
                waitingForResult = true;
                if (waitTimeout <= 0) {
                    waitTimeout = 20000;
                }
                // The cached router info is set to normal before the reboot starts.
                RouterSession.getInstance().getRouterInfo().setWisp("normal");
                boolean isRemoteAccessOnly = RouterSession.getInstance().isRemoteAccessOnly();
                RebootManager.getInstance(getActivity()).rebootWithBssid(getActivity(),
                        isRemoteAccessOnly, "无线扩展",
                        currentSsid, currentPassword, waitTimeout,
                        new StageListener() {
                            @Override
                            public void onStageThree() {
                            }

                            @Override
                            public void onStageTwo() {
                                // Stage two posts the theme colour, clears the router session,
                                // closes the reboot screen and opens the main activity with true.
                                EventBus.getDefault().post(new IntValueEvent(ZLApplication.getInstance()
                                        .getResources().getColor(R.color.theme)));
                                RouterSession.getInstance().reset();
                                RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                                startMainActivity(true);
                            }

                            @Override
                            public void onStageOne() {
                                // Stage one re-enters the ToggleEvent handler. With the switch
                                // off, as it is when closing, that posts TextFlagsEvent and calls
                                // startMainActivity(false).
                                RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                                WirelessExpandFragment.this.onEventMainThread(new ToggleEvent(true));
                            }
                        });
            } else {
                // The router refused the close: wisp is still active, so the switch goes back on
                // silently.
                DeviceUtils.showToast(getActivity(), R.string.close_retry);
                ignoreSwitchChange = true;
                switcher.setSwitchStatus(10);
            }
        } else {
            if (response.getErrCode() == 0) {//开启成功了
                UMengUtils.logEvent(ZLApplication.getInstance(), "WISP_EXEC_SEND_SUCCESS");
                waitingForResult = true;
                int waitTimeout = response.getWaitTimeout();
                // A missing or non-positive waitTimeout becomes 120000 ms, six times the default
                // used when closing.
                if (waitTimeout <= 0) {
                    waitTimeout = 120000;
                }
                RouterSession.getInstance().getRouterInfo().setWisp("wisp");
                boolean isRemoteAccessOnly = RouterSession.getInstance().isRemoteAccessOnly();
                RebootManager.getInstance(getActivity()).rebootWithBssid(getActivity(),
                        isRemoteAccessOnly, "无线扩展",
                        currentSsid, currentPassword, waitTimeout,
                        new StageListener() {
                            @Override
                            public void onStageThree() {
                            }

                            @Override
                            public void onStageTwo() {
                                EventBus.getDefault().post(new IntValueEvent(getResources()
                                        .getColor(R.color.theme)));
                                RouterSession.getInstance().reset();
                                RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                                startMainActivity(true);
                            }

                            @Override
                            public void onStageOne() {
                                RebootManager.getInstance(getActivity()).closeRebootActivity(true);
                                // With the switch on, this schedules the operation-mode query 1 s
                                // later, and handleStatusResponse judges its reply as the success
                                // or failure of the expansion.
                                WirelessExpandFragment.this.onEventMainThread(new ToggleEvent(true));
                            }
                        });
            } else {
                // Unlike a refused close, a refused open leaves the switch as it is.
                UMengUtils.logEvent(ZLApplication.getInstance(), "WISP_EXEC_SEND_FAL");
                DeviceUtils.showToast(getActivity(), R.string.setting_fail);
            }
        }
    }

    @Override
    public void onApInfo(int what, ApModel.Response response) {
    }

    /**
     * Any load or change error ends the page. The message is kept only when what is 10 and it
     * differs from the router's LAN IP, and the second flag of TextFlagsEvent is what != 10. For
     * example, what 10 with a message equal to LANIP posts (true, false, "").
     */
    @Override
    public void onWirelessError(int what, String msg) {
        dismissDialog();
        String lanip = routerInfo.getLANIP();
        if (what != 10 || lanip.equals(msg)) {
            msg = "";
        }
        EventBus.getDefault().post(new TextFlagsEvent(true, what != 10, msg));
        FragmentStackUtils.goBack(getActivity());
    }

    @Override
    public void onApInfo(int what, SettingNetworkTypeGetModel.Response response) {
        // First reply in the load chain; it is stored as received, even when null, and the
        // operation-mode query follows.
        networkTypeResponse = response;
        expandPresenter.loadOperationMode(this);//页面加载接口顺序 networktype ，operationMode
    }
}
