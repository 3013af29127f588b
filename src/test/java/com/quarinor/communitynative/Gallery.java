package com.quarinor.communitynative;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.quarinor.communitynative.utils.AlbumUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;

/** The phone's photo gallery (the media provider) holding one photo the user took. */
public class Gallery extends ContentProvider {

    /** A 1x1 PNG. */
    static final byte[] PHOTO = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
    static File photo;

    /** Puts the photo on the phone and the gallery in place; returns the photo's path. */
    static String withPhoto() throws IOException {
        photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "router.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(PHOTO);
        }
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // The album cache (and the picks marked in it) lives as long as the process: start fresh.
        ReflectionHelpers.setStaticField(AlbumUtils.class, "sInstance", null);
        return photo.getPath();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(columns);
        if (uri.toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString())) {
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = MediaStore.MediaColumns._ID.equals(columns[i]) ? (Object) 1L
                        : MediaStore.MediaColumns.DATA.equals(columns[i]) ? photo.getPath()
                        : MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME.equals(columns[i]) ? "Camera" : null;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
