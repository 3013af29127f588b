/*
 * Holds the parameters for a MediaStore video query: content URI, projection, selection with MIME
 * type placeholders, selection arguments and sort order. No query runs here; callers read the
 * values through the getters. The no-argument constructor fills defaults for videos on external
 * storage, while the five-argument one stores its inputs as given. setShowGif replaces
 * selectionArgs but never touches the selection string, so the caller must keep the two in step
 * after changing either.
 */
package com.selleria.photo.photopick.loader;

import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class VideoCursorLoader {
    /**
     * Read by isShowGif, including once inside the no-argument constructor before setShowGif has
     * run.
     */
    private boolean showGif;
    @Nullable
    private String[] selectionArgs;
    @NonNull
    private Uri uri;
    @Nullable
    private String[] projection;
    @Nullable
    private String selection;
    @Nullable
    private String sortOrder;
    private static final String VIDEO = "video/*";
    /**
     * Columns fetched for each row: row id, file path, bucket id and bucket name, date added, and
     * size in bytes.
     */
    private final String[] VIDEO_PROJECTION = new String[] {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.SIZE
    };


    public VideoCursorLoader() {
        setUri(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        setProjection(VIDEO_PROJECTION);
        // showGif still holds its default false here, so the third clause is dropped and the
        // selection becomes mime_type=? or mime_type=? with exactly two placeholders.
        setSelection(MediaStore.MediaColumns.MIME_TYPE + "=?" + " or "
                + MediaStore.MediaColumns.MIME_TYPE + "=? " + (isShowGif()?"or "
                + MediaStore.MediaColumns.MIME_TYPE + "=?":""));
        // This comes after setSelection, so it never changes the selection string. It only
        // replaces selectionArgs with the two MIME types for the two placeholders.
        setShowGif(false);
        // This reassigns the field to itself, so selectionArgs stays the array that
        // setShowGif just set.
        setSelectionArgs(selectionArgs);
        // Newest first, by the time the video was taken.
        setSortOrder(MediaStore.Video.Media.DATE_TAKEN + " DESC");
    }

    /**
     * Applies no defaults: showGif stays false and selectionArgs is kept as passed, not derived
     * from showGif.
     */
    public VideoCursorLoader(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable
            String[] selectionArgs, @Nullable String sortOrder) {

        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    @NonNull
    public Uri getUri() {
        return uri;
    }

    public void setUri(@NonNull Uri uri) {
        this.uri = uri;
    }

    @Nullable
    public String[] getProjection() {
        return projection;
    }

    public void setProjection(@Nullable String[] projection) {
        this.projection = projection;
    }

    @Nullable
    public String getSelection() {
        return selection;
    }

    public void setSelection(@Nullable String selection) {
        this.selection = selection;
    }

    @Nullable
    public String[] getSelectionArgs() {
        return selectionArgs;
    }

    public void setSelectionArgs(@Nullable String[] selectionArgs) {
        this.selectionArgs = selectionArgs;
    }

    @Nullable
    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(@Nullable String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public boolean isShowGif() {
        return showGif;
    }

    /**
     * Both branches replace selectionArgs with a new array, so any arguments set earlier are
     * dropped. The selection string is not rebuilt.
     */
    public void setShowGif(boolean showGif) {
        this.showGif = showGif;
        if (showGif) {
            selectionArgs = new String[0];
        } else {
            selectionArgs = new String[] { "video/mp4", "video/3gpp" };
        }
    }
}
