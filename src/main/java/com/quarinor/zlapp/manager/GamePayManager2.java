/*
 * Places WeChat Pay and Alipay orders through a Retrofit service built once per instance against
 * one payment base URL. Each order call turns the router's device info into a JSON string and the
 * order request into a JSON body, then sends both with the account token. The network call runs on
 * the RxJava IO scheduler. Results come back on the Android main thread, where the caller's
 * PayCallback gets the parsed response on success or null on any error.
 */
package com.quarinor.zlapp.manager;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.quarinor.zlapp.models.game.AliPayPlaceAnOrderModel;
import com.quarinor.zlapp.models.game.GameDeviceInfo;
import com.quarinor.zlapp.models.game.WxPayPlaceAnOrderModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.services.PlaceOrderApi;
import com.quarinor.zlapp.utils.FileLogger;
import com.quarinor.zlapp.utils.JsonUtils2;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

public class GamePayManager2 {
    private static final String TAG = "GamePayManager";
    private static final String JSON_MEDIA_TYPE = "application/json; charset=utf-8";
    /**
     * Shared instance, created lazily. getInstance checks it once without a lock and again inside
     * the class lock, so concurrent first calls build only one manager.
     */
    private static GamePayManager2 instance;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private PlaceOrderApi payService;

    public static final String BASE_URL = "https://routerapp.vendor.example/Service/CCGamePay/";

    private retrofit.Retrofit retrofitClient = null;

    public GamePayManager2() {
        // Gson converts request and response bodies. The RxJava adapter lets PlaceOrderApi methods
        // return observables, which the order methods below subscribe to.
        retrofitClient = new retrofit.Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(retrofit.GsonConverterFactory.create())
                .addCallAdapterFactory(retrofit.RxJavaCallAdapterFactory.create())
                .build();
        payService = retrofitClient.create(PlaceOrderApi.class);
    }

    public static GamePayManager2 getInstance() {
        if (instance == null) {
            synchronized (GamePayManager2.class) {
                if (instance == null) {
                    instance = new GamePayManager2();
                }
            }
        }
        return instance;
    }

    /**
     * 微信支付下单
     *
     * @param request        请求参数
     * @param token          帐号令牌
     * @param deviceInfo     设备信息
     * @param callback       回调函数
     */
    public void placeWxPayOrder(WxPayPlaceAnOrderModel.Request request, String token, SettingRouterInfoGetModel.ResponseBean deviceInfo, final PayCallback callback) {

        // The device info travels as a JSON string next to the token, separate from the
        // Gson-serialized order body built next.
        String deviceInfoJson = JsonUtils2.toJsonExcluding(new GameDeviceInfo(deviceInfo), null);
        RequestBody body = RequestBody.create(MediaType.parse((JSON_MEDIA_TYPE)),
                (new Gson()).toJson(request));

        // subscribeOn moves the HTTP call to the IO pool, and observeOn delivers onNext and
        // onError on the main thread, so the callback can touch UI directly.
        payService.placeWxPayOrder(token, deviceInfoJson, body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(final Object response) {
                        // The raw Subscriber hands over an Object. The cast relies on
                        // PlaceOrderApi producing this response type for placeWxPayOrder.
                        handleResponse((WxPayPlaceAnOrderModel.Response) response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // The caller sees an error only as a null result. The throwable itself is
                        // dropped here.
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }

                    // Runs on the main thread because of observeOn above. A null callback turns
                    // the whole order into a call whose result is ignored.
                    public void handleResponse(final WxPayPlaceAnOrderModel.Response response) {
                        if (callback != null) {
                            callback.onResult(response);
                        }
                    }
                });
    }

    /**
     * 支付宝支付下单
     *
     * @param request        请求参数
     * @param token          帐号令牌
     * @param deviceInfo     设备信息
     * @param callback       回调函数
     */
    public void placeAliPayOrder(AliPayPlaceAnOrderModel.Request request, String token, SettingRouterInfoGetModel.ResponseBean deviceInfo, final PayCallback callback) {

        String deviceInfoJson = JsonUtils2.toJsonExcluding(new GameDeviceInfo(deviceInfo), null);
        RequestBody body = RequestBody.create(MediaType.parse((JSON_MEDIA_TYPE)),
                (new Gson()).toJson(request));

        // Same pipeline as the WeChat order, with the Alipay request and response types.
        payService.placeAliPayOrder(token, deviceInfoJson, body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onNext(final Object response) {
                        handleResponse((AliPayPlaceAnOrderModel.Response) response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike the WeChat path, errors are also written to the file log under
                        // TAG before the callback sees null.
                        FileLogger.verbose(TAG, e.toString());
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }

                    public void handleResponse(final AliPayPlaceAnOrderModel.Response response) {
                        // The response's string form is logged before the callback runs.
                        FileLogger.verbose(TAG, response.toString());
                        if (callback != null) {
                            callback.onResult(response);
                        }
                    }
                });
    }

    /**
     * Receives a response model or null. Callers must cast it according to which order method they
     * called.
     */
    public interface PayCallback {
        void onResult(Object object);
    }
}
