/*
 * Declares two Retrofit endpoints that return RxJava Observables, both answered as
 * WXPayEntryModel.Response. Each call sends the uid in the Authorization header and the token in
 * the DevInfo header.
 */
package com.quarinor.zlapp.services;

import com.quarinor.zlapp.models.game.WXPayEntryModel;
import com.squareup.okhttp.RequestBody;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;

/**
 * 游戏加速支付结果查询接口，路径与 PlaceOrderApi 的下单接口相对应：微信订单按预支付 id 查询，
 * 支付宝订单按 out_trade_no / trade_no 查询。
 */
public interface PayOrderApi {

    /**
     * A GET request whose prepay id goes into the query string as prepay_id.
     */
    @GET("queryOrderByWxPay")
    Observable<WXPayEntryModel.Response> queryOrder(@Header("Authorization") String uid,
                                                    @Header("DevInfo") String utoken,
                                                    @Query("prepay_id") String orderId);

    /**
     * Posts a RequestBody that the caller has already built, declared as JSON in both directions;
     * the body must carry the Alipay trade numbers.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("queryOrderByAliPay")
    Observable<WXPayEntryModel.Response> queryAliPayOrder(@Header("Authorization") String uid,
                                                          @Header("DevInfo") String utoken,
                                                          @Body RequestBody body);
}
