/*
 * Collects the photo viewer's options into an Intent for PhotoPagerActivity and starts it. Each
 * Builder setter writes one extra under one of the key constants declared here. build starts the
 * activity right away and returns an empty PhotoPagerConfig, so the setters may come in any order
 * but build must be called last.
 */
package com.selleria.photo.photopick.controller;

import android.app.Activity;
import android.content.Intent;

import com.selleria.photo.photopick.bean.PhotoInfoBean;
import com.selleria.photo.photopick.ui.PhotoPagerActivity;

import java.util.ArrayList;

/**
 * Opens the full-screen photo viewer on a list of images (paths or urls).
 */
public class PhotoPagerConfig {

    /**
     * These are the extra names the Builder writes. Any code that reads the intent must use the
     * same strings.
     */
    public static final String EXTRA_URLS = "extra_urls";
    public static final String EXTRA_POSITION = "extra_position";
    public static final String EXTRA_SAVE_IMAGE = "extra_save_image";
    public static final String EXTRA_SAVE_PATH = "extra_save_path";
    public static final String EXTRA_INFO = "extra_info";

    public static class Builder {
        private final Activity activity;
        private final Intent intent;

        public Builder(Activity activity) {
            this.activity = activity;
            intent = new Intent(activity, PhotoPagerActivity.class);
        }

        /**
         * Calling a setter twice overwrites the earlier extra, and a setter that is never called
         * leaves its extra absent from the intent.
         */
        public Builder setBigImageUrls(ArrayList<String> urls) {
            intent.putStringArrayListExtra(EXTRA_URLS, urls);
            return this;
        }

        /**
         * Whether the viewer offers to save the image.
         */
        public Builder setSavaImage(boolean save) {
            intent.putExtra(EXTRA_SAVE_IMAGE, save);
            return this;
        }

        public Builder setPhotoInfoBean(PhotoInfoBean info) {
            // The bean travels as a Serializable extra, so all its fields go with the intent.
            intent.putExtra(EXTRA_INFO, info);
            return this;
        }

        /**
         * The folder saved images go to.
         */
        public Builder setSaveImageLocalPath(String path) {
            intent.putExtra(EXTRA_SAVE_PATH, path);
            return this;
        }

        public Builder setPosition(int position) {
            intent.putExtra(EXTRA_POSITION, position);
            return this;
        }

        /**
         * Opens the viewer.
         */
        public PhotoPagerConfig build() {
            // Nothing is expected back from the viewer, so it is started without a request code.
            activity.startActivity(intent);
            return new PhotoPagerConfig();
        }
    }
}
