/*
 * Shows images and video thumbnails from SMB paths in ImageViews without blocking the main thread.
 * Each display call tags the view with its url and shows either a placeholder or a memory-cache
 * hit at once. Otherwise it queues a task on the shared EXECUTOR. loadBitmap tries memory, then
 * disk, then copies the SMB file into the disk cache and decodes it from there; it reads straight
 * from the network only when no disk cache opened. Results travel in an ImageMessage to
 * mainHandler, which applies them only if the view's tag still matches. getInstance shares one
 * loader, and newInstance builds another.
 */
package com.quarinor.zlapp.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.jakewharton.disklrucache.DiskLruCache;
import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.manager.MediaLibrary;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

/**
 * Loads images from SMB shares into ImageViews through a memory cache and an optional disk cache.
 * Results are delivered on the main thread. Both caches are keyed by StringUtils2.md5Hash(url,
 * false), never by the raw url.
 */
public class SmbImageLoader {

    /**
     * Created lazily by getInstance; the context passed on the first call supplies the application
     * context that all later callers share.
     */
    private static SmbImageLoader instance;

    private static final String LOG_TAG = "SmbImageLoaderUtils";

    private Context appContext;
    private LruCache<String, Bitmap> memoryCache;
    private DiskLruCache diskCache;

    /**
     * Bound to the main looper, so image updates posted from pool threads run on the UI thread in
     * the order they were sent.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MESSAGE_IMAGE_LOADED) {
                ImageMessage imageMessage = (ImageMessage) msg.obj;
                ImageView imageView = imageMessage.view;
                // Every display method writes this tag before queuing its task, so a reused view
                // carries only the url of its latest request.
                String url = (String) imageView.getTag(IMAGE_TAG_KEY);
                // the view may have been bound to another url meanwhile
                if (imageMessage.url.equals(url)) {
                    if (imageMessage.bitmap != null) {
                        imageView.setImageBitmap(imageMessage.bitmap);
                    } else {
                        imageView.setImageResource(R.mipmap.icon_picture);
                    }
                }
            }
        }
    };

    /**
     * tag key under which the requested url is stored on the view.
     */
    private static final int IMAGE_TAG_KEY = R.id.iv_phone_or_smb_image;

    /**
     * Passed by displayImage as both the requested width and height; how a zero size is treated is
     * left to ImageUtils2.decodeFileDescriptorSampled.
     */
    private static final int NO_SIZE = 0;

    /**
     * 50 MiB (52,428,800 bytes) serves both as the DiskLruCache limit and as the free space the
     * cache directory must exceed before the cache is opened.
     */
    private static final long DISK_CACHE_SIZE = 50 * 1024 * 1024;

