/*
 * A plain mutable holder. The four-argument constructor fills the cover, name, path and count, and
 * leaves the selection flag false. No method checks or derives a value, so count may be any int
 * and each string may be null.
 */
package com.quarinor.phicloud.bean;

/**
 * A local photo or video album: cover, name, folder path, item count and whether auto-backup covers it.
 */
public class MediaFolderItem {
    private String coverImagePath;
    private String name;
    private String dirPath;
    private int count;
    /**
     * Starts false under both constructors and changes only through setSelected, so the other
     * fields are unaffected.
     */
    private boolean selected;

    /**
     * Leaves every reference null and count at zero, for callers that fill the item through
     * setters.
     */
    public MediaFolderItem() {
    }

    public MediaFolderItem(String coverImagePath, String name, String dirPath, int count) {
        this.coverImagePath = coverImagePath;
        this.name = name;
        this.dirPath = dirPath;
        this.count = count;
    }

    public String getCoverImagePath() {
        return coverImagePath;
    }

    public void setCoverImagePath(String coverImagePath) {
        this.coverImagePath = coverImagePath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDirPath() {
        return dirPath;
    }

    public void setDirPath(String dirPath) {
        this.dirPath = dirPath;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


}
