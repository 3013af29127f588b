/*
 * Two argument-free notifications that carry no data.
 */
package com.quarinor.zlapp.presenter.view;

public interface StartEndAltCallback {
    void onOpenWifiSettings();

    void onEnd();
}
