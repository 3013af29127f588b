package com.quarinor.zlapp.manager.order;

import com.quarinor.zlapp.models.scores.TotalScoresResponse;

import retrofit.http.GET;
import retrofit.http.Header;

import rx.Observable;

/**
 * <p>
 * 描述：积分接口
 */
public interface ScoresApi {
    /**
     * 获取当前积分
     * @param authorization 登录认证码
     * @return 积分响应对象
     */
    @GET("score/current")
    Observable<TotalScoresResponse> getCurrentScore(@Header("Authorization") String authorization);
}
