/*
 * Holds a list of image items; the list reference is kept exactly as passed in, with no copy.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.storage.ImageItem;

import java.util.List;

public class ImageItemListEvent {

    private List<ImageItem> images;


    public ImageItemListEvent(List<ImageItem> images) {
        this.images = images;
    }

    public List<ImageItem> getImages() {
        return this.images;
    }

}
