/*
 * Shows USB storage entries, an empty notice, or whether file mode is active.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.storage.UsbStorageGetModel;

import java.util.List;

public interface UsbStorageView {
    void onUsbEmpty();

    void showUsbStorages(List<UsbStorageGetModel.StorageList> list);

    void onStorageMode(boolean isFileMode);
}
