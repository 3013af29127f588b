package com.quarinor.zlapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.UUID;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import org.beyka.tiffbitmapfactory.TiffBitmapFactory;

/**
 * this class holds utility methods when accessing SMB files.
 */
public class SmbUtils {

    private static final String SMB_SCHEME = "smb://";

    private static NtlmPasswordAuthentication createAuth(String username, String password) {
        // The domain is null, so only username and password are sent.
        return new NtlmPasswordAuthentication(null, username, password);
    }

    public static SmbFile createSmbFile(String username, String password, String ip) {
        StringBuffer uri = new StringBuffer(SMB_SCHEME).append(ip);
        SmbFile file = null;
        try {
            file = new SmbFile(uri.toString(), createAuth(username, password));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * create an object that represents the SMB resource at the specified URL.
     */
    public static SmbFile getSmbFile(String uri) {
        StringBuffer sb = new StringBuffer();
        if (uri.startsWith(SMB_SCHEME)) {
            sb.append(uri);
        } else {
            sb.append(SMB_SCHEME).append(uri);
        }
        SmbFile file = null;
        try {
            // Credentials are attached only when encryption is enabled; otherwise the file is
            // built without explicit credentials.
            if (AppPreferences.getInstance().isSmbEncrypt()) {
                file = new SmbFile(sb.toString(), createAuth(AppPreferences.getInstance().getSmbUsername(),
                        AppPreferences.getInstance().getSmbPassword()));
            } else {
                file = new SmbFile(sb.toString());
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return file;
    }
    /**
     * Normalizes like getSmbFile but always authenticates with the caller's credentials, whatever
     * the encryption setting; null on a malformed URL.
     */
    public static SmbFile resolveSmbFile(String username, String password, String uri) {
        StringBuffer sb = new StringBuffer();
        if (uri.startsWith(SMB_SCHEME)) {
            sb.append(uri);
        } else {
            sb.append(SMB_SCHEME).append(uri);
        }
        SmbFile file = null;
        try {
            file = new SmbFile(sb.toString(), createAuth(username, password));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void updateLastModified(String username, String password, String url) {
        StringBuffer sb = new StringBuffer();
        // Unlike getSmbFile, the scheme is always prepended, so url must be passed without it.
        sb.append(SMB_SCHEME).append(url);
        try {
            SmbFile file = new SmbFile(sb.toString(), createAuth(username, password));
            // Sets the remote modification time to this device's clock.
            file.setLastModified(System.currentTimeMillis());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (SmbException e) {
            e.printStackTrace();
        }
    }

    /**
     * delete this file
     */
    public static boolean deleteSmbFile(SmbFile file) {
        boolean result = false;
        try {
            // True whenever delete throws nothing; any exception, not only SmbException, gives
            // false.
            file.delete();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * return the SmbFile contained in the directory.
     */
    public static ArrayList<SmbFile> listSmbFiles(SmbFile file) {

        ArrayList<SmbFile> fileList = new ArrayList<SmbFile>();

        try {
            // A path that is not a directory gives an empty list, while an SmbException gives
            // null, so callers must tell the two apart.
            if (file.isDirectory()) {
                SmbFile[] subFiles = file.listFiles();

                if (file != null) {
                    for (SmbFile subFile : subFiles) {
                        fileList.add(subFile);
                    }
                }
            }
        } catch (SmbException e) {
            e.printStackTrace();
            fileList = null;
        }
        return fileList;
    }

    public static boolean createDirectory(SmbFile file) {
        boolean succeed = false;
        try {
            // True only if mkdir throws nothing.
            file.mkdir();
            succeed = true;
        } catch (SmbException e) {
            e.printStackTrace();
        }
        return succeed;
    }

    /**
     * On an SmbException the answer is false, so false also covers an unreachable share or missing
     * path; isReadable and isFile follow the same rule.
     */
    public static boolean isDirectory(SmbFile file) {
        boolean isDirectory = false;
        try {
            isDirectory = file.isDirectory();
        } catch (SmbException e) {
            e.printStackTrace();
        }
        return isDirectory;
    }

    public static boolean isReadable(SmbFile file) {
        boolean isReadable = false;
        try {
            isReadable = file.canRead();
        } catch (SmbException e) {
            e.printStackTrace();
        }
        return isReadable;
    }

    public static boolean isFile(SmbFile file) {
        boolean isFile = false;
        try {
            isFile = file.isFile();
        } catch (SmbException e) {
            e.printStackTrace();
        }
        return isFile;
    }

    public static String getFileName(String uri) {
        String fileName = "";
        if (uri != null && uri.length() - 1 > uri.lastIndexOf("/")) {
            int index = uri.lastIndexOf("/");
            fileName = uri.substring(index + 1);
        }
        return fileName;
    }

    public static String getLastModifiedText(SmbFile file) {
        String lastModified = "";
        try {
            // Empty string when the timestamp cannot be read; formatting is left to
            // DeviceUtils.formatDateTime.
            long time = file.lastModified();
            lastModified = DeviceUtils.formatDateTime(time);
        } catch (SmbException e) {
            e.printStackTrace();
        }
        return lastModified;
    }

    public static String generateUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * skip may return 0 before the end, so a single read decides: -1 ends with false, and any byte
     * counts as one skipped. With n = 10, skip returning 0 and read returning a byte, n drops to 9
     * and the loop retries.
     */
    public static boolean skipFully(InputStream inputStream, long n) throws IOException {
        boolean skipped = true;
        while (n > 0) {
            long amt = inputStream.skip(n);
            if (amt <= 0 && inputStream.read() == -1) {
                skipped = false;
                break;
            }
            n -= Math.max(amt, 1);
        }
        return skipped;
    }

    /**
     * can this smb file be accessed?
     */
    public static boolean isAccessible(SmbFile file) {
        boolean accessible = false;
        try {
            // exists() asks the server; any exception counts as not accessible.
            accessible = file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return accessible;
    }

    /**
     * load bitmap from smb.
     */
    public static Bitmap loadBitmapFromSmb(SmbFile smbFile) {
        Bitmap bitmap = null;

        // The whole file is copied to a folder on external storage, decoded from that copy, and
        // the copy is deleted; a local file with the same name is deleted first.
        File localFile = new File(Environment.getExternalStorageDirectory() + "/my example router/");
        if (!localFile.exists()) {
            localFile.mkdir();
        }
        localFile = new File(Environment.getExternalStorageDirectory() + "/my example router/" +smbFile.getName());

        try {
            if (localFile.exists()) {
                localFile.delete();
            }
            localFile.createNewFile();

            SmbFileInputStream is = new SmbFileInputStream(smbFile);
            FileOutputStream outputStream = new FileOutputStream(Environment.getExternalStorageDirectory() + "/my example router/" + smbFile.getName());
            // Copies in chunks of up to 32 KiB.
            byte[] buffer = new byte[32 * 1024];
            int readLength;
            while ((readLength = is.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readLength);
            }
            // Decoding starts only after the copy loop, so the complete file is on disk; an
            // IOException anywhere gives null.
            bitmap = BitmapFactory.decodeFile(localFile.getPath());

            is.close();
            outputStream.close();

            localFile.delete();

        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Copies the file locally in the same way as loadBitmapFromSmb, then decodes the copy with
     * TiffBitmapFactory.
     */
    public static Bitmap loadTiffBitmap(SmbFile smbFile) {
        smbFile.getContentLength();

        Bitmap bitmap = null;

        File localFile = new File(Environment.getExternalStorageDirectory() + "/my example router/");
        if (!localFile.exists()) {
            localFile.mkdir();
        }
        localFile = new File(Environment.getExternalStorageDirectory() + "/my example router/" +smbFile.getName());

        try {
            if (localFile.exists()) {
                localFile.delete();
            }
            localFile.createNewFile();

            SmbFileInputStream is = new SmbFileInputStream(smbFile);
            FileOutputStream outputStream = new FileOutputStream(Environment.getExternalStorageDirectory() + "/my example router/" +smbFile.getName());
            byte[] buffer = new byte[32 * 1024];
            int readLength;
            while ((readLength = is.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readLength);
            }
            bitmap = TiffBitmapFactory.decodeFile(localFile);

            // When the TIFF decoder returns null, the remote file is opened again and decoded by
            // BitmapFactory, so images that are not TIFF can still load.
            if (bitmap == null) {
                SmbFileInputStream retryStream = new SmbFileInputStream(smbFile);
                BufferedInputStream bis = new BufferedInputStream(retryStream);
                bitmap = BitmapFactory.decodeStream(retryStream);
                bis.close();
                retryStream.close();
            }

            is.close();
            outputStream.close();

            localFile.delete();

        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }

        return bitmap;
    }

    public static pl.droidsonroids.gif.GifDrawable loadGif(SmbFile smbFile) {
        smbFile.getContentLength();

        pl.droidsonroids.gif.GifDrawable gif = null;

        try {

            SmbFileInputStream is = new SmbFileInputStream(smbFile);
            BufferedInputStream bis = new BufferedInputStream(is);
            // The drawable reads from a buffered SMB stream; any exception gives null.
            gif = new pl.droidsonroids.gif.GifDrawable(bis);

            is.close();

        } catch (Exception e) {
            e.printStackTrace();
            gif = null;
        }

        return gif;
    }

    /**
     * format a file size which displays in formats of <b>0B, 100B, 1KB, 1MB, 1GB</b>
     */
    public static String formatSize(SmbFile file) {
        long bytes = 0;

        try {
            // If the length cannot be read, bytes stays 0 and the result is "0B".
            bytes = file.length();
        } catch (SmbException e) {
            e.printStackTrace();
        }

        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;
        // "#.0" always prints one decimal: 512 bytes gives "512.0B" and 1536 gives "1.5KB"; zero
        // is handled separately as "0B".
        DecimalFormat timeDecimalFormat = new DecimalFormat("#.0");
        if (bytes == 0) {
            return "0B";
        } else if (bytes < kb) {
            return timeDecimalFormat.format(bytes) + "B";
        } else if (bytes < mb) {
            return timeDecimalFormat.format(bytes / (kb * 1.0)) + "KB";
        } else if (bytes < gb) {
            return timeDecimalFormat.format(bytes / (mb * 1.0)) + "MB";
        } else {
            return timeDecimalFormat.format(bytes / (gb * 1.0)) + "GB";
        }
    }

    public static boolean canOpen(SmbFile smbFile) {
        boolean canOpen = false;
        try {
            // Opens the file for appending and closes it at once, testing access without writing
            // bytes; true only if both steps throw nothing.
            new SmbFileOutputStream(smbFile, true).close();
            canOpen = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return canOpen;
    }

    public static long getLength(SmbFile smbFile) {
        long fileLength = 0;
        try {
            // 0 on failure, which cannot be told apart from an empty file.
            fileLength = smbFile.length();
        } catch (SmbException e) {
            e.printStackTrace();
        }
        return fileLength;
    }

}
