/*
 * Sends game payment requests to a remote pay service through a Retrofit interface and passes each
 * reply to the caller's callback. The private constructor builds the Retrofit client once, with
 * Gson conversion and RxJava call adaptation, and both request methods reuse it through the single
 * lazily created instance. Each request serializes device details derived from the router info,
 * runs on an RxJava I/O thread and reports back on the Android main thread. It passes the response
 * on success and null on any error.
 */
package com.quarinor.zlapp.manager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.quarinor.zlapp.models.game.GameDeviceInfo;
import com.quarinor.zlapp.models.game.WXPayEntryModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.services.PayOrderApi;
import com.quarinor.zlapp.utils.JsonUtils2;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

public class GamePayManager {
    /**
     * Relative endpoint paths declared on PayOrderApi resolve against this base.
     */
    private static final String BASE_URL = "https://pay.example/Service/CCGamePay/";

    private static final String TAG = "WXPayEntryManager";

    /**
     * Content type of the JSON body that submitPayRequest posts.
     */
    private static final String JSON_MEDIA_TYPE = "application/json; charset=utf-8";

    private static GamePayManager instance;

    private retrofit.Retrofit restAdapter = null;

    private PayOrderApi service;

    private Handler handler;

    private GamePayManager() {
        this.handler = new Handler(Looper.getMainLooper());
        // Gson converts replies into WXPayEntryModel.Response, and the RxJava adapter lets the
        // PayOrderApi methods return streams that the request methods schedule and subscribe to.
        restAdapter = new retrofit.Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(retrofit.GsonConverterFactory.create())
                .addCallAdapterFactory(retrofit.RxJavaCallAdapterFactory.create())
                .build();
        service = restAdapter.create(PayOrderApi.class);

    }

    public static GamePayManager getInstance() {
        if (instance == null) {
            synchronized (GamePayManager.class) {
                if (instance == null) {
                    instance = new GamePayManager();
                }
            }
        }
        return instance;
    }

    /**
     * Looks up an order by id for the given token. The callback's Object is a
     * WXPayEntryModel.Response on success and null after an error, so callers must null-check and
     * cast. A null callback is accepted, and the result is then discarded.
     */
    public void queryPayResult(String token, SettingRouterInfoGetModel.ResponseBean routerInfo, String orderId,
            final GamePayCallback callback) {
        String device = JsonUtils2
                .toJsonExcluding(new GameDeviceInfo(routerInfo), null);
        service.queryOrder(token, device, orderId)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<WXPayEntryModel.Response>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onNext(WXPayEntryModel.Response response) {
                        if (callback != null) {
                            callback.onResult(response);
                        }
                    }
                });

    }

    /**
     * Posts a JSON body holding the product id and type to the order endpoint and reports the same
     * way as queryPayResult. Both outcomes are also written to the log at error level.
     */
    public void submitPayRequest(String token, SettingRouterInfoGetModel.ResponseBean routerInfo, String productid,
            String type, final GamePayCallback callback) {
        String device = JsonUtils2
                .toJsonExcluding(new GameDeviceInfo(routerInfo), null);
        RequestBody body = RequestBody.create(MediaType.parse(JSON_MEDIA_TYPE),
                new Gson().toJson(new WXPayEntryModel.Request(productid, type)));
        service.queryAliPayOrder(token, device, body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<WXPayEntryModel.Response>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "aliPayQueryResultOnError" + e.toString());
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onNext(WXPayEntryModel.Response response) {
                        Log.e(TAG, "aliPayQueryResultOnNext" + response.toString());
                        if (callback != null) {
                            callback.onResult(response);
                        }
                    }
                });
    }

    public interface GamePayCallback {

        /**
         * Called on the main thread with either a WXPayEntryModel.Response or null.
         */
        void onResult(Object result);
    }
}
