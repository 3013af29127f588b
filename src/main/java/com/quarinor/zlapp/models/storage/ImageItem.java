/*
 * Describes one media item by id, thumbnail and source paths, with selection and loaded flags, and
 * sorts by count.
 */
package com.quarinor.zlapp.models.storage;

import java.io.Serializable;

public class ImageItem implements Serializable,Comparable{
    public String imageId;
    public String thumbnailPath;
    public String sourcePath;
    public int type;
    public boolean isSelected=false;
    //数据是否已经加载过
    public boolean isLoaded=false;

    public int getCount() {
        return count;
    }

    public String getImageId() {
        return imageId;
    }

    public String getSourcePath() {
        return sourcePath;
    }


    public int count;

    @Override
    public int compareTo(Object o) {
        ImageItem pdf = (ImageItem) o;
        // Sorts ascending by count: counts 3 and 5 give -2, so the first item sorts earlier.
        return   this.count-pdf.count;
    }

}
