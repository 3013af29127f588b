/*
 * Sends the community plate requests: the fixed plate list, one plate's details, the followed
 * plate list, and the follow action. Each is a NetUtils.runForCommunity call that carries the
 * access token from CookieUtils. Each method returns at once, and the outcome arrives later
 * through an anonymous NetCallback. On every path, each of its three handlers ends in exactly one
 * callbackOnMainThread call. A body that passes isJsonLegal and parses to non-null is passed on as
 * the result object; otherwise null is sent. NetCode_OK comes only from onSuccess with parsed
 * data, NetCode_Fail from any other response, and NetCode_Timeout from timeouts.
 */
package com.quarinor.communitynative.net;

import com.google.gson.reflect.TypeToken;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.model.PlateClassificationModel;
import com.quarinor.communitynative.model.PlateDetailModel;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.HttpDataUtils;
import com.quarinor.communitynative.utils.NetUtils;

import java.util.List;
import java.util.Map;

/**
 * @desc：一些接口的集中管理类
 */
public class PlateNetManager extends BaseNetManager {

    /**
     * Loads the plate list from the fixed URIConsts.PLATE_MORE_URL, so unlike the other methods
     * here it takes no url argument.
     */
    public static void getPlateList(final OnNetResultCallback callback) {
        // The params argument is null, so the request sends no query or form fields beyond what
        // the URL holds.
        NetUtils.runForCommunity(NetUtils.GET, URIConsts.PLATE_MORE_URL, null,
                CookieUtils.getInstance().getAccessToken(), new NetUtils.NetCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // An illegal body skips parsing and falls through to the NetCode_Fail call
                        // below, so callers get null rather than an exception.
                        if (BaseNetManager.isJsonLegal(result)) {
                            // The anonymous subclass keeps the generic List element type at
                            // runtime, which a plain class literal would lose, so the parse can
                            // build PlateClassificationModel items.
                            TypeToken<List<PlateClassificationModel>> type = new TypeToken<List<PlateClassificationModel>>() {
                            };
                            List<PlateClassificationModel> model =
                                    HttpDataUtils.parse(result, type);
                            // A null parse result counts as failure even though the server
                            // answered with success. An empty list is still non-null and is sent
                            // with NetCode_OK.
                            if (model != null) {
                                callbackOnMainThread(callback,
                                        NetCode_OK, model);
                                return;
                            }
                        }
                        // Reached when the body is not legal JSON or the parse gave null.
                        callbackOnMainThread(callback,
                                NetCode_Fail, null);
                    }

                    @Override
                    public void onFail(String result) {
                        // On failure the body is read as a single PlateClassificationModel, not a
                        // list, and it is passed on with NetCode_Fail so the caller can inspect
                        // any fields the server filled in.
                        if (BaseNetManager.isJsonLegal(result)) {
                            TypeToken<PlateClassificationModel> type = new TypeToken<PlateClassificationModel>() {
                            };
                            PlateClassificationModel model = HttpDataUtils.parse(result, type);
                            if (model != null) {
                                callbackOnMainThread(callback, NetCode_Fail, model);
                                return;
                            }
                        }
                        // Failure with no usable body: the caller gets NetCode_Fail and a null
                        // object, so it must null-check before reading the result.
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }

                    @Override
                    public void onTimeout() {
                        // Timeout is the only path that reports NetCode_Timeout, which lets
                        // callers tell a slow network apart from a rejected request.
                        callbackOnMainThread(callback, NetCode_Timeout, null);
                    }
                }
        );
    }

    // 获取板块详细信息
    public static void getPlateDetail(String url, final OnNetResultCallback callback) {
        // The caller supplies the full url, so any plate id must already be built into it.
        NetUtils.runForCommunity(NetUtils.GET, url, null,
                CookieUtils.getInstance().getAccessToken(), new NetUtils.NetCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (BaseNetManager.isJsonLegal(result)) {
                            // Both success and failure parse into PlateDetailModel, so the caller
                            // tells them apart only by the result code.
                            TypeToken<PlateDetailModel> type = new TypeToken<PlateDetailModel>() {
                            };
                            PlateDetailModel model = HttpDataUtils.parse(result, type);
                            if (model != null) {
                                callbackOnMainThread(callback,
                                        NetCode_OK, model);
                                return;
                            }
                        }
                        callbackOnMainThread(callback,
                                NetCode_Fail, null);
                    }

                    @Override
                    public void onFail(String result) {
                        if (BaseNetManager.isJsonLegal(result)) {
                            TypeToken<PlateDetailModel> type = new TypeToken<PlateDetailModel>() {
                            };
                            PlateDetailModel model = HttpDataUtils.parse(result, type);
                            if (model != null) {
                                callbackOnMainThread(callback,
                                        NetCode_Fail, model);
                                return;
                            }
                        }
                        callbackOnMainThread(callback,
                                NetCode_Fail, null);
                    }

                    @Override
                    public void onTimeout() {
                        callbackOnMainThread(callback,
                                NetCode_Timeout, null);
                    }
                }
        );
    }

    /**
     * 获取已关注的板块列表
     *
     * @param url
     * @param callback
     */
    public static void getFollowedPlateList(String url, final OnNetResultCallback callback) {
        // This follows the same flow as getPlateList, but with a caller-supplied url: a list on
        // success, a single model on failure.
        NetUtils.runForCommunity(NetUtils.GET, url, null, CookieUtils.getInstance().getAccessToken(),
                new NetUtils.NetCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (BaseNetManager.isJsonLegal(result)) {
                            TypeToken<List<PlateClassificationModel>> type = new TypeToken<List<PlateClassificationModel>>() {
                            };
                            List<PlateClassificationModel> model =
                                    HttpDataUtils.parse(result, type);
                            if (model != null) {
                                callbackOnMainThread(callback,
                                        NetCode_OK, model);
                                return;
                            }
                        }
                        callbackOnMainThread(callback,
                                NetCode_Fail, null);
                    }

                    @Override
                    public void onFail(String result) {
                        if (BaseNetManager.isJsonLegal(result)) {
                            TypeToken<PlateClassificationModel> type = new TypeToken<PlateClassificationModel>() {
                            };
                            PlateClassificationModel model = HttpDataUtils.parse(result, type);
                            if (model != null) {
                                callbackOnMainThread(callback,
                                        NetCode_Fail, model);
                                return;
                            }
                        }
                        callbackOnMainThread(callback,
                                NetCode_Fail, null);
                    }

                    @Override
                    public void onTimeout() {
                        callbackOnMainThread(callback,
                                NetCode_Timeout, null);
                    }
                });
    }

    /**
     * Asks the server to follow a plate. The reply is read as a loose Map<String, Object> rather
     * than a model class, so callers must read its keys by name.
     */
    public static void followPlate(String url, final OnNetResultCallback callback) {
        // This is a POST where the read requests above are GETs. It sends no
        // parameters, so anything the url needs must already be in it.
        NetUtils.runForCommunity(NetUtils.POST, url, null,
                CookieUtils.getInstance().getAccessToken(), new NetUtils.NetCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if (BaseNetManager.isJsonLegal(result)) {
                            // A generic map type accepts any JSON object shape, so an unfamiliar
                            // reply still parses and is delivered with NetCode_OK.
                            TypeToken<Map<String, Object>> type = new TypeToken<Map<String, Object>>() {
                            };
                            Map<String, Object> map = HttpDataUtils.parse(result, type);
                            if (map != null) {
                                callbackOnMainThread(callback, NetCode_OK, map);
                                return;
                            }
                        }
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }

                    @Override
                    public void onFail(String result) {
                        if (BaseNetManager.isJsonLegal(result)) {
                            TypeToken<Map<String, Object>> type = new TypeToken<Map<String, Object>>() {
                            };
                            Map<String, Object> map = HttpDataUtils.parse(result, type);
                            if (map != null) {
                                // On failure the parsed map is still delivered, so the caller can
                                // read any error fields from it while the code stays NetCode_Fail.
                                callbackOnMainThread(callback, NetCode_Fail, map);
                                return;
                            }
                        }
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }

                    @Override
                    public void onTimeout() {
                        // The timeout gets its own code, as in the other methods of this class.
                        callbackOnMainThread(callback,
                                NetCode_Timeout, null);
                    }
                });
    }

}
