/*
 * Checks for app updates and downloads APK files through one Retrofit client built against a fixed
 * base URL. Both calls subscribe on the RxJava io scheduler and deliver their final results on the
 * Android main thread. The download writes the response body to a file in a map step, so its
 * progress reports run before the main-thread hand-off. The class is a lazily created singleton,
 * so the Retrofit client and service proxy are built once and shared by every caller.
 */
package com.quarinor.zlapp.manager;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.URLUtil;

import com.quarinor.zlapp.models.bussiness.BussinessCheckUpdateModel;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import retrofit.GsonConverterFactory;
import retrofit.RxJavaCallAdapterFactory;

public class AppVersionManager {
    Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final String TAG = "FXAppVersionManager";
    private static final String BASE_URL = "https://routerapp.example/Service/App/";
    /**
     * Ends with a separator, so appending a bare file name yields a full path; it is computed
     * once, when the class loads.
     */
    private static final String APK_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "ZLApp" + File.separator + "Apk" + File.separator;
    private retrofit.Retrofit retrofit = null;
    private AppUpdateService service = null;
    /**
     * Progress carries cumulative bytes written and the body's declared length; success passes the
     * full path of the saved file.
     */
    public interface DownloadCallback {
        void onProgress(long readCount, long length);
        void onDownloadFail();
        void onDownloadSuccess(String fileName);
    }

    public interface UpdateCallback {
        /**
         * Receives the parsed response, or null when the request fails.
         */
        void onCheckUpdateResult(Object object);
    }

    private static AppVersionManager instance = null;

    private AppVersionManager() {
        super();
      // Gson turns JSON replies into model objects, and the Rx call adapter lets the service
      // methods return Observables.
      retrofit = new retrofit.Retrofit.Builder().baseUrl(BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        service = retrofit.create(AppUpdateService.class);
    }

    public static AppVersionManager getInstance() {
        if (null == instance) {
            synchronized (AppVersionManager.class) {
                if (null == instance) {
                    instance = new AppVersionManager();
                }
            }
        }

        return instance;
    }

    /**
     * Hands the single response or the failure to the callback on the main thread; with a null
     * callback both outcomes are silent.
     */
    public void checkUpdate(final String channel, final String verCode, final UpdateCallback callback) {
        service.checkUpdate("YOUR_APP_ID", verCode, channel)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Object>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (null != callback) {
                            callback.onCheckUpdateResult(null);
                        }
                    }

                    @Override
                    public void onNext(Object object) {
                        notifyResult((BussinessCheckUpdateModel.Response) object);
                    }

                    public void notifyResult(BussinessCheckUpdateModel.Response response) {
                        if (null != callback) {
                            callback.onCheckUpdateResult(response);
                        }
                    }
                });
    }

    /**
     * The file name comes from URLUtil.guessFileName applied to the URL alone. For example, a URL
     * ending in /app-release.apk is saved as APK_DIR plus app-release.apk, replacing any earlier
     * file with that name.
     */
    public void downloadApk(final String url, final DownloadCallback callback) {
        service.downloadFile(url)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new rx.functions.Func1<ResponseBody, Boolean>() {
                    @Override
                    public Boolean call(ResponseBody body) {
                        // Runs on the thread that emits the response, before observeOn, so file
                        // writing and onProgress calls stay off the main thread.
                        return writeResponseToFile(URLUtil.guessFileName(url,
                                null, null), body, callback);
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "Download Fail");
                        // Covers network errors and exceptions thrown from the map step; unlike
                        // checkUpdate, this callback is used without a null check.
                        callback.onDownloadFail();
                    }

                    @Override
                    public void onNext(Boolean result) {
                        handleResult(result);
                    }

                    public void handleResult(Boolean result) {
                        if (result == true) {
                            // Recomputes the same guessed name as the map step, so the reported
                            // path is the file that was just written.
                            callback.onDownloadSuccess(APK_DIR + URLUtil.guessFileName(url, null, null));
                            Log.d(TAG, "Download Success");
                        } else {
                            Log.d(TAG, "Download Fail");
                            callback.onDownloadFail();
                        }
                    }
                });
    }

    /**
     * Returns true only when the whole stream was copied; any IOException, including one thrown
     * while closing the streams, yields false.
     */
    private boolean writeResponseToFile(String filename, ResponseBody body, DownloadCallback callback) {
        try {
            File file = new File(APK_DIR);
            if (!file.exists()) {
                file.mkdirs();
            }
            File futureStudioIconFile = new File(file, filename);
            // Any earlier copy is deleted and an empty file is created before writing starts.
            if (futureStudioIconFile.exists()) {
                futureStudioIconFile.delete();
            }
            futureStudioIconFile.createNewFile();
            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                // The buffer is 64 KiB; a read may fill only part of it, so only the first read
                // bytes are written each time.
                byte[] fileReader = new byte[65536];

                // This is -1 when the length is unknown, and progress reports then carry -1 as the
                // total.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(futureStudioIconFile);

                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }
                    outputStream.write(fileReader, 0, read);

                    // Example: a 150000-byte body read in chunks of 65536, 65536 and 18928 gives
                    // progress calls with 65536, 131072 and 150000.
                    fileSizeDownloaded += read;

                    Log.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);
                    Log.d(TAG, Thread.currentThread().getName() + Thread.currentThread().getId());
                    callback.onProgress(fileSizeDownloaded, fileSize);
                }

                outputStream.flush();

                return true;
            } catch (IOException e) {
                return false;
            } finally {
                // Both streams are closed on success and on failure. An exception from close
                // reaches the outer catch, which turns even a completed copy into false.
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }
}
