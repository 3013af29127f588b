/*
 * Pairs an int position with a list of SmbFile objects, both fixed at construction; the list is
 * kept by reference, not copied.
 */
package com.quarinor.zlapp.events;

import java.util.List;

import jcifs.smb.SmbFile;

public class SmbFileListEvent {
    private int position;
    private List<SmbFile> files;

    public SmbFileListEvent(int position, List<SmbFile> files) {
        this.position = position;
        this.files = files;
    }

    public List<SmbFile> getFiles() {
        return files;
    }

    public int getPosition() {
        return position;
    }
}
