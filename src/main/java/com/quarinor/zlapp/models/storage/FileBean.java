package com.quarinor.zlapp.models.storage;

/**
 * A file on the phone with the icon it is shown with.
 */
public class FileBean {
    private String path;
    private int iconId;

    public FileBean(String path, int iconId) {
        this.path = path;
        this.iconId = iconId;
    }

    public String getPath() {
        return path;
    }

    public int getIconId() {
        return iconId;
    }
}
