/*
 * Wraps a list of PhoneFile objects given to the constructor, with no setter; the same list object
 * is returned, not a copy.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.storage.PhoneFile;

import java.util.List;

public class PhoneFileListRefreshEvent {
    private List<PhoneFile> files;

    public PhoneFileListRefreshEvent(List<PhoneFile> files) {
        this.files = files;
    }

    public List<PhoneFile> getFiles() {
        return files;
    }
}
