package com.quarinor.phicloud.util;

import android.content.Context;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quarinor.phicloud.BasePhiboxApp;

import java.io.File;

public class GlideUtils {

    /**
     * 加载url转成imageview
     */
    public static void loadImage(Context context, String url, ImageView imageView) {
        com.bumptech.glide.l.c(context)
                .a(url)
                .a(imageView);
    }

    public static void loadImageWithPlaceholder(Context context, String url, ImageView imageView, int placeHolder) {
        com.bumptech.glide.l.c(context)
                .a(url)
                .j(placeHolder)
                .a(imageView);
    }

    public static void loadImageSized(Context context, String url, int width, int height, ImageView imageView) {
        com.bumptech.glide.l.c(context)
                .a(url)
                .e(width, height)
                .a(imageView);
    }

    public static void loadImageWithPlaceholderAndError(Context context, String url, ImageView imageView, int
            error, int placeholder) {
        com.bumptech.glide.l.c(context)
                .a(url)
                .d(error)
                .j(placeholder)
                .a(imageView);
    }

    public static void loadImageSizedWithPlaceholderAndError(Context context, String url, int width, int height,
                                                             ImageView imageView, int error, int placeholder) {
        com.bumptech.glide.l.c(context)
                .a(url)
                .e(width, height)
                .d(error)
                .j(placeholder)
                .a(imageView);
    }

    /**
     * 不缓存本地磁盘
     */
    public static void loadImageNoDiskCache(Context context, String url, ImageView imageView, int placeholder) {
        com.bumptech.glide.l.c(context)
                .a(url)
                .a(true)
                .a(DiskCacheStrategy.NONE)
                .j(placeholder)
                .a(imageView);
    }

    public static void loadImageSkipMemory(Context context, String url, ImageView imageView, int placeholder) {
        com.bumptech.glide.l.c(context)
                .a(url)
                .a(true)
                .j(placeholder)
                .a(imageView);
    }

    /**
     * 设置优先级
     */
    public static void loadImageNormalPriority(Context context, String url, ImageView imageView) {
        com.bumptech.glide.l.c(context)
                .a(url)
                .a(Priority.NORMAL)
                .a(imageView);
    }

    public static void loadImageDiskCacheAll(Context context, String url, ImageView imageView) {
        com.bumptech.glide.l.c(context)
                .a(url)
                .a(DiskCacheStrategy.ALL)
                .a(imageView);
    }

    public static void loadImageScaled(Context context, String url, int size, ImageView imageView) {
        com.bumptech.glide.l.c(context)
                .a(url)
                .c(size)
                .a(imageView);
    }

    public static void loadImageThumbnail(Context context, String url, ImageView imageView) {
        com.bumptech.glide.l.c(context)
                .a(url)
                .a(0.1f)
                .a(imageView);
    }

    public static void loadImageCenterCrop(Context context, String url, ImageView imageView) {
        com.bumptech.glide.l.c(context)
                .a(url)
                .d()
                .a(imageView);
    }

    public static void loadImageFitCenter(Context context, String url, ImageView imageView) {
        com.bumptech.glide.l.c(context)
                .a(url)
                .p()
                .a(imageView);
    }

    public static void loadImageCircle(Context context, String url, ImageView imageView) {
        com.bumptech.glide.l.c(context)
                .a(url)
                .j()
                .a(imageView);
    }

    public static void loadImageWithListener(Context context, String url, ImageView imageView,
            com.bumptech.glide.request.e<String, com.bumptech.glide.load.resource.b.b_2> requestListener) {
        com.bumptech.glide.l.c(context)
                .a(url)
                .a(requestListener)
                .a(imageView);
    }

    public static void loadImageIntoTarget(Context context, String url,
            com.bumptech.glide.request.b.j<com.bumptech.glide.load.resource.b.b_2> target) {
        com.bumptech.glide.l.c(context)
                .a(url)
                .d()
                .b(target);
    }

    public static void clearMemoryCache(Context context) {
        com.bumptech.glide.l.b(context).l();
    }

    public static void clearDiskCache(Context context) {
        com.bumptech.glide.l.b(context).k();
    }


    public static void loadImageResource(Context context, int resId, ImageView imageView) {
        com.bumptech.glide.l.c(context)
                .a(Integer.valueOf(resId))
                .a(imageView);
    }


    /**
     * Returns "0" if measuring or formatting the cache folder throws.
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
        // The boolean comes straight from deletePath with its second argument false.
        return FileUtils.deletePath(AppSettings.glideCacheDirectory, false);
    }

    /**
     * Does its work only on the main looper. It returns false off the main thread or when the call
     * throws.
     */
    public static boolean clearMemoryCacheOnMainThread() {
        boolean clear = false;
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                com.bumptech.glide.l.b(BasePhiboxApp.getApplication()).k();
                clear = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clear;
    }
}
