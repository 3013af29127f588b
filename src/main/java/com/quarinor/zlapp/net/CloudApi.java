/*
 * Static cloud-account calls: register, login, SMS code, logout, the bound-router list, binding a
 * router, message lists, chat messages and posting app info. The encrypted-query calls send the
 * pre-encrypted parameter through HttpUtils, decrypt the reply with CryptoUtils, require one or
 * more named keys via the inherited isJsonLegal, and decode the text into a Response model with
 * GsonUtils. The token-based calls skip decryption and send a token header instead. Every outcome
 * reaches the caller through the inherited callbackOnMainThread as NetCode_OK with a model, or a
 * failure or timeout code with null. There is no shared state, and the calls do not depend on one
 * another's order.
 */
package com.quarinor.zlapp.net;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.models.cloud.CloudAppInfoPostModel;
import com.quarinor.zlapp.models.cloud.CloudBindRouterListGetModel;
import com.quarinor.zlapp.models.cloud.CloudBindRouterModel;
import com.quarinor.zlapp.models.cloud.CloudGetMessageModel;
import com.quarinor.zlapp.models.cloud.CloudGetMsgCodeModel;
import com.quarinor.zlapp.models.cloud.CloudLoginModel;
import com.quarinor.zlapp.models.cloud.CloudLogoutModel;
import com.quarinor.zlapp.models.cloud.CloudRegisterModel;
import com.quarinor.zlapp.models.community.ChatMessageGetModel;
import com.quarinor.zlapp.utils.CryptoUtils;
import com.quarinor.zlapp.utils.GsonUtils;
import com.quarinor.zlapp.utils.HttpUtils;

import java.util.Map;

/**
 * Cloud-related API calls (register, login, bind, messages, etc.).
 */
public class CloudApi extends NetHelper {

