/*
 * Keeps byte records as files in one directory, each file named by the URL-safe Base64 form of its
 * key, and serves as the resume recorder ContactFileAction gives the Qiniu upload manager. set
 * overwrites a record, get returns null for a missing, stale, empty or unreadable record and
 * deletes stale ones, and del removes the file.
 */
package com.quarinor.phicloud.backup;

import com.qiniu.android.storage.Recorder;
import com.qiniu.android.utils.UrlSafeBase64;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public final class LocalFileRecorder implements KeyValueStore, Recorder {

    public String directory;

    /**
     * Creates the directory when missing; throws if it can't be created or the path is an ordinary
     * file.
     */
    public LocalFileRecorder(String directory) throws IOException {
        this.directory = directory;
        File d = new File(directory);
        if (!d.exists()) {
            if (!d.mkdirs()) {
                throw new IOException("");
            }
        } else if (!d.isDirectory()) {
            throw new IOException("");
        }
    }


    @Override
    public void set(String key, byte[] data) {
        String name = UrlSafeBase64.encodeToString(key);
        File f = new File(directory, name);
        if (f.exists()) {
        }
        FileOutputStream fos = null;
        try {
            // Opened without append, so an existing record is replaced; write errors are only
            // printed.
            fos = new FileOutputStream(f);
            fos.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (fos != null) {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public byte[] get(String key) {
        byte[] data = null;
        String name = UrlSafeBase64.encodeToString(key);
        File f = new File(directory, name);
        if (f.exists()) {
            FileInputStream fis = null;
            int read = 0;
            try {
                // Stale records are deleted on read and treated as absent.
                if (isExpired(f)) {
                    f.delete();
                    return data;
                }
                data = new byte[(int) f.length()];
                fis = new FileInputStream(f);
                read = fis.read(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // read stays 0 when the file is empty or opening it failed, and both cases return
            // null.
            if (read == 0) {
                data = null;
            }
        }
        return data;
    }

    // records older than two days are stale
    private boolean isExpired(File file) {
        long lastTime = file.lastModified();
        long now = new Date().getTime();
        return lastTime + 172800000 < now;
    }

    @Override
    public void del(String key) {
        String name = UrlSafeBase64.encodeToString(key);
        File f = new File(directory, name);
        // Deleting an absent record does nothing; the result of delete is ignored.
        f.delete();
    }
}
