/*
 * Holds the given image item list by reference. The getter returns that same list, so edits made
 * through either side are shared.
 */
package com.quarinor.communitynative.events;

import com.quarinor.communitynative.model.ImageItem;

import java.util.List;

/**
 * 图片浏览之前，记录图片的名字和路径.
 */

public class UploadPhotoPathsEvent {

    private List<ImageItem> mImageItemList;

    public UploadPhotoPathsEvent(List<ImageItem> imageItemList) {
        this.mImageItemList = imageItemList;
    }

    public List<ImageItem> getmImageItemList() {
        return mImageItemList;
    }
}
