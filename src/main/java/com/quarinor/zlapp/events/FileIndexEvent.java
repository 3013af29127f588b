package com.quarinor.zlapp.events;

import jcifs.smb.bd;

/**
 * Pairs a bd with an index; both can be replaced through setters.
 */
public class FileIndexEvent {
    private bd file;
    private int index;

    public FileIndexEvent(bd file, int index) {
        this.file = file;
        this.index = index;
    }

    public bd getFile() {
        return file;
    }

    public void setFile(bd file) {
        this.file = file;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
