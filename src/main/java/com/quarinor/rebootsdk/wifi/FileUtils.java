/*
 * Static helpers for files and storage. They classify a file into one of the TYPE_ codes by its
 * name suffix, read the first four bytes of a file as an uppercase hex string, and append text to
 * a file. They also query and format the free and total size of the internal data partition and of
 * external storage. getFileType delegates to getFileTypeCode after catching directories, and
 * readFileHeaderHex relies on bytesToHex, whose output has the same form as the HEADER_EXTENSIONS
 * keys; the size getters return bytes that formatSize turns into short text with a unit.
 */
package com.quarinor.rebootsdk.wifi;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * Utils.
 *
 */
public class FileUtils {

    /**
     * 壹：以下是由后缀判断文件类型.
     */
    /**
     * 文件夹.
     */
    public static final int TYPE_DIRECTORY = 8;
    /**
     * 视频类型.
     */
    public static final int TYPE_VIDEO = 9;
    /**
     * 图片类型.
     */
    public static final int TYPE_IMAGE = 10;
    /**
     * 代码 11.
     */
    public static final int TYPE_CODE_11 = 11;
    /**
     * 音频后缀归入此类型.
     */
    public static final int TYPE_TEXT = 12;
    /**
     * 无法归类的后缀归入此类型.
     */
    public static final int TYPE_DOCUMENT = 13;
    /**
     * 代码 14.
     */
    public static final int TYPE_CODE_14 = 14;
    /**
     * 压缩包.
     */
    public static final int TYPE_ARCHIVE =  15;
    /**
     * office文档及文本后缀归入此类型.
     */
    public static final int TYPE_AUDIO =  16;
    /**
     * 代码 17.
     */
    public static final int TYPE_CODE_17 = 17;
    /**
     * 代码 18.
     */
    public static final int TYPE_CODE_18 = 18;
    /**
     * apk类型.
     */
    public static final int TYPE_APK = 19;
    /**
     * 代码 20.
     */
    public static final int TYPE_CODE_20 = 20;

    /**
     * 壹：以下是由文件头判断文件类型.
     */
    /**
     * The constant HEADER_EXTENSIONS.
     */
    public static final HashMap<String, String> HEADER_EXTENSIONS;

