/*
 * Wraps two remote services behind one shared object: a router service for attendance, check-in,
 * score upload, score logs, rewards, rules and remaining chances, and a points service for the
 * total score. Each public method builds any request body, starts the call on an RxJava IO thread
 * and delivers the outcome on the Android main thread through a ResultCallback. A successful
 * response is logged in most methods and then handed to the callback. Any error reaches the
 * callback as null. The access token and cloud username are read from AppPreferences at the moment
 * each call is made, so they must be stored before a call for it to carry them.
 */
package com.quarinor.zlapp.manager;

import com.quarinor.zlapp.manager.order.AttendanceApi;
import com.quarinor.zlapp.manager.order.ScoresApi;
import com.quarinor.zlapp.models.scores.CheckInBody;
import com.quarinor.zlapp.models.scores.CheckInResponse;
import com.quarinor.zlapp.models.scores.CheckStatusResponse;
import com.quarinor.zlapp.models.scores.DeleteRewardResponse;
import com.quarinor.zlapp.models.scores.DevInfo;
import com.quarinor.zlapp.models.scores.LeftChanceResponse;
import com.quarinor.zlapp.models.scores.ModuleInfoUploadModel;
import com.quarinor.zlapp.models.scores.RewardsResponse;
import com.quarinor.zlapp.models.scores.RulesResponse;
import com.quarinor.zlapp.models.scores.ScoresLogResponse;
import com.quarinor.zlapp.models.scores.TotalScoresResponse;
import com.quarinor.zlapp.models.scores.UploadScoresBody;
import com.quarinor.zlapp.models.scores.UploadScoresResponse;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FileLogger;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.util.List;

public class ScoresNetManager {
    private static final String TAG = "ScoresNetManager";
    /**
     * Holds the single shared manager; getInstance creates it on the first call.
     */
    private static ScoresNetManager instance = null;
    /**
     * Retrofit client bound to ROUTER_URL; used only once, to create routerService.
     */
    private retrofit.Retrofit routerRetrofit = null;
    /**
     * Client for every router-service method here, meaning all of them except getTotalScores.
     */
    private AttendanceApi routerService = null;
    private retrofit.Retrofit homePointRetrofit = null;
    /**
     * Client used only by getTotalScores.
     */
    private ScoresApi homePointService = null;
    private static final String ROUTER_URL = "https://router-service.example/Service/";
    private static final String  HOME_POINT_URL = "https://points-api.example/api/v1/";
    /**
     * Content type of the JSON bodies sent by uploadScores and checkIn; deleteReward sends a form
     * body instead.
     */
    private static final String JSON_MEDIA_TYPE = "application/json; charset=utf-8";

    /**
     * Receives either a typed response object or null after any failure, so callers must test for
     * null before casting to the response type they expect.
     */
    public interface ResultCallback{
        void onResult(Object result);
    }

    /**
     * Both clients parse JSON bodies with Gson and return RxJava observables, which the public
     * methods subscribe to. Only the base URL differs between them.
     */
    private ScoresNetManager(){
        routerRetrofit = new retrofit.Retrofit.Builder()
                .baseUrl(ROUTER_URL)
                .addConverterFactory(retrofit.GsonConverterFactory.create())
                .addCallAdapterFactory(retrofit.RxJavaCallAdapterFactory.create())
                .build();
        homePointRetrofit = new retrofit.Retrofit.Builder()
                .baseUrl(HOME_POINT_URL)
                .addConverterFactory(retrofit.GsonConverterFactory.create())
                .addCallAdapterFactory(retrofit.RxJavaCallAdapterFactory.create())
                .build();
        // The service proxies are created once here and reused by every later call.
        routerService = routerRetrofit.create(AttendanceApi.class);
        homePointService = homePointRetrofit.create(ScoresApi.class);
    }

    /**
     * Creates the manager on the first call and returns that same object on every later call.
     */
    public static ScoresNetManager getInstance(){
        if (null == instance) {
            instance = new ScoresNetManager();
        }
        return instance;
    }

