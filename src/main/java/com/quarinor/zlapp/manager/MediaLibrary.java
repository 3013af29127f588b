/*
 * Reads media and file entries from the Android MediaStore through a shared ContentResolver and
 * turns each row into app model objects. The singleton stores the resolver from the first Context
 * it receives. The audio, image and video queries share one pattern: iterate the cursor, skip rows
 * whose file no longer exists on disk, and close the cursor in finally. Folder listing groups
 * image rows by parent directory, while listImagesInDirectory and the thumbnail methods read files
 * directly. On an exception each query method returns the items gathered up to that point.
 */
package com.quarinor.zlapp.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.quarinor.cloud.soho.router.R;
import com.quarinor.zlapp.models.storage.FileBean;
import com.quarinor.zlapp.models.storage.ImgFolderBean;
import com.quarinor.zlapp.models.storage.PhoneFile;
import com.quarinor.zlapp.utils.FileUtils2;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

public class MediaLibrary
{
    private static Context context;
    private static MediaLibrary instance;
    public static ContentResolver contentResolver;
    
    /**
     * Only the first call's context is stored; later calls return the existing instance and do not
     * use their context.
     */
    public static MediaLibrary getInstance(final Context context) {
        if (MediaLibrary.instance == null) {
            synchronized (MediaLibrary.class) {
                if (MediaLibrary.instance == null) {
                    MediaLibrary.context = context;
                    MediaLibrary.contentResolver = context.getContentResolver();
                    MediaLibrary.instance = new MediaLibrary();
                }
            }
        }
        return MediaLibrary.instance;
    }
    
