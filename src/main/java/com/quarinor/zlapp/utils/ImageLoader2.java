/*
 * Wraps Glide so the app can load images. Each public static method first checks the Context with
 * isContextAlive, then builds one Glide request from a URL, file, resource id, Uri or byte array.
 * The result goes into an ImageView or a target. The methods differ mainly in placeholder and
 * error drawables, disk cache strategy, size override, transformations, listeners, and whether the
 * result is decoded as a Bitmap. A few go beyond display: preloadImage blocks on a worker thread
 * and reports through ResultCallback, loadImageWithHandler forwards the bitmap to a Handler, and
 * loadImageAndSave pairs loadBitmap with saveBitmap to write the image out as JPEG.
 */
package com.quarinor.zlapp.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * 图像加载工具类
 */
public class ImageLoader2 {

    /**
     * 无资源
     */
    private static final int NO_RESOURCE = -1;

    /**
     * Lazily created singleton; every loader method is static and the class has no instance
     * fields, so this object carries no state of its own.
     */
    private static ImageLoader2 instance;

    public static ImageLoader2 getInstance() {
        // Created on the first call and returned unchanged on every later call.
        if (instance == null) {
            instance = new ImageLoader2();
        }

        return instance;
    }

    /**
     * 检测Context是否有效 context为null或者已经销毁时返回false activity finish时返回false
     */
    private static boolean isContextAlive(Context context) {
        // A null Context counts as not alive.
        if (context != null) {
            // Only an Activity is inspected further; any other kind of Context passes as soon as
            // it is non-null.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (activity.isFinishing()) {
                    return false;
                }
                // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices
                // rely on the isFinishing check alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (activity.isDestroyed()) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 加载图片
     *
     * @param context 上下文
     * @param imageUrl 图片地址
     * @param imageView 图像框架
     */
    public static void loadImage(Context context, String imageUrl, ImageView imageView) {
        // The same check runs again inside loadImageWithPlaceholder; NO_RESOURCE (-1) stands in
        // for the placeholder because this overload takes none.
        if (isContextAlive(context)) {
            loadImageWithPlaceholder(context, imageUrl, imageView, ImageLoader2.NO_RESOURCE);
        }
    }

    /**
     * 加载图片
     *
     * @param context 上下文
     * @param imageUrl 图片地址
     * @param placeholder 加载中显示的图片
     * @param imageView 图像框架
     */
    public static void loadImageWithPlaceholder(Context context, String imageUrl, ImageView imageView,
                                                int placeholder) {
        if (isContextAlive(context)) {
            // RESULT disk caching stores the decoded, transformed image rather than the downloaded
            // data, and dontAnimate swaps the placeholder for the image without Glide's
            // cross-fade.
            Glide.with(context).load(imageUrl).placeholder(placeholder).dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(imageView);
        }
    }

    /**
     * 加载图片
     *
     * @param context 上下文
     * @param imageFile 图片文件
     * @param placeholder 加载中显示的图片
     * @param imageView 图像框架
     */
    public static void loadFile(Context context, File imageFile, ImageView imageView, int placeholder) {
        if (isContextAlive(context)) {
            // SOURCE keeps the untransformed file data in Glide's disk cache, so later loads at
            // other sizes can decode from it.
            Glide.with(context).load(imageFile).placeholder(placeholder).dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageView);
        }
    }

    /**
     * 加载图片
     *
     * @param context 上下文
     * @param resourceId 图片资源
     * @param placeholder 加载中显示的图片
     * @param imageView 图像框架
     */
    public static void loadResourceWithPlaceholder(Context context, int resourceId, ImageView imageView,
                                                   int placeholder) {
        if (isContextAlive(context)) {
            // Resource ids point at images already packaged with the app, so NONE skips the disk
            // cache entirely.
            Glide.with(context).load(resourceId).placeholder(placeholder).dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        }
    }

    /**
     * 加载图片
     *
     * @param context 上下文
     * @param imageUri 图片Uri
     * @param placeholder 加载中显示的图片
     * @param imageView 图像框架
     */
    public static void loadUri(Context context, Uri imageUri, ImageView imageView, int placeholder) {
        if (isContextAlive(context)) {
            // Same settings as loadImageWithPlaceholder, but the source is a Uri.
            Glide.with(context).load(imageUri).placeholder(placeholder).dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into(imageView);
        }
    }