    /**
     * The caller supplies the target address and an already encrypted parameter string; this
     * method only sends it and interprets the reply.
     */
    public static void register(String ui, String encryptParam, final ResultCallback callback) {
        HttpUtils.getUrlWithQuery(ui, encryptParam, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    // Replies arrive encrypted and are decrypted before any check; an
                    // undecryptable body is caught by the following key test and falls through to
                    // NetCode_Fail.
                    String decryptResult = CryptoUtils.decrypt(result, "YOUR_RESPONSE_KEY");
                    // The decrypted text must contain the retLogin key; register shares this key
                    // with login and getMsgCode.
                    if (isJsonLegal(decryptResult, "retLogin")) {
                        CloudRegisterModel.Response response = GsonUtils.fromJson(
                                decryptResult, new TypeToken<CloudRegisterModel.Response>() {
                                }
                        );
                        // A null model after decoding is treated the same as an illegal body, so
                        // OK is never reported with a null response.
                        if (response != null) {
                            callbackOnMainThread(callback, NetCode_OK, response);
                            return;
                        }
                    }
                }
                // Reached for a null body, a failed key check or a null model, which the caller
                // cannot tell apart because all three carry null data.
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onFail(String errorMsg) {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Timeout, null);
            }
        });
    }

    /**
     * Same flow as register, but sent through getWithQueryShortTimeout, so a slow login reply
     * reaches onTimeout sooner than the other calls here.
     */
    public static void login(String ui, String encryptParam, final ResultCallback callback) {
        HttpUtils.getWithQueryShortTimeout(ui, encryptParam, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    String decryptResult = CryptoUtils.decrypt(result, "YOUR_RESPONSE_KEY");
                    if (isJsonLegal(decryptResult, "retLogin")) {
                        CloudLoginModel.Response response = GsonUtils.fromJson(
                                decryptResult, new TypeToken<CloudLoginModel.Response>() {
                                }
                        );
                        if (response != null) {
                            callbackOnMainThread(callback, NetCode_OK, response);
                            return;
                        }
                    }
                }
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onFail(String errorMsg) {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Timeout, null);
            }
        });
    }

    public static void getMsgCode(String ui, String encryptParam, final ResultCallback callback) {
        HttpUtils.getUrlWithQuery(ui, encryptParam, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    String decryptResult = CryptoUtils.decrypt(result, "YOUR_RESPONSE_KEY");
                    if (isJsonLegal(decryptResult, "retLogin")) {
                        CloudGetMsgCodeModel.Response response = GsonUtils.fromJson(
                                decryptResult, new TypeToken<CloudGetMsgCodeModel.Response>() {
                                }
                        );
                        if (response != null) {
                            callbackOnMainThread(callback, NetCode_OK, response);
                            return;
                        }
                    }
                }
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onFail(String errorMsg) {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Timeout, null);
            }
        });
    }

    public static void logout(String ui, String encryptParam, final ResultCallback callback) {
        HttpUtils.getUrlWithQuery(ui, encryptParam, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    String decryptResult = CryptoUtils.decrypt(result, "YOUR_RESPONSE_KEY");
                    // Logout replies are checked for retLogout instead of retLogin.
                    if (isJsonLegal(decryptResult, "retLogout")) {
                        CloudLogoutModel.Response response = GsonUtils.fromJson(
                                decryptResult, new TypeToken<CloudLogoutModel.Response>() {
                                }
                        );
                        if (response != null) {
                            callbackOnMainThread(callback, NetCode_OK, response);
                            return;
                        }
                    }
                }
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onFail(String errorMsg) {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Timeout, null);
            }
        });
    }

    public static void getBindRouterList(String ui, String encryptParam, final ResultCallback callback) {
        HttpUtils.getUrlWithQuery(ui, encryptParam, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    String decryptResult = CryptoUtils.decrypt(result, "YOUR_RESPONSE_KEY");
                    // Both deviceList and ModList are passed to isJsonLegal, so both key names are
                    // required before the list model is decoded.
                    if (isJsonLegal(decryptResult, "deviceList", "ModList")) {
                        CloudBindRouterListGetModel.Response response = GsonUtils.fromJson(
                                decryptResult, new TypeToken<CloudBindRouterListGetModel.Response>() {
                                }
                        );
                        if (response != null) {
                            callbackOnMainThread(callback, NetCode_OK, response);
                            return;
                        }
                    }
                }
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onFail(String errorMsg) {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Timeout, null);
            }
        });
    }

    public static void bindRouter(String ui, String encryptParam, final ResultCallback callback) {
        HttpUtils.getUrlWithQuery(ui, encryptParam, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (result != null) {
                    String decryptResult = CryptoUtils.decrypt(result, "YOUR_RESPONSE_KEY");
                    if (isJsonLegal(decryptResult, "retAdd")) {
                        CloudBindRouterModel.Response response = GsonUtils.fromJson(
                                decryptResult, new TypeToken<CloudBindRouterModel.Response>() {
                                }
                        );
                        if (response != null) {
                            callbackOnMainThread(callback, NetCode_OK, response);
                            return;
                        }
                    }
                }
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onFail(String errorMsg) {
                // An errorMsg exactly equal to "IOException" is reported as
                // NetCode_Fail_DISCONNECTED, letting the bind screen tell a lost connection apart
                // from other failures; any other text, including null, gives NetCode_Fail.
                if ("IOException".equals(errorMsg)) {
                    callbackOnMainThread(callback, NetCode_Fail_DISCONNECTED, null);
                } else {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                }
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Timeout, null);
            }
        });
    }

    /**
     * Uses requestWithAuth with the caller's token and parameter map, and the reply is plain JSON
     * with no decryption step.
     */
    public static void getMessages(String url, Map<String,String> params, String token, final ResultCallback callback) {
        HttpUtils.requestWithAuth(HttpUtils.METHOD_GET, url, params, token, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (result != null && isJsonLegal(result)) {
                    CloudGetMessageModel.Response response = GsonUtils.fromJson(
                            result, new TypeToken<CloudGetMessageModel.Response>() {
                            }
                    );
                    if (response != null) {
                        callbackOnMainThread(callback, NetCode_OK, response);
                        return;
                    }
                }
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onFail(String errorMsg) {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Timeout, null);
            }
        });
    }

    /**
     * Sent through requestWithAuthOnly with no parameters; the body is decoded with no null or
     * legality check, so NetCode_OK can arrive with a null response.
     */
    public static void getChatMessages(String url, String token, final ResultCallback callback) {
        HttpUtils.requestWithAuthOnly(HttpUtils.METHOD_GET, url, null, token, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                ChatMessageGetModel.Response response = GsonUtils.fromJson(result, new TypeToken<ChatMessageGetModel.Response>() {
                });
                callbackOnMainThread(callback, NetCode_OK, response);
            }

            @Override
            public void onFail(String errorMsg) {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Timeout, null);
            }
        });
    }

    public static void postAppInfo(String url, Map<String,String> params, String info, final ResultCallback callback) {
        // The info argument fills the position that getMessages uses for the token.
        HttpUtils.requestWithAuth(HttpUtils.METHOD_POST, url, params, info, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if (result != null && isJsonLegal(result)) {
                    CloudAppInfoPostModel.Response response = GsonUtils.fromJson(
                            result, new TypeToken<CloudAppInfoPostModel.Response>() {
                            }
                    );
                    if (response != null) {
                        callbackOnMainThread(callback, NetCode_OK, response);
                        return;
                    }
                }
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onFail(String errorMsg) {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onTimeout() {
                // A timeout is reported as NetCode_Fail rather than NetCode_Timeout, so callers of
                // postAppInfo get no separate timeout code.
                callbackOnMainThread(callback, NetCode_Fail, null);
            }
        });
    }
}
