/*
 * Static helpers for local and SMB files: they write text to a path, build ACTION_VIEW intents for
 * a file, sort a file into one of the TYPE_ codes by a directory check and then its name suffix,
 * read a file's first four bytes as hex, report storage sizes from StatFs and format byte counts.
 * getFileType and getSmbFileType both hand non-directories to getFileTypeByName, and both header
 * readers share bytesToHex. I/O failures in these helpers are printed and swallowed, so callers
 * see a null or default result instead of an exception.
 */
package com.quarinor.zlapp.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;

import jcifs.smb.SmbFile;

public class FileUtils2 {

    /**
     * Type codes returned by getFileType, getSmbFileType and getFileTypeByName; those methods use
     * -1, outside this range, for a null file or a null path.
     */
    public static final int TYPE_DIRECTORY = 8; // 文件夹
    public static final int TYPE_VIDEO = 9; // 视频
    public static final int TYPE_IMAGE = 10; // 图片
    public static final int TYPE_AUDIO = 11; // 音频
    public static final int TYPE_OTHER = 12; // 其他

    public static final int TYPE_ZIP = 13; // ZIP
    public static final int TYPE_DOCUMENT = 14; // 文档
    public static final int TYPE_APK = 15; // APK
    public static final int TYPE_RESERVED_16 = 16;
    public static final int TYPE_RESERVED_17 = 17;
    public static final int TYPE_RESERVED_18 = 18;
    public static final int TYPE_RESERVED_19 = 19;
    public static final int TYPE_RESERVED_20 = 20;
    public static final int TYPE_RESERVED_21 = 21;

