package com.selleria.photo.photopick.bean;

import java.io.Serializable;

/**
 * What the photo viewer shows about a photo: name, size, type, time and, for a cloud file, its
 * key.
 */
public class PhotoInfoBean implements Serializable {

    private final String name;
    private final String size;
    private final String mime;
    private final String time;
    private final String key;

    public PhotoInfoBean(String name, String size, String mime, String time) {
        this(name, size, mime, time, null);
    }

    public PhotoInfoBean(String name, String size, String mime, String time, String key) {
        this.name = name;
        this.size = size;
        this.mime = mime;
        this.time = time;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public String getSize() {
        return size;
    }

    public String getMime() {
        return mime;
    }

    public String getTime() {
        return time;
    }

    public String getKey() {
        return key;
    }
}