    /**
     * 上传模块分数
     */
    public void uploadScores(List<ModuleInfoUploadModel> list, final ResultCallback callback) {
        // Serialises the module list together with the stored cloud username as JSON. The username
        // is read at call time.
        RequestBody body = RequestBody.create(MediaType.parse(JSON_MEDIA_TYPE),
                new com.google.gson.Gson().toJson(new UploadScoresBody(list, AppPreferences.getInstance().getCloudUsername())));

        // The token and device info go in as separate arguments; the JSON body comes third.
        routerService.uploadModuleInfo(AppPreferences.getInstance().getAccessToken(),
                DevInfo.getDevInfo(), body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    // Nothing is done on completion, so the callback is invoked only from onNext
                    // or onError.
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        if(null != callback){
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        // The subscriber is untyped, so each emitted item is cast to the response
                        // type this endpoint is expected to return.
                        handleResponse((UploadScoresResponse) o);
                    }
                    // Logs the whole response through its toString and then passes it unchanged to
                    // the callback, on the main thread because of observeOn.
                    public void handleResponse(UploadScoresResponse response){
                        FileLogger.debug(TAG, "uploadScores:" + response.toString());
                        if(null != callback){
                            callback.onResult(response);
                        }
                    }
                });
    }

    /**
     * 签到
     */
    public void checkIn(final int index, final  ResultCallback callback) {
        // The body combines the fixed value "1_002", the caller's index and the stored cloud
        // username.
        RequestBody body = RequestBody.create(MediaType.parse(JSON_MEDIA_TYPE),
                new com.google.gson.Gson().toJson(new CheckInBody("1_002" ,index, AppPreferences.getInstance().getCloudUsername())));

        // Runs the same way as uploadScores: the IO thread for the request, the main thread for
        // the callback, and null on error.
        routerService.checkIn(AppPreferences.getInstance().getAccessToken(),
                DevInfo.getDevInfo(), body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        if(null != callback){
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((CheckInResponse) o);
                    }

                    public void handleResponse(CheckInResponse response) {
                        FileLogger.debug(TAG, "checkIn:" + response.toString());
                        if(null != callback){
                            callback.onResult(response);
                        }
                    }
                });

    }

    /**
     * 获取签到状态
     */
    public void checkStatus(final ResultCallback callback){
        // Sends only the access token, with no device info and no body.
        routerService.getCheckStatus(AppPreferences.getInstance().getAccessToken())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        if(null != callback){
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((CheckStatusResponse) o);
                    }

                    public void handleResponse(CheckStatusResponse response){
                        FileLogger.debug(TAG, "CheckStatusResponse:" + response.toString());
                        if(null != callback){
                            callback.onResult(response);
                        }
                    }
                });
    }

    /**
     * 获取总分数
     */
    public void getTotalScores(final ResultCallback callback){
        // This service receives the token with the prefix "Bearer APP," in front of it. For a
        // stored token "abc" the argument is "Bearer APP,abc". The router-service methods pass the
        // raw token.
        homePointService.getCurrentScore("Bearer APP," + AppPreferences.getInstance().getAccessToken() )
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        if(null != callback){
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((TotalScoresResponse) o);
                    }

                    public void handleResponse(TotalScoresResponse response) {
                        FileLogger.debug(TAG, "getTotalScores:" + response.toString());
                        if(null != callback){
                            callback.onResult(response);
                        }
                    }
                });
    }

    /**
     * Requests one page of the score log for the stored cloud username; index selects the page and
     * is passed through unchanged.
     */
    public void getScoresLog(int index ,final ResultCallback callback){
        // The argument order is token, device info, index, then username, and it must match the
        // declared order of getScoresLog in AttendanceApi.
        routerService.getScoresLog(AppPreferences.getInstance().getAccessToken(),
                DevInfo.getDevInfo(), index, AppPreferences.getInstance().getCloudUsername())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        if(null != callback){
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((ScoresLogResponse) o);
                    }

                    public void handleResponse(ScoresLogResponse response){
                        FileLogger.debug(TAG, "成功:" + response.toString());
                        if(null != callback){
                            callback.onResult(response);
                        }
                    }
                });
    }

    /**
     * Fetches reward records one page at a time; index and pageSize are forwarded as given and are
     * not checked here.
     */
    public void getRewards(final int index, final int pageSize ,final ResultCallback callback){
        routerService.getRewardsRecords(AppPreferences.getInstance().getAccessToken(),
                DevInfo.getDevInfo(), index, pageSize)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        if(null != callback){
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((RewardsResponse) o);
                    }

                    public void handleResponse(RewardsResponse response){
                        // index is final, so the inner subscriber can include it in the log line
                        // and a page's result can be matched to its request.
                        FileLogger.debug(TAG, "index:" + index + "成功:" + response.toString());
                        if(null != callback){
                            callback.onResult(response);
                        }
                    }
                });
    }

    /**
     * Needs the token and device info only.
     */
    public void getRules(final ResultCallback callback){
        routerService.getRules(AppPreferences.getInstance().getAccessToken(), DevInfo.getDevInfo())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        if(null != callback){
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((RulesResponse) o);
                    }

                    public void handleResponse(RulesResponse response){
                        // Logging sits inside the null check, so a call with a null callback logs
                        // nothing.
                        if(null != callback){
                            FileLogger.debug(TAG, "getRules:" + response.toString());
                            callback.onResult(response);
                        }
                    }
                });
    }

    /**
     * Like checkStatus, this sends only the access token.
     */
    public void getLeftChance(final ResultCallback callback){
        routerService.getLeftChance(AppPreferences.getInstance().getAccessToken())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        if(null != callback){
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((LeftChanceResponse) o);
                    }

                    public void handleResponse(LeftChanceResponse response) {
                        // As in getRules, the response is logged only when a callback is present.
                        if(null != callback){
                            FileLogger.debug(TAG, "LeftChanceResponse:" + response.toString());
                            callback.onResult(response);
                        }
                    }
                });
    }

    /**
     * logId is sent as a form field rather than as JSON.
     */
    public void deleteReward(int logId ,final ResultCallback callback){
        // String concatenation converts the int, so logId 42 produces the form body "logId=42".
        RequestBody body = new FormEncodingBuilder().add("logId", ""+logId).build();
        // The form body is sent through fadeExpiredReward, which takes the same token and
        // device-info arguments as the other router calls.
        routerService.fadeExpiredReward(AppPreferences.getInstance().getAccessToken(),
                DevInfo.getDevInfo(), body)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {}

                    @Override
                    public void onError(Throwable e) {
                        if(null != callback){
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((DeleteRewardResponse) o);
                    }

                    // This handler does no logging; it passes the response straight to the
                    // callback when there is one.
                    public void handleResponse(DeleteRewardResponse response){
                        if(null != callback){
                            callback.onResult(response);
                        }
                    }
                });
    }

}
