/*
 * Singleton that builds two GameOrderApi proxies with Gson conversion and RxJava adapters: one on
 * the pay base URL and one on the game base URL. fetchPurchasePackages goes through the pay proxy
 * and fetchUserOrders through the game proxy. Each one serializes a GameDeviceInfo, built from the
 * router response, into a devInfo JSON string. Each then subscribes on the io scheduler, observes
 * on the Android main thread, and hands the callback either the cast response or null on error.
 */
package com.quarinor.zlapp.manager.order;

import android.os.Handler;
import android.os.Looper;

import com.quarinor.zlapp.models.game.GameDeviceInfo;
import com.quarinor.zlapp.models.game.PurchasePackageListModel;
import com.quarinor.zlapp.models.game.UserOrderListModel;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.services.GameOrderApi;
import com.quarinor.zlapp.utils.JsonUtils2;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 描述：游戏加速业务类
 */
public class GamePurchaseManager {
    private static final String TAG = "GameAcceleratePurchaseM";
    private static final String PAY_BASE_URL="https://router-service.example/Service/CCGamePay/";
    private static final String GAME_BASE_URL="https://router-service.example/Service/CCGame/";

    private static GamePurchaseManager instance;

    private Handler handler;
    private Retrofit retrofit = null;
    private GameOrderApi payApi;
    private GameOrderApi gameApi;

    private GamePurchaseManager() {
        handler = new Handler(Looper.getMainLooper());

        // First client, used only to create payApi.
        retrofit = new Retrofit.Builder()
                .baseUrl(PAY_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        payApi = retrofit.create(GameOrderApi.class);
        // The field is reused for the second client. payApi was already created from the first
        // one, so this reassignment does not affect it.
        retrofit = new Retrofit.Builder()
                .baseUrl(GAME_BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        gameApi = retrofit.create(GameOrderApi.class);
    }

    public static GamePurchaseManager getInstance() {
        if (instance == null) {
            synchronized (GamePurchaseManager.class) {
                if (instance == null) {
                    instance = new GamePurchaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * 回调接口
     */
    public interface GamePurchaseCallback {
        /**
         * Receives the response model, or null when the request failed.
         */
        void onResult(Object object);
    }

    /**
     * 请求游戏加速的所有或者某一个相关套餐信息
     *
     * @param uid          用户ID
     * @param responseBean 设备响应
     * @param callback     回调接口
     */
    public void fetchPurchasePackages(String uid, SettingRouterInfoGetModel.ResponseBean responseBean, final GamePurchaseCallback callback) {
        GameDeviceInfo deviceInfo = new GameDeviceInfo(responseBean);
        // The device description is sent as JSON in the devInfo argument of the API call.
        String devInfo = JsonUtils2.toJsonExcluding(deviceInfo, null);
        payApi.getPurchasePackages(uid,devInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors reach the callback as null, so callers must treat null as a
                        // failure.
                        if (callback!=null){
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        // Casts the raw item to PurchasePackageListModel.Response before passing
                        // it on.
                        deliverResponse((PurchasePackageListModel.Response) o);
                    }

                    public void deliverResponse(final PurchasePackageListModel.Response response) {
                        if (callback != null) {
                            callback.onResult(response);
                        }
                    }
                });
    }
    /**
     * index and size are passed unchanged to getUserOrders on the game proxy.
     */
    public void fetchUserOrders(String uid, SettingRouterInfoGetModel.ResponseBean responseBean,int index,int size, final GamePurchaseCallback callback) {
        GameDeviceInfo deviceInfo = new GameDeviceInfo(responseBean);
        String devInfo = JsonUtils2.toJsonExcluding(deviceInfo, null);
        gameApi.getUserOrders(uid,devInfo,index,size)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback!=null){
                            callback.onResult(null);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        // The item is cast to UserOrderListModel, which differs from the response
                        // type the package call uses.
                        deliverModel((UserOrderListModel) o);
                    }

                    public void deliverModel(final UserOrderListModel model) {
                        if (callback != null) {
                            callback.onResult(model);
                        }
                    }
                });
    }
}
