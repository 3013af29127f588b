package com.quarinor.zlapp.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.quarinor.zlapp.models.storage.ImageBucket;
import com.quarinor.zlapp.models.storage.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's photo albums (and videos) from the media store, grouped by folder. The result is
 * kept until a refresh is asked for.
 */
public class ImageBucketHelper {

    /** ImageItem.type of a photo and of a video, as the grid adapters read it. */
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 2;

    private static ImageBucketHelper instance;

    private final ContentResolver resolver;
    private List<ImageBucket> cached;
    private boolean cachedWithVideos;

    private ImageBucketHelper(Context context) {
        resolver = context.getApplicationContext().getContentResolver();
    }

    public static synchronized ImageBucketHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ImageBucketHelper(context);
        }
        return instance;
    }

    /**
     * The albums, newest pictures first in each, read from the media store on each call (the
     * backups call it to find the photos taken since); {@code withVideos} adds the videos to the
     * albums they lie in.
     */
    public synchronized List<ImageBucket> getImageBuckets(boolean refresh, boolean withVideos) {
        Map<String, ImageBucket> buckets = new LinkedHashMap<>();
        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, TYPE_PHOTO, buckets);
        if (withVideos) {
            query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, TYPE_VIDEO, buckets);
        }
        cached = new ArrayList<>(buckets.values());
        cachedWithVideos = withVideos;
        return cached;
    }

    public List<ImageBucket> loadBuckets(boolean refresh, boolean withVideos) {
        return getImageBuckets(refresh, withVideos);
    }

    /** Starts a new choice on the items: none selected, none drawn yet, no order numbers. */
    public void prepareImages(List<ImageItem> images) {
        if (images == null) {
            return;
        }
        for (ImageItem item : images) {
            item.isSelected = false;
            item.isLoaded = false;
            item.count = 0;
        }
    }

    public void initImageItems(List<ImageItem> images) {
        prepareImages(images);
    }

    private void query(Uri uri, int type, Map<String, ImageBucket> buckets) {
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                "bucket_display_name"};
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, projection, null, null, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                String name = cursor.getString(2);
                if (name == null) {
                    name = new File(path).getParentFile() == null ? "" : new File(path).getParentFile().getName();
                }
                ImageBucket bucket = buckets.get(name);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = name;
                    bucket.imageList = new ArrayList<>();
                    buckets.put(name, bucket);
                }
                ImageItem item = new ImageItem();
                item.imageId = cursor.getString(0);
                item.sourcePath = path;
                item.thumbnailPath = path;
                item.type = type;
                bucket.imageList.add(item);
                bucket.count = bucket.imageList.size();
            }
        } catch (RuntimeException e) {
            FileLogger.debug("ImageBucketHelper", "query: " + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
