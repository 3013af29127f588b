/*
 * Answers media-store queries in Robolectric tests with one row per file held in FILES. install
 * empties the list and registers this provider under MediaStore.AUTHORITY; tests then add files,
 * and each query walks the list and turns every matching file into a row whose cells come from
 * value. The external files URI lists every file, the external images URI only names ending in
 * .jpg, and any other URI gets an empty cursor with the asked columns.
 */
package com.quarinor.zlapp;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.quarinor.cloud.soho.router.ReadOnlyProvider;

import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The phone's media store for the storage tests: the files put in {@link #FILES}, photos by extension. */
public class PhoneMedia extends ReadOnlyProvider {

    /**
     * Shared by all tests and read on every query; a file's position here becomes its _id and
     * bucket_id, so the first file added is 1 and the second is 2.
     */
    public static final List<File> FILES = new CopyOnWriteArrayList<>();
    /**
     * Used only when the caller passes a null projection; otherwise the cursor has exactly the
     * asked columns, in the asked order.
     */
    private static final String[] COLUMNS = {"_id", "_data", "_size", "date_added", "datetaken", "date_modified",
            "mime_type", "title", "_display_name", "bucket_display_name", "bucket_id", "orientation", "width", "height"};

    public static void install() {
        // Cleared before registering so files added by an earlier test do not show up in the next
        // one's queries.
        FILES.clear();
        Robolectric.setupContentProvider(PhoneMedia.class, MediaStore.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection == null ? COLUMNS : projection);
        boolean images = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Compared by equals on the whole URI, so a URI with an appended id or query matches
        // neither kind and yields no rows.
        boolean files = uri.equals(MediaStore.Files.getContentUri("external"));
        for (int i = 0; i < FILES.size(); i++) {
            File file = FILES.get(i);
            boolean photo = file.getName().endsWith(".jpg");
            if (files || (images && photo)) {
                // One cell per cursor column, filled by the column's name, so an unknown column
                // still gets a value rather than staying null.
                Object[] row = new Object[cursor.getColumnCount()];
                for (int c = 0; c < row.length; c++) {
                    row[c] = value(cursor.getColumnName(c), i, file);
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    private static Object value(String column, int index, File file) {
        switch (column) {
            case "_id":
            case "bucket_id":
                return index + 1;
            case "_data":
                return file.getPath();
            case "_size":
                return file.length();
            case "date_added":
            case "date_modified":
                // Seconds for the added and modified dates but milliseconds for datetaken: a
                // lastModified of 1700000000123 gives 1700000000 here.
                return file.lastModified() / 1000;
            case "datetaken":
                return file.lastModified();
            case "mime_type":
                // The type follows the same .jpg test as the images filter, so a photo row always
                // carries image/jpeg.
                return file.getName().endsWith(".jpg") ? "image/jpeg" : "text/plain";
            case "bucket_display_name":
                // The parent folder's name; a file given without a parent directory has no parent,
                // and getName is then called on null.
                return file.getParentFile().getName();
            case "orientation":
            case "width":
            case "height":
                return 0;
            default:
                // Every other column, such as title, _display_name or a name not listed in
                // COLUMNS, gets the file's name.
                return file.getName();
        }
    }
}