    /**
     * Opens the file in append mode, so each call adds to the end; a file that does not exist yet
     * is created.
     */
    public static void appendToFile(String path, String info) {
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(new File(path), true);
            // getBytes() encodes with the platform default charset.
            fos.write(info.getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeToFile(String path, String info) {
        FileOutputStream fos;
        try {
            // Passing false truncates an existing file, so after a successful call the file holds
            // only info.
            fos = new FileOutputStream(new File(path), false);
            fos.write(info.getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Intent createVideoIntent(String param) {
        File file = new File(param);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        intent.setDataAndType(Uri.fromFile(file), "video/*");
        return intent;
    }

    public static Intent createAudioIntent(String param) {
        File file = new File(param);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);
        intent.setDataAndType(Uri.fromFile(file), "audio/*");
        return intent;
    }

    public static Intent createTextIntent(String param) {
        File file = new File(param);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a Context that is not an
        // Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), "text/plain");
        return intent;
    }

    /**
     * Builds a view intent typed as an Android package archive, which hands the file to the system
     * package installer.
     */
    public static Intent createApkIntent(String param) {
        File file = new File(param);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        return intent;
    }

    /**
     * 文件类型转换
     */
    public static int getFileTypeByName(final String name) {
        // The suffix groups are tested in order (video, image, audio, APK, ZIP, document), and the
        // first group with a matching suffix sets the type. Matching runs on the lower-cased name,
        // so the checks ignore case.
        int type;
        String tmp = name.toLowerCase();
        if (tmp == null) {
            type = TYPE_OTHER;
        } else if (tmp.endsWith(".avi")
                || tmp.endsWith("")
                || tmp.endsWith("")
                || tmp.endsWith(".flash")
                || tmp.endsWith("")
                || tmp.endsWith(".mid")
                || tmp.endsWith("")
                || tmp.endsWith("")) {
            type = TYPE_VIDEO;
        } else if (tmp.endsWith(".bmp")
                || tmp.endsWith(".jpg")
                || tmp.endsWith(".png")
                || tmp.endsWith(".jpeg")
                || tmp.endsWith(".tiff")
                || tmp.endsWith(".gif")
                || tmp.endsWith("")
                || tmp.endsWith("")
                || tmp.endsWith(".exif")
                || tmp.endsWith("")
                || tmp.endsWith(".svg")
                || tmp.endsWith("")
                || tmp.endsWith("")
                || tmp.endsWith("")
                || tmp.endsWith("")
                || tmp.endsWith("")
                || tmp.endsWith("")
                || tmp.endsWith("")
                || tmp.endsWith(".raw")
                || tmp.endsWith("")
                || tmp.endsWith("")
                || tmp.endsWith(".jpeg")
                || tmp.endsWith(".img")) {
            type = TYPE_IMAGE;
        } else if (tmp.endsWith("")
                || tmp.endsWith(".ogg")
                || tmp.endsWith("")
                || tmp.endsWith("")
                || tmp.endsWith("")
                || tmp.endsWith(".wav")
                || tmp.endsWith("")
                || tmp.endsWith(".real")
                || tmp.endsWith("")
                || tmp.endsWith(".module")
                || tmp.endsWith(".midi")
                || tmp.endsWith("")
                || tmp.endsWith("")) {
            type = TYPE_AUDIO;
        } else if (tmp.endsWith(".apk")) {
            type = TYPE_APK;
        } else if (tmp.endsWith(".zip")
                || tmp.endsWith("")) {
            type = TYPE_ZIP;
        } else if (tmp.endsWith(".doc")
                || tmp.endsWith("")
                || tmp.endsWith("")
                || tmp.endsWith("")
                || tmp.endsWith("")
                || tmp.endsWith("")
                || tmp.endsWith(".dotx")
                || tmp.endsWith(".dot")
                || tmp.endsWith(".pdf")
                || tmp.endsWith(".txt")
                || tmp.endsWith("")) {
            type = TYPE_DOCUMENT;
        } else {
            type = TYPE_OTHER;
        }
        return type;
    }

    /**
     * 取SMB文件类型
     */
    public static int getSmbFileType(SmbFile shareFile) {
        // Returns -1 when the file or its path is null. Otherwise a directory gets TYPE_DIRECTORY
        // and any other file is typed by its path suffix.
        if (shareFile != null
                && shareFile.getPath() != null) {
            return SmbUtils.isDirectory(shareFile) ? TYPE_DIRECTORY : getFileTypeByName(shareFile.getPath());
        }
        return -1;
    }

    /**
     * 取文件类型
     */
    public static int getFileType(File file) {
        // Mirrors getSmbFileType for local files and also returns -1 for null input; isDirectory
        // is false for a path that does not exist, so a missing file is still typed by its name.
        if (file != null
                && file.getPath() != null) {
            return file.isDirectory() ? TYPE_DIRECTORY : getFileTypeByName(file.getPath());
        }
        return -1;
    }

    /**
     * 文件头
     */
    public static String getFileHeaderHex(String filePath) {
        InputStream is = null;
        String value = null;
        try {
            is = new FileInputStream(filePath);
            // A single read may fill fewer than four bytes, for example on a file shorter than
            // four bytes. Slots it leaves unfilled stay zero, so once the file opens the result is
            // always eight hex characters.
            byte[] b = new byte[4];
            is.read(b, 0, b.length);
            value = bytesToHex(b);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * 文件头
     */
    public static String getSmbFileHeaderHex(SmbFile shareFile) {
        InputStream is = null;
        String value = null;
        try {
            is = shareFile.getInputStream();
            // Reads the header the same way as getFileHeaderHex, but through the SMB stream; the
            // stream is closed in the finally block whether or not the read succeeds.
            byte[] b = new byte[4];
            is.read(b, 0, b.length);
            value = bytesToHex(b);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != is) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }

    /**
     * 将byte数组转换为十六进制字符串
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        String hexString = null;
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF drops the sign that the int conversion would carry. For
                // example, byte -1 becomes 255 and prints as FF instead of FFFFFFFF.
                int v = bytes[i] & 0xFF;
                String hv = Integer.toHexString(v).toUpperCase(Locale.getDefault());
                // Pads single-digit values so every byte takes two characters; for example, 10
                // gives "A", which becomes "0A".
                if (hv.length() < 2) {
                    sb.append(0);
                }
                sb.append(hv);
            }
            // A null or empty array skips this step, so the method returns null rather than an
            // empty string.
            hexString = sb.toString();
        }
        return hexString;
    }

    /**
     * 外部存储是否可用
     */
    public static boolean isExternalStorageMounted() {
        String status = Environment.getExternalStorageState();
        // Only the fully mounted state counts; a read-only mount returns false.
        return status.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取内置内存可用容量(此大小为byte)
     */
    public static long getDataAvailableSize() {
        File root = Environment.getDataDirectory();
        StatFs statFs = new StatFs(root.getPath());
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        // Both factors are longs, so the product does not overflow int. For example, 4096-byte
        // blocks × 1,000,000 free blocks = 4,096,000,000 bytes.
        return blockSize * availableBlocks;
    }

    /**
     * 获取内置内存总容量(此大小为byte)
     */
    public static long getDataTotalSize() {
        File root = Environment.getDataDirectory();
        StatFs statFs = new StatFs(root.getPath());
        long blockSize = statFs.getBlockSize();
        // Despite its name, availableBlocks holds the total block count here, so the result is the
        // full capacity of the data partition.
        long availableBlocks = statFs.getBlockCount();
        return blockSize * availableBlocks;
    }

    /**
     * 获取SD卡可用容量(此大小为byte)
     */
    public static long getExternalAvailableSize() {
        // The result stays -1 when external storage is not mounted, so callers can tell
        // "unavailable" apart from a real zero.
        long size = -1;
        if (isExternalStorageMounted()) {
            File root = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(root.getPath());
            long blockSize = statFs.getBlockSize();
            long availableBlocks = statFs.getAvailableBlocks();
            size = blockSize * availableBlocks;
        }
        return size;
    }

    /**
     * 获取SD卡总容量(此大小为byte)
     */
    public static long getExternalTotalSize() {
        // Same as getExternalAvailableSize but multiplies by the total block count, so the result
        // is capacity, not free space. It also returns -1 when storage is not mounted.
        long size = -1;
        if (isExternalStorageMounted()) {
            File root = Environment.getExternalStorageDirectory();
            StatFs statFs = new StatFs(root.getPath());
            long blockSize = statFs.getBlockSize();
            long availableBlocks = statFs.getBlockCount();
            size = blockSize * availableBlocks;
        }
        return size;
    }

    /**
     * 将文件大小转换成合适大小
     */
    public static String formatFileSize(long size) {
        // A size of 0 returns an empty string. Other sizes get exactly two decimals and no unit
        // suffix, so the caller must add B/KB/MB/GB itself.
        String result = "";
        DecimalFormat decimalFormat = new DecimalFormat("#.00");
        if (size != 0) {
            if (size < 1024) {
                result = decimalFormat.format((double) size) + "";
            } else if (size < 1024 * 1024) {
                // For example, 1536 bytes → 1536 / 1024 = 1.5 → "1.50"; 500 bytes falls in the
                // first branch and gives "500.00". Negative sizes also take the first branch.
                result = decimalFormat.format((double) size / 1024.0f) + "";
            } else if (size < 1024 * 1024 * 1024) {
                result = decimalFormat.format((double) size / (1024.0f * 1024)) + "";
            } else {
                result = decimalFormat.format((double) size / (1024.0f * 1024 * 1024)) + "";
            }
        }
        return result;
    }

    /**
     * The path and name are joined with no separator, so filePath must end with one; for example,
     * "/sdcard/app/" + "log.txt".
     */
    public static File createFile(String filePath, String fileName) {
        File file = null;
        // Makes sure the parent directory exists before createNewFile, which would otherwise fail
        // for a missing directory.
        createDirectory(filePath);
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The File is returned even when createNewFile failed, so callers should check exists()
        // when that matters.
        return file;
    }

    private static void createDirectory(String partentPath) {
        try {
            File file = new File(partentPath);
            if (!file.exists()) {
                // mkdirs also creates any missing parents; its boolean result is ignored.
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public and mutable; it is filled once by the static block below when the class loads, and
     * nothing in this file reads it.
     */
    public static final HashMap<String, String> EXTENSION_MIME_MAP = new HashMap<>();

    static {
        EXTENSION_MIME_MAP.put("", "jpg");
        EXTENSION_MIME_MAP.put("", "jpg");
        EXTENSION_MIME_MAP.put("", "png");
        EXTENSION_MIME_MAP.put("", "gif");
        EXTENSION_MIME_MAP.put("", "");
        EXTENSION_MIME_MAP.put("", "bmp");
        EXTENSION_MIME_MAP.put("", "pdf");
        EXTENSION_MIME_MAP.put("", "doc");
        EXTENSION_MIME_MAP.put("", "");
        EXTENSION_MIME_MAP.put("", "");
        EXTENSION_MIME_MAP.put("", "zip");
        EXTENSION_MIME_MAP.put("", "");
        EXTENSION_MIME_MAP.put("", "");
        EXTENSION_MIME_MAP.put("", "avi");
        EXTENSION_MIME_MAP.put("", "");
        EXTENSION_MIME_MAP.put("", "");
        EXTENSION_MIME_MAP.put("", "");
        EXTENSION_MIME_MAP.put("", "");
        EXTENSION_MIME_MAP.put("", "");
        EXTENSION_MIME_MAP.put("", "");
        EXTENSION_MIME_MAP.put("", "wav");
        EXTENSION_MIME_MAP.put("", "");
    }

}
