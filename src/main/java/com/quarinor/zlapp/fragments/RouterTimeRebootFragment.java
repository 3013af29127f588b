package com.quarinor.zlapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.base.BaseFragment;
import com.quarinor.zlapp.presenter.TimerRebootPresenter;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ProgressCallback;
import com.quarinor.zlapp.manager.DialogManager;
import com.quarinor.zlapp.utils.UMengUtils;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.FragmentStackUtils;
import com.quarinor.zlapp.views.ConfirmDialog2;
import com.quarinor.zlapp.views.SettingBar;
import com.quarinor.zlapp.views.SwitchView;
import com.quarinor.zlapp.views.TimePickerView;

/**
 * Time reboot settings fragment
 *
 * Displays a switch to enable/disable timed auto-reboot and
 * a time picker for choosing the reboot time.
 */
public class RouterTimeRebootFragment extends BaseFragment implements LoadingView, ProgressCallback,
        SwitchView.OnSwitchClickListener, TimePickerView.OnValueChangeListener {

    // Saved hour/minute from server (used for change detection)
    private int savedHour = 0;
    private int savedMinute = 0;
    // Whether the reboot time was saved on this page
    private boolean timeSaved = false;
    // Current reboot enabled state from server
    private boolean rebootEnabled = false;
    // Whether turning reboot off is allowed
    private boolean offAllowed = true;

    private TimerRebootPresenter presenter;
    private SettingBar switchBar;
    private TimePickerView timePicker;
    private LinearLayout timeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_router_time_reboot, container, false);
        return initView(view);
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        switchBar = (SettingBar) view.findViewById(R.id.sb_router_time_reboot);
        timePicker = (TimePickerView) view.findViewById(R.id.tpv_time);
        timeLayout = (LinearLayout) view.findViewById(R.id.timeLayout);
    }

    @Override
    protected void initData() {
        super.initData();
        // UMeng: page entry tracking
        UMengUtils.logEvent(ZLApplication.getInstance(), "REGULAR_REBOOT_PAGE_ENTER");

        titleView.setText(R.string.time_reboot);
        rightTextView.setText(R.string.save);

        // Set listeners
        switchBar.setOnSwitchClickListener(this);
        timePicker.setOnValueChangeListener(this);

        // Initially hide save button and time layout until data loads
        setButtonsVisible(View.GONE);

        // Initialize presenter and load data
        presenter = new TimerRebootPresenter(this, this);
        // The save button and time layout stay hidden until onProgress reports the router's
        // current state.
        presenter.loadTimerReboot();
    }

    /**
     * Show or hide save button and time layout
     */
    private void setButtonsVisible(int visibility) {
        // Hiding leaves the enabled flag unchanged. Showing always enables save, so a newly
        // switched-on reboot can be saved at the picker's current time without moving it.
        rightTextView.setVisibility(visibility);
        timeLayout.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            rightTextView.setEnabled(true);
        }
    }

    /**
     * Show exit confirmation dialog when user tries to leave with unsaved changes
     */
    private void showExitConfirm() {
        DialogManager.getInstance().showConfirmDialogDefaultTitle(getActivity(),
                R.string.time_reboot_not_save_tip, com.quarinor.communitynative.R.string.sure, R.string.cancel,
                new ConfirmDialog2.ConfirmClickCallback() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        // Confirming leaves without sending anything, so the picked time is
                        // dropped.
                        FragmentStackUtils.goBack(getActivity());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A save button that is both visible and enabled is the page's only marker of unsaved
            // changes. onBackPressed uses the same test.
            case R.id.iv_back:
                // If there are unsaved changes, show confirmation before leaving
                if (rightTextView.getVisibility() == View.VISIBLE && rightTextView.isEnabled()) {
                    showExitConfirm();
                } else {
                    FragmentStackUtils.goBack(getActivity());
                }
                break;
            // The presenter takes state, minute, hour, in that order, while the picker's setTime
            // takes hour first. State 1 turns timed reboot on.
            case R.id.tv_actionbar_right:
                // UMeng: save click tracking
                UMengUtils.logEvent(ZLApplication.getInstance(), "REGULAR_REBOOT_SAVE_CLICK");
                // Save timer reboot settings
                presenter.saveTimerReboot(1,
                        timePicker.getCurrentMinute(), timePicker.getCurrentHour());
                break;
            default:
                break;
        }
    }

    @Override
    public void showLoading(int resId) {
        showDialog(resId);
    }

    @Override
    public void updateLoadingTip(int tipResId) {
    }

    @Override
    public void hideLoading() {
        dismissDialog();
    }

    /**
     * Values arrive as state, minute, hour. They become the baseline that onValueChanged compares
     * against.
     */
    @Override
    public void onProgress(int state, int minute, int hour) {
        // Save the loaded time values
        this.savedHour = hour;
        this.savedMinute = minute;
        timePicker.setTime(hour, minute);

        if (1 == state) {
            // Reboot is enabled
            rebootEnabled = true;
            // With reboot on, save is visible but disabled, so leaving asks for confirmation only
            // after the time is changed.
            rightTextView.setVisibility(View.VISIBLE);
            switchBar.setSwitchStatus(10);
            timeLayout.setVisibility(View.VISIBLE);
            rightTextView.setEnabled(false);
        } else {
            // Reboot is disabled
            rightTextView.setEnabled(true);
            // With reboot off, save is enabled but hidden, so back does not prompt. Switching on
            // later shows it ready to save.
            rightTextView.setVisibility(View.GONE);
            switchBar.setSwitchStatus(11);
            timeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestStarted() {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onDone() {
        // UMeng: save success tracking
        UMengUtils.logEvent(ZLApplication.getInstance(), "REGULAR_REBOOT_SAVE_SUCCESS");
        // The switch position separates a completed enable from a completed turn-off. Both
        // branches leave the page.
        if (switchBar.isSwitchOn()) {
            // Reboot was enabled, track by time period
            if (timePicker.getCurrentHour() < 6) {
                // Buckets use the hour only: 0–5, 6–11, 12–17, 18–23. For example, 17:30 logs the
                // 12H00_17H55 event.
                UMengUtils.logEvent(ZLApplication.getInstance(), "REGULAR_REBOOT_TIME_0H00_5H55");
            } else if (timePicker.getCurrentHour() < 12) {
                UMengUtils.logEvent(ZLApplication.getInstance(), "REGULAR_REBOOT_TIME_6H00_11H55");
            } else if (timePicker.getCurrentHour() < 18) {
                UMengUtils.logEvent(ZLApplication.getInstance(), "REGULAR_REBOOT_TIME_12H00_17H55");
            } else {
                UMengUtils.logEvent(ZLApplication.getInstance(), "REGULAR_REBOOT_TIME_18H00_23H55");
            }
            timeSaved = true;
            DeviceUtils.showShortToast(ZLApplication.getInstance().getApplicationContext(), R.string.time_reboot_set_ok);
            FragmentStackUtils.goBack(getActivity());
        } else {
            // Reboot was disabled
            UMengUtils.logEvent(ZLApplication.getInstance(), "REGULAR_REBOOT_TURN_OFF_SUCCESS");
            // After a completed turn-off, this page instance sends no further turn-off requests.
            // The switch disabled while the request ran is enabled again.
            offAllowed = false;
            timeSaved = false;
            switchBar.setEnabled(true);
            DeviceUtils.showShortToast(ZLApplication.getInstance().getApplicationContext(), R.string.time_reboot_close_ok);
            FragmentStackUtils.goBack(getActivity());
        }
    }

    @Override
    public void onCancelled() {
        // UMeng: save failure tracking
        UMengUtils.logEvent(ZLApplication.getInstance(), "REGULAR_REBOOT_SAVE_FAIL");
        // If the switch is still off, the failed request was the turn-off.
        if (!switchBar.isSwitchOn()) {
            UMengUtils.logEvent(ZLApplication.getInstance(), "REGULAR_REBOOT_TURN_OFF_FAIL");
        }
        restoreAfterTurnOffFailed();
        DeviceUtils.showToast(getActivity(), R.string.time_reboot_set_fail);
    }

    /**
     * After a turn-off that did not complete, show reboot as still enabled and let the user retry.
     */
    private void restoreAfterTurnOffFailed() {
        if (rebootEnabled && offAllowed && !switchBar.isSwitchOn()) {
            switchBar.setEnabled(true);
            onProgress(1, savedMinute, savedHour);
        }
    }

    @Override
    public void onRetry() {
        restoreAfterTurnOffFailed();
        DeviceUtils.showToast(getActivity(), R.string.time_reboot_set_timeout);
    }

    @Override
    public void onSwitchClick(SwitchView switchView) {
        // isOn() returning true leads to the turn-off path.
        if (switchView.isOn()) {
            // Switch was on - turn timed reboot off
            UMengUtils.logEvent(ZLApplication.getInstance(), "REGULAR_REBOOT_TURN_OFF");
            // A turn-off is sent only when the server reported reboot enabled and no turn-off has
            // completed here. Otherwise the controls are just hidden.
            if (rebootEnabled && offAllowed) {
                // The switch stays disabled until the request completes or fails. The request carries the
                // time loaded from the server, not the picker's value.
                switchBar.setEnabled(false);
                // Save with state=0 to disable
                presenter.saveTimerReboot(0,
                        savedMinute, savedHour);
            }
            setButtonsVisible(View.GONE);
        } else {
            // Switch was off - turn timed reboot on
            UMengUtils.logEvent(ZLApplication.getInstance(), "REGULAR_REBOOT_TURN_ON");
            // Clearing timeSaved makes even the loaded time count as a change, unless the server
            // already had reboot enabled.
            timeSaved = false;
            setButtonsVisible(View.VISIBLE);
        }
    }

    @Override
    public void onValueChanged(int hour, int minute) {
        // Check if time has changed from saved value
        if (hour == savedHour && minute == savedMinute && (rebootEnabled || timeSaved)) {
            // Save stays disabled only when the picker is back at the loaded time and either the
            // server reported reboot enabled or the time was saved here.
            rightTextView.setEnabled(false);
        } else {
            rightTextView.setEnabled(true);
        }
    }

    /**
     * This is the same unsaved-change test as the back icon in onClick.
     */
    public void onBackPressed() {
        if (rightTextView.getVisibility() == View.VISIBLE && rightTextView.isEnabled()) {
            showExitConfirm();
        } else {
            FragmentStackUtils.goBack(getActivity());
        }
    }
}
