/*
 * Wraps the shop's HTTP calls: fetching a token, listing, reading, updating and deleting delivery
 * addresses, and loading regions. Each public method sends its request through HttpUtils. On
 * success it parses the JSON body with JsonUtils2 into a model chosen by whether the body contains
 * "data", then posts the result to the shared static handler through dispatchResult or
 * dispatchBoolean. Callers get one of two ResultCallback overloads: onResult(Object) for a parsed
 * body, or onResult(boolean), where true means a timeout and false means a failure or a null parse
 * result.
 */
package com.quarinor.zlapp.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.constants.ApiEndpoints;
import com.quarinor.zlapp.models.market.DeliveryAddressInfo;
import com.quarinor.zlapp.models.market.DeliveryAddressList;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.HttpUtils;
import com.quarinor.zlapp.utils.JsonUtils2;

import java.util.Map;

/**
 * 描述：商城相关业务管理类
 */
public class MarketManager {

    /**
     * Created lazily on the first getInstance call and reused after that.
     */
    private static MarketManager instance;

    public static MarketManager getInstance() {
        if (instance == null) {
            synchronized (MarketManager.class) {
                if (instance == null) {
                    instance = new MarketManager();
                }
            }
        }
        return instance;
    }

    /**
     * Static, so one handler serves every caller. It is bound to the main looper, so callbacks run
     * on the UI thread unless setHandler replaces it.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 设置自定义Handler，用于回调数据，默认在主线程
     */
    public void setHandler(Handler handler) {
        // The field is static, so the new handler applies to every later dispatch from any caller,
        // not only to this instance.
        this.handler = handler;
    }

