/*
 * Carries a list of PhoneFile objects set at construction; the list is kept by reference, so later
 * changes show through getFiles.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.storage.PhoneFile;

import java.util.List;

public class PhoneFileListLoadedEvent {
    private List<PhoneFile> files;

    public PhoneFileListLoadedEvent(List<PhoneFile> files) {
        this.files = files;
    }

    public List<PhoneFile> getFiles() {
        return files;
    }
}
