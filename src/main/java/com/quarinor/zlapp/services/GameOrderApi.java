/*
 * Declares Retrofit GET calls for the game order service, each returning its parsed response as an
 * RxJava Observable.
 */
package com.quarinor.zlapp.services;

import com.quarinor.zlapp.models.game.PurchasePackageListModel;
import com.quarinor.zlapp.models.game.UserOrderListModel;

import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Query;

import rx.Observable;

/**
 * Both calls send the uid argument as the Authorization header and utoken as DevInfo; page and
 * size become query parameters.
 */
public interface GameOrderApi {

    /**
     * 获取套餐列表
     */
    @GET("packageList")
    Observable<PurchasePackageListModel.Response> getPurchasePackages(
            @Header("Authorization") String uid,
            @Header("DevInfo") String utoken);

    /**
     * 分页获取用户成功的订单列表
     */
    @GET("userSuccessOrders")
    Observable<UserOrderListModel> getUserOrders(
            @Header("Authorization") String uid,
            @Header("DevInfo") String utoken,
            @Query("page") int page,
            @Query("size") int size);

}
