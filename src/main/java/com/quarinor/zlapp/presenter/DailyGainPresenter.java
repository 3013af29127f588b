/*
 * Drives a daily-gain screen's requests: it reads and sets a router switch, reads a connection
 * status and disk information, and checks a router serial number against a stored access token.
 * Each router method chooses encryption from the session's Wi-Fi info, builds a URL and wrapped
 * parameters for one .asp endpoint, and sends them through RouterDiskApi. Its callback casts the
 * response to the matching model and reports either data or failure to the DailyGainView. The two
 * injected views are the only state the methods share.
 */
package com.quarinor.zlapp.presenter;

import android.text.TextUtils;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.configs.RouterSession;
import com.quarinor.zlapp.manager.SnCheckManager;
import com.quarinor.zlapp.models.dailyGain.RouterSnCheckModel;
import com.quarinor.zlapp.models.router.DailyGainConnectStatusGetModel;
import com.quarinor.zlapp.models.router.DailyGainSwitchGetModel;
import com.quarinor.zlapp.models.router.DailyGainSwitchSetModel;
import com.quarinor.zlapp.models.router.DiskInformationGetModel;
import com.quarinor.zlapp.net.NetHelper.ResultCallback;
import com.quarinor.zlapp.net.RouterDiskApi;
import com.quarinor.zlapp.presenter.view.DailyGainView;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.JsonUtils2;

public class DailyGainPresenter {
    /**
     * Most methods show the loading indicator before sending; only checkRouterSn hides it in this
     * class.
     */
    private LoadingView loadingView;
    /**
     * Every result and failure goes here, always from inside a network callback.
     */
    private DailyGainView view;

    public DailyGainPresenter(LoadingView loadingView, DailyGainView view) {
        this.loadingView = loadingView;
        this.view = view;
    }

