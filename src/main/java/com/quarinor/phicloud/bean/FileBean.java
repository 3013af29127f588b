/*
 * Plain holder for one local file row. The four-argument constructor fills path, name, mime and
 * size, and leaves time at 0 and the selection flag false until they are set.
 */
package com.quarinor.phicloud.bean;

/**
 * A local file offered for upload: absolute path (dir), name, mime, length, modification time and selection.
 */
public class FileBean {
    private String dir;
    private String name;
    private String mime;
    private long size;
    /**
     * Stays 0 unless setTime is called, since neither constructor sets it.
     */
    private long time;
    /**
     * Picker state rather than a file property; it starts false whichever constructor is used.
     */
    private boolean selected;

    public FileBean() {
    }

    public FileBean(String dir, String name, String mime, long size) {
        this.dir = dir;
        this.name = name;
        this.mime = mime;
        this.size = size;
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

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


}