    /**
     * Posts to the handler rather than calling back directly, so the callback runs on the
     * handler's thread instead of the HTTP thread. A null result goes through the boolean overload
     * as false, the same signal a network failure gives.
     */
    private static void dispatchResult(final Object result, final ResultCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A null callback is allowed; the posted task then does nothing.
                if (callback != null) {
                    if (result != null) {
                        callback.onResult(result);
                    } else {
                        callback.onResult(false);
                    }
                }
            }
        });
    }

    private static void dispatchBoolean(final ResultCallback callback, final boolean bool) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(bool);
                }
            }
        });
    }

    /**
     * 请求商城令牌
     *
     * @param json     序列化后的参数
     * @param callback 回调接口
     */
    public void requestToken(String json, final ResultCallback callback) {
        // TextUtils.isEmpty treats both null and "" as empty, and either one falls back to the
        // built-in default domain.
        String marketDomain = TextUtils.isEmpty(AppPreferences.getInstance().getMarketDomain()) ? "https://shop.example" : AppPreferences.getInstance().getMarketDomain();
        // These are shared static fields, so everything that reads them afterwards uses this
        // domain. For example, a stored domain D gives "D/" here and "D/openapi/uccenter/token" on
        // the next line.
        ApiEndpoints.baseUrlFormat = String.format("%s/", marketDomain);
        ApiEndpoints.tokenUrlFormat = ApiEndpoints.baseUrlFormat + "openapi/uccenter/token";
        // Uses the unified-token request variant, unlike the address calls below, which take an
        // explicit token.
        HttpUtils.requestWithUnifiedToken(HttpUtils.METHOD_GET, ApiEndpoints.tokenUrlFormat, json, new HttpUtils.ResultCallback() {

            @Override
            public void onSuccess(String json) {
                Object result;
                // Matches the substring anywhere in the body, whether in a key or a value. A
                // matching body is parsed as a token response; any other body is parsed as a
                // message.
                if (json.contains("data")) {
                    DeliveryAddressInfo.MarketTokenResponse marketTokenResponse = JsonUtils2.fromJson(json, new TypeToken<DeliveryAddressInfo.MarketTokenResponse>() {
                    });
                    result = marketTokenResponse;
                } else {
                    DeliveryAddressInfo.MarketTokenMessage marketTokenMessage = JsonUtils2.fromJson(json, new TypeToken<DeliveryAddressInfo.MarketTokenMessage>() {
                    });
                    result = marketTokenMessage;
                }

                dispatchResult(result, callback);
            }

            @Override
            public void onFail(String reason) {
                // Failure reports false and timeout reports true, matching the meaning of the
                // boolean overload.
                dispatchBoolean(callback, false);
            }

            @Override
            public void onTimeout() {
                dispatchBoolean(callback, true);
            }
        });
    }

    /**
     * 请求收货地址列表
     *
     * @param params   请求参数
     * @param token    令牌
     * @param callback 回调接口
     */
    public void fetchDeliveryAddresses(Map<String, String> params, String token, final ResultCallback callback) {
        // GET to the address-list endpoint, with params and the caller's token.
        HttpUtils.requestWithRequestToken(HttpUtils.METHOD_GET, ApiEndpoints.addressesUrlFormat, params, token, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String json) {
                Object result;
                // Same rule as in requestToken: a body containing "data" becomes a
                // DeliveryAddressList, and any other body becomes a message.
                if (json.contains("data")) {
                    DeliveryAddressList deliveryAddressList = JsonUtils2.fromJson(json, new TypeToken<DeliveryAddressList>() {
                    });
                    result = deliveryAddressList;
                } else {
                    DeliveryAddressInfo.MarketTokenMessage marketTokenMessage = JsonUtils2.fromJson(json, new TypeToken<DeliveryAddressInfo.MarketTokenMessage>() {
                    });
                    result = marketTokenMessage;
                }
                dispatchResult(result, callback);
            }

            @Override
            public void onFail(String reason) {
                dispatchBoolean(callback, false);
            }

            @Override
            public void onTimeout() {
                dispatchBoolean(callback, true);
            }
        });
    }

    /**
     * 请求收货地址接口
     *
     * @param params   请求参数
     * @param token    令牌
     * @param callback 回调接口
     */
    public void fetchDeliveryInfo(Map<String, String> params, String token, final ResultCallback callback) {
        // Sent as a POST to the single-address endpoint, with params as the request data.
        HttpUtils.requestWithRequestToken(HttpUtils.METHOD_POST, ApiEndpoints.addressUrlFormat, params, token, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String json) {
                Object result;
                if (json.contains("data")) {
                    DeliveryAddressInfo.Response response = JsonUtils2.fromJson(json, new TypeToken<DeliveryAddressInfo.Response>() {
                    });
                    result = response;
                } else {
                    DeliveryAddressInfo.MarketTokenMessage marketTokenMessage = JsonUtils2.fromJson(json, new TypeToken<DeliveryAddressInfo.MarketTokenMessage>() {
                    });
                    result = marketTokenMessage;
                }
                dispatchResult(result, callback);
            }

            @Override
            public void onFail(String reason) {
                dispatchBoolean(callback, false);
            }

            @Override
            public void onTimeout() {
                dispatchBoolean(callback, true);
            }
        });
    }

    /**
     * 请求更新收货地址
     *
     * @param params    请求参数
     * @param addressId 收货地址ID
     * @param token     令牌
     * @param callback  回调接口
     */
    public void updateDeliveryAddress(Map<String, String> params,
                                      String addressId,
                                      String token,
                                      final ResultCallback callback) {
        // The address id is appended as a path segment. For example, base X and id "42" give
        // "X/42".
        HttpUtils.requestWithRequestToken(HttpUtils.METHOD_POST,
                String.format("%s/%s", ApiEndpoints.addressUrlFormat, addressId),
                params,
                token,
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String json) {
                        Object result;
                        if (json.contains("data")) {
                            DeliveryAddressInfo.Response response = JsonUtils2.fromJson(json, new TypeToken<DeliveryAddressInfo.Response>() {
                            });
                            result = response;
                        } else {
                            DeliveryAddressInfo.MarketTokenMessage marketTokenMessage = JsonUtils2.fromJson(json, new TypeToken<DeliveryAddressInfo.MarketTokenMessage>() {
                            });
                            result = marketTokenMessage;
                        }
                        dispatchResult(result, callback);
                    }

                    @Override
                    public void onFail(String reason) {
                        dispatchBoolean(callback, false);
                    }

                    @Override
                    public void onTimeout() {
                        dispatchBoolean(callback, true);
                    }
                });
    }

    /**
     * 请求删除收货地址
     *
     * @param params    请求参数
     * @param addressId 收货地址ID
     * @param token     令牌
     * @param callback  回调接口
     */
    public void deleteDeliveryAddress(Map<String, String> params,
                                      String addressId,
                                      String token,
                                      final ResultCallback callback) {
        // Builds "X/42/delete" for base X and id "42".
        HttpUtils.requestWithRequestToken(HttpUtils.METHOD_POST,
                String.format("%s/%s%s", ApiEndpoints.addressUrlFormat, addressId, "/delete"),
                params,
                token,
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String json) {
                        // No "data" check here; every success body is parsed as a message.
                        DeliveryAddressInfo.MarketTokenMessage marketTokenMessage = JsonUtils2.fromJson(json, new TypeToken<DeliveryAddressInfo.MarketTokenMessage>() {
                        });
                        dispatchResult(marketTokenMessage, callback);
                    }

                    @Override
                    public void onFail(String reason) {
                        dispatchBoolean(callback, false);
                    }

                    @Override
                    public void onTimeout() {
                        dispatchBoolean(callback, true);
                    }
                });
    }

    /**
     * 请求地区列表数据
     *
     * @param bcId     地区ID
     * @param callback 回调接口
     */
    public void fetchRegions(int bcId, final ResultCallback callback) {
        // A bcId of 0 requests the base region list with no suffix. Any other value is appended,
        // so 5 gives "R/5" for base R. The request sends no token.
        HttpUtils.requestPlain(HttpUtils.METHOD_GET,
                String.format("%s%s", ApiEndpoints.regionsUrlFormat, bcId == 0 ? "" : "/" + bcId),
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String json) {
                        // An empty body is reported as false, the same as a failed request.
                        if (!json.isEmpty()) {
                            DeliveryAddressInfo.MarketRegionsResponse regionsResponse = JsonUtils2.fromJson(json, new TypeToken<DeliveryAddressInfo.MarketRegionsResponse>() {
                            });
                            dispatchResult(regionsResponse, callback);
                        } else {
                            dispatchBoolean(callback, false);
                        }
                    }

                    @Override
                    public void onFail(String reason) {
                        dispatchBoolean(callback, false);
                    }

                    @Override
                    public void onTimeout() {
                        dispatchBoolean(callback, true);
                    }
                });
    }

    /**
     * 请求结果回调接口
     */
    public interface ResultCallback {

        /**
         * Receives the parsed model: a token response, an address list, an address response, a
         * region response, or a message.
         */
        void onResult(Object object);

         /**
          * true means the request timed out. false means it failed, the region body was empty, or
          * parsing gave null.
          */
         void onResult(boolean isTimeOut);
    }
}
