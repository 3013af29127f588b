/*
 * Loads media-store images or videos on a new thread and groups them by bucket. query runs one
 * content-resolver query sorted by date added, newest first, and puts each path into both the ALL
 * directory and its bucket's directory. A LinkedHashMap keeps the buckets in the order their
 * newest item appears. The callback runs on the worker thread, so a caller must switch to the main
 * thread before touching views.
 */
package com.selleria.photo.photopick.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.selleria.photo.photopick.bean.PhotoDirectory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's media store into folders. The result comes on a worker thread: the ALL
 * directory first, then one directory per bucket, each newest first.
 */
public class MediaStoreHelper {

    public interface PhotosResultCallback {
        void onResultCallback(List<PhotoDirectory> dirs);
    }

    /**
     * Photos include GIFs by default.
     */
    public static void getPhotoDirs(Context context, PhotosResultCallback callback) {
        getPhotoDirs(context, callback, true);
    }

    /**
     * Without showGif, GIF images are left out.
     */
    public static void getPhotoDirs(Context context, PhotosResultCallback callback, boolean showGif) {
        load(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, showGif, callback);
    }

    public static void getVideoDirs(Context context, PhotosResultCallback callback) {
        // Videos always pass showGif as true, so no MIME filter is added.
        load(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, callback);
    }

    private static void load(final Context context, final Uri uri, final boolean showGif, final PhotosResultCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The application context is used so the worker thread does not hold on to a
                // caller's activity.
                callback.onResultCallback(query(context.getApplicationContext(), uri, showGif));
            }
        }).start();
    }

    static List<PhotoDirectory> query(Context context, Uri uri, boolean showGif) {
        PhotoDirectory all = new PhotoDirectory(PhotoDirectory.ALL_ID, "ALL");
        Map<String, PhotoDirectory> buckets = new LinkedHashMap<>();
        // Only rows with a size above 0 are kept. Without showGif, the selection adds MIME type !=
        // ?, bound to image/gif. Columns come back in projection order, so indexes 0, 1 and 2 are
        // path, bucket id and bucket name.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{
                        MediaStore.MediaColumns.DATA, MediaStore.Images.ImageColumns.BUCKET_ID,
                        MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME},
                MediaStore.MediaColumns.SIZE + ">0" + (showGif ? "" : " AND " + MediaStore.MediaColumns.MIME_TYPE + "!=?"),
                showGif ? null : new String[]{"image/gif"}, MediaStore.MediaColumns.DATE_ADDED + " DESC");
        // A null cursor leaves only an empty ALL directory in the result.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                String bucketId = cursor.getString(1);
                PhotoDirectory dir = buckets.get(bucketId);
                // A bucket's first row creates its directory, and since rows come newest first,
                // that row's path becomes the cover.
                if (dir == null) {
                    dir = new PhotoDirectory(bucketId, cursor.getString(2));
                    buckets.put(bucketId, dir);
                }
                dir.addPhoto(path);
                all.addPhoto(path);
            }
            cursor.close();
        }
        // ALL is always at index 0, even when it is empty.
        List<PhotoDirectory> dirs = new ArrayList<>();
        dirs.add(all);
        dirs.addAll(buckets.values());
        return dirs;
    }
}
