/*
 * Base for the file list adapters. It keeps one list of items behind the standard BaseAdapter
 * count, item and id calls, and adds static helpers that sort a MIME string into one of ten
 * integer categories. Subclasses only have to build row views. getMimeType runs its tests in a
 * fixed order: image, audio, spreadsheet, presentation, PDF, Word, video, archive, then plain
 * text, so the first test that matches decides the category.
 */
package com.quarinor.phicloud.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base adapter holding a list of items, with helpers to classify MIME types.
 */
public abstract class BaseFileAdapter<T> extends BaseAdapter {

    protected static final String TAG = BaseAdapter.class.getSimpleName();
    protected List<T> items;
    protected Context context;
    /**
     * The categories are consecutive, from IMAGE_TYPE 0 up to OTHER_TYPE 9, and getMimeType
     * returns exactly one of them. Callers compare the result with == against these fields.
     */
    public static int IMAGE_TYPE = 0, AUDIO_TYPE = IMAGE_TYPE + 1,
            EXCEL_TYPE = AUDIO_TYPE + 1, PPT_TYPE = EXCEL_TYPE + 1,
            PDF_TYPE = PPT_TYPE + 1, WORD_TYPE = PDF_TYPE + 1,
            VIDEO_TYPE = WORD_TYPE + 1, ZIP_TYPE = VIDEO_TYPE + 1,
            TXT_TYPE = ZIP_TYPE + 1, OTHER_TYPE = TXT_TYPE + 1;

    /**
     * Leaves both items and context null, so getCount reports 0 and getItem returns null until
     * items are set.
     */
    protected BaseFileAdapter() {
    }

    public BaseFileAdapter(Context context) {
        this.context = context;
    }

    /**
     * Constructor which associate the {@link #items} field with the parameter.
     *
     * @param items The list of items to be displayed.
     */
    public BaseFileAdapter(Context context, List<T> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public abstract View getView(final int position, View convertView,
                                 ViewGroup parent);

    public List<T> getItems() {
        return items;
    }

    /**
     * Replace all items for this adapter.
     *
     * @param items The new files.
     */
    public void setItems(List<T> items) {

        // Stores the caller's list object itself, so later edits to that list appear after the
        // next notifyDataSetChanged.
        this.items = items;
        notifyDataSetChanged();

    }

    public void addItems(List<T> items) {
        // Creates the list on first use, so adding to an adapter built without items works. This
        // method does not notify, so the caller must refresh the views.
        if (this.items == null) {
            this.items = new ArrayList<T>();
        }
        this.items.addAll(items);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Delete all items in this adapter.
     */
    public void clearItems() {
        if (items != null) {
            // Empties the held list in place, so the list object given to the constructor or
            // setItems is also emptied for anything else holding it.
            items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // A null list gives null, but an index outside 0..size-1 still throws from List.get.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when earlier items are inserted or
        // removed.
        return position;
    }

    public static int getMimeType(String mime) {
        // TextUtils.isEmpty is also true for null, so a null or empty MIME string returns
        // OTHER_TYPE before the helpers below run, since they would throw on null.
        if (TextUtils.isEmpty(mime) || mime.equals("unknowntype")) {
            return OTHER_TYPE;
        } else if (isImageMime(mime)) {
            return IMAGE_TYPE;
        } else if (isAudioMime(mime)) {
            return AUDIO_TYPE;
        } else if (mime.equals("text/xml") || mime.equals("application/vnd.ms-excel")
                || mime.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
            // text/xml counts as a spreadsheet here: getMimeType("text/xml") returns EXCEL_TYPE
            // (2), not TXT_TYPE (8).
            return EXCEL_TYPE;
        } else if (mime.equals("application/vnd.ms-powerpoint")
                || mime.equals("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
            return PPT_TYPE;
        } else if (mime.equals("application/pdf")) {
            return PDF_TYPE;
        } else if (mime.equals("application/msword")
                || mime.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
            return WORD_TYPE;
        } else if (isVideoMime(mime)) {
            return VIDEO_TYPE;
        } else if (mime.contains("application/rar")
                || mime.contains("application/zip")) {
            // The archive and plain-text tests use contains, so a value with parameters such as
            // "text/plain; charset=utf-8" still yields TXT_TYPE (8).
            return ZIP_TYPE;
        } else if (mime.contains("text/plain")) {
            return TXT_TYPE;
        } else {
            return OTHER_TYPE;
        }
    }


    public static boolean isImageMime(String mime) {
        // Any string containing "image/" passes, for example "image/webp" returns true. A null
        // argument throws.
        if (mime.equals("image/png")
                || mime.equals("image/jpeg")
                || mime.contains("image/")
                || mime.equals("image/gif")
                || mime.contains("image/")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isVideoMime(String mime) {
        // Besides any "video/" type, two application types count as video.
        if (mime.contains("video/")
                || mime.equals("application/vnd.dpgraph")
                || mime.equals("application/metastream")) {
            return true;
        } else {
            return false;
        }
    }


    public static boolean isAudioMime(String mime) {
        // Besides any "audio/" type, application/ogg and application/x-project count as audio.
        if (mime.contains("audio/")
                || mime.equals("application/ogg")
                || mime.equals("application/x-project")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isDocMime(String mime) {
        // getMimeType files text/plain under TXT_TYPE, but this method counts text/plain as a
        // document alongside the two Word types.
        if (mime.equals("application/msword")
                || mime.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                || mime.equals("text/plain")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isExcelMime(String mime) {
        // Matches the same three strings as the EXCEL_TYPE branch of getMimeType.
        if (mime.equals("text/xml")
                || mime.equals("application/vnd.ms-excel")
                || mime.equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isArchiveMime(String mime) {
        // Uses the same substring test as the ZIP_TYPE branch of getMimeType.
        if (mime.contains("application/rar")
                || mime.contains("application/zip")) {
            return true;
        } else {
            return false;
        }
    }

}
