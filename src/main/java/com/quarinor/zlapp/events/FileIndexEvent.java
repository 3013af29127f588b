package com.quarinor.zlapp.events;

import jcifs.smb.SmbFile;

/**
 * Pairs a SmbFile with an index; both can be replaced through setters.
 */
public class FileIndexEvent {
    private SmbFile file;
    private int index;

    public FileIndexEvent(SmbFile file, int index) {
        this.file = file;
        this.index = index;
    }

    public SmbFile getFile() {
        return file;
    }

    public void setFile(SmbFile file) {
        this.file = file;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
