/*
 * Receives UsbStorageGetModel open results and results, plus storage lists with a message and a
 * boolean flag. It also has four argument-free notifications.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.storage.UsbStorageGetModel;

import java.util.List;

public interface UsbStorageResultCallback {
    void onOpenResult(UsbStorageGetModel.OpenResult openResult);

    void onResult(UsbStorageGetModel.Result result);

    void onStorageList(List<UsbStorageGetModel.StorageList> list, String message, boolean flag);

    void onFinish();

    void onStopped();

    void onPaused();

    void onQuit();
}
