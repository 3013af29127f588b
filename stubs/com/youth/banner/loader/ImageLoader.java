// Stand-in for the youth banner library (com.youth.banner 1.4.x): not served on Maven Central.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Puts one banner image (a URL, file or resource, as the caller gives it) into its view. */
public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
