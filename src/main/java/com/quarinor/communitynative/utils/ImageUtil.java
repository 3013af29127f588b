/*
 * Static wrappers around Glide's request builder that load URLs, files, URIs, resource ids or
 * bytes into ImageViews or targets. Each method picks its own placeholder, error drawable,
 * disk-cache strategy, bitmap or GIF decoding, sizing and transformations. Custom targets do extra
 * work: saveImage writes the bitmap to a file, loadChatImage sizes the view to fit a box,
 * loadImageWithBitmap also forwards the bitmap through a Handler, and the circle loaders wrap it
 * in a circular drawable. Several methods catch exceptions thrown while starting a request and
 * only print them.
 */
package com.quarinor.communitynative.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.quarinor.communitynative.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    private static ImageUtil instance;

    /**
     * Created on first call; the class has no instance state, since every other member is static.
     */
    public static ImageUtil getInstance() {
        if (instance == null) {
            instance = new ImageUtil();
        }
        return instance;
    }

    public static void loadImage(Context context, String url, ImageView imageView, int defaultIconResId) {
        try {
            // DiskCacheStrategy.NONE skips the disk cache, so each call fetches the image again;
            // the placeholder shows while it loads.
            Glide.with(context).load(url).placeholder(defaultIconResId).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImageExcludeGif(Context context, String url, ImageView imageView, int defaultIconResId) {
        try {
            // asBitmap decodes a GIF as a still frame. The placeholder is always the community
            // default background, and the passed id is used only as the error drawable.
            Glide.with(context).load(url).asBitmap().
                    placeholder(R.mipmap.community_default_bg).error(defaultIconResId).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveImage(Context context, String urlstring, String path) {
        final File finalDestFile = new File(path);
        // The file is recreated empty before the asynchronous load, so the path exists at once and
        // is filled only when onResourceReady runs; if the load fails, the empty file stays.
        if (finalDestFile.exists()) {
            finalDestFile.delete();
        }
        try {
            finalDestFile.createNewFile();
            Glide.with(context).load(urlstring).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap>
                        glideAnimation) {
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(finalDestFile);
                        // Written as JPEG at quality 100, whatever the source format was.
                        resource.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                        fileOutputStream.flush();
                        fileOutputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        try {
            // RESULT caches the decoded, resized result on disk, so repeat loads at the same size
            // skip decoding.
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImage(Context context, File file, ImageView imageView, int defaultIconResId) {
        // SOURCE caches the original data, and dontAnimate shows the image without the default
        // fade.
        Glide.with(context).load(file).placeholder(defaultIconResId).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    public static void loadImage(Context context, int resId, ImageView imageView, int defaultIconResId) {
        try {
            Glide.with(context).load(resId).placeholder(defaultIconResId).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImage(Context context, Uri uri, ImageView imageView, int defaultIconResId) {
        Glide.with(context).load(uri).placeholder(defaultIconResId).dontAnimate().diskCacheStrategy(DiskCacheStrategy.RESULT).into(imageView);
    }

    public static void loadImage(Context context, String path, ImageView imageView, int defaultResId, int imageId) {
        // defaultResId is the error drawable and imageId the placeholder.
        Glide.with(context).load(path).error(defaultResId).placeholder(imageId).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }


    public static void loadChatImage(final Context context, String path, final ImageView imageView, int imageId) {
        try {
            Glide.with(context).load(path).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap>
                        glideAnimation) {
                    // The view must already have layout params, because they are resized here
                    // before the bitmap is set.
                    ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                    int imWidth = resource.getWidth();
                    int imHeight = resource.getHeight();

                    int width = 0;
                    int height = 0;
                    int maxWidth = CommonUtils.dip2px(context, 141.0F);
                    int maxHeight = CommonUtils.dip2px(context, 120.0F);
                    // The width is capped at 141dp first, scaling the height to match, then the
                    // height is capped at 120dp, scaling the width. At density 1, 282x100 becomes
                    // 141x50 and 100x240 becomes 50x120. Integer division truncates.
                    if (imWidth > maxWidth) { // 先处理宽度情况
                        imHeight = (imHeight * maxWidth) / imWidth;
                        width = maxWidth;
                        height = imHeight;
                    } else {
                        width = imWidth;
                        height = imHeight;
                    }
                    if (height > maxHeight) {// 宽度超过后，再处理高度
                        width = (width * maxHeight) / height;
                        height = maxHeight;
                    }

                    layoutParams.width = width;
                    layoutParams.height = height;
                    imageView.setLayoutParams(layoutParams);
                    imageView.setImageBitmap(resource);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadImage(Context context, String path, ImageView imageView, int defaultResId,
                                 int imageId, int imageWidth, int imageHeight) {
        // The image is decoded at the given size and centerCrop fills that box, cropping the
        // overflow.
        Glide.with(context).load(path).error(defaultResId).placeholder(imageId).override(imageWidth,
                imageHeight).centerCrop().into(imageView);
    }

    public static void loadGifImage(Context context, String path, ImageView imageView, int defaultId) {
        // asGif keeps the animation, and the disk cache is skipped.
        Glide.with(context).load(path).asGif().placeholder(defaultId).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }

    public static void loadGifImage(Context context, File file, ImageView imageView, int defaultId) {
        Glide.with(context).load(file).asGif().placeholder(defaultId).dontAnimate().diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }

    public static void loadStaticImage(Context context, String path, ImageView imageView, int defaultId) {
        Glide.with(context).load(path).asBitmap().error(defaultId).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
    }

    public static void loadStaticImageWithResize(Context context, String path, ImageView imageView, int defaultId, int width, int height) {
        Glide.with(context).load(path).asBitmap().override(width, height).error(defaultId).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    public static void loadStaticImageWithResize(Context context, File file, ImageView imageView, int defaultId, int width, int height) {
        Glide.with(context).load(file).asBitmap().override(width, height).error(defaultId).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    public static void loadStaticImage(Context context, File file, ImageView imageView, int defaultId) {
        Glide.with(context).load(file).asBitmap().error(defaultId).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    public static void loadImageThumbnail(Context context, String path, ImageView imageView) {
        // The thumbnail request loads the same path at full size, so whichever request finishes
        // first is shown.
        DrawableTypeRequest<String> thumbnailRequest = Glide.with(context).load(path);
        Glide.with(context).load(path).thumbnail(thumbnailRequest).into(imageView);
    }

    public static void loadImageThumbnail(Context context, String path, ImageView imageView, float thumbnailSize) {
        // thumbnailSize is a fraction of the target size; for example, 0.1f first shows a
        // tenth-size version.
        Glide.with(context).load(path).thumbnail(thumbnailSize).into(imageView);
    }

    public static void getBitmap(Context context, String url, SimpleTarget<Bitmap> target) {
        // The caller's target receives the decoded bitmap and does its own display.
        Glide.with(context).load(url).asBitmap().into(target);
    }

    public static void loadImageWithBitmap(Context context, String path, final ImageView imageView,
                                           final Handler handler) {
        SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation animation) {
                // A null imageView is allowed, but the handler must be non-null. It always gets a
                // message with what 1 and the bitmap as obj.
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
                Message message = new Message();
                message.what = 1;
                message.obj = bitmap;
                handler.sendMessage(message);
            }
        };
        Glide.with(context).load(path).asBitmap().into(simpleTarget);
    }

    public static void loadImageWithListener(Context context, String path, ImageView imageView,
                                             int defaultId,
                                             RequestListener<String, GlideDrawable> requestListener) {
        Glide.with(context).load(path).listener(requestListener).placeholder(defaultId).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    public static void loadImageWithListener(Context context, int resId, ImageView imageView,
                                             int defaultId,
                                             RequestListener<Integer, GlideDrawable> requestListener) {
        Glide.with(context).load(resId).listener(requestListener).placeholder(defaultId).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
    }

    public static void loadImageWithTransformation(Context context, int resId, ImageView imageView,
                                                   int defaultId,
                                                   RequestListener<Integer, GlideDrawable> requestListener, BitmapTransformation transformation) {
        // centerCrop is requested before the caller's transformation, and the listener sees
        // success or failure of the resource load.
        Glide.with(context).load(resId).centerCrop().transform(transformation).listener(requestListener).placeholder(defaultId).into(imageView);
    }

    public static void loadImageWithTransformation(Context context, String path, ImageView imageView,
                                                   int defaultId,
                                                   RequestListener<String, GlideDrawable> requestListener, BitmapTransformation transformation) {
        try {
            Glide.with(context).load(path).centerCrop().transform(transformation).listener(requestListener).placeholder(defaultId).into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从文件以Bitmap的方式加载
     */
    public static void loadImageByPath(Context context, String path, ImageView imageView,
                                       int defaultId,
                                       RequestListener<String, Bitmap> requestListener, BitmapTransformation
                                               transformation) {
        try {
            // The transforms run in the order given: FitCenter scales into the view bounds, then
            // the caller's transformation works on that result.
            Glide.with(context).load(path).asBitmap().dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .transform(new FitCenter(context), transformation) //在确定图片尺寸，ImageView尺寸范围内，最可能“挤满View”的方式
                    .listener(requestListener)
                    .error(defaultId)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载静态图的方式同{@link ImageUtil#loadImageByPath(Context, String, ImageView, int,
     * RequestListener, BitmapTransformation)}
     */
    public static void loadStaticImageByPath(Context context, String path, ImageView imageView,
                                             int defaultId,
                                             RequestListener<String, Bitmap> requestListener, BitmapTransformation
                                                     transformation) {
        try {
            // The request chain is identical to loadImageByPath.
            Glide.with(context).load(path).asBitmap().dontTransform()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .transform(new FitCenter(context), transformation)
                    .listener(requestListener)
                    .error(defaultId)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从资源id加载图片
     */
    public static void loadImageById(Context context, int resId, ImageView imageView,
                                     int defaultId,
                                     RequestListener<Integer, Bitmap> requestListener,
                                     BitmapTransformation transformation) {
        try {
            // No disk-cache strategy is set here, so Glide's default applies to the resource.
            Glide.with(context).load(resId)
                    .asBitmap()
                    .transform(new FitCenter(context), transformation)
                    .listener(requestListener)
                    .error(defaultId)
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 从路径加载图片并应用变换
     */
    public static void loadImageWithBitmapTransform(Context context, String path,
                                                    ImageView imageView,
                                                    Transformation transformation) {
        // No placeholder or error drawable is set; only the transformation is applied.
        Glide.with(context).load(path).transform(transformation).into(imageView);
    }

    /**
     * 从resource中加载图片并应用变换
     */
    public static void loadImageWithBitmapTransform(Context context, int resourceId,
                                                    ImageView imageView,
                                                    Transformation transformation) {
        Glide.with(context).load(resourceId).centerCrop().transform(transformation).into(imageView);
    }


    public static void loadImageWithAnimator(Context context, String path, ImageView imageView, int animatorId) {
        // animatorId is an animation resource played when the image appears.
        Glide.with(context).load(path).animate(animatorId).into(imageView);
    }

    public static void loadImageWithAnimator(Context context, String path, ImageView imageView, ViewPropertyAnimation.Animator animator) {
        Glide.with(context).load(path).animate(animator).into(imageView);
    }

    public static void loadCircleImage(Context context, String path, ImageView imageView, int defaultId) {
        Glide.with(context).load(path).asBitmap().centerCrop().error(defaultId).into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {//绑定bitmap到imageview,先转换成RoundedBitmapDrawable
                // setResource is overridden so the cropped bitmap is shown as a circular drawable
                // instead of as is; setCircular draws a circle sized by the shorter side.
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                imageView.setImageDrawable(circularBitmapDrawable);
            }
        });
    }

    public static void loadCircleImage(Context context, byte[] bytes, ImageView imageView, int defaultId) {
        // Same circular display as the path overload, decoded from an in-memory byte array.
        Glide.with(context).load(bytes).asBitmap().centerCrop().error(defaultId).into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {//绑定bitmap到imageview,先转换成RoundedBitmapDrawable
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                imageView.setImageDrawable(circularBitmapDrawable);
            }
        });
    }

    public static void loadCircleImageWithListener(Context context, String path, ImageView imageView,
                                                   RequestListener<String, Bitmap> listener) {
        // No error drawable is set; failures reach only the listener.
        Glide.with(context).load(path).asBitmap().centerCrop().listener(listener).into(new BitmapImageViewTarget(imageView) {
            @Override
            protected void setResource(Bitmap resource) {//绑定bitmap到imageview,先转换成RoundedBitmapDrawable
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                imageView.setImageDrawable(circularBitmapDrawable);
            }
        });
    }
}
