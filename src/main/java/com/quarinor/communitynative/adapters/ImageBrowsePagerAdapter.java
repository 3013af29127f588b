/*
 * Pages through a list of image paths, one full-screen view per page, and picks the view type from
 * the path: a GifImageView for paths ending in .gif, otherwise a zoomable PhotoView. Remote GIFs
 * (paths starting with http) are downloaded on a new thread and handed to mHandler on the main
 * looper, which sets the decoded drawable on that page's view. Local GIFs are decoded directly,
 * and still images go through ImageUtil. On each page a tap posts ExitCurrentPageEvent on
 * EventBus, and a long press opens a ClickDialog whose confirm action saves that image to external
 * storage. destroyItem repeats the .gif test to decide how to release a page, so the path list
 * must not change while pages exist.
 */
package com.quarinor.communitynative.adapters;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.quarinor.communitynative.R;
import com.quarinor.communitynative.events.ExitCurrentPageEvent;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.ImageUtil;
import com.quarinor.communitynative.views.ClickDialog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ImageBrowsePagerAdapter extends PagerAdapter {

    private List<String> mImagePaths;
    private Context mContext;
    private static final int LOAD_GIF = 1;
    private static final int IO_BUFFER_SIZE = 8 * 1024;
    /**
     * Target width and height in pixels for non-avatar still images, fixed once in the
     * constructor.
     */
    private int mSize;
    /**
     * When true, still images use the avatar drawable as placeholder, and an empty path shows the
     * avatar itself instead of a resized load.
     */
    private boolean isAvatar;

    public ImageBrowsePagerAdapter(List<String> imagePaths, Context context,boolean isAvatar) {
        mImagePaths = imagePaths;
        mContext = context;
        this.isAvatar = isAvatar;

        //对图片进行固定尺寸加载
        if (CommonUtils.getMaxMemory(mContext)<160) {
            // When CommonUtils.getMaxMemory reports below 160, a quarter of the screen width is
            // used, otherwise half; a 1080-pixel-wide screen gives 270 or 540.
            mSize = CommonUtils.getScreenWidth(mContext)/4;
        } else {
            mSize = CommonUtils.getScreenWidth(mContext)/2;
        }
    }

    @Override
    public int getCount() {
        return mImagePaths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // Each page gets its own dialog, and its confirm handler captures this page's position to
        // choose which path to save.
        final ClickDialog clickDialog = new ClickDialog(mContext);
        clickDialog.setClickListener(new ClickDialog.ClickListener() {
            @Override
            public void OnSure() {
                // The directory is created only when it is absent. The saved file name is the part
                // of the path after its last slash, so a path ending in /photos/a.jpg is saved as
                // a.jpg.
                File file = new File(Environment.getExternalStorageDirectory() + "/ZLApp/Images_bbs/");
                if (!file.exists()) {
                    file.mkdir();
                }
                ImageUtil.saveImage(mContext, mImagePaths.get(position),
                        Environment.getExternalStorageDirectory() + "/ZLApp/Images_bbs/" + mImagePaths.get(position).substring(mImagePaths.get(position).lastIndexOf("/") + 1));
                CommonUtils.showToast(mContext, R.string.save_photo_to_dir);
            }
        });
        View view;
        // String.endsWith is case-sensitive, so a path ending in .GIF takes the PhotoView branch.
        if (mImagePaths.get(position).endsWith(".gif")) {
            //gif分两种，一种是Url一种的本地gif,本地用GifDrawable加载，Url自己拼接
            if (mImagePaths.get(position).startsWith("http")) {
                final GifImageView gifImageView = new GifImageView(mContext);
                view = gifImageView;
                gifImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                //设置点击监听
                gifImageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        clickDialog.show();
                        return true;
                    }
                });

                gifImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new ExitCurrentPageEvent());
                    }
                });
                // The view is added before its data arrives, so the page stays empty until
                // mHandler sets the drawable.
                container.addView(view, layoutParams);
                //开启线程进行网络请求Gif数据
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs off the main thread. The whole response is read into memory in
                            // IO_BUFFER_SIZE chunks and then decoded into a GifDrawable from those
                            // bytes.
                            URL url = new URL(mImagePaths.get(position));
                            HttpURLConnection connection = (HttpURLConnection)
                                    url.openConnection();
                            InputStream inputStream = new BufferedInputStream
                                    (connection.getInputStream());
                            byte[] buffer = new byte[IO_BUFFER_SIZE];
                            ByteArrayOutputStream baos = new
                                    ByteArrayOutputStream();
                            int len;
                            while ((len = inputStream.read(buffer)) != -1) {
                                baos.write(buffer, 0, len);
                            }
                            baos.flush();
                            baos.close();
                            GifDrawable gifDrawable = new GifDrawable(baos
                                    .toByteArray());
                            // The message carries both the drawable and its target view, so the
                            // main-thread handler knows which page to update.
                            Message msg = mHandler.obtainMessage(LOAD_GIF, new
                                    LoadGifResult(gifDrawable, gifImageView));
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (connection != null) {
                                connection.disconnect();
                            }
                            mHandler.sendMessage(msg);
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            } else {
                final GifImageView gifImageView = new GifImageView(mContext);
                view = gifImageView;
                gifImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                        .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                try {
                    // A local path is decoded synchronously on the calling thread. The tap-to-exit
                    // listener is attached only if this decode succeeds, while the long-press
                    // listener is attached either way.
                    gifImageView.setImageDrawable(new GifDrawable
                            (mImagePaths.get(position)));
                    gifImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventBus.getDefault().post(new ExitCurrentPageEvent());
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
                gifImageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        clickDialog.show();
                        return true;
                    }
                });
                container.addView(view, layoutParams);
            }
        } else {
            PhotoView imageView = new PhotoView(mContext);
            view = imageView;
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                    .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            //加载图片进来
            if (isAvatar) {
                // An empty avatar path loads the avatar resource itself rather than a remote
                // image.
                if (!TextUtils.isEmpty(mImagePaths.get(position))) {
                    ImageUtil.loadImage(mContext, mImagePaths.get(position), imageView, R.mipmap.avatar);
                }else{
                    ImageUtil.loadImage(mContext, R.mipmap.avatar, imageView, R.mipmap.avatar);
                }
            } else {
                // Still images are resized to mSize by mSize, with icon_unknow_photo as
                // placeholder.
                ImageUtil.loadStaticImageWithResize(mContext, mImagePaths.get(position), imageView, R.mipmap.icon_unknow_photo, mSize, mSize);
            }
            // Turns on PhotoView's zoom gesture handling for this page.
            imageView.enable();


            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    clickDialog.show();
                    return true;
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new ExitCurrentPageEvent());
                }
            });
            container.addView(view, layoutParams);
        }
        // The returned object is the page view itself, which isViewFromObject relies on.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Uses the same .gif test as instantiateItem to tell which view type was created, so the
        // list must still hold the same path at this position or the cast fails.
        if (mImagePaths.get(position).endsWith(".gif")) {
            container.removeView((GifImageView) object);
        } else {
            PhotoView imageView = (PhotoView) object;
            // Clearing the Glide request first stops a pending load from writing into a view that
            // has left the pager.
            Glide.clear(imageView);
            container.removeView(imageView);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Bound to the main looper, so the download thread's result is applied to the view on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == LOAD_GIF) {
                LoadGifResult result = (LoadGifResult) msg.obj;
                result.gifImageView.setImageDrawable(result.gifDrawable);
            }
        }
    };

    /**
     * Pairs a decoded GIF with the view it belongs to, because a Message carries only one obj.
     */
    private static class LoadGifResult {
        public GifDrawable gifDrawable;
        public GifImageView gifImageView;

        public LoadGifResult(GifDrawable drawable, GifImageView imageView) {
            gifDrawable = drawable;
            gifImageView = imageView;
        }
    }
}