    /**
     * Reads the switch from dailyGainSwitch.asp and passes its status integer to onSwitchStatus. A
     * code other than 10, a null response or a missing result object all end in onSwitchFail.
     */
    public void loadSwitchStatus() {
        loadingView.showLoading(R.string.loading);
        // Encryption defaults to on when the session has no Wi-Fi info; otherwise it follows
        // isSupportEncryption. The same flag goes to both the API call and the parameter builder,
        // so the request and its parameters agree.
        boolean hasWifi = true;
        if (RouterSession.getInstance().getWifiInfo() != null) {
            hasWifi = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        boolean encrypted = hasWifi;
        RouterDiskApi.getDailyGainSwitch(encrypted,
                RouterSession.getInstance().buildRequestUrl("dailyGainSwitch.asp"),
                RouterSession.getInstance().wrapRemoteParams("dailyGainSwitch.asp",
                        DailyGainSwitchGetModel.getRequestParamsString(encrypted)),
                new ResultCallback() {
                    @Override
                    public void onResult(int code, Object response) {
                        // 10 is the only code treated as success; any other code fails without the
                        // response being read.
                        if (10 == code && response != null) {
                            // The cast expects RouterDiskApi to return a
                            // DailyGainSwitchGetModel.Response for this call; any other type would
                            // throw ClassCastException here.
                            DailyGainSwitchGetModel.Response retList = (DailyGainSwitchGetModel.Response) response;
                            if (retList.getRetGetDailyGainSwitch() != null) {
                                view.onSwitchStatus(retList.getRetGetDailyGainSwitch().getSwitchStatus());
                            } else {
                                view.onSwitchFail();
                            }
                        } else {
                            view.onSwitchFail();
                        }
                    }
                });
    }

    /**
     * Writes status through the same endpoint used for reading, but with set parameters. Success
     * needs code 10, a result object and errorCode 0, so code 10 with errorCode 1 still calls
     * onSwitchSetFail.
     */
    public void setSwitchStatus(int status) {
        loadingView.showLoading(R.string.loading);
        boolean hasWifi = true;
        if (RouterSession.getInstance().getWifiInfo() != null) {
            hasWifi = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        boolean encrypted = hasWifi;
        RouterDiskApi.setDailyGainSwitch(encrypted,
                RouterSession.getInstance().buildRequestUrl("dailyGainSwitch.asp"),
                RouterSession.getInstance().wrapRemoteParams("dailyGainSwitch.asp",
                        DailyGainSwitchSetModel.getRequestParamsString(encrypted, status)),
                new ResultCallback() {
                    @Override
                    public void onResult(int code, Object response) {
                        if (10 == code && response != null) {
                            DailyGainSwitchSetModel.Response retList = (DailyGainSwitchSetModel.Response) response;
                            if (retList.getRetSetDailyGainSwitch() != null && retList.getRetSetDailyGainSwitch().getErrorCode() == 0) {
                                view.onSwitchSetOk();
                            } else {
                                view.onSwitchSetFail();
                            }
                        } else {
                            view.onSwitchSetFail();
                        }
                    }
                });
    }

    /**
     * Unlike the other router calls, this one shows no loading indicator. It passes getConnected()
     * from getXingYunStatus.asp to onXingYunStatus, or calls onXingYunFail.
     */
    public void loadXingYunStatus() {
        boolean hasWifi = true;
        if (RouterSession.getInstance().getWifiInfo() != null) {
            hasWifi = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        boolean encrypted = hasWifi;
        RouterDiskApi.getXingYunStatus(encrypted,
                RouterSession.getInstance().buildRequestUrl("getXingYunStatus.asp"),
                RouterSession.getInstance().wrapRemoteParams("getXingYunStatus.asp",
                        DailyGainConnectStatusGetModel.getRequestParamsString(encrypted)),
                new ResultCallback() {
                    @Override
                    public void onResult(int code, Object response) {
                        if (10 == code && response != null) {
                            DailyGainConnectStatusGetModel.Response retList = (DailyGainConnectStatusGetModel.Response) response;
                            if (retList.getRetXingYunStatus() != null) {
                                view.onXingYunStatus(retList.getRetXingYunStatus().getConnected());
                            } else {
                                view.onXingYunFail();
                            }
                        } else {
                            view.onXingYunFail();
                        }
                    }
                });
    }

    /**
     * Fetches getDiskInfo.asp and hands the disk status and disk list to onDiskInfoLoaded; the
     * status value fills the view's diskType parameter.
     */
    public void loadDiskStatus() {
        loadingView.showLoading(R.string.loading);
        boolean hasWifi = true;
        if (RouterSession.getInstance().getWifiInfo() != null) {
            hasWifi = RouterSession.getInstance().getWifiInfo().isSupportEncryption();
        }
        boolean encrypted = hasWifi;
        RouterDiskApi.getDiskInfo(encrypted,
                RouterSession.getInstance().buildRequestUrl("getDiskInfo.asp"),
                RouterSession.getInstance().wrapRemoteParams("getDiskInfo.asp",
                        DiskInformationGetModel.getRequestParamsString(encrypted)),
                new ResultCallback() {
                    @Override
                    public void onResult(int code, Object response) {
                        // The cast and the null check of the result object sit in one condition. A
                        // missing result therefore takes the same onDiskInfoFail branch as a bad
                        // code or a null response.
                        if (10 == code && response != null && ((DiskInformationGetModel.Response) response).getRetDiskInfo() != null) {
                            DiskInformationGetModel.Response retList = (DiskInformationGetModel.Response) response;
                            view.onDiskInfoLoaded(retList.getRetDiskInfo().getDiskStatus(), retList.getRetDiskInfo().getDiskList());
                        } else {
                            view.onDiskInfoFail();
                        }
                    }
                });
    }

    /**
     * Sends the serial number and promo code as JSON, together with the stored access token. Error
     * 0 with a non-empty hidden code calls onSnValid with that code; every other outcome calls
     * onSnCheckFail.
     */
    public void checkRouterSn(String sn, String promoCode) {
        loadingView.showLoading(R.string.loading);
        RouterSnCheckModel.Request request = new RouterSnCheckModel.Request(sn, promoCode);
        String jsonRequest = JsonUtils2.toJsonExcluding(request, null);
        String accessToken = AppPreferences.getInstance().getAccessToken();
        SnCheckManager.checkRouterSn(jsonRequest, accessToken, new SnCheckManager.SnCheckCallback() {
            @Override
            public void onResult(Object data) {
                // Both callback paths hide the loading indicator before reporting, so it is
                // cleared on success and on failure.
                loadingView.hideLoading();
                if (data != null) {
                    RouterSnCheckModel.Response response = (RouterSnCheckModel.Response) data;
                    // TextUtils.isEmpty treats null and "" alike, so a response with error 0 but
                    // no hidden code still counts as a failure.
                    if (response.getError() == 0 && !TextUtils.isEmpty(response.getHidden_code())) {
                        view.onSnValid(response.getHidden_code());
                    } else {
                        view.onSnCheckFail();
                    }
                } else {
                    view.onSnCheckFail();
                }
            }

            @Override
            public void onResultFlag(boolean flag) {
                loadingView.hideLoading();
                view.onSnCheckFail();
            }
        });
    }
}
