/*
 * Download callback for OkHttpUtils that streams a response body into a given directory and file
 * name while reporting progress. The library calls parseNetworkResponse, which runs saveFile;
 * onResponse forwards the saved file to onFileSaved, which subclasses override along with
 * onProgress and onError, all empty here.
 */
package com.quarinor.phicloud.backup;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

public abstract class ProgressFileCallBack extends FileCallBack {

    /**
     * Kept here because saveFile builds the target file from them itself.
     */
    private String directory;
    private String fileName;

    @Override
    public void onResponse(File response, int id) {
        onFileSaved(response, id);
    }

    /**
     * total is the byte count of the file so far, speed the bytes per millisecond since the
     * previous report.
     */
    public void onProgress(long total, long speed, int id) {

    }

    public ProgressFileCallBack(String destFileDir, String destFileName) {
        super(destFileDir, destFileName);
        directory = destFileDir;
        fileName = destFileName;
    }

    @Override
    public void onError(Call call, Exception e, int id) {

    }

    @Override
    public File parseNetworkResponse(Response response, int id) throws Exception {
        return saveFile(response, id);
    }

    public void onFileSaved(File response, int id) {

    }

    @Override
    public File saveFile(Response response, final int id) throws IOException {


        InputStream is = null;
        byte[] buf = new byte[8196];
        int len = 0;
        FileOutputStream fos = null;
        try {
            is = response.body().byteStream();

            File dir = new File(directory);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, fileName);
            long sum = 0;
            // The count starts from bytes already on disk and the stream appends, so a 500-byte
            // file plus a 1000-byte body ends with total 1500.
            sum += file.length();

            fos = new FileOutputStream(file, true);

            long lastTime = 0;
            long lastSzie = 0;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;

                final long total = sum;

                long now = System.currentTimeMillis();

                // report progress at most once a second
                if ((now - lastTime >= 1000)) {
                    // On the first chunk lastTime is 0, so a report fires at once and its speed
                    // divides by the full epoch time, giving about 0.
                    final long speed = (total - lastSzie) / (now - lastTime);
                    // Progress runs through the library's delivery executor, not on the thread
                    // reading the body.
                    OkHttpUtils.getInstance().getDelivery().execute(new Runnable() {
                        @Override
                        public void run() {
                            onProgress(total, speed, id);
                        }
                    });
                    lastTime = System.currentTimeMillis();
                    lastSzie = total;
                }
            }

            fos.flush();
            return file;

        } finally {
            // Closing errors are swallowed, but a read or write failure still leaves saveFile by
            // throwing.
            try {
                response.body().close();
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {

            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {

                }
            }
        }
    }

}
