/*
 * Holds one cache-stamp row. id is the greenDAO row id, key and path name the folder, and
 * updatetemp holds the stamp. The four-argument constructor takes all four fields in declaration
 * order.
 */
package com.quarinor.phicloud.bean;

/**
 * The time stamp of a cloud folder's cached listing (greenDAO entity FOLDER_TEMP_BEAN).
 */
public class FolderTempBean {
    /**
     * A Long so it can be null before the row is inserted.
     */
    private Long id;
    private String key;
    private String path;
    /**
     * 0 after the empty constructor, so an unset stamp reads as 0.
     */
    private long updatetemp;

    public FolderTempBean() {
    }

    public FolderTempBean(Long id, String key, String path, long updatetemp) {
        this.id = id;
        this.key = key;
        this.path = path;
        this.updatetemp = updatetemp;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public long getUpdatetemp() {
        return updatetemp;
    }

    public void setUpdatetemp(long updatetemp) {
        this.updatetemp = updatetemp;
    }


}
