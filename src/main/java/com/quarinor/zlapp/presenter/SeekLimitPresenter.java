/*
 * Saves an integer seek limit through SharedSettingModel and reports the resulting
 * SharedRouterConfigBean to a SharedRouterSaveCallback through onConfigSaved, or reports a numeric
 * failure code. A result may already be a bean, or it may be a CloudV1CommandRemoteDevice.Response
 * whose Base64 data is decoded to JSON and parsed into the bean. The loading view is shown before
 * the model call and hidden before the listener is notified.
 */
package com.quarinor.zlapp.presenter;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.beans.SharedRouterConfigBean;
import com.quarinor.zlapp.models.cloudv1.CloudV1CommandRemoteDevice;
import com.quarinor.zlapp.models.sharedwifi.SharedSettingModel;
import com.quarinor.zlapp.callback.ResponseListener;
import com.quarinor.zlapp.presenter.view.LoadingView;
import com.quarinor.zlapp.presenter.view.SharedRouterSaveCallback;
import com.quarinor.zlapp.utils.Base64Codec;
import com.quarinor.zlapp.utils.JsonUtils2;

public class SeekLimitPresenter {
    private LoadingView view;
    private SharedRouterSaveCallback listener;
    private SharedSettingModel model;

    public SeekLimitPresenter(LoadingView view, SharedRouterSaveCallback listener) {
        this.view = view;
        this.listener = listener;
        this.model = new SharedSettingModel();
    }

    /**
     * seekLimit is passed to the model without range checks, so any int, including zero or
     * negative, is sent.
     */
    public void saveSeekLimit(int seekLimit) {
        if (view != null) {
            view.showLoading(R.string.loading);
        }
        model.saveSeekLimit(seekLimit, new ResponseListener() {
            @Override
            public void onSuccess(Object result) {
                if (view != null) {
                    view.hideLoading();
                }
                if (listener != null) {
                    // Both a null result and an unexpected result type end in 75003.
                    if (result != null) {
                        if (result instanceof SharedRouterConfigBean) {
                            listener.onConfigSaved((SharedRouterConfigBean) result);
                        } else if (result instanceof CloudV1CommandRemoteDevice.Response) {
                            CloudV1CommandRemoteDevice.Response temp = (CloudV1CommandRemoteDevice.Response) result;
                            // Success requires the error string to equal "0" exactly; any other
                            // value, including null, goes to the numeric-code branch.
                            if ("0".equals(temp.getError())) {
                                String data = temp.getData();
                                if (!TextUtils.isEmpty(data)) {
                                    // The bytes become text with the platform default charset
                                    // before Gson parses them.
                                    String jsonData = new String(Base64Codec.decode(data));
                                    SharedRouterConfigBean bean = JsonUtils2.fromJson(jsonData, new TypeToken<SharedRouterConfigBean>() {
                                    });
                                    if (bean != null) {
                                        listener.onConfigSaved(bean);
                                    } else {
                                        // 75006 marks JSON that parsed to null; 75005 below marks
                                        // missing data.
                                        listener.onFailure(75006, null);
                                    }
                                } else {
                                    listener.onFailure(75005, null);
                                }
                            } else {
                                // The device error string is used as the code when it parses as an
                                // int, e.g. "7" gives 7; otherwise 75004 stays.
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
                    // A timeout maps to 75001 and any other failure to 75002.
                    if (isTimeout) {
                        listener.onFailure(75001, null);
                    } else {
                        listener.onFailure(75002, null);
                    }
                }
            }
        });
    }
}
