/*
 * Holds one node's server fields plus a nullable Long id that serves as the row id in the greenDAO
 * cache. The eleven-argument constructor takes every stored field in declaration order and leaves
 * the selection flag false. Being Serializable, an item can be passed whole in an Intent or
 * Bundle, but its selection does not survive that trip.
 */
package com.quarinor.phicloud.bean;

import java.io.Serializable;

/**
 * A cloud file or folder (a node), as the folder, search and recycle-bin calls answer it. It is also
 * the greenDAO entity cached per folder in FILE_ITEM (key, parentkey and path select a folder's rows);
 * checked is selection state only and is not stored.
 */
public class FileItem implements Serializable {
    /**
     * A Long rather than a long, so an item that has not been stored yet can have no row id
     * (null).
     */
    private Long id;
    private String key;
    private String name;
    private String mime;
    /**
     * Arrives as text, so any size arithmetic or sorting needs parsing first.
     */
    private String size;
    private long ctime;
    private long mtime;
    private String parentkey;
    private String path;
    private String thumbnail;
    private String thumbnail_big;
    /**
     * transient keeps the flag out of Java serialization, so an item passed through an Intent
     * arrives unchecked.
     */
    private transient boolean checked;

    public FileItem() {
    }

    /**
     * Takes only the stored fields; checked is not a parameter and starts false.
     */
    public FileItem(Long id, String key, String name, String mime, String size, long ctime, long mtime, String parentkey, String path, String thumbnail, String thumbnail_big) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.mime = mime;
        this.size = size;
        this.ctime = ctime;
        this.mtime = mtime;
        this.parentkey = parentkey;
        this.path = path;
        this.thumbnail = thumbnail;
        this.thumbnail_big = thumbnail_big;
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

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public long getMtime() {
        return mtime;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    public String getParentkey() {
        return parentkey;
    }

    public void setParentkey(String parentkey) {
        this.parentkey = parentkey;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnail_big() {
        return thumbnail_big;
    }

    public void setThumbnail_big(String thumbnail_big) {
        this.thumbnail_big = thumbnail_big;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }


}
