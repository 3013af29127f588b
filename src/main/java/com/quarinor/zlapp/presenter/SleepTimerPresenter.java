/*
 * Reads and writes the router's sleep timer through SleepTimerRequests and reports results to a
 * SleepTimerCallback while a LoadingView shows progress. Both requests take their URL and wrapped
 * parameters from RouterSession for the same sleepTimer.asp page, and both choose the encryption
 * flag from the current Wi-Fi info. After a successful enabling write, the start hour and the
 * length of the sleep period are sent as UMengUtils analytics events.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.GetSleepTimerModel;
import com.quarinor.zlapp.models.router.SetSleepTimerModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.SleepTimerRequests;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.SleepTimerCallback;
import com.quarinor.zlapp.utils.UMengUtils;

public class SleepTimerPresenter {

    /**
     * Both fields are used without null checks, so the constructor has to receive a non-null view
     * and callback.
     */
    private LoadingView loadingView;
    private SleepTimerCallback callback;

    public SleepTimerPresenter(LoadingView loadingView, SleepTimerCallback callback) {
        this.loadingView = loadingView;
        this.callback = callback;
    }

    public void loadSleepTimer() {
        loadingView.showLoading(R.string.loading);
        // When getWifiInfo returns null the request assumes encryption is supported; otherwise the
        // info decides. The same flag selects the request variant and shapes the parameter string.
        boolean supportEncryption = RouterSession.getInstance().getWifiInfo() == null ? true :
                RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        SleepTimerRequests.getSleepTimer(supportEncryption,
                RouterSession.getInstance().buildRequestUrl("sleepTimer.asp"),
                RouterSession.getInstance().wrapRemoteParams("sleepTimer.asp",
                        GetSleepTimerModel
                                .getRequestParamsString(supportEncryption)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int id, Object object) {
                        // Only NetCode_OK with a non-null object counts as loaded; any other
                        // answer calls onLoading instead, and the spinner is hidden in both cases.
                        if (id == NetHelper.NetCode_OK && object != null) {
                            GetSleepTimerModel.Response response = (GetSleepTimerModel.Response) object;
                            callback.onTimerLoaded(response.getRetSleepTimerInfo());
                        } else {
                            callback.onLoading();
                        }
                        loadingView.hideLoading();
                    }
                });
    }

    /**
     * With enable 1 the timer is switched on, and the hours and minutes go unchanged to
     * SetSleepTimerModel. Hiding the spinner at the end also depends on isShowLoading, so a silent
     * write neither shows nor hides it.
     */
    public void setSleepTimer(final boolean isShowLoading, final int enable, int start_hour,
            int start_minute,
            int end_hour, int end_minute) {
        if (isShowLoading) {
            loadingView.showLoading(R.string.loading);
        }
        // These final copies let the anonymous callback read the requested values when the answer
        // arrives; they feed onTimerRange and the analytics below.
        final int finalEnable = enable;
        final int finalStartHour = start_hour;
        final int finalStartMinute = start_minute;
        final int finalEndHour = end_hour;
        final int finalEndMinute = end_minute;

        boolean supportEncryption = RouterSession.getInstance().getWifiInfo() == null ? true :
                RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        SleepTimerRequests.setSleepTimer(supportEncryption,
                RouterSession.getInstance().buildRequestUrl("sleepTimer.asp"),
                RouterSession.getInstance().wrapRemoteParams("sleepTimer.asp",
                        SetSleepTimerModel.getRequestParamsString(finalEnable, finalStartHour,
                                finalStartMinute, finalEndHour,
                                finalEndMinute, supportEncryption)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int id, Object object) {
                        if (id == NetHelper.NetCode_OK && object != null) {
                            com.quarinor.zlapp.models.router.SetSleepTimerModel.Response response = (com.quarinor.zlapp.models.router.SetSleepTimerModel.Response) object;
                            // The router's result and the requested enable value go to
                            // onTimerRange; a failed or empty answer calls onTimerSet with the
                            // enable value instead.
                            callback.onTimerRange(response.getRetSleepTimerResult()
                                    .getSleepTimerResult(), finalEnable);

                            // Analytics run only for enabling writes. The start bucket pairs the
                            // start hour's lower bound with the end hour's upper bound, and the
                            // first match wins: start 2 and end 4 logs the 0H00_5H55 event, while
                            // start 8 and end 20 matches none and logs nothing.
                            if (finalEnable == 1) {
                                if (finalStartHour >= 0
                                        && finalEndHour <= 5) {
                                    UMengUtils
                                            .logEvent(ZLApplication.getInstance()
                                                            .getApplicationContext(),
                                                    "REGULAR_SLEEP_START_TIME_0H00_5H55");
                                } else if (finalStartHour >= 6
                                        && finalEndHour <= 11) {
                                    UMengUtils
                                            .logEvent(ZLApplication.getInstance()
                                                            .getApplicationContext(),
                                                    "REGULAR_SLEEP_START_TIME_6H00_11H55");
                                } else if (finalStartHour >= 12
                                        && finalEndHour <= 17) {
                                    UMengUtils
                                            .logEvent(ZLApplication.getInstance()
                                                            .getApplicationContext(),
                                                    "REGULAR_SLEEP_START_TIME_12H00_17H55");
                                } else if (finalStartHour >= 18
                                        && finalEndHour <= 23) {
                                    UMengUtils
                                            .logEvent(ZLApplication.getInstance()
                                                            .getApplicationContext(),
                                                    "REGULAR_SLEEP_START_TIME_18H00_23H55");
                                }
                                if (finalStartHour < finalEndHour) {
                                    // The length is measured in whole hours, and minutes only
                                    // settle an exact 6- or 12-hour difference. Example: 1:00 to
                                    // 7:30 is 6 hours with 30 >= 0, so 6HOURS_12HOURS is logged;
                                    // 1:30 to 7:00 is 6 hours with 0 < 30, so 0HOURS_6HOURS; 1:00
                                    // to 14:00 is 13 hours, so 12HOURS_24HOURS.
                                    if ((finalEndHour - finalStartHour
                                            >= 6)
                                            && (finalEndHour - finalStartHour
                                            != 6
                                            || finalEndMinute >= finalStartMinute)) {
                                        if ((finalEndHour - finalStartHour
                                                >= 12)
                                                && (finalEndHour - finalStartHour
                                                != 12
                                                || finalEndMinute >= finalStartMinute)) {
                                            UMengUtils
                                                    .logEvent(ZLApplication.getInstance()
                                                                    .getApplicationContext(),
                                                            "REGULAR_SLEEP_12HOURS_24HOURS");
                                        } else {
                                            UMengUtils
                                                    .logEvent(ZLApplication.getInstance()
                                                                    .getApplicationContext(),
                                                            "REGULAR_SLEEP_6HOURS_12HOURS");
                                        }
                                    } else {
                                        UMengUtils
                                                .logEvent(ZLApplication.getInstance()
                                                                .getApplicationContext(),
                                                        "REGULAR_SLEEP_0HOURS_6HOURS");
                                    }
                                } else {
                                    // the sleep period wraps past midnight
                                    if ((finalEndHour + 24 - finalStartHour
                                            >= 6)
                                            && (finalEndHour + 24 - finalStartHour
                                            != 6
                                            || finalEndMinute >= finalStartMinute)) {
                                        // Example across midnight: 22:30 to 6:00 gives 6 + 24 - 22
                                        // = 8 hours, which passes the 6-hour test but not this
                                        // 12-hour one, so 6HOURS_12HOURS is logged. Equal start
                                        // and end hours also land in this branch and count as 24
                                        // hours.
                                        if ((finalEndHour + 24 - finalStartHour
                                                >= 12)
                                                && (finalEndHour + 24 - finalStartHour
                                                != 12
                                                || finalEndMinute >= finalStartMinute)) {
                                            UMengUtils
                                                    .logEvent(ZLApplication.getInstance()
                                                                    .getApplicationContext(),
                                                            "REGULAR_SLEEP_12HOURS_24HOURS");
                                        } else {
                                            UMengUtils
                                                    .logEvent(ZLApplication.getInstance()
                                                                    .getApplicationContext(),
                                                            "REGULAR_SLEEP_6HOURS_12HOURS");
                                        }
                                    } else {
                                        UMengUtils
                                                .logEvent(ZLApplication.getInstance()
                                                                .getApplicationContext(),
                                                        "REGULAR_SLEEP_0HOURS_6HOURS");
                                    }
                                }
                            }
                        } else {
                            // Reached for any answer other than NetCode_OK with a non-null object.
                            callback.onTimerSet(finalEnable);
                        }
                        if (isShowLoading) {
                            loadingView.hideLoading();
                        }
                    }
                });
    }
}
