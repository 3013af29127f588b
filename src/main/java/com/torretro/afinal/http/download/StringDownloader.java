/*
 * Reads an HTTP entity's whole body into memory and decodes it in the given charset, calling the
 * optional listener after each chunk read and once more with done set to true. A null entity
 * returns null and makes no listener calls.
 */
package com.torretro.afinal.http.download;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;

/**
 * 字符串下载器
 * 
 * 
 */
public class StringDownloader {

    /**
     * 下载字符串
     * 
     * @param entity      下载实体
     * @param listener    下载监听器
     * @param charsetName 编码
     * @return 下载的字符串
     * @throws java.io.IOException
     */
    public Object downloadToString(HttpEntity entity, ProgressListener listener, String charsetName) throws IOException {
        String result = null;

        if (entity != null) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            InputStream inputStream;
            byte[] buffer = new byte[1024];
            int len;
            // A negative length, which the entity reports when the size is unknown, is passed to
            // the listener unchanged as the total.
            long total = entity.getContentLength();
            long current = 0;
            inputStream = entity.getContent();
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
                current += len;
                if (listener != null) {
                    listener.onProgress(total, current, false);
                }
            }
            if (listener != null)
                listener.onProgress(total, current, true);

            byte[] resultBuffer = outputStream.toByteArray();
            outputStream.close();
            inputStream.close();
            // Decoding happens only after the full body is buffered, so a multi-byte character
            // split across two reads still decodes correctly.
            result = new String(resultBuffer, charsetName);
        }

        return result;
    }

}
