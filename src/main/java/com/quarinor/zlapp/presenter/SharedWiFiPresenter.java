/*
 * Loads shared Wi-Fi parameters, earnings and a final end time, reads the router's sharing switch
 * and turns it on or off, all through SharedWiFiModel. Outcomes go to one SharedWifiFullCallback
 * while an optional LoadingView shows progress. The three loads return a ResultsFromBackground
 * whose err_code 0 carries the payload; any other err_code is forwarded with err_msg. Switch reads
 * and writes return either a SharedWiFiParamsFromRouterBean or a cloud response carrying that bean
 * as Base64-encoded JSON. Local failures get codes ending in 1 for timeout, 2 for other transport
 * failure and 3 for a null or unexpected result: 62xxx for parameters, 63xxx for earnings, 64xxx
 * for reads and 65xxx for writes.
 */
package com.quarinor.zlapp.presenter;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.ZLApplication;
import com.quarinor.zlapp.beans.ResultsFromBackground;
import com.quarinor.zlapp.beans.SharedEndTimeBean;
import com.quarinor.zlapp.beans.SharedWiFiBean;
import com.quarinor.zlapp.beans.SharedWiFiEarningsBean;
import com.quarinor.zlapp.beans.SharedWiFiParamsFromRouterBean;
import com.quarinor.zlapp.callback.ResponseListener;
import com.quarinor.zlapp.models.cloudv1.CloudV1CommandRemoteDevice;
import com.quarinor.zlapp.models.sharedwifi.SharedWiFiModel;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.SharedWifiFullCallback;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.DeviceUtils;
import com.quarinor.zlapp.utils.JsonUtils2;
import com.quarinor.zlapp.utils.NetworkUtils2;
import com.quarinor.zlapp.utils.UncheckedCast;

public class SharedWiFiPresenter {

    /**
     * Obtained through SharedWiFiModel.getInstance(), the same call SharedWiFiEnablePresenter
     * uses; every request in this class goes through it.
     */
    private SharedWiFiModel model;
    /**
     * Each listener checks this for null first, so a presenter built with null still sends
     * requests but reports nothing.
     */
    private SharedWifiFullCallback callbackView;
    /**
     * Every show and hide is guarded by a null check, so a null view only removes the spinner.
     */
    private LoadingView view;

    public SharedWiFiPresenter(LoadingView view,
            SharedWifiFullCallback callbackView) {
        this.view = view;
        this.callbackView = callbackView;
        model = SharedWiFiModel.getInstance();
    }

