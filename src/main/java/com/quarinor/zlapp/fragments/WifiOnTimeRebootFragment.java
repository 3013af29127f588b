/*
 * Edits an on/off switch plus a start and end time, in one of two modes chosen by the "source"
 * argument. With "WIFIONTIME" the settings are loaded and saved through WifiOnTimeRebootPresenter,
 * whose results arrive in onRebootLoaded and onRebootToggled, and turning the switch off saves at
 * once. With "VISITORONTIME" the initial values come from the arguments, and the save action hands
 * them back as strings to the StringValuesCallback set through setCallback, then goes back.
 * savedTime keeps the last loaded values and currentTime the edits; comparing them, plus the
 * switch state, decides whether saving is enabled and whether leaving needs confirmation.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.router.WifiOnTimeRebootGetModel;
import com.quarinor.zlapp.presenter.WifiOnTimeRebootPresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.StringValuesCallback;
import com.quarinor.zlapp.presenter.view.WifiRebootCallback;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.SettingBar;
import com.quarinor.zlapp.views.SwitchView;
import com.quarinor.zlapp.views.TimePickerDialog;
import com.quarinor.zlapp.views.TwoTextView;

import java.util.Arrays;

/**
 * WIFI定时设置
 */
public class WifiOnTimeRebootFragment extends BaseFragment implements LoadingView,
        WifiRebootCallback, SwitchView.OnSwitchStatusChangeListener {
    private SettingBar switchBar;
    private TwoTextView startTimeView, endTimeView;
    private LinearLayout bodyLayout;
    private WifiOnTimeRebootPresenter presenter;
    /**
     * Both arrays are laid out as start hour, start minute, end hour, end minute; in WIFIONTIME
     * mode the start pair holds the off time and the end pair the on time.
     */
    private int[] currentTime = new int[]{0, 0, 0, 0}; // Setting in memory
    private int[] savedTime = new int[]{0, 0, 0, 0}; // Saved setting
    /**
     * Switch state as loaded or passed in, 10 for on and 11 for off; toggling does not update it,
     * so it serves as the baseline for change checks.
     */
    private int switchState = 11;
    /**
     * Null when there are no arguments; then initData sets up neither mode and no presenter is
     * created.
     */
    private String source;
    private StringValuesCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.initView(inflater
                .inflate(R.layout.fragment_wifi_ontime_setting, container, false));
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        switchBar = (SettingBar) view.findViewById(R.id.switchbar);
        startTimeView = (TwoTextView) view.findViewById(R.id.start_time);
        endTimeView = (TwoTextView) view.findViewById(R.id.end_time);
        bodyLayout = (LinearLayout) view.findViewById(R.id.body);
        switchBar.setOnSwitchStatusChangeListener(this);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
    }

    /**
     * Must be set before the save action in VISITORONTIME mode, which calls it without a null
     * check.
     */
    public void setCallback(StringValuesCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the presenter reference; any presenter call from this fragment after this would
        // throw.
        presenter = null;
    }

    @Override
    protected void initData() {
        super.initData();
        UMengUtils.logEvent(ZLApplication.getInstance(), "REGULAR_WIFI_PAGE_ENTER");
        backButton.setVisibility(View.VISIBLE);
        Bundle args = getArguments();
        if (args != null) {
            source = args.getString("source");
        }
        if ("WIFIONTIME".equals(source)) { // WIFI定时
            titleView.setText(R.string.wifi_ontime_title);
            switchBar.setTitle(getString(R.string.wifi_ontime_title));
            rightTextView.setText(R.string.save);
            // The "0" argument is passed unchanged to both load and save; the values arrive
            // asynchronously in onRebootLoaded.
            presenter = new WifiOnTimeRebootPresenter(this, this);
            presenter.loadWifiOnTimeReboot("0");
        } else if ("VISITORONTIME".equals(source)) { // 访客网定时
            titleView.setText(R.string.visitor_ontime_title);
            switchBar.setTitle(getString(R.string.visitor_ontime_title));
            rightTextView.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            leftTextView.setVisibility(View.VISIBLE);
            leftTextView.setText(R.string.cancel);
            rightTextView.setText(com.quarinor.communitynative.R.string.sure);
            // args is non-null here because source was read from it. Times are expected as
            // "HH:MM": "07:30" parses to 7 and 30, since the minutes are taken from index 3
            // onward.
            switchState = args.getInt("switch") == 1 ? 10 : 11;
            String start = args.getString("start_time");
            String end = args.getString("end_time");
            try {
                if (start != null) {
                    savedTime[0] = Integer.parseInt(start.substring(0, 2));
                    savedTime[1] = Integer.parseInt(start.substring(3));
                }
                if (end != null) {
                    savedTime[2] = Integer.parseInt(end.substring(0, 2));
                    savedTime[3] = Integer.parseInt(end.substring(3));
                }
            } catch (Exception e) {
                // A malformed string leaves the fields parsed so far and zeros for the rest;
                // finally still copies savedTime into currentTime, so both start equal and nothing
                // counts as edited.
                e.printStackTrace();
            } finally {
                currentTime = Arrays.copyOf(savedTime, savedTime.length);
            }
            switchBar.setVisibility(View.VISIBLE);
            switchBar.applySwitchStatus(switchState);
            updateViews();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The left text and the back icon share handleBack's unsaved-changes check.
            case R.id.tv_actionbar_left:
            case R.id.iv_back:
                handleBack();
                break;
            case R.id.start_time:
                showTimePicker("STARTTIME");
                break;
            case R.id.end_time:
                showTimePicker("ENDTIME");
                break;
            case R.id.tv_actionbar_right:
                UMengUtils.logEvent(ZLApplication.getInstance(), "REGULAR_WIFI_SAVE_CLICK");
                saveSettings();
                break;
            default:
                break;
        }
    }

    /**
     * The picker hands the startEnd tag back to the listener, which is why the listener compares
     * its own parameter rather than the outer one.
     */
    private void showTimePicker(String startEnd) {
        TimePickerDialog picker = new TimePickerDialog(getContext());
        picker.setOnTimeSetListener(
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(String startEnd, int hours, int minute) {
                        String time = formatTime(hours, minute);
                        if ("STARTTIME".equals(startEnd)) {
                            currentTime[0] = hours;
                            currentTime[1] = minute;
                            startTimeView.setResultTextView(time);
                        } else {
                            currentTime[2] = hours;
                            currentTime[3] = minute;
                            endTimeView.setResultTextView(time);
                        }
                        // Saving is disabled when the switch was on and the times are unchanged,
                        // or when start and end time are equal.
                        boolean optime = switchState == 10;
                        // Example: switch loaded on with saved 22:00–06:00; picking 22:00 again as
                        // start keeps save disabled, and picking 22:00 as end disables it because
                        // start equals end.
                        boolean noChanged = optime && Arrays.equals(savedTime, currentTime);
                        boolean sameTimeSet = currentTime[0] ==
                                currentTime[2] && currentTime[1] == currentTime[3];
                        if (noChanged || sameTimeSet) {
                            rightTextView.setEnabled(false);
                        } else {
                            rightTextView.setEnabled(true);
                        }
                    }
                }, startEnd);
        picker.show();
        // The picker is preset to the current edit, not the saved value, once it is shown.
        if ("STARTTIME".equals(startEnd)) {
            picker.setTime(currentTime[0], currentTime[1]);
        } else {
            picker.setTime(currentTime[2], currentTime[3]);
        }
    }

    /**
     * Zero-pads each part below 10: (7, 5) gives "07:05" and (23, 45) gives "23:45"; the values
     * are not range-checked.
     */
    private String formatTime(int hours, int minute) {
        String s = hours + ":";
        if (hours < 10) {
            s = "0" + s;
        }
        if (minute < 10) {
            s = s + "0" + minute;
        } else {
            s = s + minute;
        }
        return s;
    }

    @Override
    public void showLoading(int tipResId) {
        showDialog(tipResId);
    }

    @Override
    public void updateLoadingTip(int tipResId) {
        showDialog(tipResId);
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onRebootLoaded(int resultCode, WifiOnTimeRebootGetModel.ResponseBean
            responseBean) {
        switchBar.setVisibility(View.VISIBLE);
        // Result codes 12 and 11 only show a toast; the switch bar is shown in every case, and a
        // null bean with any other code leaves all values unchanged.
        if (resultCode == 12) {
            DeviceUtils.showToast(getActivity(), R.string.net_timeout);
        } else if (resultCode == 11) {
            DeviceUtils.showToast(getActivity(), R.string.read_fail);
        } else if (responseBean != null) {
            switchState = responseBean.getTimeSwitchEnable() == 1 ? 10 : 11;
            // Off time fills the start pair and on time the end pair in both arrays at once, so
            // nothing counts as edited right after loading.
            currentTime[0] = savedTime[0] = responseBean.getOffTimeHour();
            currentTime[1] = savedTime[1] = responseBean.getOffTimeMinute();
            currentTime[2] = savedTime[2] = responseBean.getOnTimeHour();
            currentTime[3] = savedTime[3] = responseBean.getOnTimeMinute();
            switchBar.setSwitchStatus(switchState);
            updateViews();
        }
    }

    /**
     * Shows savedTime, which equals currentTime at each call site. Save is disabled in both modes,
     * and visitor mode also hides it while the switch is off.
     */
    private void updateViews() {
        startTimeView.setResultTextView(formatTime(savedTime[0], savedTime[1]));
        endTimeView.setResultTextView(formatTime(savedTime[2], savedTime[3]));

        boolean isOn = switchState == 10;
        bodyLayout.setVisibility(isOn ? View.VISIBLE : View.GONE);
        if ("WIFIONTIME".equals(source)) {
            rightTextView.setEnabled(false);
        } else if ("VISITORONTIME".equals(source)) {
            rightTextView.setVisibility(isOn ? View.VISIBLE : View.GONE);
            rightTextView.setEnabled(false);
        }
    }

    private void saveSettings() {
        if ("WIFIONTIME".equals(source)) {
            int enable = switchBar.isSwitchOn() ? 1 : 0;
            // Each pair is sent minute before hour: start 23:05 and end 07:30 send "5", "23",
            // "30", "7".
            presenter.saveWifiOnTimeReboot("0", enable, currentTime[1] + "",
                    currentTime[0] + "", currentTime[3] + "", currentTime[2] + "");
        } else if ("VISITORONTIME".equals(source)) {
            // Visitor mode returns the displayed "HH:MM" texts rather than currentTime, with index
            // 0 holding "1" or "0" for the switch.
            String[] result = new String[3]; // first index is enable/disable
            result[0] = switchBar.isSwitchOn() ? "1" : "0";
            result[1] = startTimeView.getResultText(); // xx:xx
            result[2] = endTimeView.getResultText(); // xx:xx
            callback.onStringArray(result);
            DeviceUtils.hideSoftInput(getContext(), getView());
            FragmentStackUtils.goBack(getActivity());
        }
    }

    @Override
    public void onRebootToggled(int resultCode, boolean success) {
        dismissDialog();
        if (success) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "REGULAR_WIFI_SAVE_SUCCESS");
            // Analytics are bucketed by start hour in 6-hour steps, then by off duration in whole
            // hours modulo 24: start 22 and end 6 give (24 + 6 - 22) % 24 = 8, the 6–12 bucket,
            // while equal hours give 0. Minutes are ignored.
            if (switchBar.isSwitchOn()) {
                // 开启状态下统计时间段
                if (currentTime[0] < 6) {
                    UMengUtils.logEvent(ZLApplication.getInstance(), "REGULAR_WIFI_START_TIME_0H00_5H55");
                } else if (currentTime[0] < 12) {
                    UMengUtils.logEvent(ZLApplication.getInstance(), "REGULAR_WIFI_START_TIME_6H00_11H55");
                } else if (currentTime[0] < 18) {
                    UMengUtils.logEvent(ZLApplication.getInstance(), "REGULAR_WIFI_START_TIME_12H00_17H55");
                } else {
                    UMengUtils.logEvent(ZLApplication.getInstance(), "REGULAR_WIFI_START_TIME_18H00_23H55");
                }
                int offHours = (24 + currentTime[2] - currentTime[0]) % 24;
                if (offHours < 6) {
                    UMengUtils.logEvent(ZLApplication.getInstance(), "REGULAR_WIFI_CLOSE_0HOURS_6HOURS");
                } else if (offHours < 12) {
                    UMengUtils.logEvent(ZLApplication.getInstance(), "REGULAR_WIFI_CLOSE_6HOURS_12HOURS");
                } else {
                    UMengUtils.logEvent(ZLApplication.getInstance(), "REGULAR_WIFI_CLOSE_12HOURS_24HOURS");
                }
            } else {
                // 关闭定时
                UMengUtils.logEvent(ZLApplication.getInstance(), "REGULAR_WIFI_TURN_OFF_SUCCESS");
            }
            DeviceUtils.showToast(getContext(), R.string.wifi_time_set_ok);
            FragmentStackUtils.goBack(getActivity());

        } else {
            // 保存失败，关闭操作失败时恢复开关状态
            UMengUtils.logEvent(ZLApplication.getInstance(), "REGULAR_WIFI_SAVE_FAIL");
            // When the failed save was made with the switch off, the switch, save action and body
            // are put back to the on state.
            if (!switchBar.isSwitchOn()) {
                UMengUtils.logEvent(ZLApplication.getInstance(), "REGULAR_WIFI_TURN_OFF_FAIL");
            }
            DeviceUtils.showToast(getContext(), R.string.wifi_time_set_fail);
            if (!switchBar.isSwitchOn()) {
                switchBar.setSwitchStatus(10);
                rightTextView.setVisibility(View.VISIBLE);
                bodyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onSwitchStatusChange(SwitchView view, int isChecked) {
        boolean isOn = isChecked == 10;
        if (isOn) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "REGULAR_WIFI_TURN_ON");
        } else {
            UMengUtils.logEvent(ZLApplication.getInstance(), "REGULAR_WIFI_TURN_OFF");
        }

        // Save is disabled when the switch is on with start equal to end, or when it is back at
        // its baseline and either off or holding the saved times. Example: loaded on, toggled off
        // and on again with no edits gives disabled.
        boolean sameTimeSet = isOn && (currentTime[0] == currentTime[2]) && (currentTime[1] == currentTime[3]);
        boolean originStateInit = (switchState == isChecked &&  // Origin status
                (11 == isChecked ||
                        Arrays.equals(savedTime, currentTime)));
        if (sameTimeSet || originStateInit) {
            rightTextView.setEnabled(false);
        } else {
            rightTextView.setEnabled(true);
        }

        bodyLayout.setVisibility(isChecked == 11 ? View.GONE : View.VISIBLE);
        if ("WIFIONTIME".equals(source)) {
            rightTextView.setVisibility(isChecked == 11 ? View.GONE : View.VISIBLE);
            // switching from on to off is saved immediately
            if (switchState == 10 && isChecked == 11) {
                // Only a change from a loaded on state to off sends enable 0 with the current
                // times, and the result comes back in onRebootToggled; turning on waits for the
                // save action.
                presenter.saveWifiOnTimeReboot("0", 0,
                        currentTime[1] + "", currentTime[0] + "", currentTime[3] + "",
                        currentTime[2] + "");
            }
        } else {
            // Visitor mode keeps the confirm action visible in both switch positions.
            rightTextView.setVisibility(View.VISIBLE);
        }
    }

    public void handleBack() {
        // If saved time is consistent with the current UI setting time and switch option not changed,
        // go back, otherwise ask user
        boolean optime = switchState == (switchBar.isSwitchOn() ? 10 : 11) && !rightTextView.isEnabled();
        // A disabled save action serves as the "no edits" flag, so a switch that matches its
        // baseline while save is enabled still asks. Confirm discards the edits and leaves; cancel
        // stays on the screen.
        if (optime) {
            DeviceUtils.hideSoftInput(getContext(), getView());
            FragmentStackUtils.goBack(getActivity());
        } else {
            DialogManager.getInstance().showConfirmDialogCancelable(getContext(), R.string
                    .wifi_time_not_save, new ConfirmDialog2.ConfirmClickCallback() {
                @Override
                public void onConfirm() {
                    DeviceUtils.hideSoftInput(getContext(), getView());
                    FragmentStackUtils.goBack(getActivity());
                }

                @Override
                public void onCancel() {

                }
            }, new boolean[]{false});
        }
    }
}
