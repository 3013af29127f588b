package com.quarinor.communitynative.events;

import java.util.List;

/**
 * Paths of photos to put into the post being written.
 */
public class UploadPhotosEvent {
    private final List<String> photoList;

    public UploadPhotosEvent(List<String> photoList) {
        this.photoList = photoList;
    }

    public List<String> getPhotoList() {
        return photoList;
    }
}