    /**
     * 加载图片
     *
     * @param context 上下文
     * @param imageUrl 图片地址
     * @param placeholder 占位图
     * @param errorImage 错误图
     * @param imageView 图像框架
     */
    public static void loadImageWithError(Context context, String imageUrl, ImageView imageView,
                                          int placeholder, int errorImage) {
        if (isContextAlive(context)) {
            // The error drawable replaces the placeholder only when the load fails; SOURCE caching
            // keeps the full download so other sizes can be decoded from it later.
            Glide.with(context).load(imageUrl).placeholder(placeholder)
                    .error(errorImage).dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageView);
        }
    }

    /**
     * 加载图片
     *
     * @param context 上下文
     * @param imageUrl 图片地址
     * @param placeholder 占位图
     * @param errorImage 错误图
     * @param imageView 图像框架
     */
    public static void loadImageResized(Context context, String imageUrl, ImageView imageView,
                                        int placeholder, int errorImage, int width, int height) {
        if (isContextAlive(context)) {
            // override fixes the decode box at width × height pixels, and centerCrop scales to
            // fill that box and trims the overflow. For example, a 400×200 image into 100×100 is
            // scaled to 200×100, and 50 pixels are cut from each side.
            Glide.with(context).load(imageUrl).placeholder(placeholder)
                    .error(errorImage)
                    .override(width, height).centerCrop()
                    .into(imageView);
        }
    }

    /**
     * 加载图片
     *
     * @param context 上下文
     * @param imageUrl 图片地址
     * @param imageView 图像框架
     */
    public static void loadImageOriginalSize(Context context, String imageUrl, ImageView imageView) {
        if (isContextAlive(context)) {
            // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL marker, so the image is decoded at its
            // own dimensions instead of the ImageView's measured size.
            Glide.with(context).load(imageUrl)
                    .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .into(imageView);
        }
    }

    /**
     * 加载图片
     *
     * @param context 上下文
     * @param resourceId 图片资源
     * @param imageView 图像框架
     */
    public static void loadResourceOriginalSize(Context context,
                                                int resourceId, ImageView imageView) {
        if (isContextAlive(context)) {
            // The same original-size override as loadImageOriginalSize, applied to a drawable
            // resource.
            Glide.with(context).load(resourceId)
                    .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                    .into(imageView);
        }
    }

    /**
     * 加载图片,禁用缓存
     *
     * @param context 上下文
     * @param imageUrl 图片地址
     * @param placeholder 加载中显示的图片
     * @param imageView 图像框架
     */
    public static void loadImageNoCache(Context context, String imageUrl, ImageView imageView,
                                        int placeholder) {
        if (isContextAlive(context)) {
            // fitCenter scales the whole image to fit inside the view and keeps its aspect ratio.
            // NONE writes nothing to the disk cache, though Glide's memory cache is still in use.
            Glide.with(context).load(imageUrl).fitCenter().placeholder(placeholder).dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageView);
        }
    }

    /**
     * 加载图片,source cache
     *
     * @param context 上下文
     * @param imageUrl 图片地址
     * @param placeholder 加载中显示的图片
     * @param imageView 图像框架
     */
    public static void loadImageSourceCache(Context context, String imageUrl,
                                            ImageView imageView, int placeholder) {
        if (isContextAlive(context)) {
            // asBitmap decodes a single still Bitmap, so an animated GIF shows only its first
            // frame.
            Glide.with(context).load(imageUrl).asBitmap().placeholder(placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageView);
        }
    }

    /**
     * 加载图片
     *
     * @param context 上下文
     * @param imageUrl 图片地址
     * @param placeholder 加载中显示的图片
     * @param imageView 图像框架
     */
    public static void loadImageCropped(Context context, String imageUrl, ImageView imageView,
                                        int placeholder, int width, int height) {
        if (isContextAlive(context)) {
            // Unlike loadImageResized, no crop is requested here; the bitmap is only decoded to
            // width × height bounds, with SOURCE data kept on disk.
            Glide.with(context).load(imageUrl).asBitmap()
                    .override(width, height).placeholder(placeholder)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageView);
        }
    }

    /**
     * 加载图片
     *
     * @param context 上下文
     * @param imageUrl 图片地址
     * @param imageView 图像框架
     */
    public static void loadImageSelf(Context context, String imageUrl, ImageView imageView) {
        if (isContextAlive(context)) {
            // fullRequest is a second request for the same URL, passed as the thumbnail request.
            // Both start together, and the thumbnail's result is shown only until the main request
            // completes.
            DrawableTypeRequest<String> fullRequest = Glide.with(context).load(imageUrl);

            Glide.with(context)
                    .load(imageUrl)
                    .thumbnail(fullRequest)
                    .into(imageView);
        }
    }

    /**
     * 加载图片
     *
     * @param context 上下文
     * @param imageUrl 图片地址
     * @param imageView 图像框架
     */
    public static void loadImageThumbnail(Context context, String imageUrl, ImageView imageView, float sizeMultirpiler) {
        if (isContextAlive(context)) {
            // thumbnail(float) first loads a copy scaled by sizeMultirpiler and shows it until the
            // full image is ready. For example, 0.1 gives a tenth of the target size.
            Glide.with(context)
                    .load(imageUrl)
                    .thumbnail(sizeMultirpiler)
                    .into(imageView);
        }
    }

    /**
     * 加载Bitmap
     *
     * @param context 上下文
     * @param imageUrl 图片地址
     * @param simpleTarget 简单资源获取结果接收器
     */
    public static void loadBitmap(Context context, String imageUrl, SimpleTarget<Bitmap> simpleTarget) {
        if (isContextAlive(context)) {
            // The decoded Bitmap goes to simpleTarget.onResourceReady instead of a view. The
            // target's own size decides the decode size, and a SimpleTarget built without
            // arguments asks for the original size.
            Glide.with(context).load(imageUrl).asBitmap()
                    .into(simpleTarget);
        }
    }

    /**
     * Same as loadBitmap, but ALL caches both the source data and the decoded result on disk.
     */
    public static void loadBitmapFullCache(Context context, String imageUrl, SimpleTarget<Bitmap> simpleTarget) {
        if (isContextAlive(context)) {
            Glide.with(context).load(imageUrl).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(simpleTarget);
        }
    }

    /**
     * Bitmap variant for a drawable resource id; the Context check is the only guard.
     */
    public static void loadBitmapResource(Context context, int resId, SimpleTarget<Bitmap> simpleTarget) {
        if (isContextAlive(context)) {
            Glide.with(context).load(resId).asBitmap()
                    .into(simpleTarget);
        }
    }

    /**
     * 加载图片、使用handler获取
     *
     * @param context 上下文
     * @param imageUrl 图片地址
     * @param imageView 图像框架
     * @param handler 接收图片的handler
     */
    public static void loadImageWithHandler(Context context, String imageUrl, final ImageView imageView,
                                            final Handler handler) {
        if (isContextAlive(context)) {
            // Glide calls onResourceReady on the main thread once the bitmap is decoded. The
            // bitmap is shown in imageView when one was given, then also handed to the handler.
            SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }

                    // The message carries what = 1 and the Bitmap in obj. handler must be
                    // non-null, because sendMessage is called on it without a check.
                    Message message = new Message();
                    message.what = 1;
                    message.obj = bitmap;
                    handler.sendMessage(message);
                }
            };
            Glide.with(context)
                    .load(imageUrl)
                    .asBitmap()
                    .into(target);
        }
    }

    /**
     * 加载图片
     *
     * @param context 上下文
     * @param imageUrl 图片地址
     * @param imageView 图像框架
     */
    public static void loadImageWithListener(Context context, String imageUrl, ImageView imageView,
                                             int placeholder, RequestListener listener) {
        if (isContextAlive(context)) {
            // The listener sees success or failure before the ImageView is updated; returning true
            // from it stops Glide from setting the result or error drawable itself.
            Glide.with(context)
                    .load(imageUrl)
                    .listener(listener)
                    .placeholder(placeholder).dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageView);
        }
    }

    /**
     * 加载图片
     *
     * @param context 上下文
     * @param resourceId 图片资源
     * @param imageView 图像框架
     */
    public static void loadResourceWithListener(Context context, int resourceId, ImageView imageView,
                                                int placeholder, RequestListener listener) {
        if (isContextAlive(context)) {
            // Resource-id variant of loadImageWithListener, with the same listener, placeholder
            // and SOURCE caching.
            Glide.with(context).load(resourceId)
                    .listener(listener)
                    .placeholder(placeholder).dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageView);
        }
    }

    /**
     * 加载图片
     *
     * @param context 上下文
     * @param imageUrl 图片地址
     * @param imageView 图像框架
     */
    public static void loadImageWithTransform(Context context, String imageUrl, ImageView imageView,
                                              int placeholder, RequestListener listener,
                                              BitmapTransformation transform) {
        if (isContextAlive(context)) {
            // Transformations run in the given order: CenterCrop first fills the target size, then
            // transform works on the already cropped bitmap.
            Glide.with(context)
                    .load(imageUrl)
                    .transform(new CenterCrop(context), transform)
                    .listener(listener)
                    .placeholder(placeholder)
                    .into(imageView);
        }
    }

    /**
     * 加载图片
     *
     * @param context 上下文
     * @param resourceId 图片资源
     * @param imageView 图像框架
     */
    public static void loadResourceWithTransform(Context context, int resourceId, ImageView imageView,
                                                 int placeholder, RequestListener listener,
                                                 BitmapTransformation transform) {
        if (isContextAlive(context)) {
            // The same crop-then-transform chain as loadImageWithTransform, for a resource id.
            Glide.with(context).load(resourceId)
                    .transform(new CenterCrop(context), transform)
                    .listener(listener)
                    .placeholder(placeholder)
                    .into(imageView);
        }
    }

    /**
     * 加载图片
     *
     * @param context 上下文
     * @param imageUrl 图片地址
     * @param imageView 图像框架
     */
    public static void loadImageWithTransformation(Context context, String imageUrl, ImageView imageView,
                                                   Transformation transformation) {
        if (isContextAlive(context)) {
            // Applies only the supplied transformation to the decoded bitmap, with no placeholder
            // or cache setting.
            Glide.with(context)
                    .load(imageUrl)
                    .bitmapTransform(transformation)
                    .into(imageView);
        }
    }

    /**
     * 加载图片
     *
     * @param context 上下文
     * @param imageUrl 图片地址
     * @param imageView 图像框架
     */
    public static void loadImageWithErrorOnly(Context context, String imageUrl, ImageView imageView,
                                              int errorImage) {
        if (isContextAlive(context)) {
            // No placeholder is set; errorImage appears only if the load fails.
            Glide.with(context)
                    .load(imageUrl)
                    .error(errorImage)
                    .into(imageView);
        }
    }

    /**
     * 加载图片
     *
     * @param context 上下文
     * @param imageUrl 图片地址
     * @param imageView 图像框架
     */
    public static void loadImageWithTarget(Context context, String imageUrl, ImageView imageView,
                                           ViewPropertyAnimation.Animator target) {
        if (isContextAlive(context)) {
            // The animator runs on the view when the image is set, in place of Glide's default
            // fade.
            Glide.with(context)
                    .load(imageUrl)
                    .animate(target)
                    .into(imageView);
        }
    }

    /**
     * 加载圆角图片
     *
     * @param context 上下文
     * @param imageUrl 图片地址
     * @param imageView 图像框架
     */
    public static void loadCircleImage(final Context context, String imageUrl,
                                       final ImageView imageView, int placeholder) {
        if (isContextAlive(context)) {
            // setResource is overridden so the bitmap is wrapped in a RoundedBitmapDrawable before
            // it reaches the view; setCircular(true) draws it as a circle, with a radius of half
            // the shorter side.
            Glide.with(context)
                    .load(imageUrl)
                    .asBitmap().dontAnimate().placeholder(placeholder)
                    .into(new BitmapImageViewTarget(imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // context is captured from the outer call and used here only for its
                            // Resources when the load completes.
                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            drawable.setCircular(true);
                            imageView.setImageDrawable(drawable);
                        }
                    });
        }
    }

    /**
     * 加载圆角图片
     *
     * @param context 上下文
     * @param bytes 图片数据
     * @param imageView 图像框架
     */
    public static void loadCircleImageFromBytes(final Context context, byte[] bytes,
                                                final ImageView imageView, int placeholder) {
        if (isContextAlive(context)) {
            // Same circular wrapping as loadCircleImage, with an in-memory byte array as the image
            // source.
            Glide.with(context)
                    .load(bytes)
                    .asBitmap().dontAnimate().placeholder(placeholder)
                    .into(new BitmapImageViewTarget(imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            drawable.setCircular(true);
                            imageView.setImageDrawable(drawable);
                        }
                    });
        }
    }

    /**
     * 加载圆角图片
     *
     * @param context 上下文
     * @param imageUrl 图片地址
     * @param imageView 图像框架
     * @param listener 请求事件
     */
    public static void loadCircleImageWithListener(final Context context, String imageUrl,
                                                   final ImageView imageView,
                                                   RequestListener listener) {
        if (isContextAlive(context)) {
            // No placeholder here. The listener runs before setResource, and returning true from
            // it skips the circular display.
            Glide.with(context)
                    .load(imageUrl)
                    .asBitmap().dontAnimate()
                    .listener(listener)
                    .into(new BitmapImageViewTarget(imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            drawable.setCircular(true);
                            imageView.setImageDrawable(drawable);
                        }
                    });
        }
    }

    /**
     * 在新线程中加载图片，通过回调返回是否加载成功
     */
    public static void preloadImage(final Context context, final String imageUrl,
                                    final int width, final int height, final ResultCallback callback) {
        if (isContextAlive(context)) {
            // A separate thread is needed because FutureTarget.get blocks until the image is
            // loaded, and Glide does not allow that wait on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // into(width, height) loads at that size without any view and returns a
                    // future; the loaded image also lands in Glide's caches for later requests.
                    FutureTarget with = Glide.with(context)
                            .load(imageUrl)
                            .into(width, height);
                    // On interruption or a failed load, the exception is logged and the
                    // callback reports false.
                    try {
                        FileLogger.verbose("ImageUtils", with.get() + "-------");
                        // The second get returns the result the first call already waited for; a
                        // non-null resource counts as success. onResult runs on this worker
                        // thread, so any UI work in the callback has to be posted to the main
                        // thread.
                        callback.onResult(with.get() == null ? false : true);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        callback.onResult(false);
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        callback.onResult(false);
                    }
                }
            }).start();
        }

    }

    /**
     * 加载并缓存图片
     *
     * @param context 上下文
     * @param imageUrl 图片地址
     * @param imageView 图像框架
     * @param savePath 本地地址
     */
    public static void loadImageAndSave(final Context context, String imageUrl,
                                        ImageView imageView, final String savePath) {
        if (isContextAlive(context)) {
            // saveBitmap runs inside onResourceReady, which Glide calls on the main thread, so the
            // JPEG encoding and file write happen there.
            loadBitmap(context, imageUrl, new SimpleTarget<Bitmap>() {
                public void onResourceReady(Bitmap resource,
                                            GlideAnimation<? super Bitmap> glideAnimation) {
                    saveBitmap(resource, savePath);
                }
            });
        }
    }

    /**
     * 保存图片
     *
     * @param bitmap 图像
     * @param saveFile 保存地址
     */
    public static void saveBitmap(Bitmap bitmap, String saveFile) {
        // A null or empty path falls back to one fixed file under external storage, so repeated
        // saves without a path overwrite the same image.
        if (TextUtils.isEmpty(saveFile)) {
            saveFile = Environment.getExternalStorageDirectory() + "/" + "ZLApp/Images/downloadImage.jpg";
        }
        try {
            File file = new File(saveFile);

            // Missing parent directories are created first; an existing file is reopened and its
            // contents replaced by FileOutputStream.
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream bos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting; any transparency in the bitmap is lost,
            // since JPEG has no alpha channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 回调接口
     */
    public interface ResultCallback {
        /**
         * success is true only when the preload future returned a non-null resource; any
         * interruption or failed load gives false.
         */
        public void onResult(boolean success);
    }
}
