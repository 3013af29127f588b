/*
 * Adds an access-policy rule (addParentRule) or a power-save item (addHealthRule) to the router,
 * splitting a time range that runs past midnight into two router requests. Each add method sets
 * count to the number of requests and clears errorCount. Every reply passes through
 * callback(boolean), which counts failures; when count reaches zero it hides the loading view and
 * reports once, choosing the callback pair by flag. The counters and flag are shared by both add
 * methods, so one add must finish before another starts.
 */
package com.quarinor.zlapp.presenter;

import android.util.Log;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.models.router.HealthSavingItemAddModel;
import com.quarinor.zlapp.models.router.ParentControlItemAddModel;
import com.quarinor.zlapp.models.scores.ModuleInfo;
import com.quarinor.zlapp.net.HealthSavingNet;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.net.ParentControlApi;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.StopActionCallback;
import com.quarinor.zlapp.utils.PointUploader;
import com.quarinor.zlapp.utils.UMengUtils;

public class RuleAddPresenter {
    private static final int PARENT_MODE = 10;

    private static final int HEALTH_MODE = 11;

    private LoadingView view;

    private StopActionCallback callback;

    /**
     * Number of replies still awaited; it is set before any request is sent, so every reply
     * decrements the current value.
     */
    private int count = 1;

    private int errorCount = 0;

    /**
     * Set by each add method before its requests, because callback(boolean) reads it only when the
     * last reply arrives.
     */
    private int flag = PARENT_MODE;

    public RuleAddPresenter(LoadingView view, StopActionCallback callback) {
        this.view = view;
        this.callback = callback;
    }

    /**
     * Example for a split rule: count starts at 2, and one success plus one failure leave
     * errorCount at 1 when count reaches 0. The failure callback (onEnd or onStopped) then fires
     * once, and the success callback does not fire at all.
     */
    private void callback(boolean result) {
        if (!result) {
            errorCount++;
        }
        count--;
        Log.e("health params", "count--" + count);
        if (count == 0) {
            view.hideLoading();
            if (flag == PARENT_MODE) {
                if (errorCount == 0) {
                    callback.onStart();
                } else {
                    callback.onEnd();
                }
            } else if (flag == HEALTH_MODE) {
                if (errorCount == 0) {
                    callback.onDone();
                } else {
                    callback.onStopped();
                }
            }
        }
    }

    /**
     * Times are numeric strings compared as integers. A start of 2359 becomes 0000 and an end of
     * 0000 becomes 2359, and equal times fail at once through onEnd without any request. With
     * start 2200 and end 0600 the range crosses midnight, so it is sent as 2200–2359 with time as
     * given and 0000–0600 with time rotated. Nothing happens, not even a callback, when the
     * session is not ready.
     */
    public void addParentRule(String contentString, String time, String startTime, String endTime) {
        if (RouterSession.getInstance().isReady()) {
            flag = PARENT_MODE;
            startTime = "2359".equals(startTime) ? "0000" : startTime;
            endTime = "0000".equals(endTime) ? "2359" : endTime;
            if (startTime.equals(endTime)) {
                callback.onEnd();
            } else {
                UMengUtils.logEvent(ZLApplication.getInstance(), "PARENT_RULE_ADD");
                view.showLoading(R.string.adding);
                int start = Integer.parseInt(startTime);
                int end = Integer.parseInt(endTime);
                errorCount = 0;
                if (start > end) {
                    count = 2;
                    requestAddParentRule(contentString, time, startTime, "2359");
                    // time needs at least six characters; the characters from index 6 onward move
                    // to the front, so a seven-character value such as abcdefg becomes gabcdef.
                    String selectTime = String.format("%s%s", time.substring(6), time.substring(0, 6));
                    requestAddParentRule(contentString, selectTime, "0000", endTime);
                } else {
                    count = 1;
                    requestAddParentRule(contentString, time, startTime, endTime);
                }
            }
        }
    }

    /**
     * Sends one access-policy add to the router, and each of its reply paths ends in one call to
     * callback(boolean).
     */
    private void requestAddParentRule(String contentString, String time, String startTime, String endTime) {
        boolean isSupportEncryption = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        String url = RouterSession.getInstance().buildRequestUrl("accesspolicy.asp");
        String request = RouterSession.getInstance().wrapRemoteParams("accesspolicy.asp",
                ParentControlItemAddModel
                        .getRequestParamsString(isSupportEncryption, contentString, time, startTime, endTime));
        ParentControlApi.addAccessPolicy(isSupportEncryption, url, request, new NetHelper.ResultCallback() {
            @Override
            public void onResult(int retCode, Object object) {
                if (retCode == NetHelper.NetCode_OK) {
                    ParentControlItemAddModel.Response info = (ParentControlItemAddModel.Response) object;
                    // Only a result string of "1" counts as success. A parent success also records
                    // a ModuleInfo stamped with the current time before it is counted.
                    if ("1".equals(info.getRetAccessPolicyAddresult().getAccessPolicyAddresult())) {
                        PointUploader.recordModule(new ModuleInfo(System.currentTimeMillis(), "1_010"));
                        RuleAddPresenter.this.callback(true);
                    } else {
                        RuleAddPresenter.this.callback(false);
                    }
                } else {
                    RuleAddPresenter.this.callback(false);
                }
            }
        });
    }

    /**
     * Same flow as addParentRule, but it reports through onDone and onStopped.
     */
    public void addHealthRule(String contentString, String time, String startTime, String endTime) {
        if (RouterSession.getInstance().isReady()) {
            flag = HEALTH_MODE;
            startTime = "2359".equals(startTime) ? "0000" : startTime;
            endTime = "0000".equals(endTime) ? "2359" : endTime;
            if (startTime.equals(endTime)) {
                callback.onStopped();
            } else {
                UMengUtils.logEvent(ZLApplication.getInstance(), "HEALTH_RULE_ADD");
                view.showLoading(R.string.adding);
                int start = Integer.parseInt(startTime);
                int end = Integer.parseInt(endTime);
                errorCount = 0;
                if (start > end) {
                    count = 2;
                    requestAddHealthRule(contentString, time, startTime, "2359");
                    String selectTime = String.format("%s%s", time.substring(6), time.substring(0, 6));
                    requestAddHealthRule(contentString, selectTime, "0000", endTime);
                } else {
                    count = 1;
                    requestAddHealthRule(contentString, time, startTime, endTime);
                }
            }
        }
    }

    /**
     * Unlike requestAddParentRule, this passes the content string last to the parameter builder,
     * and a success records no module point.
     */
    private void requestAddHealthRule(String contentString, String time, String startTime, String endTime) {
        boolean isSupportEncryption = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        String url = RouterSession.getInstance().buildRequestUrl("powersave.asp");
        String request = RouterSession.getInstance().wrapRemoteParams("powersave.asp", HealthSavingItemAddModel
                .getRequestParamsString(isSupportEncryption, time, startTime, endTime, contentString));
        HealthSavingNet.addPowerSaveItem(isSupportEncryption, url, request, new NetHelper.ResultCallback() {

            @Override
            public void onResult(int retCode, Object object) {
                if (retCode == NetHelper.NetCode_OK) {
                    HealthSavingItemAddModel.Response info = (HealthSavingItemAddModel.Response) object;
                    if ("1".equals(info.getRetPowerSaveAddresult().getPowerSaveAddresult())) {
                        RuleAddPresenter.this.callback(true);
                    } else {
                        RuleAddPresenter.this.callback(false);
                    }
                } else {
                    RuleAddPresenter.this.callback(false);
                }
            }
        });
    }
}
