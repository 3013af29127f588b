package com.torretro.wskcss.PhoneImage;

/**
 * An image of the device's media store.
 */
public class ImageItem2 {

    public String path;
    public long time;

    public ImageItem2(String path, long time) {
        this.path = path;
        this.time = time;
    }
}
