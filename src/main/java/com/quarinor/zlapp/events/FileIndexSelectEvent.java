package com.quarinor.zlapp.events;

import jcifs.smb.bd;

/**
 * Same fields as FileIndexEvent; the distinct class keeps type-based handlers apart.
 */
public class FileIndexSelectEvent {
    private bd file;
    private int index;

    public FileIndexSelectEvent(bd file, int index) {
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