    /**
     * Delivers a SharedWiFiBean through onWifiLoaded or a code through onFailure. With no network
     * connection it only shows a toast and returns, so no callback of any kind fires.
     * isShowLoading decides only whether the spinner is shown; hideLoading is called on every
     * answer either way.
     */
    public void loadSharedWiFiParams(final boolean isShowLoading) {
        if (!NetworkUtils2.isConnected(ZLApplication.getInstance().getApplicationContext())) {
            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(),
                    R.string.disconnected_please_check);
            return;
        }
        if (isShowLoading && view != null) {
            view.showLoading(R.string.loading);
        }
        model.getSharedWiFiPara(new ResponseListener() {

            @Override
            public void onSuccess(Object result) {
                if (callbackView != null) {
                    // onDone is sent before the result is inspected, on success and failure alike.
                    // Like hiding the spinner, it happens only when callbackView is set.
                    callbackView.onDone();
                    if (view != null) {
                        view.hideLoading();
                    }
                    try {
                        // A result of another type throws ClassCastException here, and so does a
                        // payload that is not a SharedWiFiBean when it is cast below. Both end in
                        // 62003, the same code as a null result.
                        ResultsFromBackground resultFromServer = (ResultsFromBackground) UncheckedCast.cast(result);

                        if (resultFromServer != null) {
                            if (resultFromServer.getErr_code() == 0) {
                                callbackView
                                        .onWifiLoaded((SharedWiFiBean) resultFromServer.getResult());
                            } else {
                                callbackView.onFailure(resultFromServer.getErr_code(),
                                        resultFromServer.getErr_msg());
                            }
                        } else {
                            callbackView
                                    .onFailure(62003,
                                            null);
                        }
                    } catch (ClassCastException e) {
                        e.printStackTrace();
                        callbackView
                                .onFailure(62003,
                                        null);
                    }
                }
            }

            @Override
            public void onFailure(boolean isTimeOver) {
                if (callbackView != null) {
                    callbackView.onDone();
                    if (view != null) {
                        view.hideLoading();
                    }
                    // Transport failures give 62001 for a timeout and 62002 otherwise.
                    if (isTimeOver) {
                        callbackView
                                .onFailure(62001,
                                        null);
                    } else {
                        callbackView
                                .onFailure(62002,
                                        null);
                    }
                }
            }
        });
    }

    /**
     * Uses the same connection check and spinner handling as loadSharedWiFiParams, but reports
     * through onOpen, onEarnings and onWarning. Its local codes are 63001 for a timeout, 63002 for
     * another failure and 63003 for a null or mistyped result. A nonzero err_code is passed on
     * unchanged with err_msg.
     */
    public void loadSharedWiFiEarnings(final boolean isShowLoading) {
        if (!NetworkUtils2.isConnected(ZLApplication.getInstance().getApplicationContext())) {
            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(),
                    R.string.disconnected_please_check);
            return;
        }
        if (isShowLoading && view != null) {
            view.showLoading(R.string.loading);
        }
        model.getSharedWiFiEarnings(new com.quarinor.zlapp.callback.ResponseListener() {

            @Override
            public void onSuccess(Object result) {
                if (callbackView != null) {
                    // onOpen plays the part onDone plays in loadSharedWiFiParams: it is sent first
                    // on every answer.
                    callbackView.onOpen();
                    if (view != null) {
                        view.hideLoading();
                    }
                    try {
                        ResultsFromBackground resultFromServer = (ResultsFromBackground) UncheckedCast.cast(result);

                        if (resultFromServer != null) {
                            if (resultFromServer.getErr_code() == 0) {
                                callbackView.onEarnings((SharedWiFiEarningsBean) resultFromServer
                                        .getResult());
                            } else {
                                callbackView
                                        .onWarning(resultFromServer.getErr_code(),
                                                resultFromServer.getErr_msg());

                            }
                        } else {
                            callbackView
                                    .onWarning(63003,
                                            null);
                        }
                    } catch (ClassCastException e) {
                        callbackView
                                .onWarning(63003,
                                        null);
                    }
                }
            }

            @Override
            public void onFailure(boolean isTimeOver) {
                if (callbackView != null) {
                    callbackView.onOpen();
                    if (view != null) {
                        view.hideLoading();
                    }
                    if (isTimeOver) {
                        callbackView
                                .onWarning(
                                        63001,
                                        null);
                    } else {
                        callbackView
                                .onWarning(
                                        63002,
                                        null);
                    }
                }

            }
        });

    }

    /**
     * Unlike the two loads above, it makes no connectivity check. onSwitchReady and hideLoading
     * are sent only when isShowLoading is true, so a silent refresh leaves the switch and spinner
     * state as they are.
     */
    public void loadRouterSharedWiFiParams(final boolean isShowLoading) {
        if (isShowLoading && view != null) {
            view.showLoading(R.string.loading);
        }

        model.getSharedWiFiParaFromRouter(new ResponseListener() {

            @Override
            public void onSuccess(Object result) {
                if (callbackView != null) {
                    if (isShowLoading) {
                        callbackView.onSwitchReady();
                        if (view != null) {
                            view.hideLoading();
                        }
                    }
                    // A ready bean goes straight to onParamsLoaded, while a
                    // CloudV1CommandRemoteDevice.Response has to be unwrapped first; null and any
                    // other type give 64003.
                    if (result != null) {
                        if (result instanceof SharedWiFiParamsFromRouterBean) {
                            callbackView
                                    .onParamsLoaded((SharedWiFiParamsFromRouterBean) result);
                        } else if (result instanceof CloudV1CommandRemoteDevice.Response) {
                            CloudV1CommandRemoteDevice.Response response = (CloudV1CommandRemoteDevice.Response) result;
                            // The cloud error is a string, and only the exact text "0" counts as
                            // success; null, "00" or " 0" all take the error branch.
                            if ("0".equals(response.getError())) {
                                String content = response.getData();
                                if (!TextUtils.isEmpty(content)) {
                                    // The decoded Base64 bytes become a String in the platform
                                    // default charset and are parsed as JSON into the bean. Empty
                                    // or null data gives 64005, and a null parse result gives
                                    // 64006.
                                    SharedWiFiParamsFromRouterBean bean = JsonUtils2
                                            .fromJson(new String(Base64Codec.decode(content)),
                                                    new TypeToken<SharedWiFiParamsFromRouterBean>() {

                                                    });
                                    if (bean != null) {
                                        callbackView.onParamsLoaded(bean);

                                    } else {
                                        callbackView
                                                .onCodeError(
                                                        64006,
                                                        null);
                                    }
                                } else {
                                    callbackView
                                            .onCodeError(
                                                    64005,
                                                    null);
                                }

                            } else {
                                // A numeric cloud error is forwarded as the code itself, for
                                // example "3" gives 3; text that does not parse, such as "timeout"
                                // or null, keeps the default 64004.
                                int errorCode = 64004;

                                try {
                                    errorCode = Integer.parseInt(response.getError());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                callbackView.onCodeError(errorCode, null);
                            }

                        } else {
                            callbackView
                                    .onCodeError(
                                            64003,
                                            null);
                        }
                    } else {
                        callbackView
                                .onCodeError(
                                        64003,
                                        null);
                    }

                }
            }

            @Override
            public void onFailure(boolean isTimeOver) {
                if (callbackView != null) {
                    if (isShowLoading) {
                        callbackView.onSwitchReady();
                        if (view != null) {
                            view.hideLoading();
                        }
                    }
                    // Transport failures give 64001 on timeout and 64002 otherwise, the same codes
                    // loadEnableStatus uses.
                    if (isTimeOver) {
                        callbackView
                                .onCodeError(64001, null);
                    } else {
                        callbackView
                                .onCodeError(64002, null);
                    }
                }

            }
        });

    }

    /**
     * Turns sharing on by calling setSharedWiFiEnable with 1 and the caller's type, showing the
     * opening spinner when a view is set. Success hands the returned parameters to
     * onParamsUpdated, and every failure goes to onDoneError.
     */
    public void enableSharedWiFi(final int type) {

        if (view != null) {
            view.showLoading(R.string.opening);
        }
        model.setSharedWiFiEnable(1, type, new ResponseListener() {

            @Override
            public void onSuccess(Object result) {
                // The spinner is hidden before the callbackView check, so it closes even when no
                // callback is set, unlike in loadSharedWiFiParams and loadSharedWiFiEarnings.
                if (view != null) {
                    view.hideLoading();
                }
                if (callbackView != null) {
                    if (result != null) {
                        if (result instanceof SharedWiFiParamsFromRouterBean) {
                            SharedWiFiParamsFromRouterBean sharedBean = (SharedWiFiParamsFromRouterBean) result;
                            callbackView.onParamsUpdated(sharedBean);
                        } else if (result instanceof CloudV1CommandRemoteDevice.Response) {
                            CloudV1CommandRemoteDevice.Response response = (CloudV1CommandRemoteDevice.Response) result;
                            if ("0".equals(response.getError())) {
                                String content = response.getData();
                                if (!TextUtils.isEmpty(content)) {
                                    SharedWiFiParamsFromRouterBean bean = JsonUtils2
                                            .fromJson(new String(Base64Codec.decode(content)),
                                                    new TypeToken<SharedWiFiParamsFromRouterBean>() {

                                                    });
                                    if (bean != null) {
                                        callbackView.onParamsUpdated(bean);
                                    } else {
                                        // The cloud response's message travels with these codes,
                                        // so onDoneError may get text even for the local codes
                                        // 65006 (null parse result) and 65005 (empty data).
                                        callbackView
                                                .onDoneError(
                                                        65006,
                                                        response.getMessage());
                                    }
                                } else {
                                    callbackView
                                            .onDoneError(
                                                    65005,
                                                    response.getMessage());
                                }

                            } else {
                                int errorCode = 65004;

                                try {
                                    errorCode = Integer.parseInt(response.getError());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                // Uses the same parse rule as loadRouterSharedWiFiParams, but
                                // non-numeric errors fall back to 65004.
                                callbackView.onDoneError(errorCode, response.getMessage());
                            }

                        } else {
                            // 65003 covers both a null result and a result of an unexpected type,
                            // and no message is available in either case.
                            callbackView
                                    .onDoneError(65003, null);
                        }
                    } else {
                        callbackView.onDoneError(65003, null);
                    }

                }
            }

            @Override
            public void onFailure(boolean isTimeOver) {
                if (view != null) {
                    view.hideLoading();
                }
                if (callbackView != null) {
                    // 65001 on timeout, 65002 for any other transport failure.
                    int code = isTimeOver ? 65001
                            : 65002;
                    callbackView.onDoneError(code, null);
                }
            }
        });

    }

    /**
     * Turns sharing off via setSharedWiFiEnable with 0 and reads the returned state to choose the
     * outcome. Errors are routed by type: type 0 goes to onExtraError and any other value to
     * onFieldError. The one exception is a result that is still enabled with a status other than
     * "fail", which always goes to onExtraError.
     */
    public void disableSharedWiFi(final int type) {
        if (view != null) {
            view.showLoading(R.string.closing);
        }
        model.setSharedWiFiEnable(0, type, new ResponseListener() {

            @Override
            public void onSuccess(Object result) {
                if (view != null) {
                    view.hideLoading();
                }
                if (callbackView != null) {
                    if (result != null) {
                        if (result instanceof SharedWiFiParamsFromRouterBean) {
                            SharedWiFiParamsFromRouterBean sharedBean = (SharedWiFiParamsFromRouterBean) result;
                            // onPaused fires when scheduleClose is 1, or when scheduleClose and
                            // enable are both 0. Example: scheduleClose 1 with enable 1 gives
                            // onPaused, scheduleClose 0 with enable 0 gives onPaused, and
                            // scheduleClose 0 with enable 1 falls through to the checks below.
                            if (1 == sharedBean.getScheduleClose()
                                    || (0 == sharedBean
                                    .getScheduleClose() &&
                                    0 == sharedBean.getEnable())) {
                                callbackView.onPaused();
                            } else {
                                if (1 == sharedBean.getEnable()) {
                                    // While enable is still 1, a status of exactly "fail" leads to
                                    // onFinish. Any other status, null included, leads to
                                    // onExtraError 65007 with the router's reason.
                                    if ("fail".equals(sharedBean.getStatus())) {
                                        callbackView.onFinish();
                                    } else {
                                        callbackView
                                                .onExtraError(
                                                        65007,
                                                        sharedBean.getReason());
                                    }
                                } else {
                                    // This branch is reached when enable is not 1 and the pause
                                    // test failed, for example scheduleClose 2 with enable 0; the
                                    // reason goes to the error callback chosen by type.
                                    if (type == 0) {
                                        callbackView.onExtraError(
                                                65007,
                                                sharedBean.getReason());
                                    } else {
                                        callbackView.onFieldError(
                                                65007,
                                                sharedBean.getReason());
                                    }
                                }
                            }
                        } else if (result instanceof CloudV1CommandRemoteDevice.Response) {
                            CloudV1CommandRemoteDevice.Response response = (CloudV1CommandRemoteDevice.Response) result;
                            if ("0".equals(response.getError())) {
                                String content = response.getData();
                                if (!TextUtils.isEmpty(content)) {
                                    SharedWiFiParamsFromRouterBean bean = JsonUtils2
                                            .fromJson(new String(Base64Codec.decode(content)),
                                                    new TypeToken<SharedWiFiParamsFromRouterBean>() {

                                                    });
                                    if (bean != null) {
                                        // This is the same decision as for a direct bean above,
                                        // applied to the decoded cloud data.
                                        if (1 == bean
                                                .getScheduleClose() ||
                                                (0 == bean
                                                        .getScheduleClose() &&
                                                        0 == bean
                                                                .getEnable())) {
                                            callbackView.onPaused();
                                        } else {
                                            if (1 == bean
                                                    .getEnable()) {
                                                if ("fail".equals(bean.getStatus())) {
                                                    callbackView.onFinish();
                                                } else {
                                                    callbackView
                                                            .onExtraError(
                                                                    65007,
                                                                    bean.getReason());
                                                }
                                            } else {
                                                if (type == 0) {
                                                    callbackView.onExtraError(
                                                            65007,
                                                            bean.getReason());
                                                } else {
                                                    callbackView.onFieldError(
                                                            65007,
                                                            bean.getReason());
                                                }
                                            }
                                        }
                                    } else {
                                        // In this method a null parse result is reported as 65007
                                        // and empty data as 65006, one higher than the codes
                                        // enableSharedWiFi uses for the same cases.
                                        if (type == 0) {
                                            callbackView.onExtraError(
                                                    65007,
                                                    null);
                                        } else {
                                            callbackView.onFieldError(
                                                    65007,
                                                    null);
                                        }
                                    }
                                } else {
                                    if (type == 0) {
                                        callbackView
                                                .onExtraError(
                                                        65006,
                                                        null);
                                    } else {
                                        callbackView
                                                .onFieldError(
                                                        65006,
                                                        null);
                                    }
                                }
                            } else {
                                // Numeric cloud errors are passed through and anything else falls
                                // back to 65004; the code is sent with the cloud message to the
                                // callback chosen by type.
                                int errorCode = 65004;
                                try {
                                    errorCode = Integer.parseInt(response.getError());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                if (type == 0) {
                                    callbackView.onExtraError(errorCode, response.getMessage());
                                } else {
                                    callbackView.onFieldError(errorCode, response.getMessage());
                                }
                            }

                        } else {
                            if (type == 0) {
                                callbackView.onExtraError(65003,
                                        null);
                            } else {
                                callbackView.onFieldError(65003,
                                        null);
                            }

                        }
                    } else {
                        if (type == 0) {
                            callbackView.onExtraError(65003,
                                    null);
                        } else {
                            callbackView.onFieldError(65003,
                                    null);
                        }
                    }

                }
            }

            @Override
            public void onFailure(boolean isTimeOver) {
                if (view != null) {
                    view.hideLoading();
                }
                if (callbackView != null) {
                    int code = isTimeOver ? 65001
                            : 65002;
                    // Transport failures use 65001 for a timeout and 65002 otherwise, and are
                    // routed by type like the other errors.
                    if (type == 0) {
                        callbackView.onExtraError(code, null);
                    } else {
                        callbackView.onFieldError(code, null);
                    }

                }
            }
        });

    }

    /**
     * Uses the same connectivity check as the other loads and always shows the spinner when a view
     * is set. On success it passes a SharedEndTimeBean to onEndTime.
     */
    public void loadFinalEndTime() {
        if (!NetworkUtils2.isConnected(ZLApplication.getInstance().getApplicationContext())) {
            DeviceUtils.showToast(ZLApplication.getInstance().getApplicationContext(),
                    R.string.disconnected_please_check);
            return;
        }
        if (view != null) {
            view.showLoading(R.string.loading);
        }
        model.getFinalEndTime(new ResponseListener() {

            @Override
            public void onSuccess(Object result) {
                if (view != null) {
                    view.hideLoading();
                }
                if (callbackView != null) {
                    try {
                        // Every local failure reaches onGroupError with code 0 and no message,
                        // whether it is a null or mistyped result, a timeout or another transport
                        // failure. Only a nonzero err_code carries its own code and err_msg, so
                        // code 0 always means no usable answer arrived.
                        ResultsFromBackground resultFromServer = (ResultsFromBackground) UncheckedCast.cast(result);

                        if (resultFromServer != null) {
                            if (resultFromServer.getErr_code() == 0) {
                                callbackView
                                        .onEndTime((SharedEndTimeBean) resultFromServer.getResult());
                            } else {
                                callbackView.onGroupError(resultFromServer.getErr_code(),
                                        resultFromServer.getErr_msg());
                            }
                        } else {
                            callbackView.onGroupError(0,
                                    null);
                        }
                    } catch (ClassCastException e) {
                        callbackView.onGroupError(0,
                                null);
                    }
                }

            }

            @Override
            public void onFailure(boolean isTimeOut) {
                if (view != null) {
                    view.hideLoading();
                }
                if (callbackView != null) {
                    if (isTimeOut) {
                        callbackView.onGroupError(0,
                                null);
                    } else {
                        callbackView.onGroupError(0,
                                null);
                    }
                }
            }
        });
    }
}
