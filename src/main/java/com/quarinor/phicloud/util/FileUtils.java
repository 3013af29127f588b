package com.quarinor.phicloud.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.webkit.MimeTypeMap;

import com.quarinor.phicloud.db.WXFileItemManager;
import com.quarinor.phicloud.db.WxCacheManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Locale;

/**
 * File helpers: MIME types and categories, sizes and speeds as text, deletion, hashes, storage
 * roots, and the scans of the local WeChat folders into the WeChat tables.
 */
public class FileUtils {

    /** How many WeChat images the last cleanDownloadCache scan found. */
    public static int sequence;

    private static final String DEFAULT_MIME = "application/octet-stream";

    public static String getMimeTypeFromName(String name) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.encode(name == null ? "" : name));
        if (TextUtils.isEmpty(ext) && name != null && name.lastIndexOf('.') >= 0) {
            ext = name.substring(name.lastIndexOf('.') + 1);
        }
        if (TextUtils.isEmpty(ext)) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
    }

    /** The MIME type by the file's extension, or null when it is unknown. */
    public static String getMimeType(File file) {
        return getMimeTypeFromName(file.getName());
    }

    public static String getMimeTypeOrDefault(File file) {
        String mime = getMimeType(file);
        return mime == null ? DEFAULT_MIME : mime;
    }

    public static boolean isAudioFile(String name) {
        String mime = getMimeTypeFromName(name);
        return mime != null && mime.startsWith("audio/");
    }

    public static boolean isImageOrVideoMime(String mime) {
        return mime != null && (mime.startsWith("image") || mime.startsWith("video"));
    }

    /** The WeChat bucket of a file name: "image", "video", "amr" (voice) or "other". */
    public static String getFileCategory(String name) {
        String lower = name == null ? "" : name.toLowerCase(Locale.US);
        if (lower.endsWith(".amr")) {
            return "amr";
        }
        String mime = getMimeTypeFromName(lower);
        if (mime != null && mime.startsWith("image/")) {
            return "image";
        }
        if (mime != null && mime.startsWith("video/")) {
            return "video";
        }
        return "other";
    }

    public static String formatByteSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    public static String formatByteSize(Long size) {
        return formatByteSize(size == null ? 0L : size.longValue());
    }

    public static String formatFileSize(Long size) {
        return formatByteSize(size);
    }

    /** Bytes per second as text, such as "1.20MB/s". */
    public static String formatSpeed(long bytesPerSecond) {
        return formatByteSize(bytesPerSecond) + "/s";
    }

    /** The speed of bytes moved in millis milliseconds. */
    public static String formatTransferSpeed(long bytes, long millis) {
        if (millis <= 0) {
            return formatSpeed(0);
        }
        return formatSpeed(bytes * 1000 / millis);
    }

    public static long getFolderSize(File file) {
        long size = 0;
        File[] files = file.listFiles();
        if (files == null) {
            return file.isFile() ? file.length() : 0;
        }
        for (File f : files) {
            size += f.isDirectory() ? getFolderSize(f) : f.length();
        }
        return size;
    }

    /** Deletes the folder's contents, and the folder itself when deleteSelf; true if all went. */
    public static boolean deletePath(String path, boolean deleteSelf) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (!file.exists()) {
            return true;
        }
        boolean ok = true;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                ok &= f.isDirectory() ? deletePath(f.getAbsolutePath(), true) : f.delete();
            }
        }
        if (deleteSelf || file.isFile()) {
            ok &= file.delete();
        }
        return ok;
    }

    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.isFile() && file.delete();
    }

    /**
     * Renames before deleting, so a new file written at once under the old name never meets the
     * old one still being removed.
     */
    public static boolean deleteFileByRename(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        File renamed = new File(path + "." + System.currentTimeMillis() + ".del");
        return file.renameTo(renamed) ? renamed.delete() : file.delete();
    }

    /** Waits until the file's length stops changing, for files still being written. */
    public static void waitUntilStable(File file) {
        long last = -1;
        try {
            while (file.exists() && file.length() != last) {
                last = file.length();
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /** The internal storage root, or the removable one (null when there is none). */
    public static String getStoragePath(Context context, boolean removable) {
        if (!removable) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        File[] dirs = context.getExternalFilesDirs(null);
        for (int i = 1; dirs != null && i < dirs.length; i++) {
            if (dirs[i] != null && Environment.isExternalStorageRemovable(dirs[i])) {
                String path = dirs[i].getAbsolutePath();
                int cut = path.indexOf("/Android/data");
                return cut > 0 ? path.substring(0, cut) : path;
            }
        }
        return null;
    }

    /** The file path behind a file: or content: uri, or null. */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }

    /** Hands the file to an app that opens its MIME type. */
    public static void openFile(Activity activity, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(FileProviderHelper.getUriForFile(activity, file), getMimeTypeOrDefault(file));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showShortToast("没有可以打开此文件的应用");
        }
    }

    public static byte[] digest(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return sha1Bytes(text);
    }

    /** The SHA-1 of the text's UTF-8 bytes. */
    public static byte[] sha1Bytes(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
    }

    /** The md5 of the uid text, as lower-case hex. */
    public static String md5OfIntegerString(String text) {
        byte[] bytes;
        try {
            bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static File[] wechatRoots() {
        File sd = Environment.getExternalStorageDirectory();
        return new File[]{new File(sd, AppConstants.WECHAT_MSG_PATH_LOWER), new File(sd, AppConstants.WECHAT_MSG_PATH_UPPER)};
    }

    /**
     * Scans the WeChat folders for received files (images, videos, voice and documents, but not
     * the picture cache) into the WeChat file table, and counts the images in sequence.
     */
    public static void cleanDownloadCache() {
        int[] images = new int[1];
        for (File root : wechatRoots()) {
            scanWechat(root, false, images);
        }
        sequence = images[0];
    }

    /** Scans WeChat's picture cache (image2 folders) into the WeChat cache table, which the cache tab then reads. */
    public static void scanWeixinCache() {
        for (File root : wechatRoots()) {
            scanWechat(root, true, new int[1]);
        }
        AppConstants.enableCache = false;
    }

    private static void scanWechat(File dir, boolean cache, int[] images) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.getName().startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                scanWechat(f, cache, images);
                continue;
            }
            boolean inCache = f.getAbsolutePath().contains("/image2/");
            String category = getFileCategory(f.getName());
            if (cache && inCache && "image".equals(category)) {
                WxCacheManager.getInstance().addFile(f, category);
            } else if (!cache && !inCache && f.length() > 0) {
                WXFileItemManager.getInstance().addFile(f, category);
                if ("image".equals(category)) {
                    images[0]++;
                }
            }
        }
    }
}