    private static final int MESSAGE_IMAGE_LOADED = 1;
    /**
     * Sizes both the read buffer and the BufferedOutputStream in writeSmbFileTo, so each SMB read
     * moves at most 8192 bytes.
     */
    private static final int BUFFER_SIZE = 8 * 1024;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = 1 + CPU_COUNT;
    private static final int MAX_POOL_SIZE = 1 + 2 * CPU_COUNT;
    private static final long KEEP_ALIVE = 10;
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(@android.support.annotation.NonNull Runnable r) {
            return new Thread(r, LOG_TAG + '#' + mCount.getAndIncrement());
        }
    };
    /**
     * Static, so every loader, including those from newInstance, shares one fixed pool of
     * CPU_COUNT threads; on a four-core device at most four loads run at once and the rest wait in
     * the pool's queue.
     */
    public static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(CPU_COUNT);
    /**
     * Becomes true only when DiskLruCache.open succeeds; loadBitmap reads an image straight from
     * SMB only while it is false.
     */
    private boolean diskCacheEnabled = false;

    private SmbImageLoader(Context context) {
        // Keeping the application context rather than the caller's context keeps this long-lived
        // loader from holding an Activity.
        appContext = context.getApplicationContext();

        // The heap limit is taken in KB so that cache capacity and sizeOf use one unit: a 256 MB
        // heap gives 262,144 KB and a cache of 32,768 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        int cacheSize = maxMemory / 8;
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return sizeOfBitmap(key, bitmap);
            }

            protected int sizeOfBitmap(String key, Bitmap bitmap) {
                // Bytes per row times rows, converted to KB by integer division. A 1000x1000
                // ARGB_8888 bitmap counts 4000 * 1000 / 1024 = 3906, and any bitmap under 1 KB
                // counts as 0.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
        File diskCacheDir = getDiskCacheDir(appContext, "bitmap");
        if (!diskCacheDir.exists()) {
            diskCacheDir.mkdirs();
        }
        // With no more than DISK_CACHE_SIZE free, or if open throws, diskCache stays null and
        // every disk step is skipped.
        long usableSpace = getUsableSpace(diskCacheDir);
        if (usableSpace > DISK_CACHE_SIZE) {
            try {
                // App version 1 and one value per entry; every read and write in this class uses
                // value index 0.
                diskCache = DiskLruCache.open(diskCacheDir, 1, 1, DISK_CACHE_SIZE);
                diskCacheEnabled = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Double-checked: the outer test skips the lock once the loader exists, and the inner test
     * stops two first callers racing in from each building one.
     */
    public static SmbImageLoader getInstance(Context context) {
        if (instance == null) {
            synchronized (SmbImageLoader.class) {
                if (instance == null) {
                    instance = new SmbImageLoader(context);
                }
            }
        }
        return instance;
    }

    /**
     * Builds a loader with its own memory cache and its own DiskLruCache handle on the same bitmap
     * directory, separate from the shared instance.
     */
    public static SmbImageLoader newInstance(Context context) {
        return new SmbImageLoader(context);
    }

    /**
     * Every caller passes the md5 key, not the raw url. Because an existing entry is never
     * replaced, the first bitmap decoded for a key stays in the cache, whatever size later
     * requests ask for.
     */
    private void cacheBitmap(String url, Bitmap bitmap) {
        // only put once.
        if (getMemoryCache(url) == null) {
            memoryCache.put(url, bitmap);
        }
    }

    private Bitmap getMemoryCache(String url) {
        return memoryCache.get(url);
    }

    public void displayImage(final String url, final ImageView view) {
        displayImageSized(url, view, NO_SIZE, NO_SIZE);
    }

    public void displayImageSized(final String url, final ImageView view,
                                  final int width, final int height) {

        // The tag is written before the lookup and the task, so mainHandler discards any result
        // still pending from an earlier request for this view.
        view.setTag(IMAGE_TAG_KEY, url);
        // The placeholder comes first so a reused view never shows its previous image while
        // loading; if the load returns null no message is sent and the placeholder stays.
        view.setImageResource(R.mipmap.icon_picture);
        Bitmap bitmap = getCachedBitmap(url);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            Runnable taskRunnable = new Runnable() {
                @Override
                public void run() {
                    // Runs on a pool thread, which loadBitmap needs because downloadToDiskCache
                    // throws on the main thread and the disk and network calls block.
                    Bitmap loadedBitmap = loadBitmap(url, width, height);
                    if (loadedBitmap != null) {
                        ImageMessage imageMessage = new ImageMessage(view, url, loadedBitmap);
                        mainHandler.obtainMessage(MESSAGE_IMAGE_LOADED, imageMessage).sendToTarget();
                    }
                }
            };
            EXECUTOR.execute(taskRunnable);
        }
    }

    /**
     * Follows displayImageSized with a video placeholder, but thumbnails come from MediaLibrary
     * and are stored only in the memory cache, never on disk.
     */
    public void displayVideoThumbnail(final String url, final ImageView view) {

        view.setTag(IMAGE_TAG_KEY, url);
        view.setImageResource(R.mipmap.icon_video);
        Bitmap bitmap = getCachedBitmap(url);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        } else {
            Runnable taskRunnable = new Runnable() {
                @Override
                public void run() {

                    Bitmap loadedBitmap = MediaLibrary.getInstance(appContext).getVideoThumbnailByPath(url);
                    if (loadedBitmap != null) {
                        // Hashing the url makes the entry match the key getCachedBitmap looks up
                        // on the next call.
                        String cacheKey = StringUtils2.md5Hash(url, false);
                        cacheBitmap(cacheKey, loadedBitmap);
                    }
                    if (loadedBitmap != null) {
                        ImageMessage imageMessage = new ImageMessage(view, url, loadedBitmap);
                        mainHandler.obtainMessage(MESSAGE_IMAGE_LOADED, imageMessage).sendToTarget();
                    }
                }
            };
            EXECUTOR.execute(taskRunnable);
        }
    }

    /**
     * Bypasses both caches: each call reads the whole file over SMB at full size, scales it to the
     * given width and stores nothing. No placeholder is set, so the view keeps its current image
     * until the result arrives.
     */
    public void displayScaledImage(final String url, final ImageView view, final int size) {

        view.setTag(IMAGE_TAG_KEY, url);

        Runnable taskRunnable = new Runnable() {
            @Override
            public void run() {
                Bitmap loadedBitmap = ImageUtils2.scaleBitmapToWidth(loadBitmapFromNetwork(url), size);
                if (loadedBitmap != null) {
                    ImageMessage imageMessage = new ImageMessage(view, url, loadedBitmap);
                    mainHandler.obtainMessage(MESSAGE_IMAGE_LOADED, imageMessage).sendToTarget();
                }
            }
        };
        EXECUTOR.execute(taskRunnable);
    }

    /**
     * must call this method from worker thread, e.g. thread pool
     */
    public Bitmap loadBitmap(String url, int reqWidth, int reqHeight) {
        // A memory hit is returned whatever reqWidth and reqHeight ask for, since entries keep the
        // size of their first decode.
        Bitmap bitmap = getCachedBitmap(url);
        if (bitmap == null) {
            try {
                bitmap = loadFromDiskCache(url, reqWidth, reqHeight);
                // loadFromDiskCache has already put a disk hit into the memory cache.
                if (bitmap != null) return bitmap;
                bitmap = downloadToDiskCache(url, reqWidth, reqHeight);
            } catch (IOException e) {
                e.printStackTrace();
            }
            /**
             * read pictures directly from network.
             */
            if (bitmap == null && !diskCacheEnabled) {
                // Reached only when no disk cache exists; with one, a failed download returns null
                // instead of coming here. This full-size network result is not cached.
                bitmap = loadBitmapFromNetwork(url);
            }
        }
        return bitmap;
    }

    /**
     * 从网络下载图片，然后缓存到本地，并返回Bitmap。
     * <p>此方法包含网络阻塞，无法放置到主线程。</p>
     */
    private Bitmap downloadToDiskCache(String url, int reqWidth, int reqHeight) throws IOException {

        // Network access is refused outright on the main thread, whereas loadFromDiskCache only
        // logs there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("can not visit network from UI Thread");
        }
        Bitmap bitmap = null;

        if (diskCache != null) {

            String diskCacheKey = StringUtils2.md5Hash(url, false);
            // DiskLruCache hands out one editor per key at a time; while another thread writes the
            // same key this is null, the copy is skipped and the read below may find nothing.
            DiskLruCache.Editor edit = diskCache.edit(diskCacheKey);
            if (edit != null) {
                // Commit publishes the entry to later get calls; abort discards the partly written
                // bytes, so a failed copy does not leave a truncated image in the cache.
                if (writeSmbFileTo(url, edit.newOutputStream(0))) {
                    edit.commit();
                } else {
                    edit.abort();
                }
                // Flushing writes the journal so the commit or abort is recorded on disk.
                diskCache.flush();
            }
            // Decoding from the stored file rather than from the network stream allows sampling to
            // the requested size, and it also fills the memory cache.
            bitmap = loadFromDiskCache(url, reqWidth, reqHeight);

        }
        return bitmap;
    }

    private boolean writeSmbFileTo(String url, OutputStream outputStream) {
        boolean succeed = true;
        BufferedOutputStream bos = null;
        SmbFileInputStream is = null;
        // With encryption enabled the configured username and password are attached explicitly;
        // otherwise getSmbFile builds the file.
        SmbFile smbFile = AppPreferences.getInstance().isSmbEncrypt()?SmbUtils.resolveSmbFile(AppPreferences.getInstance().getSmbUsername(),
                AppPreferences.getInstance().getSmbPassword(), url):SmbUtils.getSmbFile(url);
        try {
            bos = new BufferedOutputStream(outputStream, BUFFER_SIZE);
            is = new SmbFileInputStream(smbFile);
            int readLength;
            byte[] buffer = new byte[BUFFER_SIZE];
            // Copies until end of stream, at most BUFFER_SIZE bytes per pass.
            while ((readLength = is.read(buffer)) != -1) {
                bos.write(buffer, 0, readLength);
            }
        } catch (IOException e) {
            // Only an IOException while opening, reading or writing marks failure; errors while
            // closing are only logged and leave the result true.
            succeed = false;
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
                // Closing the buffered stream flushes its last bytes and closes the editor's
                // stream before downloadToDiskCache commits.
                if (bos != null) bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return succeed;
    }

    /**
     * get bitmap from cache
     */
    private Bitmap getCachedBitmap(String url) {
        Bitmap bitmap = null;
        String diskCacheKey = StringUtils2.md5Hash(url, false);
        bitmap = getMemoryCache(diskCacheKey);
        return bitmap;
    }

    private Bitmap loadFromDiskCache(String url, int reqWidth, int reqHeight) throws IOException {
        Bitmap bitmap = null;
        // Only logs, so a disk decode on the UI thread still proceeds.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.d(LOG_TAG, "load bitmap from UI thread, it`s not recommmended!");
        }
        if (diskCache != null) {
            String diskCacheKey = StringUtils2.md5Hash(url, false);
            DiskLruCache.Snapshot snapshot = diskCache.get(diskCacheKey);
            if (snapshot != null) {

                try {
                    // The cast expects DiskLruCache to hand back a FileInputStream; its descriptor
                    // lets the cached file be decoded with sampling.
                    FileInputStream is = (FileInputStream) snapshot.getInputStream(0);
                    FileDescriptor fd = is.getFD();
                    bitmap = ImageUtils2.decodeFileDescriptorSampled(fd, reqWidth, reqHeight);
                } finally {
                    // Closing in finally releases the snapshot's stream even when decoding throws.
                    snapshot.close();
                }

                if (bitmap != null) {
                    cacheBitmap(diskCacheKey, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * 从网络加载bitmap，此方法不会缓存。
     */
    private Bitmap loadBitmapFromNetwork(String url) {
        Bitmap bitmap = null;


        // Same credential choice as writeSmbFileTo.
        SmbFile smbFile = AppPreferences.getInstance().isSmbEncrypt()?SmbUtils.resolveSmbFile(AppPreferences.getInstance().getSmbUsername(),
                AppPreferences.getInstance().getSmbPassword(), url):SmbUtils.getSmbFile(url);
        try {

            SmbFileInputStream is = new SmbFileInputStream(smbFile);
            BufferedInputStream bis = new BufferedInputStream(is);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            bis.close();

        } catch (Exception e) {
            // Any exception, including a decode failure, gives null.
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Uses the app's external cache directory when storage is mounted, else the internal one, with
     * uniqueName appended; the constructor passes "bitmap".
     */
    public File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        boolean hasSDCard = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
        if (hasSDCard) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }

        return new File(cachePath + File.separator + uniqueName);
    }

    private long getUsableSpace(File path) {
        // File.getUsableSpace exists from API 9; older devices fall back to StatFs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            return path.getUsableSpace();
        }
        final StatFs stats = new StatFs(path.getPath());
        // Both factors are widened to long before multiplying: 4096-byte blocks times 1,000,000
        // free blocks is 4,096,000,000, beyond the int range.
        return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
    }

    /**
     * Carries the target view, the url it was requested for and the decoded bitmap from a pool
     * thread to mainHandler, which compares that url with the view's current tag.
     */
    private static class ImageMessage {
        public ImageView view;
        public String url;
        public Bitmap bitmap;

        public ImageMessage(ImageView view, String url, Bitmap bitmap) {
            this.view = view;
            this.url = url;
            this.bitmap = bitmap;
        }
    }
}
