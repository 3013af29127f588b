/*
 * Provides static file helpers: classifying a name as image, video or unknown by its extension,
 * reporting free and total bytes on internal and external storage, formatting a byte count as a
 * short size label, and creating a file inside a directory. A static table maps uppercase hex
 * header strings to extensions, and bytesToHexString produces strings of that same uppercase form.
 * getFileType does not consult the table; it looks only at the name. The external storage methods
 * return -1 when external storage is not mounted.
 */
package com.quarinor.communitynative.utils;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * 文件工具
 */
public class FileUtils {
    /**
     * Filled once by the static initializer when the class loads. It is a public, mutable HashMap.
     */
    public static final HashMap<String, String> mFileTypes = new HashMap<String, String>();

    static {
        // images
        mFileTypes.put("FFD8FFE1", "jpg"); // JPEG (jpg)
        mFileTypes.put("FFD8FFE0", "jpg"); // JPEG (jpg)
        mFileTypes.put("89504E47", "png"); // PNG (png)
        mFileTypes.put("47494638", "gif"); // GIF (gif)
        mFileTypes.put("49492A00", "tif"); // TIFF (tif)
        mFileTypes.put("424D380C", "bmp"); // 16 color BMP (bmp)

        mFileTypes.put("25504446", "pdf");
        mFileTypes.put("D0CF11E0", "doc");
        mFileTypes.put("504B0304", "docx");
        mFileTypes.put("52617221", "rar");
        mFileTypes.put("504B0304", "zip");
        mFileTypes.put("1F8B0800", "gz");

        mFileTypes.put("0000001C", "mp4");
        mFileTypes.put("41564920", "avi");
        mFileTypes.put("2E524D46", "rm");
        mFileTypes.put("000001BA", "mpg");
        mFileTypes.put("000001B3", "mpg");
        mFileTypes.put("6D6F6F76", "mov");
        mFileTypes.put("3026B275", "asf");

        // audios
        mFileTypes.put("49443303", "mp3");
        mFileTypes.put("57415645", "wav");
        mFileTypes.put("2321414D", "amr");

    }
    public static final int TYPE_DICT = 0x8;
    public static final int TYPE_VIDEO = 0x9;
    public static final int TYPE_IMAGE = 0xA;
    public static final int TYPE_COMMON_TXT = 0xB;
    public static final int TYPE_AUDIO = 0xC;
    public static final int TYPE_UNKNOWN = 0xD;
    public static final int TYPE_PDF = 0xE;
    public static final int TYPE_COMPRESS = 0xF;
    public static final int TYPE_DOCUMENT = 0x10;
    public static final int TYPE_EXCEL = 0x11;
    public static final int TYPE_PPT = 0x12;
    public static final int TYPE_APK = 0x13;
    public static final int TYPE_DISK = 0x14;

    public static int getFileType(String fileId) {
        // Suffixes match only in all-lowercase or all-uppercase form, so a.Jpg gives TYPE_UNKNOWN;
        // a null id also falls through to TYPE_UNKNOWN.
        if (fileId != null && (fileId.endsWith(".png") || fileId.endsWith(".jpg")
                || fileId.endsWith(".gif") || fileId.endsWith(".bmp") || fileId.endsWith(".tif") || fileId.endsWith(".jpeg")
                || fileId.endsWith(".PNG") || fileId.endsWith(".JPG")
                || fileId.endsWith(".GIF") || fileId.endsWith(".BMP") || fileId.endsWith(".TIF") || fileId.endsWith(".JPEG"))) {
            return TYPE_IMAGE;
        }
        if (fileId != null && (fileId.endsWith(".mp4") || fileId.endsWith(".avi")
                || fileId.endsWith(".rm") || fileId.endsWith(".mpg") || fileId.endsWith(".mov")
                || fileId.endsWith(".asf") || fileId.endsWith(".rmvb") || fileId.endsWith(".mkv")
                || fileId.endsWith(".MP4") || fileId.endsWith(".AVI")
                || fileId.endsWith(".RM") || fileId.endsWith(".MPG") || fileId.endsWith(".MOV")
                || fileId.endsWith(".ASF") || fileId.endsWith(".RMVB") || fileId.endsWith(".MKV"))) {
            return TYPE_VIDEO;
        }
        // Of the type codes declared above, only TYPE_IMAGE, TYPE_VIDEO and TYPE_UNKNOWN are
        // returned by this method.
        return TYPE_UNKNOWN;
    }

    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        // Null or empty arrays give null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF maps a negative byte into 0 to 255. Values below 16 give a single
            // hex digit, so a 0 is added first to keep two digits per byte; for example, 0x0A
            // becomes 0A.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v).toUpperCase(Locale.getDefault());
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    //SD卡是否可读
    public static boolean isSDCardAvailable() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    //可用内部存储空间
    public static long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        // The number of available blocks times the block size gives the free bytes; both are held
        // as long, so the product is computed in long.
        return availableBlocks * blockSize;
    }

    // 总空间内部存储空间
    public static long getTotalInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return totalBlocks * blockSize;
    }

    //可用外部存储空间
    public static long getAvailableExternalMemorySize() {
        if (isSDCardAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;
        } else {
            // -1 marks unmounted external storage and stays distinct from a real zero-byte result.
            return -1;
        }
    }

    //总空间外部存储空间
    public static long getTotalExternalMemorySize() {
        if (isSDCardAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return totalBlocks * blockSize;
        } else {
            return -1;
        }
    }

    //获取文件大小
    public static String getFileSize(long size) {
        DecimalFormat df = new DecimalFormat("#.0");

        // Zero returns 0B at once. Otherwise each unit gets one decimal place from the #.0
        // pattern: 1536 gives 1536 / 1024 = 1.5, shown as 1.5KB, and 500 gives 500.0B. Negative
        // sizes fall into the byte branch.
        if (size != 0) {
            if (size < 1024) {
                return df.format((double) size) + "B";
            } else if (size < 1024 * 1024) {
                return df.format((double) size / 1024) + "KB";
            } else if (size < 1024 * 1024 * 1024) {
                return df.format((double) size / (1024 * 1024)) + "MB";
            } else {
                return df.format((double) size / (1024 * 1024 * 1024)) + "GB";
            }
        } else {
            return "0B";
        }
    }

    // 创建文件
    public static File makeFilePath(String filePath, String fileName) {
        File file = null;
        makeRootDirectory(filePath);
        try {
            // The two parts are joined with no separator, so filePath must end with one, as dir/
            // plus a.txt does.
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Creation failures are only printed and the File is still returned; null comes back only
        // if constructing the File threw.
        return file;
    }

    // 创建目录
    private static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                // mkdir creates only the last directory level, so the parent path must already
                // exist; its result is ignored.
                file.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
