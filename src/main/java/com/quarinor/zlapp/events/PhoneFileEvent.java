/*
 * Carries one PhoneFile reference set at construction and returned unchanged by getFile.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.storage.PhoneFile;

public class PhoneFileEvent {
    private PhoneFile file;

    public PhoneFileEvent(PhoneFile file) {
        this.file = file;
    }

    public PhoneFile getFile() {
        return file;
    }
}
