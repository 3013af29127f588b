/*
 * Reports whether shared Wi-Fi is switched on: loadEnableStatus asks SharedWiFiModel for the
 * router's sharing parameters and passes either the enable value or a numeric error code to a
 * CodeCallback. The answer comes back in one of two forms: a ready SharedWiFiParamsFromRouterBean,
 * or a CloudV1CommandRemoteDevice.Response whose data is Base64-encoded JSON that is decoded into
 * the same bean. A deprecated second path reduces the answer of BusinessApi.getSharedWiFiInfo to
 * one boolean on a BoolOnlyCallback. Both callbacks are set through setters and are read only when
 * the asynchronous answer arrives.
 */
package com.quarinor.zlapp.presenter;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.beans.SharedWiFiParamsFromRouterBean;
import com.quarinor.zlapp.callback.ResponseListener;
import com.quarinor.zlapp.models.bussiness.BusinessSharedWiFiEnableModel;
import com.quarinor.zlapp.models.cloudv1.CloudV1CommandRemoteDevice;
import com.quarinor.zlapp.models.sharedwifi.SharedWiFiModel;
import com.quarinor.zlapp.net.BusinessApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.presenter.view.BoolOnlyCallback;
import com.quarinor.zlapp.presenter.view.CodeCallback;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.JsonUtils2;

public class SharedWiFiEnablePresenter {

    private SharedWiFiModel model;
    /**
     * Read by checkTokenStatus without a null check, so setCallback has to be called before that
     * request.
     */
    private BoolOnlyCallback callback;
    /**
     * May stay null: loadEnableStatus checks it and then drops the answer silently.
     */
    private CodeCallback statusCallback;

    public void setCallback(BoolOnlyCallback callback) {
        this.callback = callback;
    }

    public SharedWiFiEnablePresenter() {
        model = SharedWiFiModel.getInstance();
    }

    public void setStatusCallback(CodeCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    @Deprecated
    public void checkTokenStatus() {
        // Only NetCode_OK leads to a callback; any other id returns without calling it.
        BusinessApi.getSharedWiFiInfo(new NetHelper.ResultCallback() {
            @Override
            public void onResult(int id, Object object) {
                if (id == NetHelper.NetCode_OK) {
                    BusinessSharedWiFiEnableModel.Response response = (BusinessSharedWiFiEnableModel.Response) object;
                    if (response != null) {

                        // The result is true only when tokenStatus is 0, error is 0 and status is
                        // 1 together. For example, status 0 with the other two at 0 gives false,
                        // and so does a null response.
                        if (response.getTokenStatus() == 0
                                && response.getError() == 0
                                && response.getStatus() == 1) {
                            callback.onResult(true);
                        } else {
                            callback.onResult(false);
                        }
                    } else {
                        callback.onResult(false);
                    }
                }
            }
        });
    }

    public void loadEnableStatus() {
        model.getSharedWiFiParaFromRouter(new ResponseListener() {

            @Override
            public void onSuccess(Object result) {
                if (statusCallback != null) {
                    // A null result and a result of any other type both give 64003.
                    if (result != null) {
                        if (result instanceof SharedWiFiParamsFromRouterBean) {
                            SharedWiFiParamsFromRouterBean bean = (SharedWiFiParamsFromRouterBean) result;
                            statusCallback
                                    .onModeChanged(bean.getEnable());
                        } else if (result instanceof CloudV1CommandRemoteDevice.Response) {
                            CloudV1CommandRemoteDevice.Response response = (CloudV1CommandRemoteDevice.Response) result;
                            // Only the exact string "0" counts as success, because the error field
                            // is compared as text.
                            if ("0".equals(response.getError())) {
                                String content = response.getData();
                                if (!TextUtils.isEmpty(content)) {
                                    // The Base64 data is decoded and turned into a String in the
                                    // platform default charset before JSON parsing. An empty or
                                    // null string gives 64005, and a null parse result gives
                                    // 64006.
                                    SharedWiFiParamsFromRouterBean bean = JsonUtils2
                                            .fromJson(new String(Base64Codec.decode(content)),
                                                    new TypeToken<SharedWiFiParamsFromRouterBean>() {

                                                    });
                                    if (bean != null) {
                                        statusCallback.onModeChanged(bean.getEnable());

                                    } else {
                                        statusCallback
                                                .onFailure(
                                                        64006,
                                                        null);
                                    }
                                } else {
                                    statusCallback
                                            .onFailure(
                                                    64005,
                                                    null);
                                }

                            } else {
                                // A numeric error string becomes the code itself, for example "12"
                                // gives 12; null or non-numeric text keeps 64004.
                                int errorCode = 64004;
                                try {
                                    errorCode = Integer.parseInt(response.getError());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                statusCallback.onFailure(errorCode, null);
                            }

                        } else {
                            statusCallback
                                    .onFailure(64003,
                                            null);
                        }

                    } else {
                        statusCallback
                                .onFailure(64003,
                                        null);
                    }

                }
            }

            @Override
            public void onFailure(boolean isTimeOver) {
                if (statusCallback != null) {
                    // 64001 marks a timeout and 64002 any other transport failure.
                    int errorCode = 64002;
                    if (isTimeOver) {
                        errorCode = 64001;
                    }
                    statusCallback.onFailure(errorCode, null);
                }

            }
        });

    }
}
