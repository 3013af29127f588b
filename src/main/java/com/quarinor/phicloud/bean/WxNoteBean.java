/*
 * A plain mutable record of one note, made of strings only and filled through setters after the
 * no-argument constructor. type is text, so callers must compare it as a string such as "1" rather
 * than as a number.
 */
package com.quarinor.phicloud.bean;

/**
 * A WeChat note saved in the cloud: type "1" text, "2" link (url, thumbnail), or a location.
 */
public class WxNoteBean {
    /**
     * Nothing here checks or enforces that keys are unique.
     */
    private String key;
    private String type;
    private String title;
    private String description;
    private String url;
    private String thumbnail_url;
    private String location_x;
    /**
     * Kept as received: no parsing or time arithmetic happens here.
     */
    private String time;

    public WxNoteBean() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail_url() {
        return thumbnail_url;
    }

    public void setThumbnail_url(String thumbnail_url) {
        this.thumbnail_url = thumbnail_url;
    }

    public String getLocation_x() {
        return location_x;
    }

    public void setLocation_x(String location_x) {
        this.location_x = location_x;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }


}
