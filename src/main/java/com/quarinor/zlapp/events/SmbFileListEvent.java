package com.quarinor.zlapp.events;

import java.util.List;

import jcifs.smb.bd;

/**
 * Position and list are stored as given; the list is not copied.
 */
public class SmbFileListEvent {
    private int position;
    private List<bd> files;

    public SmbFileListEvent(int position, List<bd> files) {
        this.position = position;
        this.files = files;
    }

    public List<bd> getFiles() {
        return files;
    }

    public int getPosition() {
        return position;
    }
}
