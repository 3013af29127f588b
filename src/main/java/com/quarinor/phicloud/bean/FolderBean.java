/*
 * Holds one local folder row in the chooser: the path in dir, the label in name, and whether it is
 * the chosen row in selected, which is false for every new instance.
 */
package com.quarinor.phicloud.bean;

/**
 * A local folder in the download-path chooser.
 */
public class FolderBean {
    private String dir;
    private String name;
    private boolean selected;

    public FolderBean() {
    }

    public FolderBean(String dir, String name) {
        this.dir = dir;
        this.name = name;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


}
