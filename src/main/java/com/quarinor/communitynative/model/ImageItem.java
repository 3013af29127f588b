/*
 * Paths and flags for one image, ordered by count.
 */
package com.quarinor.communitynative.model;

import java.io.Serializable;

/**
 * 每个文件即原图的对象
 */
public class ImageItem implements Serializable, Comparable {
    public String imageId;
    public String thumbnailPath;//缩略图路径
    public String sourcePath;//原图
    public boolean isSelected = false;
    public int type = 0;
    public int count;
    public boolean isLoaded = false;

    public int getCount() {
        return count;
    }

    /**
     * Sorts by ascending count: counts 3 and 5 give -2, which places 3 first. An argument that is
     * not an ImageItem fails the cast.
     */
    @Override
    public int compareTo(Object o) {
        ImageItem i = (ImageItem) o;
        return this.count - i.count;
    }
}
