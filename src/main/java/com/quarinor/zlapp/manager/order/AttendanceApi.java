package com.quarinor.zlapp.manager.order;

import com.quarinor.zlapp.models.scores.CheckInResponse;
import com.quarinor.zlapp.models.scores.CheckStatusResponse;
import com.quarinor.zlapp.models.scores.DeleteRewardResponse;
import com.quarinor.zlapp.models.scores.LeftChanceResponse;
import com.quarinor.zlapp.models.scores.RewardsResponse;
import com.quarinor.zlapp.models.scores.RulesResponse;
import com.quarinor.zlapp.models.scores.ScoresLogResponse;
import com.quarinor.zlapp.models.scores.UploadScoresResponse;
import com.squareup.okhttp.RequestBody;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;

import rx.Observable;

/**
 * <p>
 * 描述：福利领取接口
 */

public interface AttendanceApi {
    /**
     * 获取签到信息状态码
     *
     * @param authorization 登录认证码
     * @return 签到信息status（是否达到签到奖励记录）
     */
    @GET("AttendanceLotto/status")
    Observable<CheckStatusResponse> getCheckStatus(@Header("Authorization") String authorization);

    /**
     * 获取积分兑换规则
     *
     * @param authorization 登录认证码
     * @return 积分兑换规则Bean
     */
    @GET("Module/rules")
    Observable<RulesResponse> getRules(@Header("Authorization") String authorization,@Header("devInfo") String devInfo);

    /**
     * 获取积分奖励记录
     *
     * @param authorization 登录认证码
     * @param index         记录起始位置
     * @param platformId    平台记录
     * @return 积分奖励记录bean
     */
    @GET("UserRewardsLog/rewardsRecords")
    Observable<RewardsResponse> getRewardsRecords(@Header("Authorization") String authorization, @Header("devInfo") String devInfo, @Query("index") int index,
                                                  @Query("platformId") int platformId);

    /**
     * 获取积分日志
     *
     * @param authorization 登录认证码
     * @param index         记录起始位置
     * @param phoneNumber   用户手机号
     * @return 积分日志bean
     */
    @GET("Scores/ScoresLog")
    Observable<ScoresLogResponse> getScoresLog(@Header("Authorization") String authorization, @Header("devInfo") String devInfo, @Query("index") int index,
                                               @Query("phoneNumber") String phoneNumber);

    /**
     * 上传积分
     *
     * @param authorization 登录认证码
     * @param requestBody   积分单位
     * @return 上传积分结果Bean
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("Module/moduleInfo")
    Observable<UploadScoresResponse> uploadModuleInfo(@Header("Authorization") String authorization, @Header("devInfo") String devInfo, @Body RequestBody requestBody);

    /**
     * 获取用户剩余抽奖次数
     *
     * @param authorization 登录认证码
     * @return 用户剩余抽奖次数
     */
    @GET("Lotto/userLottoLeftChance")
    Observable<LeftChanceResponse> getLeftChance(@Header("Authorization") String authorization);

    /**
     * 用户签到
     *
     * @param authorization 登录认证码
     * @param requestBody   请求实体类
     * @return 用户签到响应结果
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("Check/checkIn")
    Observable<CheckInResponse> checkIn(@Header("Authorization") String authorization,@Header("devInfo") String devInfo, @Body RequestBody requestBody);

    /**
     * 将优惠券设置为已经失效
     *
     * @param authorization 登录认证码
     * @param requestBody   请求体
     * @return 响应结果类
     */
    @Headers({"Accept: application/json"})
    @POST("UserRewardsLog/fadeExpiredReward")
    Observable<DeleteRewardResponse> fadeExpiredReward(@Header("Authorization") String authorization,@Header("devInfo") String devInfo, @Body RequestBody requestBody);
}
