/*
 * Couples an SmbFile with an int index, both given at construction; setFile and setIndex let
 * either be swapped later without building a new instance.
 */
package com.quarinor.zlapp.events;

import jcifs.smb.SmbFile;

public class FileIndexSelectEvent {
    private SmbFile file;
    private int index;

    public FileIndexSelectEvent(SmbFile file, int index) {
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
