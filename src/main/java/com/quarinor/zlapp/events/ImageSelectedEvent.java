/*
 * Event carrying one ImageItem, fixed at construction and read through getImage.
 */
package com.quarinor.zlapp.events;

import com.quarinor.zlapp.models.storage.ImageItem;

public class ImageSelectedEvent {
    private ImageItem image;

    public ImageSelectedEvent(ImageItem image) {
        this.image = image;
    }

    public ImageItem getImage() {
        return image;
    }
}
