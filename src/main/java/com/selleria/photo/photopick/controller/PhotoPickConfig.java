/*
 * Builds the Intent for PhotoPickActivity from chained options and starts it for a result. Each
 * setter stores one extra under its key constant. build launches with PICK_REQUEST_CODE so the
 * calling activity can recognise the reply, and it must be called last. The object it returns
 * carries no state.
 */
package com.selleria.photo.photopick.controller;

import android.app.Activity;
import android.content.Intent;

import com.selleria.photo.photopick.ui.PhotoPickActivity;

/**
 * Opens the photo picker. The chosen paths come back to the activity's onActivityResult with
 * request code PICK_REQUEST_CODE, in the string list EXTRA_STRING_ARRAYLIST.
 */
public class PhotoPickConfig {

    /**
     * Values for pickMode: one photo, or several.
     */
    public static final int MODE_SINGLE_PICK = 1;
    public static final int MODE_MULTIP_PICK = 2;
    /**
     * The caller's onActivityResult should compare requestCode with this value before reading
     * EXTRA_STRING_ARRAYLIST.
     */
    public static final int PICK_REQUEST_CODE = 10507;
    public static final String EXTRA_STRING_ARRAYLIST = "extra_string_array_list";
    public static final String EXTRA_PICK_MODE = "extra_pick_mode";
    public static final String EXTRA_MAX_SIZE = "extra_max_size";
    public static final String EXTRA_SHOW_CAMERA = "extra_show_camera";
    public static final String EXTRA_CLIP_PHOTO = "extra_clip_photo";
    public static final String EXTRA_SPAN_COUNT = "extra_span_count";

    public static class Builder {
        private final Activity activity;
        private final Intent intent;

        public Builder(Activity activity) {
            this.activity = activity;
            intent = new Intent(activity, PhotoPickActivity.class);
        }

        /**
         * An option that is never set is simply absent from the intent, and a repeated call
         * overwrites the earlier value.
         */
        public Builder pickMode(int mode) {
            intent.putExtra(EXTRA_PICK_MODE, mode);
            return this;
        }

        /**
         * The number is stored as given; nothing here checks it against the pick mode.
         */
        public Builder maxPickSize(int max) {
            intent.putExtra(EXTRA_MAX_SIZE, max);
            return this;
        }

        public Builder showCamera(boolean show) {
            intent.putExtra(EXTRA_SHOW_CAMERA, show);
            return this;
        }

        public Builder clipPhoto(boolean clip) {
            intent.putExtra(EXTRA_CLIP_PHOTO, clip);
            return this;
        }

        public Builder spanCount(int count) {
            intent.putExtra(EXTRA_SPAN_COUNT, count);
            return this;
        }

        /**
         * Opens the picker.
         */
        public PhotoPickConfig build() {
            // The result is delivered to this activity's onActivityResult, not to any fragment.
            activity.startActivityForResult(intent, PICK_REQUEST_CODE);
            return new PhotoPickConfig();
        }
    }
}
