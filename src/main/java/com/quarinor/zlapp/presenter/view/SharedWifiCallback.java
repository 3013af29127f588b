/*
 * Reports a BaseBean, a SharedWiFiNameBean, or an int with a message. The int-and-message case
 * goes through two methods, onFailure and onError, which share one parameter shape.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.beans.BaseBean;
import com.quarinor.zlapp.beans.SharedWiFiNameBean;

public interface SharedWifiCallback {
    void onFailure(int code, String message);

    void onBaseResult(BaseBean baseBean);

    void onNameLoaded(SharedWiFiNameBean sharedWiFiNameBean);

    void onError(int code, String message);
}
