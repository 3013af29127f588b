/*
 * Declares Retrofit POST calls that place an order with one of two payment methods. The caller
 * builds the request body, and each call returns the parsed order response as an RxJava
 * Observable.
 */
package com.quarinor.zlapp.services;

import com.quarinor.zlapp.models.game.AliPayPlaceAnOrderModel;
import com.quarinor.zlapp.models.game.WxPayPlaceAnOrderModel;
import com.squareup.okhttp.RequestBody;

import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;

import rx.Observable;

public interface PlaceOrderApi {

    /**
     * Both methods declare JSON content and accept headers, pass uid as Authorization and utoken
     * as DevInfo, and send the caller's RequestBody as the body.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("placeAnOrderByWxPay")
    Observable<WxPayPlaceAnOrderModel.Response> placeWxPayOrder(@Header("Authorization") String uid,
                                                         @Header("DevInfo") String utoken,
                                                         @Body RequestBody body);

    /**
     * 支付宝下单
     *
     * @param body   传递的参数
     * @return Response
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("placeAnOrderByAliPay")
    Observable<AliPayPlaceAnOrderModel.Response> placeAliPayOrder(@Header("Authorization") String uid,
                                                           @Header("DevInfo") String utoken,
                                                           @Body RequestBody body);
}
