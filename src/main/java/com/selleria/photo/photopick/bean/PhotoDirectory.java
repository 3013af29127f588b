package com.selleria.photo.photopick.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder (media-store bucket) of photos or videos, newest first; the cover is the newest. The
 * directory with id ALL holds every item.
 */
public class PhotoDirectory {

    public static final String ALL_ID = "ALL";

    private final String id;
    private final String name;
    private String coverPath;
    private final List<String> photos = new ArrayList<>();

    public PhotoDirectory(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCoverPath() {
        return coverPath;
    }

    /**
     * The paths of the items.
     */
    public List<String> getPhotos() {
        return photos;
    }

    public void addPhoto(String path) {
        if (coverPath == null) {
            coverPath = path;
        }
        photos.add(path);
    }
}
