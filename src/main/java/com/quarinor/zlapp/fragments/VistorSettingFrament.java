/*
 * Lets the user view and edit the router's guest network (on/off state, SSID, password) and its
 * timed on/off schedule, then saves them and may reboot the router. initData starts the guest
 * network load, and the result arrives in onObjectResult. That method fills originalValues and
 * currentValues and, when timed Wi-Fi is supported, loads the schedule into onRebootLoaded.
 * Editors opened from onClick write into currentValues, and the save button is enabled while the
 * two arrays differ. Saving may submit the schedule first; onRebootToggled then submits the guest
 * network, whose outcome, including any reboot, is handled in onFlagResult.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.rebootsdk.callback.StageListener;
import com.quarinor.rebootsdk.control.RebootManager;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.events.IntValueEvent;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.models.router.VistorNetworkGetModel;
import com.quarinor.zlapp.models.router.WifiOnTimeRebootGetModel;
import com.quarinor.zlapp.presenter.GuestNetworkPresenter;
import com.quarinor.zlapp.presenter.RemoteRebootPresenter;
import com.quarinor.zlapp.presenter.WifiOnTimeRebootPresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ObjectBoolCallback;
import com.quarinor.zlapp.presenter.view.StringValuesCallback;
import com.quarinor.zlapp.presenter.view.WifiRebootCallback;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.NetworkHelper;
import com.quarinor.zlapp.utils.NetworkSettingsValidator;
import com.quarinor.zlapp.utils.RebootTimeConfig;
import com.quarinor.zlapp.utils.StringUtils2;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.SettingBar;
import com.quarinor.zlapp.views.SwitchView;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 访客设置
 */
public class VistorSettingFrament extends BaseFragment implements LoadingView, ObjectBoolCallback, WifiRebootCallback, SwitchView.OnSwitchStatusChangeListener {
    /**
     * Setting rows for name, password, schedule and the master switch; their detail text is
     * refreshed whenever the matching slot of currentValues changes.
     */
    private SettingBar nameBar;
    private SettingBar pwdBar;
    private SettingBar onTimeBar;
    private SettingBar switchBar;
    private LinearLayout bodyLayout;
    public static final String TAG = "VistorSettingFrament";
    // 依次为：开关状态、名称、密码、定时开关、关闭时间、开启时间
    private String[] originalValues = new String[]{"OFF", "", "", "0", "00:00", "00:00"};
    /**
     * Holds the edited values in the same slot order as originalValues, which keeps the last
     * loaded or saved ones; Arrays.equals between the two decides whether the save button is
     * enabled.
     */
    private String[] currentValues = new String[]{"OFF", "", "", "0", "00:00", "00:00"};
    /**
     * Reused across saves; each submitGuestNetwork overwrites the same three keys, so every
     * request carries STATUS, SSID and PASSWORD.
     */
    private LinkedHashMap<String, String> params = new LinkedHashMap<>();
    private GuestNetworkPresenter settingPresenter;

    /**
     * Loads and saves the timed Wi-Fi schedule; "1" is passed as the first argument to both calls
     * here.
     */
    private WifiOnTimeRebootPresenter rebootPresenter;

