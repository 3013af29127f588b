/*
 * Pairs an int position with a list of PhoneFile objects; both are fixed at construction, and the
 * list is kept by reference, not copied.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.storage.PhoneFile;

import java.util.List;

public class PhoneFileListEvent {
    private int position;
    private List<PhoneFile> files;

    public PhoneFileListEvent(int position, List<PhoneFile> files) {
        this.position = position;
        this.files = files;
    }

    public int getPosition() {
        return position;
    }

    public List<PhoneFile> getFiles() {
        return files;
    }
}
