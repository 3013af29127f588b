/*
 * Holds the storage lists from the USB storage model; the caller's list is kept by reference, so
 * its later changes remain visible here.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.storage.UsbStorageGetModel;

import java.util.List;

public class StorageListEvent {

    private List<UsbStorageGetModel.StorageList> storageLists;


    public StorageListEvent(List<UsbStorageGetModel.StorageList> storageLists) {
        this.storageLists = storageLists;
    }


    public List<UsbStorageGetModel.StorageList> getStorageLists() {
        return this.storageLists;
    }

}
