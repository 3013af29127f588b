/*
 * Groups ImageItem entries under one bucket name, with a count field that callers fill in.
 */
package com.quarinor.zlapp.models.storage;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;

    public List<ImageItem> getImageList() {
        return imageList;
    }
}
