/*
 * Receives lists of APInfo entries, a boolean scanning state and two argument-free notifications.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.net.APInfo;

import java.util.List;

public interface ApListCallback {
    void onApListLoaded(List<APInfo> list);

    void onScanState(boolean isScanning);

    void onStopped();

    void onPaused();
}