    @Override
    protected void bindViews(View view) {
        UMengUtils.logEvent(getActivity(), "VISITOR_PAGE_ENTER");
        super.bindViews(view);
        nameBar = view.findViewById(R.id.vistor_name);
        pwdBar = view.findViewById(R.id.vistor_pwd);
        onTimeBar = view.findViewById(R.id.switcher_ontime);
        switchBar = view.findViewById(R.id.sb_switch);
        // Switch changes go to onSwitchStatusChange, which shows or hides the body and the save
        // button.
        switchBar.setOnSwitchStatusChangeListener(this);
        bodyLayout = view.findViewById(R.id.setting_body);
        nameBar.setOnClickListener(this);
        pwdBar.setOnClickListener(this);
        onTimeBar.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vistor_setting, container, false);
        return initView(view);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.visitor_net);
        rightTextView.setText(R.string.save);
        settingPresenter = new GuestNetworkPresenter(this, this);
        // The load starts at once; its result comes back in onObjectResult through the
        // ObjectBoolCallback interface.
        settingPresenter.loadGuestNetwork();


        rebootPresenter = new WifiOnTimeRebootPresenter(this, this);
        // routerType falls back to "" when router info is missing, so the equalsIgnoreCase check
        // below cannot hit a null.
        String routerType = RouterSession.getInstance().getRouterInfo() == null ? "" : RouterSession.getInstance()
                .getRouterInfo().getMODEL();
        if (RouterSession.getInstance().getWifiInfo() == null || routerType.equalsIgnoreCase("K3C")
                || !RouterSession.getInstance().getWifiInfo().isSupportWIFITimeSwitch()
                || RouterSession.getInstance().getWifiInfo().isNotSupportGuestNetworkTime()) { //检测路由器型号，如果是K3C或不支持定时则不显示定时开关
            onTimeBar.setVisibility(View.GONE);
        }


    }

    @Override
    public void onSwitchStatusChange(SwitchView v, int status) {
        // Status 10 is the on state (onObjectResult maps STATUS 1 to 10) and 11 is off; the body
        // and save button follow it.
        rightTextView.setVisibility(status == 10 ? View.VISIBLE : View.GONE);
        bodyLayout.setVisibility(status == 10 ? View.VISIBLE : View.GONE);
        // When the network was loaded as OFF, turning it on is itself a change, so save is
        // enabled; turning it back off disables save again.
        if (originalValues[0].equals("OFF") && status == 10) {
            rightTextView.setEnabled(true);
        }
        if (originalValues[0].equals("OFF") && status == 11) {
            rightTextView.setEnabled(false);
        }
        // Turning off a network loaded as ON goes straight to confirmSwitchChange; the switch now
        // differs from originalValues[0], so the confirm dialog appears.
        if (status == 11 && "ON".equals(originalValues[0])) {
            confirmSwitchChange();
        }
    }


    /**
     * 定时设置
     */
    private void showOnTimeEditor() {
        Bundle args = new Bundle();
        args.putString("source", "VISITORONTIME");
        // currentValues[3] is "0" by default or the loaded getTimeSwitchEnable value, so parseInt
        // gets "0" or "1" here.
        args.putInt("switch", Integer.parseInt(currentValues[3]));  //定时开关[0:关闭，1:打开],默认为0
        args.putString("start_time", currentValues[4]); //关闭时间，格式14:30，默认00:00
        args.putString("end_time", currentValues[5]);   //开启时间，格式08:30 , 默认00:00
        WifiOnTimeRebootFragment f = new WifiOnTimeRebootFragment();
        f.setCallback(new StringValuesCallback() {

            @Override
            public void onString(String v) {
            }

            @Override
            public void onStringArray(String[] vs) {
                // The editor returns [switch, off time, on time] in the same order as slots 3 to
                // 5.
                currentValues[3] = vs[0];
                currentValues[4] = vs[1];
                currentValues[5] = vs[2];

                onTimeBar.setDetailResult("1".equals(currentValues[3]) ? "开启" : "关闭");
                // Reverting every edit makes the arrays equal again and disables save.
                if (Arrays.equals(originalValues, currentValues)) {
                    rightTextView.setEnabled(false);
                } else {
                    rightTextView.setEnabled(true);
                }
            }
        });
        // Pushes the editor onto the R.id.rootView stack with this fragment as its host; the
        // result returns only through the callback above.
        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, f, args);
    }

    /**
     * 显示文本编辑器
     *
     * @param source   传入数据来源：名称或密码
     * @param callback 数据保存回调
     */
    private void showTextEditor(String source, String content, StringValuesCallback callback) {
        // The source key ("WIFINAME" or "WIFIPWD") and the current text travel in the Bundle, so
        // the editor opens prefilled.
        Bundle args = new Bundle();
        args.putString("source", source);
        args.putString("content", content);
        TextSelectedFragment f = new TextSelectedFragment();
        f.setResultListener(callback);
        FragmentStackUtils.pushFragment(getActivity(), R.id.rootView, this, f, args);
    }

    /**
     * 截断字符串前面的字符，使显示长度不超过13，截断时前面加上省略号
     */
    private String ellipsizeSsid(String str) {
        // Drops characters from the front until the remaining tail fits. Width is the char count
        // plus StringUtils2.countChineseChars. With 16 plain chars, "ABCDEFGHIJKLMNOP" becomes "..."
        // + "DEFGHIJKLMNOP" (13 wide). The "..." is not counted toward the 13, and an empty input
        // returns "".
        String end = "";
        boolean ellipsized = false;
        for (int i = 0; i < str.length(); i++) {
            end = str.substring(i);
            int len1 = end.length();
            int len2 = StringUtils2.countChineseChars(end);
            int len = len1 + len2;
            if (len <= 13) {
                break;
            } else {
                ellipsized = true;
            }
        }
        // ellipsized is set only when at least one tail was too wide; a string that already fits
        // at i = 0 comes back unchanged.
        if (ellipsized)
            end = "..." + end;
        return end;
    }

    @Override
    public void onClick(View v) {
        // The save button (tv_actionbar_right) goes through confirmSwitchChange rather than saving
        // directly.
        switch (v.getId()) {
            case R.id.iv_back:
                handleBack();
                break;
            case R.id.vistor_name:
                showTextEditor("WIFINAME", currentValues[1], new StringValuesCallback() {

                    @Override
                    public void onString(String s) {
                        // The row shows the shortened SSID, while currentValues keeps the full
                        // text for submission.
                        nameBar.setDetailResult(ellipsizeSsid(s));
                        currentValues[1] = s;
                        if (Arrays.equals(originalValues, currentValues)) {
                            rightTextView.setEnabled(false);
                        } else {
                            rightTextView.setEnabled(true);
                        }
                    }

                    @Override
                    public void onStringArray(String[] vs) {
                    }
                });
                break;
            case R.id.vistor_pwd:
                showTextEditor("WIFIPWD", currentValues[2], new StringValuesCallback() {

                    @Override
                    public void onString(String s) {
                        // The row shows only whether a password is set, never the password itself.
                        pwdBar.setDetailResult(s.isEmpty() ? "未设置" : "已设置");
                        currentValues[2] = s;
                        if (Arrays.equals(originalValues, currentValues)) {
                            rightTextView.setEnabled(false);
                        } else {
                            rightTextView.setEnabled(true);
                        }
                    }

                    @Override
                    public void onStringArray(String[] vs) {
                    }
                });
                break;
            case R.id.switcher_ontime:
                showOnTimeEditor();
                break;
            case R.id.tv_actionbar_right:
                confirmSwitchChange();
                break;


        }
    }

    /**
     * Strips one leading '0' from a two-digit field: "08" becomes "8", "00" becomes "0", and "30"
     * is unchanged. Expects a non-empty string.
     */
    private String formatTime(String time) {
        if (time.charAt(0) == '0')
            return time.substring(1);
        return time;
    }

    /**
     * 保存修改
     */
    private void saveChanges() {
        // Without a network nothing is submitted and only a toast is shown.
        if (!NetworkHelper.getInstance(getActivity()).isAvailable()) {  //判断网络状态
            DeviceUtils.showToast(getActivity(), R.string.net_not_well);
            return;
        }
        //判断定时设置是否发生改变
        if (currentValues[3] != originalValues[3] || currentValues[4] != originalValues[4]
                || currentValues[5] != originalValues[5]) {
            // Returning here means the guest network is submitted later, from onRebootToggled,
            // once the schedule save succeeds.
            submitTimeSettings(); //提交定时设置
            return;
        }
        showLoading(R.string.saving);
        submitGuestNetwork();
    }

    /**
     * 提交定时设置
     */
    private void submitTimeSettings() {

        String[] times = new String[4]; //时间格式14:30，拆分为小时和分钟并去掉前导0

        // Expects "HH:MM": "14:30" gives hour "14" and minute "30", and "08:05" gives "8" and "5"
        // after formatTime.
        times[0] = formatTime(currentValues[4].substring(0, 2));//关闭时间-小时
        times[1] = formatTime(currentValues[4].substring(3));//关闭时间-分
        times[2] = formatTime(currentValues[5].substring(0, 2));//开启时间-小时
        times[3] = formatTime(currentValues[5].substring(3));//开启时间-分
        int offTimeSwitch = Integer.parseInt(currentValues[3]);
        // Minutes are passed before hours: off minute, off hour, on minute, on hour. The reply
        // arrives in onRebootToggled.
        rebootPresenter.saveWifiOnTimeReboot("1", offTimeSwitch, times[1], times[0], times[3],
                times[2]);

    }

    /**
     * 检验访客网络是否修改，未修改则只提交定时设置，否则弹窗确认
     */
    private void confirmSwitchChange() {
        // If the switch, name and password all equal the loaded values, only the schedule is sent
        // and no dialog is shown.
        if (originalValues[0].equals(switchBar.isSwitchOn() ? "ON" : "OFF") && TextUtils.equals(currentValues[1], originalValues[1])
                && TextUtils.equals(currentValues[2], originalValues[2])) {
            submitTimeSettings();
            return;
        }
        // Confirm runs saveChanges and logs the on or off event; cancel puts the switch back to
        // on.
        DialogManager.getInstance().showConfirmDialogDefaultTitle(getContext(), R.string.reboot_waiting_restore,
                com.quarinor.communitynative.R.string.sure, R.string.cancel, new ConfirmDialog2.ConfirmClickCallback() {

                    @Override
                    public void onConfirm() {
                        saveChanges();
                        UMengUtils.logEvent(getActivity(), switchBar.isSwitchOn() ? "VISITOR_TURN_ON_CONFIRM" : "VISITOR_TURN_OFF_CONFIRM");
                    }

                    @Override
                    public void onCancel() {
                        // Restores the on state (10) and the save button, so a switch-off from the
                        // toggle is undone when the user cancels.
                        rightTextView.setVisibility(View.VISIBLE);
                        switchBar.setSwitchStatus(10);
                    }
                });
    }

    /**
     * 提交访客设置
     */
    private void submitGuestNetwork() {
        String ssid = currentValues[1];
        String pwd = currentValues[2];
        // The password is always URL-encoded as UTF-8, but the SSID only when
        // NetworkSettingsValidator.isRuleVersionAbove1 is true. If encoding throws, the stack
        // trace is printed and the values go out as far as they were encoded.
        try {
            //中文转码
            pwd = URLEncoder.encode(pwd, "UTF-8");
            if (NetworkSettingsValidator.isRuleVersionAbove1()) //转码
                ssid = URLEncoder.encode(ssid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        params.put("STATUS", switchBar.isSwitchOn() ? "ON" : "OFF");
        params.put("SSID", ssid);
        params.put("PASSWORD", pwd);
        // The outcome arrives in onFlagResult.
        settingPresenter.saveGuestNetwork(params);

    }

    @Override
    public void onObjectResult(int code, Object obj) {
        // A null obj means the load failed: code 12 shows a timeout toast, and any other code
        // shows a read failure.
        if (obj != null) {
            VistorNetworkGetModel.Response response = (VistorNetworkGetModel.Response) obj;
            VistorNetworkGetModel.ResponseBean retGuestNetworkInfo = response.getRetGuestNetworkInfo();
            if (retGuestNetworkInfo != null) {
                // Both arrays get the same values here, so the equality checks in
                // confirmSwitchChange and onRebootToggled hold until an editor stores a different
                // value.
                originalValues[0] = currentValues[0] = retGuestNetworkInfo.getSTATUS() == 1 ? "ON" : "OFF";
                originalValues[1] = currentValues[1] = retGuestNetworkInfo.getSSID();
                // The password arrives Base64-encoded; it is decoded into a String with the
                // platform default charset, and a null password becomes "".
                originalValues[2] = currentValues[2] = retGuestNetworkInfo.getPASSWORD() == null ? "" :
                        new String(Base64Codec.decode(retGuestNetworkInfo.getPASSWORD()));

                nameBar.setDetailResult(originalValues[1]);

                pwdBar.setDetailResult(TextUtils.isEmpty(originalValues[2]) ? "未设置" : "已设置");

                switchBar.setSwitchStatus(retGuestNetworkInfo.getSTATUS() == 1 ? 10 : 11);

                rightTextView.setVisibility(retGuestNetworkInfo.getSTATUS() == 1 ? View.VISIBLE : View.GONE);
                // Nothing has been edited yet, so save starts disabled even when it is visible.
                rightTextView.setEnabled(false);
            }
            //判断是否支持wifi定时
            if (RouterSession.getInstance().getWifiInfo() != null
                    && RouterSession.getInstance().getWifiInfo().isSupportWIFITimeSwitch()) {
                // The switch and body are made visible later, in onRebootLoaded; without schedule
                // support they are shown right here.
                rebootPresenter.loadWifiOnTimeReboot("1");
            } else {
                hideLoading();
                switchBar.setVisibility(View.VISIBLE);
                bodyLayout.setVisibility("ON".equals(originalValues[0]) ? View.VISIBLE : View.GONE);
            }

        } else {
            switchBar.setVisibility(View.VISIBLE);
            hideLoading();
            if (code == 12) {
                DeviceUtils.showToast(getActivity(), R.string.net_timeout);
            } else {
                DeviceUtils.showToast(getActivity(), R.string.read_fail);
            }
        }
    }

    @Override
    public void showLoading(int tip) {
        showDialog(tip);
    }

    @Override
    public void updateLoadingTip(int tip) {
        showDialog(tip);
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    /**
     * Codes 101, 12 and 11 are failures, and each reopens the body, shows save, sets the switch on
     * and shows its toast; only 11 also logs a send failure. Any other code counts as success.
     * wifiTime 0 means no reboot. -1 means the stored reboot time is read (K3C uses its own key),
     * and for remote-only access the router state is saved before rebooting. Any other value is
     * used as the wait time as given.
     */
    @Override
    public void onFlagResult(int code, boolean result, int wifiTime) {
        if (code == 101) {
            bodyLayout.setVisibility(View.VISIBLE);
            rightTextView.setVisibility(View.VISIBLE);
            switchBar.setSwitchStatus(10);
            DeviceUtils.showToast(getActivity(), R.string.wifi_not_support_chinese);
        } else if (code == 12) {
            bodyLayout.setVisibility(View.VISIBLE);
            rightTextView.setVisibility(View.VISIBLE);
            switchBar.setSwitchStatus(10);
            DeviceUtils.showToast(getActivity(), R.string.net_timeout);
        } else if (code == 11) {
            bodyLayout.setVisibility(View.VISIBLE);
            rightTextView.setVisibility(View.VISIBLE);
            switchBar.setSwitchStatus(10);
            DeviceUtils.showToast(getActivity(), R.string.set_fail);
            UMengUtils.logEvent(getActivity(), switchBar.isSwitchOn() ? "VISITOR_TURN_ON_SEND_FAIL" : "VISITOR_TURN_OFF_SEND_FAIL");
        } else {
            UMengUtils.logEvent(getActivity(), switchBar.isSwitchOn() ? "VISITOR_TURN_ON_SEND_SUCCESS" : "VISITOR_TURN_OFF_SEND_SUCCESS");
            boolean isRemote = RouterSession.getInstance().isRemoteAccessOnly();
            SettingRouterInfoGetModel.ResponseBean routerInfo = RouterSession.getInstance().getRouterInfo();
            if (wifiTime != 0) { //0表示不需要设置后重启路由器

                if (wifiTime == -1) {
                    // 读取wifi重启的时间
                    wifiTime = RebootTimeConfig.getRebootTime(getActivity(), "WIFI_REBOOT_TIME");
                    // K3C读取其自己的重启时间
                    if (routerInfo != null && "K3C".equalsIgnoreCase(routerInfo.getMODEL())) {
                        wifiTime = RebootTimeConfig.getRebootTime(getActivity(), "K3C_WIFI_REBOOT_TIME");
                    }
                    if (isRemote) {
                        RemoteRebootPresenter
                                .getInstance()
                                .saveRouterBeforeReboot(1,
                                        RouterSession.getInstance().getWifiInfo().isSupportEncryption());
                    }
                }
                // Stage one closes the reboot screen and starts the main activity with false.
                // Stage two posts the theme colour event, resets RouterSession, closes the screen
                // and starts it with true. Stage three reconnects remote access.
                RebootManager.getInstance(getActivity()).reboot(getActivity(), isRemote, "\u8bbf\u5ba2\u7f51\u7edc", wifiTime, new
                        StageListener() {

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

    @Override
    public void onRebootLoaded(int code, WifiOnTimeRebootGetModel.ResponseBean data) {

        // The body is shown only if the network was loaded ON. With data, slots 3 to 5 are set in
        // both arrays, so the schedule does not count as a change; with null data the defaults
        // "0", "00:00" and "00:00" stay.
        switchBar.setVisibility(View.VISIBLE);
        bodyLayout.setVisibility("ON".equals(originalValues[0]) ? View.VISIBLE : View.GONE);
        if (data != null) {

            // Concatenating the int with "" gives "0" or "1", the form showOnTimeEditor parses
            // back.
            originalValues[3] = currentValues[3] = data.getTimeSwitchEnable() + "";

            originalValues[4] = currentValues[4] = formatTime(data.getOffTimeHour(), data.getOffTimeMinute());

            originalValues[5] = currentValues[5] = formatTime(data.getOnTimeHour(), data.getOnTimeMinute());

            onTimeBar.setDetailResult(data.getTimeSwitchEnable() == 1 ? "开启" : "关闭");

        }

    }

    /**
     * Pads to "HH:MM": (8, 5) gives "08:05" and (14, 30) gives "14:30"; submitTimeSettings splits
     * this form back into fields.
     */
    private String formatTime(int hour, int minute) {
        String timeStr = hour + ":";
        if (hour < 10) {
            timeStr = "0" + timeStr;
        }
        if (minute < 10) {
            timeStr = timeStr + "0" + minute;
        } else {
            timeStr = timeStr + minute;
        }
        return timeStr;
    }

    @Override
    public void onRebootToggled(int code, boolean requestOK) {
        // Code 12 is a timeout. On success, slots 3 to 5 are copied into originalValues so the
        // schedule no longer counts as changed. If the switch, name and password are also
        // unchanged the save ends and the page closes; otherwise submitGuestNetwork continues it
        // and reports to onFlagResult.
        if (code == 12) {
            hideLoading();
            DeviceUtils.showToast(getContext(), R.string.net_timeout);
        } else if (requestOK) {
            originalValues[3] = currentValues[3];
            originalValues[4] = currentValues[4];
            originalValues[5] = currentValues[5];
            if (originalValues[0].equals(switchBar.isSwitchOn() ? "ON" : "OFF") && TextUtils.equals(currentValues[1], originalValues[1])
                    && TextUtils.equals(currentValues[2], originalValues[2])) {
                hideLoading();
                rightTextView.setEnabled(false);
                DeviceUtils.showToast(getContext(), R.string.set_success);
                FragmentStackUtils.goBack(getActivity());
                return;
            }
            submitGuestNetwork();
            return;
        } else {
            // The schedule was not saved, so originalValues keeps the old times and save stays
            // enabled.
            hideLoading();
            DeviceUtils.showToast(getContext(), R.string.set_fail);
            return;
        }
    }

    /**
     * 按返回键，首先检查是否改变设置
     */
    public void handleBack() {
        // An enabled save button stands for unsaved edits; confirming the dialog discards them.
        // The soft keyboard is hidden before each goBack.
        if (rightTextView.isEnabled()) {
            DialogManager.getInstance().showConfirmDialogCancelable(getContext(), R.string.visitor_time_not_save, new ConfirmDialog2.ConfirmClickCallback() {

                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm() {
                    DeviceUtils.hideSoftInput(getContext(), getView());
                    FragmentStackUtils.goBack(getActivity());
                }
            }, false);
        } else {
            DeviceUtils.hideSoftInput(getContext(), getView());
            FragmentStackUtils.goBack(getActivity());
        }
    }
}
