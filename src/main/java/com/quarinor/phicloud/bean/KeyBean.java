package com.quarinor.phicloud.bean;

/**
 * A cloud base folder: its path and the folder key the server gave it.
 */
public class KeyBean {
    private String filepath;
    private String key;

    public KeyBean() {
    }

    public KeyBean(String filepath, String key) {
        this.filepath = filepath;
        this.key = key;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }


}
