/*
 * Sends request results to a ResponseListener on the main thread by posting Runnables to a Handler
 * bound to the main Looper, from whatever thread makes the call.
 */
package com.quarinor.zlapp.callback;

import android.os.Handler;
import android.os.Looper;

import com.quarinor.zlapp.utils.FileLogger;

public class ResponseDispatcher {

    /**
     * Built when the class loads; because it uses getMainLooper, it can be built on any thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 请求成功，投递执行对象
     * 使其在主线程执行
     */
    public static void dispatchSuccess(final Object data, final ResponseListener listener) {
        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                // A null listener drops the result with no log. Null data still reaches onSuccess
                // but is not logged.
                if (listener != null) {
                    if (data != null) {
                        FileLogger.v("=====", "requestOK: " + data.toString());
                    }

                    listener.onSuccess(data);
                }
            }
        });
    }

    /**
     * 请求失败，投递执行对象
     * 使其在主线程执行
     */
    public static void dispatchFailure(final ResponseListener listener, final boolean retryTag) {
        // Logged on the calling thread before the post, while the success log runs on the main
        // thread.
        FileLogger.v("=====", "requestFail");

        mainHandler.post(new Runnable() {

            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailure(retryTag);
                }
            }
        });
    }

}
