/*
 * Groups album items under a bucket name using public mutable fields.
 */
package com.quarinor.communitynative.model;

import java.util.List;

public class AlbumBucket {
    public String mBucketName;
    public List<AlbumItem> mAlbumList;
}
