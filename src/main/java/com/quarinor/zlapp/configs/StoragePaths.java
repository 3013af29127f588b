/*
 * Builds the app's storage paths under a fixed folder on external storage and totals the size of
 * its temp tree. Each subfolder getter appends to getTempDir and creates the folder through
 * ensureDir, while getBaseDir and getTempDir only build strings.
 */
package com.quarinor.zlapp.configs;

import com.quarinor.zlapp.utils.FileUtil;

import java.io.File;

public class StoragePaths {

    protected static String getBaseDir() {
        String sdRoot = FileUtil.getExternalStoragePath();
        return sdRoot + "/Quarinor/FXLY/";
    }

    public static String getTempDir() {
        return getBaseDir() + "temp/";
    }

    public static String getImageCacheDir() {
        return ensureDir(getTempDir() + "image_cache/");
    }

    public static String getAppsDir() {
        return ensureDir(getTempDir() + "apps/");
    }

    /**
     * Returns the path whether or not creation worked; failures are only printed, so callers may
     * get a folder that does not exist.
     */
    static String ensureDir(String path) {
        try {
            File f = new File(path);
            if (!f.exists()) {
                f.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public static String getWebDir() {
        return ensureDir(getTempDir() + "web/");
    }

    public static String getDownloadDir() {
        return ensureDir(getTempDir() + "download/");
    }

    /**
     * 获取APP缓存大小
     */
    public static long getCacheSize() {
        long cacheSize = 0;
        // Covers every subfolder the getters create, since all of them sit under the temp folder.
        cacheSize += computeSize(new File(StoragePaths.getTempDir()));
        return cacheSize;
    }

    /**
     * 递归方式 计算文件的大小
     */
    public static long computeSize(File file) {
        long size = 0;
        // Only file lengths are added. A missing path counts as 0 because File.length returns 0
        // for it, and a folder whose listFiles returns null also adds nothing.
        if (file.isDirectory()) {
            File[] fileList = file.listFiles();
            if (fileList != null) {
                for (File childFile : fileList) {
                    size += computeSize(childFile);
                }
            }
        } else {
            size = file.length();
        }
        return size;
    }
}
