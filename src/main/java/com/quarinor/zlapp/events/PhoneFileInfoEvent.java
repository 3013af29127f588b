/*
 * Holds a file name, a size and a PhoneFile together. All three are set by the constructor, and
 * each can later be replaced through its own setter.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.storage.PhoneFile;

public class PhoneFileInfoEvent {

    private String fileName;

    /**
     * Stored as an int, so the largest size it can hold is 2147483647.
     */
    private int fileSize;

    private PhoneFile phoneFile;


    public PhoneFileInfoEvent(String fileName, int fileSize, PhoneFile phoneFile) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.phoneFile = phoneFile;
    }


    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public PhoneFile getPhoneFile() {
        return phoneFile;
    }

    public void setPhoneFile(PhoneFile phoneFile) {
        this.phoneFile = phoneFile;
    }

}
