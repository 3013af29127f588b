/*
 * Adapts the banner library's ImageLoader to Glide, loading any path object into the banner's
 * ImageView through the application context.
 */
package com.quarinor.communitynative.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context.getApplicationContext()).load(path).into(imageView);
    }
}
