/*
 * Retrofit declarations for family-device endpoints. Three POST calls send a JSON body and return
 * a FamilyDeviceOperateResult, and one GET takes uid and mac as query parameters and returns a
 * FamilyDeviceList. Each method returns an RxJava Observable, and the base URL comes from the
 * Retrofit instance that creates the proxy.
 */
package com.quarinor.zlapp.manager.order;

import com.quarinor.zlapp.models.family.FamilyDeviceList;
import com.quarinor.zlapp.models.family.FamilyDeviceOperateResult;
import com.squareup.okhttp.RequestBody;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;

/**
 *
 * 描述：家庭设备接口
 */
public interface FamilyDeviceApi {
    /**
     * Content-Type and Accept are both fixed to JSON. The caller supplies the serialized body.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("addDevices")
    Observable<FamilyDeviceOperateResult> addDevices(@Body RequestBody requestBody);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("modifyDevices")
    Observable<FamilyDeviceOperateResult> modifyDevices(@Body RequestBody requestBody);

    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("delDevices")
    Observable<FamilyDeviceOperateResult> deleteDevices(@Body RequestBody requestBody);

    /**
     * uid and mac are sent as URL query parameters rather than in a body.
     */
    @GET("getDevicesList")
    Observable<FamilyDeviceList> getDevicesList(@Query("uid") String uid, @Query("mac") String mac);
}
