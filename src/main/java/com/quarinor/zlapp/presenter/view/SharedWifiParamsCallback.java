/*
 * One-method listener that receives a SharedWiFiParasBean.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.beans.SharedWiFiParasBean;

public interface SharedWifiParamsCallback {
    void onParamsLoaded(SharedWiFiParasBean sharedWiFiParasBean);
}
