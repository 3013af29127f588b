/*
 * Pairs an SmbFile with an int index; both are set by the constructor and can be replaced through
 * setters, so one instance can be reused with new values.
 */
package com.quarinor.zlapp.events;

import jcifs.smb.SmbFile;

public class FileIndexChangeEvent {
    private SmbFile file;
    private int index;

    public FileIndexChangeEvent(SmbFile file, int index) {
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
