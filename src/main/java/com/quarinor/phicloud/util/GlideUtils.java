/*
 * Thin wrappers around Glide's request builder. Each load method starts a request from the given
 * context, applies one or two options such as size, placeholder, caching, priority or scaling, and
 * delivers the result into an ImageView or a target. The remaining methods clear Glide's memory or
 * disk cache, or measure or delete the folder named by AppSettings.glideCacheDirectory.
 */
package com.quarinor.phicloud.util;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarinor.phicloud.BasePhiboxApp;

import java.io.File;

public class GlideUtils {

    /**
     * 加载url转成imageview
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .into(imageView);
    }

    /**
     * placeHolder is a drawable resource id shown until the image is ready.
     */
    public static void loadImageWithPlaceholder(Context context, String url, ImageView imageView, int placeHolder) {
        Glide.with(context)
                .load(url)
                .placeholder(placeHolder)
                .into(imageView);
    }

    /**
     * override makes Glide decode to width by height pixels instead of the view's size.
     */
    public static void loadImageSized(Context context, String url, int width, int height, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .override(width, height)
                .into(imageView);
    }

    public static void loadImageWithPlaceholderAndError(Context context, String url, ImageView imageView, int
            error, int placeholder) {
        // error is shown if the load fails and placeholder while it runs; both are drawable
        // resource ids.
        Glide.with(context)
                .load(url)
                .error(error)
                .placeholder(placeholder)
                .into(imageView);
    }

    public static void loadImageSizedWithPlaceholderAndError(Context context, String url, int width, int height,
                                                             ImageView imageView, int error, int placeholder) {
        Glide.with(context)
                .load(url)
                .override(width, height)
                .error(error)
                .placeholder(placeholder)
                .into(imageView);
    }

    /**
     * 不缓存本地磁盘
     */
    public static void loadImageNoDiskCache(Context context, String url, ImageView imageView, int placeholder) {
        // Bypasses both the memory and disk caches, so the image is fetched again on every call.
        Glide.with(context)
                .load(url)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(placeholder)
                .into(imageView);
    }

    /**
     * Skips only the memory cache; the disk cache is still used.
     */
    public static void loadImageSkipMemory(Context context, String url, ImageView imageView, int placeholder) {
        Glide.with(context)
                .load(url)
                .skipMemoryCache(true)
                .placeholder(placeholder)
                .into(imageView);
    }

    /**
     * 设置优先级
     */
    public static void loadImageNormalPriority(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .priority(Priority.NORMAL)
                .into(imageView);
    }

    public static void loadImageDiskCacheAll(Context context, String url, ImageView imageView) {
        // ALL caches both the source data and the resized result on disk.
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }

    public static void loadImageScaled(Context context, String url, int size, ImageView imageView) {
        // size is passed to crossFade, which takes the fade animation's duration in milliseconds;
        // no scaling is applied.
        Glide.with(context)
                .load(url)
                .crossFade(size)
                .into(imageView);
    }

    public static void loadImageThumbnail(Context context, String url, ImageView imageView) {
        // Shows a version at a tenth of the target size first, then replaces it with the full
        // image.
        Glide.with(context)
                .load(url)
                .thumbnail(0.1f)
                .into(imageView);
    }

    public static void loadImageCenterCrop(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .centerCrop()
                .into(imageView);
    }

    public static void loadImageFitCenter(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .fitCenter()
                .into(imageView);
    }

    public static void loadImageCircle(Context context, String url, ImageView imageView) {
        // asBitmap decodes to a static bitmap, so an animated GIF shows only its first frame.
        Glide.with(context)
                .load(url)
                .asBitmap()
                .into(imageView);
    }

    public static void loadImageWithListener(Context context, String url, ImageView imageView,
            RequestListener<String, GlideDrawable> requestListener) {
        Glide.with(context)
                .load(url)
                .listener(requestListener)
                .into(imageView);
    }

    /**
     * Delivers the center-cropped drawable to the caller's target instead of a view.
     */
    public static void loadImageIntoTarget(Context context, String url,
            SimpleTarget<GlideDrawable> target) {
        Glide.with(context)
                .load(url)
                .centerCrop()
                .into(target);
    }

    public static void clearMemoryCache(Context context) {
        Glide.get(context).clearMemory();
    }

    public static void clearDiskCache(Context context) {
        // Glide requires clearDiskCache to run off the main thread, so call this from a background
        // thread.
        Glide.get(context).clearDiskCache();
    }


    public static void loadImageResource(Context context, int resId, ImageView imageView) {
        // Boxing to Integer makes Glide treat the value as a resource id.
        Glide.with(context)
                .load(Integer.valueOf(resId))
                .into(imageView);
    }


    /**
     * Returns the folder size as formatted by FileUtils, or "0" if measuring or formatting throws.
     */
    public static String getCacheSize() {
        String cacheSize = "0";
        try {
            cacheSize = FileUtils
                    .formatByteSize(FileUtils.getFolderSize(new File(AppSettings.glideCacheDirectory)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }

    public static boolean isCacheCleared() {
        return FileUtils.deletePath(AppSettings.glideCacheDirectory, false);
    }

    /**
     * Glide's clearMemory must run on the main thread. This clears only when called there, and
     * returns false on any other thread or if clearing throws.
     */
    public static boolean clearMemoryCacheOnMainThread() {
        boolean clear = false;
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                Glide.get(BasePhiboxApp.getApplication()).clearMemory();
                clear = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clear;
    }
}
