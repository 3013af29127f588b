package com.quarinor.zlapp.manager;

import com.quarinor.zlapp.models.bussiness.BussinessCheckUpdateModel;
import com.squareup.okhttp.ResponseBody;

import retrofit.a.f;
import retrofit.a.r;
import retrofit.a.t;
import retrofit.a.u;
import rx.e_2;

public interface AppUpdateService {
    //checkupdate
    @f(a = "checkupdate")
    e_2<BussinessCheckUpdateModel.Response> checkUpdate(@r(a = "appid") String appid, @r(a = "vercode") String verCode, @r(a = "channel") String channel);

    @f
    @t
    e_2<ResponseBody> downloadFile(@u String fileUrl);
}
