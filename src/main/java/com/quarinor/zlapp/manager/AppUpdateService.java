/*
 * Declares the two Retrofit endpoints used for app updates: a GET of checkupdate with three query
 * parameters, and a streamed GET of an arbitrary URL.
 */
package com.quarinor.zlapp.manager;

import com.quarinor.zlapp.models.bussiness.BussinessCheckUpdateModel;
import com.squareup.okhttp.ResponseBody;

import retrofit.http.GET;
import retrofit.http.Query;
import retrofit.http.Streaming;
import retrofit.http.Url;
import rx.Observable;

public interface AppUpdateService {
    //checkupdate
    @GET("checkupdate")
    Observable<BussinessCheckUpdateModel.Response> checkUpdate(@Query("appid") String appid, @Query("vercode") String verCode, @Query("channel") String channel);

    @GET
    @Streaming
    Observable<ResponseBody> downloadFile(@Url String fileUrl);
}
