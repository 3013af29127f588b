/*
 * Mutable holder for one folder's key, path and display name. The two-argument constructor sets
 * key and path and leaves folderName null until setFolderName is called.
 */
package com.quarinor.phicloud.bean;

/**
 * A cloud folder being browsed: its key, its path and its display name.
 */
public class FileAttributes {
    private String key;
    private String path;
    private String folderName;

    public FileAttributes() {
    }

    public FileAttributes(String key, String path) {
        this.key = key;
        this.path = path;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }


}
