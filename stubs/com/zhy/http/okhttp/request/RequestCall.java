/*
 * Stand-in for okhttputils (not served on Maven Central): one built request, sent asynchronously
 * through the shared okhttp3 client; the callback gets its results on the main thread.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private final int id;
    private long readTimeOut;
    private long writeTimeOut;
    private final Exception buildError;
    private Call call;

    public RequestCall(Request request, int id) {
        this.request = request;
        this.id = id;
        this.buildError = null;
    }

    /** A call whose request could not be built: execute reports the error. */
    public RequestCall(Exception buildError, int id) {
        this.request = null;
        this.id = id;
        this.buildError = buildError;
    }

    public RequestCall readTimeOut(long millis) {
        readTimeOut = millis;
        return this;
    }

    public RequestCall writeTimeOut(long millis) {
        writeTimeOut = millis;
        return this;
    }

    public Call getCall() {
        return call;
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * A null callback is not swapped for a default here as okhttputils does, so it fails as soon
     * as it is used.
     */
    public <T> void execute(final Callback<T> callback) {
        if (buildError != null) {
            fail(OkHttpUtils.getInstance().getDelivery(), callback, null, buildError);
            return;
        }
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        if (readTimeOut > 0 || writeTimeOut > 0) {
            OkHttpClient.Builder b = client.newBuilder();
            if (readTimeOut > 0) {
                b.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
            }
            if (writeTimeOut > 0) {
                b.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
            }
            client = b.build();
        }
        final Executor delivery = OkHttpUtils.getInstance().getDelivery();
        call = client.newCall(request);
        // okhttputils calls onBefore directly on the thread that calls execute, while this stub
        // posts it to the main thread, so a call made from the main thread sees onBefore only
        // after execute returns.
        delivery.execute(new Runnable() {
            @Override
            public void run() {
                callback.onBefore(request, id);
            }
        });
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(delivery, callback, c, e);
            }

            @Override
            public void onResponse(final Call c, Response response) {
                try {
                    if (c.isCanceled()) {
                        fail(delivery, callback, c, new IOException("Canceled!"));
                        return;
                    }
                    if (!response.isSuccessful()) {
                        fail(delivery, callback, c, new IOException("request failed , reponse's code is : " + response.code()));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, id);
                    delivery.execute(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                            callback.onAfter(id);
                        }
                    });
                } catch (Exception e) {
                    fail(delivery, callback, c, e);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    private <T> void fail(Executor delivery, final Callback<T> callback, final Call c, final Exception e) {
        delivery.execute(new Runnable() {
            @Override
            public void run() {
                callback.onError(c, e, id);
                callback.onAfter(id);
            }
        });
    }
}