    /**
     * 追加文件内容，未判断文件父级文件夹.
     *
     * @param filePath 路径
     * @param content  内容
     */
    public static void appendText(String filePath, final String content) {

        FileOutputStream fos = null;
        // Opening with append set to true adds content after any existing bytes and creates the
        // file if it is absent, but its parent folder must already exist.
        try {
            // 以追加方式打开文件输出流
            fos = new FileOutputStream(new File(filePath), true);
            // getBytes() encodes with the platform default charset; an IOException from opening or
            // writing is printed and not passed to the caller.
            fos.write(content.getBytes());
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 通过文件名，把文件归类在type里面.
     *
     * @param fileName the file name
     * @return file type code
     */
    public static int getFileTypeCode(String fileName) {
        // The name is lowercased first, so the suffix tests match any case: "Photo.JPG" becomes
        // "photo.jpg" and returns TYPE_IMAGE (10). A null name throws NullPointerException here.
        String fileTypeString = fileName.toLowerCase();
        // Branch order decides overlaps: ".asf" is in both the video list and the later audio
        // list, and because video is tested first, "clip.asf" returns TYPE_VIDEO (9).
        if (fileTypeString != null && (fileTypeString.endsWith(".png")
                || fileTypeString.endsWith(".jpg")
                || fileTypeString.endsWith(".gif")
                || fileTypeString.endsWith(".bmp")
                || fileTypeString.endsWith(".tif")
                || fileTypeString.endsWith(".jpeg")
                || fileTypeString.endsWith(".PNG")
                || fileTypeString.endsWith(".JPG")
                || fileTypeString.endsWith(".GIF")
                || fileTypeString.endsWith(".BMP")
                || fileTypeString.endsWith(".TIF")
                || fileTypeString.endsWith(".JPEG"))) {
            return TYPE_IMAGE;
        } else if (fileTypeString != null && (fileTypeString.endsWith(".mp4")
                || fileTypeString.endsWith(".avi")
                || fileTypeString.endsWith(".rm")
                || fileTypeString.endsWith(".mpg")
                || fileTypeString.endsWith(".mov")
                || fileTypeString.endsWith(".asf")
                || fileTypeString.endsWith(".rmvb")
                || fileTypeString.endsWith(".mkv")
                || fileTypeString.endsWith(".MP4")
                || fileTypeString.endsWith(".AVI")
                || fileTypeString.endsWith(".RM")
                || fileTypeString.endsWith(".MPG")
                || fileTypeString.endsWith(".MOV")
                || fileTypeString.endsWith(".ASF")
                || fileTypeString.endsWith(".RMVB")
                || fileTypeString.endsWith(".MKV"))) {
            return TYPE_VIDEO;
        } else {
            if (fileTypeString.endsWith(".doc")
                    || fileTypeString.endsWith(".docx")
                    || fileTypeString.endsWith(".xls")
                    || fileTypeString.endsWith(".xlsx")
                    || fileTypeString.endsWith(".ppt")
                    || fileTypeString.endsWith(".pptx")
                    || fileTypeString.endsWith(".dotx")
                    || fileTypeString.endsWith(".dot")
                    || fileTypeString.endsWith(".pdf")
                    || fileTypeString.endsWith(".txt")) {
                return TYPE_AUDIO;
            } else if (fileTypeString.endsWith(".cd")
                    || fileTypeString.endsWith(".ogg")
                    || fileTypeString.endsWith(".mp3")
                    || fileTypeString.endsWith(".asf")
                    || fileTypeString.endsWith(".wma")
                    || fileTypeString.endsWith(".wav")
                    || fileTypeString.endsWith(".mp3pro")
                    || fileTypeString.endsWith(".real")
                    || fileTypeString.endsWith(".ape")
                    || fileTypeString.endsWith(".module")
                    || fileTypeString.endsWith(".midi")
                    || fileTypeString.endsWith(".vq")) {
                return TYPE_TEXT;
            } else if (fileTypeString.endsWith(".apk")) {
                return TYPE_APK;
            } else if (fileTypeString.endsWith(".zip")
                    || fileTypeString.endsWith(".rar")) {
                return TYPE_ARCHIVE;
            }
        }

        // Reached for any name that matches no listed suffix, including names without a dot, so
        // "README" returns TYPE_DOCUMENT (13).
        return TYPE_DOCUMENT;
    }

    /**
     * 通过文件对象，把文件归类在type里面.
     *
     * @param file 抽象文件
     * @return file type
     */
    public static int getFileType(File file) {
        // A null file returns -1, which is not one of the TYPE_ codes.
        if (file != null && file.getPath() != null) {
            // Directories are caught before the suffix test, so a folder named "photos.zip"
            // returns TYPE_DIRECTORY (8) and not TYPE_ARCHIVE.
            if (file.isDirectory()) {
                return TYPE_DIRECTORY;
            }
            // The full path is passed on, which works because only its ending is tested.
            return getFileTypeCode(file.getPath());
        }
        return -1;
    }

    /**
     * 读取文件头的内容，以十六进制返回.
     *
     * @param filePath 路径
     * @return the string 文件头
     */
    public static String readFileHeaderHex(String filePath) {
        FileInputStream fileInputStream = null;
        String fileHead = null;

        try {
            fileInputStream = new FileInputStream(filePath);
            byte[] buffer = new byte[4];
            // A single read fills the four-byte buffer; if the file is shorter, the untouched
            // entries stay zero and still appear as "00" in the result.
            fileInputStream.read(buffer, 0, buffer.length);
            fileHead = bytesToHex(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {

            // The finally block closes the stream whether or not the read succeeded; the null
            // check covers the case where opening failed.
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        // Returns null when opening or reading threw; otherwise eight hex characters, the same
        // form as the HEADER_EXTENSIONS keys.
        return fileHead;
    }

    /**
     * 字符转16进制字符串.
     *
     * @param bytes the bytes
     * @return string
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        String stmp = null;
        if (bytes != null && bytes.length > 0) {
            for (int i = 0; i < bytes.length; i++) {
                // The mask turns the signed byte into 0..255 before formatting, so a byte of -1
                // becomes "FF" and not "FFFFFFFF".
                stmp = Integer.toHexString(bytes[i] & 0xFF)
                        .toUpperCase(Locale.getDefault());
                // One-digit values get a leading zero so each byte takes exactly two characters:
                // 10 gives "a", uppercased to "A", then "0A".
                if (stmp.length() < 2) {
                    builder.append(0);
                }
                builder.append(stmp);
            }
            stmp = builder.toString();
        }
        // For a null or empty array, stmp is never assigned and null is returned.
        return stmp;
    }

    /**
     * 判断SD卡是否挂载.
     *
     * @return boolean
     */
    public static boolean isExternalStorageMounted() {
        // Any state other than MEDIA_MOUNTED, including a read-only mount, gives false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取手机内部存储的可用空间.
     *
     * @return available internal size
     */
    public static long getAvailableInternalSize() {
        // 把数据目录作为分区容器
        File path = Environment.getDataDirectory();
        // StatFs describes the file system that holds the data directory; the byte size is the
        // block count times the block size.
        StatFs stat = new StatFs(path.getPath());
        // 获取分区块的大小
        long blockSize = stat.getBlockSize();
        // 系统可用空间的大小
        return stat.getAvailableBlocks() * blockSize;
    }

    /**
     * The 取得内部存储大小.
     *
     * @return total internal size
     */
    public static long getTotalInternalSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        return stat.getBlockCount() * blockSize;
    }

    /**
     * 获取手机外部存储的可用空间.
     *
     * @return available external size
     */
    public static long getAvailableExternalSize() {
        // When external storage is not mounted, -1 is returned instead of a size;
        // getTotalExternalSize does the same.
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            // The block count is an int, but multiplying it by the long blockSize makes the
            // product long, so large partitions do not overflow.
            return stat.getAvailableBlocks() * blockSize;
        }
        return -1;
    }

    /**
     * 获取手机外部全部存储的空间.
     *
     * @return total external size
     */
    public static long getTotalExternalSize() {
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            return stat.getBlockCount() * blockSize;
        }
        return -1;
    }

    /**
     * 格式化存储空间大小，传入大小参数，返回合适的计数单位.
     *
     * @param size the size
     * @return format size
     */
    public static String formatSize(long size) {
        String suffix = null;
        DecimalFormat dformat = new DecimalFormat("#.0");
        // Zero is handled on its own because the "#.0" pattern would print it as ".0".
        if (size == 0) {
            return "0B";
        } else if (size < 1024) {
            suffix = "B";
            return dformat.format((double) size) + suffix;
        } else if (size < 1048576) {
            suffix = "KB";
            return dformat.format(((double) size) / 1024) + suffix;
        } else if (size < 1073741824) {
            suffix = "MB";
            return dformat.format(((double) size) / 1048576) + suffix;
        } else {
            // GB is the largest unit, so 5 TB, which is 5 × 1024 GB, comes out as "5120.0GB".
            suffix = "GB";
            return dformat.format(((double) size) / 1073741824) + suffix;
        }

    }

    static {
        // Keys are eight uppercase hex characters, the form readFileHeaderHex returns, and values
        // are extensions without a dot; HashMap.put replaces any earlier value stored under the
        // same key.
        HEADER_EXTENSIONS = new HashMap<>();
        HEADER_EXTENSIONS.put("FFD8FFE1", "jpg");// JPEG (jpg)
        HEADER_EXTENSIONS.put("FFD8FFE0", "jpg");// JPEG (jpg)
        HEADER_EXTENSIONS.put("89504E47", "png");// PNG (png)
        HEADER_EXTENSIONS.put("47494638", "gif");// GIF (gif)
        HEADER_EXTENSIONS.put("49492A00", "tif");// TIFF (tif)
        HEADER_EXTENSIONS.put("424D380C", "bmp");// Windows (bmp)
        HEADER_EXTENSIONS.put("25504446", "pdf");// PDF (pdf)
        HEADER_EXTENSIONS.put("D0CF11E0", "doc");// doc
        HEADER_EXTENSIONS.put("504B0304", "docx");// docx
        HEADER_EXTENSIONS.put("52617221", "rar");// rar
        HEADER_EXTENSIONS.put("504B0304", "zip");// zip
        HEADER_EXTENSIONS.put("1F8B0800", "gz");// gz tar.gz类型文件
        HEADER_EXTENSIONS.put("0000001C", "mp4");// mp4
        HEADER_EXTENSIONS.put("41564920", "avi");// avi
        HEADER_EXTENSIONS.put("2E524D46", "rm");// rm
        HEADER_EXTENSIONS.put("000001BA", "mpg");// mpg
        HEADER_EXTENSIONS.put("000001B3", "mpg");// mpg
        HEADER_EXTENSIONS.put("6D6F6F76", "mov");// mov
        HEADER_EXTENSIONS.put("3026B275", "asf");// asf
        HEADER_EXTENSIONS.put("49443303", "mp3");// mp3
        HEADER_EXTENSIONS.put("57415645", "wav");// wav
        HEADER_EXTENSIONS.put("2321414D", "amr");// amr

    }
}
