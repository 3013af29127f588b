/*
 * Reads and writes the router's timed-reboot setting on timerreboot.asp and reports the outcome
 * through a ProgressCallback, while the LoadingView shows progress. loadTimerReboot passes the
 * enable flag, minute and hour to onProgress. saveTimerReboot sends those three values back and
 * calls onDone only when the router returns 1. Both methods use encrypted parameters unless the
 * stored wireless info says otherwise, and both hide the indicator first thing in their callbacks.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.RouterTimeRebootGetModel;
import com.quarinor.zlapp.models.router.RouterTimeRebootSetModel;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.RouterSettingRequests;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.ProgressCallback;

/**
 * 定时重启业务逻辑
 *
 */
public class TimerRebootPresenter {
    private ProgressCallback callback;

    private LoadingView view;

    public TimerRebootPresenter(LoadingView view, ProgressCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    /**
     * 通过API获取数据
     */
    public void loadTimerReboot() {
        // Each answer calls hideLoading exactly once, pairing with this showLoading.
        view.showLoading(R.string.loading);
        boolean needEncrypt;
        if (RouterSession.getInstance().getWifiInfo() == null) {
            needEncrypt = true;
        } else {
            needEncrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        RouterSettingRequests.getReboot(needEncrypt,
                RouterSession.getInstance().buildRequestUrl("timerreboot.asp"),
                RouterSession.getInstance().wrapRemoteParams("timerreboot.asp",
                        RouterTimeRebootGetModel.getRequestParamsString(needEncrypt)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int code, Object o) {
                        view.hideLoading();
                        if (code == NetHelper.NetCode_OK) {
                            RouterTimeRebootGetModel.Response data = (RouterTimeRebootGetModel.Response) o;
                            // An OK answer that lacks data or reboot info is reported as onPaused,
                            // the same as an unrecognised code.
                            if (data == null || data.getRetRebootInfo() == null) {
                                callback.onPaused();
                                return;
                            }
                            RouterTimeRebootGetModel.ResponseBean bean = data.getRetRebootInfo();
                            // onProgress receives minute before hour, so a reboot set for 03:30
                            // arrives as (enable, 30, 3).
                            callback.onProgress(bean.getRebootEnable(), bean.getRebootMinute(), bean.getRebootHour());
                        } else if (code == NetHelper.NetCode_Fail) {
                            callback.onRequestStarted();
                        } else {
                            callback.onPaused();
                        }
                    }
                });
    }

    /**
     * 通过API保存数据
     */
    public void saveTimerReboot(int enable, final int minute, final int hour) {
        // Values go out in the order enable, minute, hour, so saving an enabled reboot at 23:05
        // passes (1, 5, 23).
        boolean needEncrypt = true;
        // The saving indicator appears only when enable is 1, yet hideLoading is still called for
        // every answer, including saves with enable 0.
        if (enable == 1) {
            view.showLoading(R.string.saving);
        }
        if (RouterSession.getInstance().getWifiInfo() != null) {
            needEncrypt = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        RouterSettingRequests.setReboot(needEncrypt,
                RouterSession.getInstance().buildRequestUrl("timerreboot.asp"),
                RouterSession.getInstance().wrapRemoteParams("timerreboot.asp",
                        RouterTimeRebootSetModel.getRequestParamsString(needEncrypt, enable, minute, hour)),
                new NetHelper.ResultCallback() {
                    @Override
                    public void onResult(int code, Object o) {
                        view.hideLoading();
                        if (code == NetHelper.NetCode_OK) {
                            RouterTimeRebootSetModel.Response response = (RouterTimeRebootSetModel.Response) o;
                            if (response == null || response.getRetRebootresult() == null) {
                                callback.onCancelled();
                            } else {
                                // Only a TimeRebootResult of 1 counts as saved. Any other value, a
                                // missing response or NetCode_Fail ends in onCancelled, and the
                                // remaining non-OK codes call onRetry.
                                if (1 == response.getRetRebootresult().getTimeRebootResult()) {
                                    callback.onDone();
                                } else {
                                    callback.onCancelled();
                                }
                            }
                        } else if (code == NetHelper.NetCode_Fail) {
                            callback.onCancelled();
                        } else {
                            callback.onRetry();
                        }
                    }
                });
    }
}
