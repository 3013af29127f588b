/*
 * Edits the router's sleep timer, an on/off switch plus a start and a stop time, loaded through
 * SleepTimerPresenter when the page opens. currentTimes holds the edited hours and minutes, while
 * savedTimes and enabledState hold what was loaded. The save button is enabled only when the edit
 * differs from the load and the start and stop times are not equal. Saving with the switch on
 * first asks SharedWiFiEnablePresenter for the shared WiFi state, and onModeChanged or onFailure
 * then writes the timer. Saving with the switch off writes at once. A successful write closes the
 * page, and a failed one shows a toast.
 */
package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.models.router.GetSleepTimerModel;
import com.quarinor.zlapp.presenter.SharedWiFiEnablePresenter;
import com.quarinor.zlapp.presenter.SleepTimerPresenter;
import com.quarinor.zlapp.presenter.view.CodeCallback;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.SleepTimerCallback;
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
 * 定时休眠.
 */
public class SleepOnTimeFragment extends BaseFragment implements LoadingView, SleepTimerCallback, CodeCallback,
        SwitchView.OnSwitchStatusChangeListener, TimePickerDialog.OnTimeSetListener {
    private LinearLayout settingLayout;
    private LinearLayout retryLayout;
    private TwoTextView startTimeView;
    private TwoTextView endTimeView;
    private LinearLayout bodyLayout;
    private SettingBar switchBar;
    private SleepTimerPresenter timerPresenter;
    private TimePickerDialog timePicker;
    /**
     * Edited times in the order start hour, start minute, stop hour, stop minute; the time picker
     * writes to them and every save sends them.
     */
    private int[] currentTimes = new int[]{0, 0, 0, 0};
    /**
     * Same layout as currentTimes, holding the values from the last load; Arrays.equals against it
     * tells whether any time was edited.
     */
    private int[] savedTimes = new int[]{0, 0, 0, 0};
    /**
     * Switch value from the last load, 10 when the timer is enabled and 11 when it is not. It
     * stays 11 until a load arrives.
     */
    private int enabledState = 11;
    private SharedWiFiEnablePresenter savePresenter;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return initView(inflater.inflate(R.layout.fragment_sleep_ontime, container, false));
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        settingLayout = (LinearLayout) view.findViewById(R.id.ll_setting);
        retryLayout = (LinearLayout) view.findViewById(R.id.ll_retry);
        startTimeView = (TwoTextView) view.findViewById(R.id.start_time);
        endTimeView = (TwoTextView) view.findViewById(R.id.end_time);
        bodyLayout = (LinearLayout) view.findViewById(R.id.body);
        switchBar = (SettingBar) view.findViewById(R.id.sb_sleep_ontime);
        switchBar.setOnSwitchStatusChangeListener(this);

        retryLayout.setOnClickListener(this);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        super.initData();
        titleView.setText(R.string.sleep_ontime_title);
        timerPresenter = new SleepTimerPresenter(this, this);
        timePicker = new TimePickerDialog(getContext());
        // The load starts at once. Its result comes back to onTimerLoaded, or to onLoading, which
        // shows the retry layout.
        timerPresenter.loadSleepTimer();
        savePresenter = new SharedWiFiEnablePresenter();
        // The shared WiFi status query reports back to this fragment, and its answer decides
        // whether an enabled save goes ahead.
        savePresenter.setStatusCallback(this);
        rightTextView.setText(R.string.save);
        rightTextView.setVisibility(View.VISIBLE);
        UMengUtils.logEvent(getContext(), "REGULAR_SLEEP_PAGE_NETER");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                goBack();
                break;
            case R.id.ll_retry:
                timerPresenter.loadSleepTimer();
                break;
            case R.id.start_time:
                showTimePicker("START_TIME");
                break;
            case R.id.end_time:
                showTimePicker("END_TIME");
                break;

            case R.id.tv_actionbar_right:
                DialogManager.getInstance().showConfirmDialogById(getContext(), R.string.sleep_ontime_set_save,
                        new ConfirmDialog2.ConfirmClickCallback() {
                            @Override
                            public void onCancel() {
                            }

                            @Override
                            public void onConfirm() {
                                if (switchBar.isSwitchOn()) {
                                    UMengUtils.logEvent(getContext(), "REGULAR_SLEEP_TURN_ON");
                                }else {
                                    UMengUtils.logEvent(getContext(), "REGULAR_SLEEP_TURN_OFF");
                                }
                                UMengUtils.logEvent(getContext(), "REGULAR_SLEEP_SAVE_CLICK");
                                // Turning on first checks whether shared WiFi blocks the sleep timer
                                if (switchBar.isSwitchOn()) {
                                    savePresenter.loadEnableStatus();
                                } else {
                                    // Saving with the switch off passes 0 as the enable flag,
                                    // along with the current times.
                                    timerPresenter.setSleepTimer(true, 0, currentTimes[0],
                                            currentTimes[1], currentTimes[2], currentTimes[3]);
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }

    private void showTimePicker(String type) {
        // The listener is set together with the type, so onTimeSet gets the same flag back. The
        // picker then opens on the current start or stop time.
        timePicker.setOnTimeSetListener(this, type);
        timePicker.show();
        if ("START_TIME".equals(type)) {
            timePicker.setTime(this.currentTimes[0], this.currentTimes[1]);
        } else {
            timePicker.setTime(this.currentTimes[2], this.currentTimes[3]);
        }

    }

    private void goBack() {
        FragmentStackUtils.goBack(getActivity());
    }

    @Override
    public void showLoading(int id) {
        showDialog(id);
    }

    @Override
    public void updateLoadingTip(int id) {
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    @Override
    public void onTimerLoaded(GetSleepTimerModel.ResponseBean bean) {
        // A fresh load shows the settings with the save button visible but disabled, since nothing
        // has been edited yet.
        retryLayout.setVisibility(View.GONE);
        settingLayout.setVisibility(View.VISIBLE);
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setEnabled(false);
        // Loaded values go into both arrays, so savedTimes equals currentTimes until the user
        // changes a time.
        this.savedTimes[0] = this.currentTimes[0] = bean.getStartSleepHour();
        this.savedTimes[1] = this.currentTimes[1] = bean.getStartSleepMinute();
        this.savedTimes[2] = this.currentTimes[2] = bean.getStopSleepHour();
        this.savedTimes[3] = this.currentTimes[3] = bean.getStopSleepMinute();

        // An enable value of 1 maps to switch status 10 and shows the times. Any other value maps
        // to 11 and hides both the times and the save button.
        if (bean.getSleepTimerEnable() == 1) {
            switchBar.setSwitchStatus(10);
            bodyLayout.setVisibility(View.VISIBLE);
            enabledState = 10;
        } else {
            switchBar.setSwitchStatus(11);
            bodyLayout.setVisibility(View.GONE);
            rightTextView.setVisibility(View.GONE);
            enabledState = 11;
        }

        startTimeView.setResultTextView(formatTime(currentTimes[0], currentTimes[1]));
        endTimeView.setResultTextView(formatTime(currentTimes[2], currentTimes[3]));
    }

    @Override
    public void onLoading() {
        // Shows the retry layout and hides the settings and the save button; tapping retry repeats
        // the load.
        retryLayout.setVisibility(View.VISIBLE);
        settingLayout.setVisibility(View.GONE);
        rightTextView.setVisibility(View.GONE);
    }

    @Override
    public void onTimerRange(int sleepStatus, int timerAction) {
        // timerAction values 1 and 0 are logged as turning the timer on or off, and the page then
        // closes.
        if (timerAction == 1) {
            UMengUtils.logEvent(getContext(), "REGULAR_SLEEP_TURN_ON_SUCCESS");
        }else if (timerAction == 0) {
            UMengUtils.logEvent(getContext(), "REGULAR_SLEEP_TURN_OFF_SUCCESS");
        }
        UMengUtils.logEvent(getContext(), "REGULAR_SLEEP_SAVE_SUCCESS");
        DeviceUtils.showToast(getContext(), R.string.sleep_ontime_set_ok);
        FragmentStackUtils.goBack(getActivity());
    }

    @Override
    public void onTimerSet(int result) {
        // The page stays open with the edits kept, so the user can save again.
        DeviceUtils.showToast(getContext(), R.string.sleep_ontime_set_fail);
        if (result == 1) {
            UMengUtils.logEvent(getContext(), "REGULAR_SLEEP_TURN_ON_FAIL");
        }else if (result == 0) {
            UMengUtils.logEvent(getContext(), "REGULAR_SLEEP_TURN_OFF_FAIL");
        }
        UMengUtils.logEvent(getContext(), "REGULAR_SLEEP_SAVE_FAIL");
    }

    @Override
    public void onSwitchStatusChange(SwitchView switchView, int onOff) {
        // Turning on shows the times again and refreshes their labels from currentTimes, so edits
        // made before switching off are kept.
        if (onOff == 10) {
            bodyLayout.setVisibility(View.VISIBLE);
            startTimeView.setResultTextView(formatTime(currentTimes[0], currentTimes[1]));
            endTimeView.setResultTextView(formatTime(currentTimes[2], currentTimes[3]));
        } else {
            bodyLayout.setVisibility(View.GONE);
        }

        rightTextView.setVisibility(onOff == 11 ? View.GONE : View.VISIBLE);
        // Save is disabled when both the switch and the times match the load, or when start equals
        // stop. Example: a timer loaded as disabled with 22:00 to 07:00 enables save when switched
        // on (10 differs from 11), and disables it again when switched back off.
        if (!(((onOff == enabledState && Arrays.equals(savedTimes, currentTimes))) || (currentTimes[0] ==
                currentTimes[2] && currentTimes[1] == currentTimes[3]))) {
            rightTextView.setEnabled(true);
        } else {
            rightTextView.setEnabled(false);
        }

        // Switching off a previously enabled timer is saved right away
        if (onOff == 11 && enabledState == 10) {
            if (switchBar.isSwitchOn()) {
                UMengUtils.logEvent(getContext(), "REGULAR_SLEEP_TURN_ON");
            }else {
                UMengUtils.logEvent(getContext(), "REGULAR_SLEEP_TURN_OFF");
            }
            UMengUtils.logEvent(getContext(), "REGULAR_SLEEP_SAVE_CLICK");
            // Goes straight to the presenter, with no confirm dialog and no shared WiFi check. It
            // sends the switch state as the enable flag, with the current times.
            timerPresenter.setSleepTimer(true, switchBar.isSwitchOn() ? 1 : 0, currentTimes[0],
                    currentTimes[1], currentTimes[2], currentTimes[3]);
        }
    }

    @Override
    public void onTimeSet(String flag, int hour, int minute) {
        String timeString = formatTime(hour, minute);
        if ("START_TIME".equals(flag)) {
            currentTimes[0] = hour;
            currentTimes[1] = minute;
            startTimeView.setResultTextView(timeString);
        } else {
            currentTimes[2] = hour;
            currentTimes[3] = minute;
            endTimeView.setResultTextView(timeString);
        }

        // Same rule as in the switch handler, except the loaded state counts as matching only when
        // it was enabled. After any time pick on a timer loaded as disabled, save stays enabled
        // unless start equals stop.
        if (!(((enabledState == 10 && Arrays.equals(savedTimes, currentTimes))) || (currentTimes[0] ==
                currentTimes[2] && currentTimes[1] == currentTimes[3]))) {
            rightTextView.setEnabled(true);
        } else {
            rightTextView.setEnabled(false);
        }
    }

    /**
     * Pads hour and minute to two digits: 7 and 5 give "7:", then "07:", then "07:05", while 12
     * and 30 stay "12:30".
     */
    private String formatTime(int hour, int minute) {
        StringBuilder sb = new StringBuilder().append(hour).append(":");
        if (hour < 10) {
            sb.insert(0, "0");
        }
        if (minute < 10) {
            sb.append("0");
        }
        sb.append(minute);
        return sb.toString();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onModeChanged(int wifiStatus) {
        // A status of 1 means shared WiFi is on, so a toast explains this and nothing is saved.
        // Any other status saves with the enable flag set to 1.
        if (wifiStatus == 1) {
            DeviceUtils.showToast(getContext(), "您当前已开启共享wifi功能，暂不能使用定时休眠");
        } else {
            timerPresenter.setSleepTimer(true, 1, currentTimes[0],
                    currentTimes[1], currentTimes[2], currentTimes[3]);
        }
    }

    @Override
    public void onFailure(int what, String errorMsg) {
        // A failed status query does not block the save: the timer is written as enabled with the
        // current times.
        timerPresenter.setSleepTimer(true, 1, currentTimes[0],
                currentTimes[1], currentTimes[2], currentTimes[3]);
    }
}
