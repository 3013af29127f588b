/*
 * Receives a UsbStorageGetModel.OpenResult and storage lists, either bare or with a message, plus
 * four argument-free notifications.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.storage.UsbStorageGetModel;

import java.util.List;

public interface UsbStorageListCallback {
    void onLoading();

    void onOpenResult(UsbStorageGetModel.OpenResult openResult);

    void onStorageList(List<UsbStorageGetModel.StorageList> list);

    /**
     * Takes the same list type as onStorageList plus a String, so an implementer must handle both
     * entry points for storage lists.
     */
    void onStorageListWithName(List<UsbStorageGetModel.StorageList> list, String message);

    void onEmpty();

    void onFinish();

    void onStopped();
}
