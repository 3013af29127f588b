/*
 * Groups ImageItem entries under a bucket name; count starts at 0.
 */
package com.quarinor.communitynative.model;

import java.util.List;

/**
 * 图库对象
 */
public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<com.quarinor.communitynative.model.ImageItem> imageList;
}
