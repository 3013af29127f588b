package com.torretro.afinal.http.download;

import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * 文件下载器
 * 
 * 
 */
public class FileDownloader {

    /**
     * Checked before opening the output, before reading, and on every loop pass; setStopped(true)
     * ends the copy at the next check.
     */
    private boolean stopped = false;

    /**
     * 下载文件到磁盘
     * 
     * @param entity       下载实体
     * @param listener     下载监听器
     * @param destFilePath 存储路径
     * @param append       是否断点续传
     * @return 返回下载的文件
     * @throws java.io.IOException
     */
    public Object downloadToFile(HttpEntity entity, ProgressListener listener, String destFilePath, boolean append) throws IOException {
        File file = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        // An empty or all-blank path returns null without touching the disk.
        if (!TextUtils.isEmpty(destFilePath)
                && destFilePath.trim().length() != 0) {
            file = new File(destFilePath);
            if (!file.exists()) {
                file.createNewFile();
            }
        } else {
            return file;
        }

        if (stopped)
            return file;

        long downloadSize = 0;
        try {
            if (append) {
                // With append, bytes already on disk count toward progress, so count is the content
                // length plus the existing size; e.g. 400 bytes on disk and a 600-byte entity give
                // count 1000, starting at 400.
                downloadSize = file.length();
                outputStream = new FileOutputStream(destFilePath, true);
            } else {
                outputStream = new FileOutputStream(destFilePath);
            }

            if (stopped)
                return file;

            inputStream = entity.getContent();
            long length = entity.getContentLength();
            // An unknown length (-1) is read to the end of the stream and passed to the listener
            // as a count of -1, as StringDownloader does.
            long count = length < 0 ? -1 : length + downloadSize;
            if (length >= 0 && downloadSize >= count || stopped)
                return file;

            byte[] buffer = new byte[1024];
            int len;
            while (!stopped && (length < 0 || downloadSize < count) && (len = inputStream.read(buffer, 0, buffer.length)) > 0) {
                outputStream.write(buffer, 0, len);
                downloadSize += len;
                listener.onProgress(count, downloadSize, false);
            }
            // done is reported even when the loop ended because of a stop.
            listener.onProgress(count, downloadSize, true);

            // A stop before count is reached (with an unknown length, any stop) becomes an
            // IOException, raised after the final progress call.
            if (stopped && (length < 0 || downloadSize < count)){
                throw new IOException("user stop download thread");
            }

            return file;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                // A failed close of the input changes nothing on disk, so the download's own result
                // or exception stands.
            } finally {
                if (outputStream != null)
                    outputStream.close();
            }
        }
    }

    public void setStopped(boolean stopped) {
        this.stopped = stopped;
    }

    public boolean isStopped() {
        return stopped;
    }
}
