/*
 * Listener for UsbStorageGetModel results (an open result, a result, and a storage list with a
 * message) and for lists of jcifs SmbFile objects. It also has four argument-free notifications.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.storage.UsbStorageGetModel;

import java.util.List;

public interface UsbStorageCallback {
    void onStarted();

    void onOpenResult(UsbStorageGetModel.OpenResult openResult);

    void onResult(UsbStorageGetModel.Result result);

    void onStorageList(List<UsbStorageGetModel.StorageList> list, String message);

    /**
     * The seven SmbFile lists are passed by position with no names, so every caller must fill them
     * in the order the implementer reads them.
     */
    void onFileListLoaded(List<jcifs.smb.SmbFile> first, List<jcifs.smb.SmbFile> second, List<jcifs.smb.SmbFile> third, List<jcifs.smb.SmbFile> fourth,
            List<jcifs.smb.SmbFile> fifth, List<jcifs.smb.SmbFile> sixth, List<jcifs.smb.SmbFile> seventh);

    void onFinish();

    void onRefresh();

    void onStopped();
}
