/*
 * Runs two shared-Wi-Fi operations through SharedHaveUsersModel and reports to a
 * SharedWifiCallback. loadSharedUsers resolves the model's answer into a SharedWiFiNameBean,
 * either delivered directly or decoded from the Base64 JSON data of a
 * CloudV1CommandRemoteDevice.Response, and reports failures with the 75001–75005 codes.
 * saveSharedParas sends a parameter list and unwraps a ResultsFromBackground envelope, passing an
 * err_code 0 payload to onBaseResult and reporting anything else as onError(1, null). Both methods
 * show loading before calling the model and hide it in every callback.
 */
package com.quarinor.zlapp.presenter;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.beans.BaseBean;
import com.quarinor.zlapp.beans.ResultsFromBackground;
import com.quarinor.zlapp.beans.SharedWiFiNameBean;
import com.quarinor.zlapp.beans.SharedWiFiParasBean;
import com.quarinor.zlapp.models.cloudv1.CloudV1CommandRemoteDevice;
import com.quarinor.zlapp.models.sharedwifi.SharedHaveUsersModel;
import com.quarinor.zlapp.callback.ResponseListener;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.SharedWifiCallback;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.JsonUtils2;
import com.quarinor.zlapp.utils.UncheckedCast;

import java.util.List;

/**
 * Fields are set once in the constructor; view and listener may be null and are checked before
 * each use.
 */
public class SharedUsersPresenter {
    private LoadingView view;
    private SharedWifiCallback listener;
    private SharedHaveUsersModel model;

    public SharedUsersPresenter(LoadingView view, SharedWifiCallback listener) {
        this.view = view;
        this.listener = listener;
        this.model = new SharedHaveUsersModel();
    }

    /**
     * Takes no input; the model decides which users' data is fetched.
     */
    public void loadSharedUsers() {
        if (view != null) {
            view.showLoading(R.string.loading);
        }
        model.sharedHaveUsers(new ResponseListener() {
            @Override
            public void onSuccess(Object result) {
                if (view != null) {
                    view.hideLoading();
                }
                if (listener != null) {
                    // A null result and a result type other than the two handled below both report
                    // 75003.
                    if (result != null) {
                        if (result instanceof SharedWiFiNameBean) {
                            listener.onNameLoaded((SharedWiFiNameBean) result);
                        } else if (result instanceof CloudV1CommandRemoteDevice.Response) {
                            CloudV1CommandRemoteDevice.Response temp = (CloudV1CommandRemoteDevice.Response) result;
                            // Only the exact string "0" is success; other values, including null,
                            // take the numeric error path.
                            if ("0".equals(temp.getError())) {
                                String data = temp.getData();
                                if (!TextUtils.isEmpty(data)) {
                                    // Decoding uses the platform default charset, then Gson parses
                                    // the JSON into the name bean.
                                    String jsonData = new String(Base64Codec.decode(data));
                                    SharedWiFiNameBean bean = JsonUtils2.fromJson(jsonData, new TypeToken<SharedWiFiNameBean>() {
                                    });
                                    listener.onNameLoaded(bean);
                                } else {
                                    // 75005 is reported when the response carries null or empty
                                    // data.
                                    listener.onFailure(75005, null);
                                }
                            } else {
                                // The device error string becomes the code when numeric, e.g. "9"
                                // reports 9; otherwise the default 75004 is kept.
                                int errorCode = 75004;
                                try {
                                    errorCode = Integer.parseInt(temp.getError());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                listener.onFailure(errorCode, null);
                            }
                        } else {
                            listener.onFailure(75003, null);
                        }
                    } else {
                        listener.onFailure(75003, null);
                    }
                }
            }

            @Override
            public void onFailure(boolean isTimeout) {
                if (view != null) {
                    view.hideLoading();
                }
                if (listener != null) {
                    // A timeout reports 75001 and other failures 75002.
                    if (isTimeout) {
                        listener.onFailure(75001, null);
                    } else {
                        listener.onFailure(75002, null);
                    }
                }
            }
        });
    }

    /**
     * The list goes to model.updateSharedParas as given; results use onBaseResult and onError, not
     * the name callbacks.
     */
    public void saveSharedParas(List<SharedWiFiParasBean> parasList) {
        if (view != null) {
            view.showLoading(R.string.loading);
        }
        model.updateSharedParas(parasList, new ResponseListener() {
            @Override
            public void onSuccess(Object result) {
                if (view != null) {
                    view.hideLoading();
                }
                // The cast runs before any listener check, unlike the load path.
                ResultsFromBackground response = (ResultsFromBackground) UncheckedCast.cast(result);
                // every non-success outcome is reported like a failed request
                if (response != null) {
                    if (response.getErr_code() == 0) {
                        if (listener != null) {
                            listener.onBaseResult((BaseBean) response.getResult());
                        } else {
                            // This calls the anonymous listener's own onFailure, which hides
                            // loading again and then skips notification because listener is null.
                            onFailure(false);
                        }
                    } else {
                        onFailure(false);
                    }
                } else {
                    onFailure(false);
                }
            }

            @Override
            public void onFailure(boolean isTimeout) {
                if (view != null) {
                    view.hideLoading();
                }
                if (listener != null) {
                    listener.onError(1, null);
                }
            }
        });
    }
}
