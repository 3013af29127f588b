/*
 * Groups the FileItem entries shown under one date string, with addFileItem appending to the
 * group.
 */
package com.quarinor.phicloud.bean;

import java.util.ArrayList;
import java.util.List;

public class DisplayBackupItem {
    /**
     * Starts empty, so addFileItem works on a fresh instance; setDisplayList and the two-argument
     * constructor keep the passed list itself, and a null list there makes addFileItem throw.
     */
    private List<FileItem> displayList = new ArrayList<>();

    public List<FileItem> getDisplayList() {
        return displayList;
    }

    public void setDisplayList(List<FileItem> displayList) {
        this.displayList = displayList;
    }

    private String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void addFileItem(FileItem fileItem) {
        getDisplayList().add(fileItem);
    }

    public DisplayBackupItem() {
    }

    public DisplayBackupItem(String date, List<FileItem> displayList) {
        this.date = date;
        this.displayList = displayList;
    }
}
