/*
 * Builds album lists from the media store. query reads images, and videos when asked, into
 * ImageItems, newest first within each kind. The public methods group these items by the name of
 * each file's parent folder, in the order each folder first appears. getImagesBucketList caches
 * its result in the single shared instance, together with the video flag it was built with.
 * getAlbumBucketList reads the media store on every call.
 */
package com.quarinor.communitynative.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.model.AlbumBucket;
import com.quarinor.communitynative.model.AlbumItem;
import com.quarinor.communitynative.model.ImageBucket;
import com.quarinor.communitynative.model.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's images (and videos) from the media store, grouped by album (bucket), newest
 * first. The image lists are kept until a refresh is asked for.
 */
public class AlbumUtils {
    /** ImageItem.type and AlbumItem.mType of an image; a video is 2. */
    private static final int IMAGE = 1;
    /**
     * Each item's type tells images from videos after both cursors are read into one list.
     */
    private static final int VIDEO = 2;

    /**
     * Created lazily. getInstance is synchronized so that only one instance is made.
     */
    private static AlbumUtils sInstance;
    private List<ImageBucket> mImageBuckets;
    private boolean mWithVideo;

    public static synchronized AlbumUtils getInstance() {
        if (sInstance == null) {
            sInstance = new AlbumUtils();
        }
        return sInstance;
    }

    /** The albums of images (type 1) or videos (type 2), as AlbumBuckets. */
    public List<AlbumBucket> getAlbumBucketList(int type) {
        Map<String, AlbumBucket> buckets = new LinkedHashMap<>();
        // Videos are read only when type is 2. The type filter then drops the other kind, so for
        // type 2 the images read first are skipped.
        for (ImageItem item : query(type == VIDEO)) {
            if (item.type != type) {
                continue;
            }
            // Albums are keyed by folder name only, so same-named folders in different places
            // merge into one. A path without a parent folder goes into an album with an empty
            // name.
            String name = new File(item.sourcePath).getParentFile() != null
                    ? new File(item.sourcePath).getParentFile().getName() : "";
            AlbumBucket bucket = buckets.get(name);
            if (bucket == null) {
                bucket = new AlbumBucket();
                bucket.mBucketName = name;
                bucket.mAlbumList = new ArrayList<>();
                buckets.put(name, bucket);
            }
            AlbumItem albumItem = new AlbumItem();
            albumItem.mType = item.type;
            albumItem.mSourcePath = item.sourcePath;
            albumItem.mAlbumId = item.imageId;
            bucket.mAlbumList.add(albumItem);
        }
        return new ArrayList<>(buckets.values());
    }

    /**
     * The albums as ImageBuckets; with withVideo the videos join them. refresh reads the media
     * store again instead of giving the lists read before.
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh, boolean withVideo) {
        // The cache is rebuilt on request, on first use, or when the video flag differs. Otherwise
        // the same list object is returned, so a caller's changes to it show in later calls.
        if (refresh || mImageBuckets == null || mWithVideo != withVideo) {
            Map<String, ImageBucket> buckets = new LinkedHashMap<>();
            for (ImageItem item : query(withVideo)) {
                File parent = new File(item.sourcePath).getParentFile();
                String name = parent != null ? parent.getName() : "";
                ImageBucket bucket = buckets.get(name);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = name;
                    bucket.imageList = new ArrayList<>();
                    buckets.put(name, bucket);
                }
                bucket.imageList.add(item);
                // count grows with each item added, so it matches imageList's size.
                bucket.count++;
            }
            mImageBuckets = new ArrayList<>(buckets.values());
            mWithVideo = withVideo;
        }
        return mImageBuckets;
    }

    private List<ImageItem> query(boolean withVideo) {
        List<ImageItem> items = new ArrayList<>();
        ContentResolver resolver = CommunityConfig.ZLApplication.getContentResolver();
        read(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE, items);
        if (withVideo) {
            read(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO, items);
        }
        return items;
    }

    private void read(ContentResolver resolver, android.net.Uri uri, int type, List<ImageItem> out) {
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            // Only the id and file path are read. Rows whose path is null or whose file no longer
            // exists are skipped. Without storage permission a SecurityException ends the read,
            // keeping only what was read so far.
            cursor = resolver.query(uri, columns, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                ImageItem item = new ImageItem();
                item.imageId = cursor.getString(0);
                item.sourcePath = path;
                item.thumbnailPath = path;
                item.type = type;
                out.add(item);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
