/*
 * Eighteen-method listener that receives SharedEndTimeBean, SharedWiFiBean, SharedWiFiEarningsBean
 * and SharedWiFiParamsFromRouterBean objects, plus a boolean result. It also has seven separate
 * int-and-message methods and five argument-free notifications. The router-parameter bean arrives
 * through both onParamsLoaded and onParamsUpdated, so an implementer can tell the two cases apart
 * only by which method is called.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.beans.SharedEndTimeBean;
import com.quarinor.zlapp.beans.SharedWiFiBean;
import com.quarinor.zlapp.beans.SharedWiFiEarningsBean;
import com.quarinor.zlapp.beans.SharedWiFiParamsFromRouterBean;

public interface SharedWifiFullCallback {
    void onSwitchReady();

    void onEndTime(SharedEndTimeBean bean);

    void onWifiLoaded(SharedWiFiBean sharedWiFiBean);

    void onEarnings(SharedWiFiEarningsBean bean);

    void onParamsLoaded(SharedWiFiParamsFromRouterBean fromRouterBean);

    void onResult(boolean success);

    void onFailure(int code, String message);

    void onFinish();

    void onParamsUpdated(SharedWiFiParamsFromRouterBean fromRouterBean);

    void onWarning(int code, String message);

    void onCodeError(int code, String message);

    void onDone();

    void onDoneError(int code, String message);

    void onExtraError(int code, String message);

    void onFieldError(int code, String message);

    void onGroupError(int code, String message);

    void onOpen();

    void onPaused();
}
