/*
 * Wraps game service HTTP endpoints as static calls on HttpUtils: authorization, qualification,
 * game lists, user auth info, acceleration status and coupons. Most calls send the account token
 * for authorization and the router's device info as a JSON string in a DevInfo header. The
 * game-list calls pass only query parameters, with an empty string in the auth argument. Every
 * HttpUtils outcome is reposted to the main thread through one shared handler. There a non-empty
 * body becomes onSuccess2, and an empty body, a failure or a timeout all become onFailure.
 * Responses are passed on as raw strings for callers to parse.
 */
package com.quarinor.zlapp.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quarinor.zlapp.models.game.GameDeviceInfo;
import com.quarinor.zlapp.models.game.GameListParams;
import com.quarinor.zlapp.models.router.SettingRouterInfoGetModel;
import com.quarinor.zlapp.utils.HttpUtils;
import com.quarinor.zlapp.utils.JsonUtils2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServiceClient {

    /**
     * Base for the authorization, qualification, user-info and acceleration endpoints. The game
     * list and coupon URLs below sit on other paths and are written out in full.
     */
    private static final String BASE_URL = "https://routerapp.vendor.example/Service/CCGame/";

    private static final String AUTH_STATUS_URL = BASE_URL + "authStatus";
    private static final String AUTHORIZING_URL = BASE_URL + "authorizing";
    private static final String QUALIFICATION_URL = BASE_URL + "qualification";

    private static final String USER_AUTH_INFO_URL = BASE_URL + "userAuthInfo";
    private static final String CHECK_ACCELERATE_STATUS_URL = BASE_URL + "checkAccelerateStatus";

    private static final String GAME_LIST_URL = "https://cloudsym.vendor.example/routerappservicev1/other/lanxungamelist";

    private static final String COUPON_LIST_URL = "https://routerapp.vendor.example/Service/UserCCCoupon/couponlist";
    private static final String USE_COUPON_URL = "https://routerapp.vendor.example/Service/NewCCGame/usecoupon";

    /**
     * Static and bound to the main looper, so every callback in this class runs on the UI thread,
     * whatever thread HttpUtils reports on.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 查询游戏授权状态
     *
     * @param token          帐号令牌
     * @param deviceInfo     设备信息
     * @param callback       回调函数
     */
    public static void fetchAuthStatus(String token,
                                       SettingRouterInfoGetModel.ResponseBean deviceInfo,
                                       HashMap<String, String> params,
                                       @android.support.annotation.NonNull final GameCallback callback) {

        // Wrapped in GameDeviceInfo. Its JSON string from JsonUtils2 becomes the DevInfo header
        // value.
        GameDeviceInfo gameDeviceInfo = new GameDeviceInfo(deviceInfo);

        // GET to authStatus. The caller's params map is forwarded as the request parameters, and
        // the token goes into requestWithAuthHeader's auth argument.
        HttpUtils.requestWithAuthHeader(HttpUtils.METHOD_GET, AUTH_STATUS_URL, params, token, "DevInfo",
                JsonUtils2.toJsonExcluding(gameDeviceInfo, null),
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Posted rather than called directly, so the callback always runs on the
                        // main thread. The emptiness check also happens there.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A null or empty body counts as failure, so onSuccess2 only ever
                                // receives a non-empty string.
                                if (TextUtils.isEmpty(result)) {
                                    callback.onFailure();
                                } else {
                                    callback.onSuccess2(result);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        // The error message is discarded. Callers cannot tell a server failure
                        // from a timeout, because both end in onFailure.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    }

                    @Override
                    public void onTimeout() {
                        // A timeout gets the same treatment as a failure.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    }
                });
    }

    /**
     * 请求游戏授权
     *
     * @param token          帐号令牌
     * @param deviceInfo     设备信息
     * @param callback       回调函数
     */
    public static void requestAuthorizing(String token, SettingRouterInfoGetModel.ResponseBean deviceInfo, @android.support.annotation.NonNull final GameCallback callback) {

        // Device info is prepared the same way as for the auth-status query.
        GameDeviceInfo gameDeviceInfo = new GameDeviceInfo(deviceInfo);

        // POST with no request parameters. The server gets only the token and the DevInfo header.
        HttpUtils.requestWithAuthHeader(HttpUtils.METHOD_POST, AUTHORIZING_URL, null, token, "DevInfo",
                JsonUtils2.toJsonExcluding(gameDeviceInfo, null),
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Same rule as every call here: onSuccess2 only for a non-empty
                                // body.
                                if (TextUtils.isEmpty(result)) {
                                    callback.onFailure();
                                } else {
                                    callback.onSuccess2(result);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    }

                    @Override
                    public void onTimeout() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    }
                });
    }

    /**
     * 设备资格审核
     *
     * @param token          帐号令牌
     * @param deviceInfo     设备信息
     * @param mac            mac地址
     * @param callback       回调函数
     */
    public static void checkQualification(String token,
                                          SettingRouterInfoGetModel.ResponseBean deviceInfo,
                                          String mac,
                                          @android.support.annotation.NonNull final GameCallback callback) {

        // The device info goes into the DevInfo header, while the MAC travels in the form data
        // built below.
        GameDeviceInfo gameDeviceInfo = new GameDeviceInfo(deviceInfo);

        // Builds the body as a nested JSON string. For mac "AA:BB:CC:DD:EE:FF" the form field is
        // data={"mac":"AA:BB:CC:DD:EE:FF"}. A null mac makes put remove the key, so data={} is
        // sent.
        JSONObject jsonParams = new JSONObject();
        // put throws only for a null name or a non-finite number. Neither can happen with this
        // literal key and a string value, so the catch branch is not reached in practice.
        try {
            jsonParams.put("mac", mac);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, String> requestData = new HashMap<>();
        requestData.put("data", jsonParams.toString());

        // Uses requestWithHeaders and names the Authorization header explicitly, unlike the
        // auth-status and authorizing calls, which go through requestWithAuthHeader.
        HttpUtils.requestWithHeaders(HttpUtils.METHOD_POST, QUALIFICATION_URL, requestData, "Authorization", token, "DevInfo",
                JsonUtils2.toJsonExcluding(gameDeviceInfo, null),
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (TextUtils.isEmpty(result)) {
                                    callback.onFailure();
                                } else {
                                    callback.onSuccess2(result);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    }

                    @Override
                    public void onTimeout() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    }
                });
    }

    /**
     * 游戏列表获取,分页加载
     *
     * @param deviceTag      设备唯一标识
     * @param pageNO         请求数据页码
     * @param pageLimitCount 限制请求的数目
     * @param callback       回调函数
     */
    public static void getGameListByPage(String deviceTag,
                                         int pageNO,
                                         int pageLimitCount,
                                         @android.support.annotation.NonNull final GameCallback callback) {

        // Page number and size are turned into strings before toStringMap converts GameListParams
        // into query parameters. For example, page 2 with limit 20 sends "2" and "20". The auth
        // argument is an empty string, so no account token is passed.
        HttpUtils.requestWithAuth(HttpUtils.METHOD_GET, GAME_LIST_URL,
                JsonUtils2.toStringMap(new GameListParams(deviceTag, String.valueOf(pageNO),
                        String.valueOf(pageLimitCount))), "", new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The list body is handed over unparsed. Paging state stays with
                                // the caller, who asks for the next pageNO.
                                if (TextUtils.isEmpty(result)) {
                                    callback.onFailure();
                                } else {
                                    callback.onSuccess2(result);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    }

                    @Override
                    public void onTimeout() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    }
                });
    }


    /**
     * 游戏列表获取,根据游戏类型获取
     *
     * @param deviceTag      设备唯一标识
     * @param requestGameKey 请求数据游戏关键字
     * @param callback       回调函数
     */
    public static void getGameListByCategory(String deviceTag, String requestGameKey,
                                             @android.support.annotation.NonNull final GameCallback callback) {

        // Same list endpoint as the paged call. It differs only in the GameListParams constructor
        // used, here the device tag plus a game keyword.
        HttpUtils.requestWithAuth(HttpUtils.METHOD_GET, GAME_LIST_URL,
                JsonUtils2.toStringMap(new GameListParams(deviceTag, requestGameKey)), "", new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (TextUtils.isEmpty(result)) {
                                    callback.onFailure();
                                } else {
                                    callback.onSuccess2(result);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    }

                    @Override
                    public void onTimeout() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    }
                });
    }


    /**
     * 游戏列表获取,根据游戏类型获取
     *
     * @param deviceTag      设备唯一标识
     * @param gameType       游戏类型
     * @param callback       回调函数
     */
    public static void getGameListByType(String deviceTag, int gameType,
                                         @android.support.annotation.NonNull final GameCallback callback) {

        // Third variant of the same list request, using the GameListParams constructor that takes
        // an int game type.
        HttpUtils.requestWithAuth(HttpUtils.METHOD_GET, GAME_LIST_URL,
                JsonUtils2.toStringMap(new GameListParams(deviceTag, gameType)), "", new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (TextUtils.isEmpty(result)) {
                                    callback.onFailure();
                                } else {
                                    callback.onSuccess2(result);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    }

                    @Override
                    public void onTimeout() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    }
                });
    }

    /**
     * 获取用户认证信息
     *
     * @param token          帐号令牌
     * @param deviceInfo     设备信息
     * @param callback       回调函数
     */
    public static void getUserAuthInfo(String token, SettingRouterInfoGetModel.ResponseBean deviceInfo, final GameCallback callback) {

        // Device info is serialized for the DevInfo header, as in the other token-based calls.
        GameDeviceInfo gameDeviceInfo = new GameDeviceInfo(deviceInfo);

        // GET with no parameters. The callback is used without a null check, so callers must pass
        // one.
        HttpUtils.requestWithAuthHeader(HttpUtils.METHOD_GET, USER_AUTH_INFO_URL, null, token, "DevInfo",
                JsonUtils2.toJsonExcluding(gameDeviceInfo, null),
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (TextUtils.isEmpty(result)) {
                                    callback.onFailure();
                                } else {
                                    callback.onSuccess2(result);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    }

                    @Override
                    public void onTimeout() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    }
                });
    }

    /**
     * 检查设备加速状态
     *
     * @param token           帐号令牌
     * @param deviceInfo      设备信息
     * @param callback        回调函数
     */
    public static void checkAccelerateStatus(String token,
                                             SettingRouterInfoGetModel.ResponseBean deviceInfo,
                                             final GameCallback callback) {
        // Device info is serialized for the DevInfo header.
        GameDeviceInfo gameDeviceInfo = new GameDeviceInfo(deviceInfo);

        // Same header pair as checkQualification: an explicit Authorization header plus DevInfo,
        // with no request parameters.
        HttpUtils.requestWithHeaders(HttpUtils.METHOD_GET, CHECK_ACCELERATE_STATUS_URL, null, "Authorization", token, "DevInfo",
                JsonUtils2.toJsonExcluding(gameDeviceInfo, null),
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (TextUtils.isEmpty(result)) {
                                    callback.onFailure();
                                } else {
                                    callback.onSuccess2(result);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    }

                    @Override
                    public void onTimeout() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    }
                });
    }

    /**
     * 获取代金券列表
     *
     * @param token      帐号令牌
     * @param deviceInfo 设备信息
     * @param callback   回调函数
     */
    public static void getCouponList(String token, SettingRouterInfoGetModel.ResponseBean deviceInfo, int couponTypeId, final GameCallback callback) {

        // The header value is built first because HttpUtils takes it as a separate argument after
        // the header names.
        String headerDeviceInfoJson = JsonUtils2.toJsonExcluding(new GameDeviceInfo(deviceInfo), null);

        Map<String, String> params = new HashMap<>();
        // The numeric coupon type goes out as a string query value, so 3 becomes coupon_type_id=3.
        params.put("coupon_type_id", String.valueOf(couponTypeId));
        HttpUtils.requestWithHeaders(HttpUtils.METHOD_GET, COUPON_LIST_URL, params, "Authorization", token, "DevInfo", headerDeviceInfoJson,
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (TextUtils.isEmpty(result)) {
                                    callback.onFailure();
                                } else {
                                    callback.onSuccess2(result);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    }

                    @Override
                    public void onTimeout() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    }
                });
    }

    /**
     * 使用代金券
     */
    public static void useCoupon(String token, SettingRouterInfoGetModel.ResponseBean deviceInfo, String couponCode, final GameCallback callback) {

        // Same DevInfo header construction as getCouponList.
        String headerDeviceInfoJson = JsonUtils2.toJsonExcluding(new GameDeviceInfo(deviceInfo), null);

        Map<String, String> params = new HashMap<>();
        // Using a coupon is sent as a GET whose only parameter is the coupon code.
        params.put("coupon_code", couponCode);
        HttpUtils.requestWithHeaders(HttpUtils.METHOD_GET, USE_COUPON_URL, params, "Authorization", token, "DevInfo", headerDeviceInfoJson,
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (TextUtils.isEmpty(result)) {
                                    callback.onFailure();
                                } else {
                                    callback.onSuccess2(result);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    }

                    @Override
                    public void onTimeout() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailure();
                            }
                        });
                    }
                });
    }

    /**
     * Each HttpUtils outcome maps to one of these two methods, called on the main thread through
     * mainHandler.
     */
    public interface GameCallback {

        /**
         * Covers an empty body, a reported failure and a timeout alike, with no detail passed
         * along.
         */
        void onFailure();

        /**
         * Receives the raw, non-empty response body. Parsing is left to the implementer.
         */
        void onSuccess2(String result);
    }
}
