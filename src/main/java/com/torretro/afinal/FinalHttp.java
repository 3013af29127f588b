/*
 * Sends POST requests on a shared pool of three worker threads and reports each outcome on the
 * main thread through an HttpCallback. post and upload only decide how the body is written;
 * execute opens the connection, applies the timeouts, writes the body, then checks the status. A
 * non-2xx reply goes to onFailure with the status and the error text, and a 2xx reply body is read
 * as UTF-8 text while progress is forwarded, then passed to onSuccess. An IOException goes to
 * onFailure with status 0. Every outcome is queued through the private post helper, so onFinish
 * always runs right after onSuccess or onFailure.
 */
package com.torretro.afinal;

import android.os.Handler;
import android.os.Looper;

import com.torretro.afinal.http.HttpCallback;
import com.torretro.afinal.http.RequestParams;
import com.torretro.afinal.http.download.ProgressListener;
import com.torretro.afinal.http.download.StringDownloader;

import org.apache.http.HttpEntity;
import org.apache.http.entity.BasicHttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A small asynchronous HTTP client: each request runs on a worker thread, and its callback is
 * called on the main thread with the reply body as text (UTF-8).
 */
public class FinalHttp {

    /**
     * Static, so all instances share these three threads; any further requests wait in the queue
     * until a thread is free.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    /**
     * Bound to the main looper, so everything posted here runs on the UI thread in the order it
     * was posted.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Used for both the connect and the read timeout, in milliseconds.
     */
    private int timeout = 15000;

    /**
     * POSTs the entity with the given content type.
     */
    public void post(final String url, final HttpEntity entity, final String contentType, final HttpCallback<String> callback) {
        execute(url, callback, new Body() {
            @Override
            public void write(HttpURLConnection connection) throws IOException {
                // The header is set before the output stream is opened, because HttpURLConnection
                // rejects new request properties once it has connected.
                connection.setRequestProperty("Content-Type", contentType);
                OutputStream out = connection.getOutputStream();
                // A null entity sends an empty body, still with the given content type.
                if (entity != null) {
                    entity.writeTo(out);
                }
                out.close();
            }
        });
    }

    /**
     * POSTs the params as multipart/form-data.
     */
    public void upload(final String url, final RequestParams params, final HttpCallback<String> callback) {
        execute(url, callback, new Body() {
            @Override
            public void write(HttpURLConnection connection) throws IOException {
                // A random boundary per request, so it is very unlikely to occur inside a field
                // value or a file.
                String boundary = "----afinal" + UUID.randomUUID().toString().replace("-", "");
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                OutputStream out = connection.getOutputStream();
                // Fields are written before files, each group in put order. For example, field "a"
                // = "1" is sent as "--" + boundary, then the Content-Disposition line, a blank
                // line, "1" and CRLF.
                for (Map.Entry<String, String> field : params.fields.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
                            + "\"\r\n\r\n" + field.getValue() + "\r\n").getBytes("UTF-8"));
                }
                // Each file part declares a generic binary content type and carries the file's own
                // name, and its bytes are streamed in chunks rather than loaded whole.
                for (Map.Entry<String, java.io.File> file : params.files.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey()
                            + "\"; filename=\"" + file.getValue().getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    InputStream in = new FileInputStream(file.getValue());
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                    in.close();
                    out.write("\r\n".getBytes("UTF-8"));
                }
                // The closing boundary, with two trailing dashes, ends the multipart body.
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
                out.close();
            }
        });
    }

    private interface Body {
        void write(HttpURLConnection connection) throws IOException;
    }

    private void execute(final String url, final HttpCallback<String> callback, final Body body) {
        // Runs on the caller's thread before the request is queued, so it always comes before any
        // other callback.
        callback.onStart();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(timeout);
                    connection.setReadTimeout(timeout);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    body.write(connection);
                    final int status = connection.getResponseCode();
                    // Only a 2xx status is treated as success: 204 gives 2 and succeeds, while 404
                    // gives 4 and fails.
                    if (status / 100 != 2) {
                        InputStream err = connection.getErrorStream();
                        // Uses the server's error body when it sent one, and otherwise the status
                        // line's message.
                        final String message = err == null ? connection.getResponseMessage() : read(err);
                        post(callback, new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure(new IOException("HTTP " + status), status, message);
                            }
                        });
                        return;
                    }
                    BasicHttpEntity entity = new BasicHttpEntity();
                    entity.setContent(connection.getInputStream());
                    entity.setContentLength(connection.getContentLength());
                    // Progress callbacks and the success callback go through the same main-thread
                    // handler, so every progress update posted while reading runs before
                    // onSuccess.
                    final String text = (String) new StringDownloader().downloadToString(entity, new ProgressListener() {
                        @Override
                        public void onProgress(final long count, final long current, boolean done) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(count, current);
                                }
                            });
                        }
                    }, "UTF-8");
                    post(callback, new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(text);
                        }
                    });
                } catch (final IOException e) {
                    post(callback, new Runnable() {
                        @Override
                        public void run() {
                            // 0 in place of a status marks a failure where no HTTP status was
                            // read.
                            callback.onFailure(e, 0, e.getMessage());
                        }
                    });
                } finally {
                    if (connection != null) {
                        // Runs on every path, including the early return for a failed status.
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Runs the outcome, then onFinish, on the main thread.
     */
    private void post(final HttpCallback<String> callback, final Runnable outcome) {
        // Wrapping the outcome and onFinish in one runnable keeps them back to back on the main
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                outcome.run();
                callback.onFinish();
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        // Decodes the collected bytes as UTF-8 only once the stream has ended, so a multi-byte
        // character split across two chunks is still read correctly.
        return out.toString("UTF-8");
    }
}