    public List<PhoneFile> getAudioFiles() {
        final List<PhoneFile> list = new ArrayList<PhoneFile>();
        Cursor cursor = null;
        try {
            // Sorted by title_key so audio comes out in title order; all columns are requested
            // because several are read by name below.
            cursor = MediaLibrary.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "title_key");
            while (cursor.moveToNext()) {
                final String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                // MediaStore can still list entries whose file was removed, so each row is checked
                // against the file system first.
                if (!new File(path).exists()) {
                    continue;
                }
                final int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                // The name is the text after the last slash, e.g. "/sdcard/Music/a.mp3" gives
                // "a.mp3". date_added is in seconds, so it is multiplied by 1000 to give
                // milliseconds.
                list.add(new PhoneFile(path, path.substring(path.lastIndexOf("/") + 1), cursor.getLong(cursor.getColumnIndexOrThrow("_size")), 1000L * cursor.getLong(cursor.getColumnIndexOrThrow("date_added")), FileUtils2.TYPE_AUDIO, id));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Returning inside catch still runs finally, so the cursor is closed and the partial
            // list is kept.
            return list;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
    
    public List<PhoneFile> getImageFiles() {
        final List<PhoneFile> list = new ArrayList<PhoneFile>();
        Cursor cursor = null;
        try {
            // Sorted by bucket_display_name, so images from the same folder come together.
            cursor = MediaLibrary.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "bucket_display_name");
            while (cursor.moveToNext()) {
                final String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                if (!new File(path).exists()) {
                    continue;
                }
                final int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                // datetaken is already in milliseconds, unlike date_added in the audio and video
                // queries, so it is used as is.
                list.add(new PhoneFile(path, path.substring(path.lastIndexOf("/") + 1), cursor.getLong(cursor.getColumnIndexOrThrow("_size")), cursor.getLong(cursor.getColumnIndexOrThrow("datetaken")), FileUtils2.TYPE_IMAGE, id));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return list;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
    
    public List<PhoneFile> getVideoFiles() {
        final List<PhoneFile> list = new ArrayList<PhoneFile>();
        Cursor cursor = null;
        try {
            // Videos are sorted by title; the date again comes from date_added converted from
            // seconds.
            cursor = MediaLibrary.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, "title");
            while (cursor.moveToNext()) {
                final String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                if (!new File(path).exists()) {
                    continue;
                }
                final int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                list.add(new PhoneFile(path, path.substring(path.lastIndexOf("/") + 1), cursor.getLong(cursor.getColumnIndexOrThrow("_size")), 1000L * cursor.getLong(cursor.getColumnIndexOrThrow("date_added")), FileUtils2.TYPE_VIDEO, id));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return list;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
    
    /**
     * Asks MediaStore for the small MICRO_KIND thumbnail of the video with this row id, decoded as
     * ARGB_8888 without dithering.
     */
    public Bitmap getVideoThumbnailById(final int videoId) {
        final BitmapFactory.Options bitmapFactoryOptions = new BitmapFactory.Options();
        bitmapFactoryOptions.inDither = false;
        bitmapFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return MediaStore.Video.Thumbnails.getThumbnail(MediaLibrary.contentResolver, videoId, MediaStore.Video.Thumbnails.MICRO_KIND, bitmapFactoryOptions);
    }
    
    /**
     * Builds the thumbnail from the video file itself rather than from the MediaStore thumbnail
     * store, so only a path is needed.
     */
    public Bitmap getVideoThumbnailByPath(final String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
    }
    
    /**
     * Lists every entry in the external MediaStore files table, each with the same generic file
     * icon. Unlike the media queries, it does not check that the path exists.
     */
    public List<FileBean> getFiles() {
        final List<FileBean> list = new ArrayList<FileBean>();
        Cursor cursor = null;
        try {
            cursor = MediaLibrary.contentResolver.query(MediaStore.Files.getContentUri("external"), new String[] { "_id", "_data", "_size" }, null, null, null);
            // The _data column index is looked up once before the loop instead of once per row.
            final int columnIndex = cursor.getColumnIndex("_data");
            cursor.getColumnIndex("_size");
            while (cursor.moveToNext()) {
                list.add(new FileBean(cursor.getString(columnIndex), R.mipmap.file));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return list;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
    
    public List<ImgFolderBean> getImageFolders() {
        final List<ImgFolderBean> list = new ArrayList<ImgFolderBean>();
        Cursor cursor = null;
        try {
            // Only JPEG and PNG rows are read, in ascending date_modified order, so the first
            // image met in each folder becomes its first-image path.
            cursor = MediaLibrary.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "mime_type= ? or mime_type= ?", new String[] { "image/jpeg", "image/png" }, "date_modified");
            final List<String> seenDirs = new ArrayList<String>();
            while (cursor.moveToNext()) {
                final String path = cursor.getString(cursor.getColumnIndex("_data"));
                final File parentFile = new File(path).getParentFile();
                if (parentFile == null) {
                    continue;
                }
                final String absolutePath = parentFile.getAbsolutePath();
                // seenDirs keeps one entry per folder; later images from a folder already listed
                // are skipped.
                if (seenDirs.contains(absolutePath)) {
                    continue;
                }
                seenDirs.add(absolutePath);
                final ImgFolderBean imgFolderBean = new ImgFolderBean();
                imgFolderBean.setDir(absolutePath);
                imgFolderBean.setFistImgPath(path);
                // The folder is already marked as seen here, so a folder that cannot be listed is
                // left out for the rest of the scan.
                if (parentFile.list() == null) {
                    continue;
                }
                // The count comes from the folder on disk, not from MediaStore, and matches only
                // lower-case .jpeg, .jpg and .png names, so "A.JPG" is not counted.
                imgFolderBean.setCount(parentFile.list(new FilenameFilter() {
                    @Override
                    public boolean accept(final File dir, final String name) {
                        return name.endsWith(".jpeg") || name.endsWith(".jpg") || name.endsWith(".png");
                    }
                }).length);
                list.add(imgFolderBean);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return list;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
    
    /**
     * Returns absolute paths of image files directly inside dirPath, without descending into subfolders.
     * A path that does not exist yields an empty list.
     */
    public List<String> listImagesInDirectory(final String dirPath) {
        final ArrayList<String> list = new ArrayList<String>();
        final File file = new File(dirPath);
        if (file != null && file.exists()) {
            for (final File child : file.listFiles()) {
                final String absolutePath = child.getAbsolutePath();
                // Whether a child counts as an image is decided from its name alone, through
                // FileUtils2.
                if ((FileUtils2.getFileTypeByName(absolutePath) == FileUtils2.TYPE_IMAGE)) {
                    list.add(absolutePath);
                }
            }
        }
        return list;
    }
}
