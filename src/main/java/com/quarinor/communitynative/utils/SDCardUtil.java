package com.quarinor.communitynative.utils;

import java.io.File;

public class SDCardUtil {

    /** Deletes the file, or the folder with everything in it. */
    public static void deleteFiles(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFiles(child);
            }
        }
        file.delete();
    }
}
