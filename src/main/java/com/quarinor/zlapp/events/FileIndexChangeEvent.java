package com.quarinor.zlapp.events;

import jcifs.smb.bd;

/**
 * Same fields as FileIndexEvent; the index is stored unchecked and both have setters.
 */
public class FileIndexChangeEvent {
    private bd file;
    private int index;

    public FileIndexChangeEvent(bd file, int index) {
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
