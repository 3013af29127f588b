/*
 * Wraps the community endpoints in a lazily created single instance: the feedback product list,
 * image upload, posting a feedback reply, paged history and reply queries, and reading or binding
 * the user name. Every call goes through HttpUtils with the access token read from AppPreferences
 * at the moment of the call, so a token refreshed later applies to the next request, not to one
 * already sent. Each HttpUtils outcome is turned into a model and a NetHelper code (OK, Fail or
 * Timeout) and handed to NetHelper.callbackOnMainThread. Error bodies are parsed as well, so on
 * failure the caller can still receive the server's error object rather than only a code.
 */
package com.quarinor.zlapp.net;

import com.google.gson.reflect.TypeToken;
import com.quarinor.zlapp.manager.RouterBindManager;
import com.quarinor.zlapp.models.community.ErrorModel;
import com.quarinor.zlapp.models.community.HistoryFeedbackModel;
import com.quarinor.zlapp.models.community.HistoryReplyFeedbackModel;
import com.quarinor.zlapp.models.community.SubProductTypeGetModel;
import com.quarinor.zlapp.models.community.UserNameGetModel;
import com.quarinor.zlapp.models.community.UserNameSetModel;
import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.HttpUtils;
import com.quarinor.zlapp.utils.JsonUtils2;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * BBS community feedback API.
 * Handles product type listing, image upload, feedback replies,
 * historical feedback queries, reply queries, and user name management.
 */
public class BbsFeedbackApi {

    /**
     * Created on the first getInstance call and then reused; the class keeps no other state, so
     * every method depends only on its arguments and the current access token.
     */
    private static BbsFeedbackApi instance;

    private BbsFeedbackApi() {}

    /**
     * Double-checked lazy creation: the outer null test skips the lock once the instance exists,
     * and the inner test stops two threads that both passed the outer test from each building an
     * instance.
     */
    public static BbsFeedbackApi getInstance() {
        if (instance == null) {
            // The lock is taken on RouterBindManager's class object rather than on this class, so
            // this block shares its monitor with any other code that synchronizes on that same
            // class.
            synchronized (RouterBindManager.class) {
                if (instance == null) {
                    instance = new BbsFeedbackApi();
                }
            }
        }
        return instance;
    }

    /**
     * Parses only when NetHelper.isJsonLegal accepts the text; otherwise it returns null, so
     * callers can receive a null model together with an OK or Fail code and must test for it.
     */
    private <T> T parseJson(String result, TypeToken<T> token) {
        if (NetHelper.isJsonLegal(result)) {
            return JsonUtils2.fromJson(result, token);
        }
        return null;
    }

    /**
     * Fetch BBS user info.
     */
    public void fetchUserInfo(final NetHelper.ResultCallback callback) {
        // GET with no parameters; the decoded user-info model, or null when the body is rejected,
        // is reported with NetCode_OK.
        HttpUtils.requestWithAuthOnly(HttpUtils.METHOD_GET, "https://bbs.vendor.example/app/v1/user/info",
                null, AppPreferences.getInstance().getAccessToken(),
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        UserNameGetModel model = parseJson(result,
                                new TypeToken<UserNameGetModel>() {});
                        NetHelper.callbackOnMainThread(callback, NetHelper.NetCode_OK, model);
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        // The failure text is parsed into the same model type as a success, so the
                        // caller reads any server-supplied fields from it under NetCode_Fail.
                        UserNameGetModel model = parseJson(errorMsg,
                                new TypeToken<UserNameGetModel>() {});
                        NetHelper.callbackOnMainThread(callback, NetHelper.NetCode_Fail, model);
                    }

                    @Override
                    public void onTimeout() {
                        // A timeout never carries a body, so null is passed together with the
                        // timeout code.
                        NetHelper.callbackOnMainThread(callback, NetHelper.NetCode_Timeout, null);
                    }
                });
    }

    /**
     * Bind/update BBS user name.
     */
    public void bindUserName(Map<String, String> params,
                             final NetHelper.ResultCallback callback) {
        // POST of the caller's parameter map; both the success and failure bodies are decoded as
        // UserNameSetModel.Response.
        HttpUtils.requestWithAuthOnly(HttpUtils.METHOD_POST, "https://bbs.vendor.example/app/v1/user/bind",
                params, AppPreferences.getInstance().getAccessToken(),
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        UserNameSetModel.Response response = parseJson(result,
                                new TypeToken<UserNameSetModel.Response>() {});
                        NetHelper.callbackOnMainThread(callback, NetHelper.NetCode_OK, response);
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        UserNameSetModel.Response response = parseJson(errorMsg,
                                new TypeToken<UserNameSetModel.Response>() {});
                        NetHelper.callbackOnMainThread(callback, NetHelper.NetCode_Fail, response);
                    }

                    @Override
                    public void onTimeout() {
                        NetHelper.callbackOnMainThread(callback, NetHelper.NetCode_Timeout, null);
                    }
                });
    }

    /**
     * Fetch available product types for feedback.
     */
    public void fetchProductTypes(
            final NetHelper.ResultCallback callback) {
        // Success and failure give the callback different object types: a list of product types
        // under OK, an ErrorModel under Fail.
        HttpUtils.requestWithAuthOnly(HttpUtils.METHOD_GET, "https://bbs.vendor.example/app/v1/nodes/feedback",
                null, AppPreferences.getInstance().getAccessToken(),
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Unlike parseJson, this decodes directly with GsonUtils and skips the
                        // isJsonLegal check; the body is expected to be a JSON array.
                        ArrayList<SubProductTypeGetModel> models = GsonUtils.fromJson(
                                result, new TypeToken<ArrayList<SubProductTypeGetModel>>() {});
                        NetHelper.callbackOnMainThread(callback, NetHelper.NetCode_OK, models);
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        ErrorModel error = parseJson(errorMsg, new TypeToken<ErrorModel>() {});
                        NetHelper.callbackOnMainThread(callback, NetHelper.NetCode_Fail, error);
                    }

                    @Override
                    public void onTimeout() {
                        NetHelper.callbackOnMainThread(callback, NetHelper.NetCode_Timeout, null);
                    }
                });
    }

    /**
     * Upload images to BBS.
     */
    public void uploadImages(List<String> imagePaths,
                             final NetHelper.ResultCallback callback) {
        // Sends the files at the given paths with the access token through HttpUtils.uploadImages;
        // the success payload is an array of strings.
        HttpUtils.uploadImages(HttpUtils.METHOD_POST, "https://bbs.vendor.example/app/v1/upload",
                imagePaths, AppPreferences.getInstance().getAccessToken(),
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // A success body containing the text "msg" is treated as a server error
                        // and reported as NetCode_Fail with no data; for example, an error object
                        // carrying a msg field ends up here instead of being parsed as an array.
                        if (result.contains("msg")) {
                            NetHelper.callbackOnMainThread(callback, NetHelper.NetCode_Fail, null);
                        } else {
                            // Any other body is read as a plain JSON array of strings, for example
                            // ["a.jpg","b.jpg"] becomes a two-element array.
                            String[] urls = GsonUtils.fromJson(result, new TypeToken<String[]>() {});
                            NetHelper.callbackOnMainThread(callback, NetHelper.NetCode_OK, urls);
                        }
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        NetHelper.callbackOnMainThread(callback, NetHelper.NetCode_Fail, null);
                    }

                    @Override
                    public void onTimeout() {
                        // Here a timeout is reported as NetCode_Fail, not NetCode_Timeout, so an
                        // upload caller sees only two outcome codes.
                        NetHelper.callbackOnMainThread(callback, NetHelper.NetCode_Fail, null);
                    }
                });
    }

    /**
     * Submit a feedback reply to BBS.
     */
    public void postFeedbackReply(Map<String, String> params,
                                  final NetHelper.ResultCallback callback) {
        // POST of the reply fields; the response is decoded as an ErrorModel on both paths, so
        // under OK the caller receives the server's status object.
        HttpUtils.requestWithAuthOnly(HttpUtils.METHOD_POST, "https://bbs.vendor.example/app/v1/feedbacks/replies",
                params, AppPreferences.getInstance().getAccessToken(),
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        ErrorModel error = parseJson(result, new TypeToken<ErrorModel>() {});
                        NetHelper.callbackOnMainThread(callback, NetHelper.NetCode_OK, error);
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        // The failure path decodes with GsonUtils without the isJsonLegal check
                        // that parseJson applies on the success path.
                        ErrorModel error = GsonUtils.fromJson(errorMsg, new TypeToken<ErrorModel>() {});
                        NetHelper.callbackOnMainThread(callback, NetHelper.NetCode_Fail, error);
                    }

                    @Override
                    public void onTimeout() {
                        NetHelper.callbackOnMainThread(callback, NetHelper.NetCode_Timeout, null);
                    }
                });
    }

    /**
     * Query historical feedback submissions from the given URL.
     */
    public void getHistoryFeedback(String url,
                                   final NetHelper.ResultCallback callback) {
        // The caller builds the full URL, including any paging query, so this method adds nothing
        // but the method type and the token.
        HttpUtils.requestWithAuthOnly(HttpUtils.METHOD_GET, url,
                null, AppPreferences.getInstance().getAccessToken(),
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // The success body is decoded straight into HistoryFeedbackModel, while a
                        // failure body goes through parseJson into an ErrorModel.
                        HistoryFeedbackModel response = GsonUtils.fromJson(
                                result, new TypeToken<HistoryFeedbackModel>() {});
                        NetHelper.callbackOnMainThread(callback, NetHelper.NetCode_OK, response);
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        ErrorModel error = parseJson(errorMsg, new TypeToken<ErrorModel>() {});
                        NetHelper.callbackOnMainThread(callback, NetHelper.NetCode_Fail, error);
                    }

                    @Override
                    public void onTimeout() {
                        NetHelper.callbackOnMainThread(callback, NetHelper.NetCode_Timeout, null);
                    }
                });
    }

    /**
     * Query feedback replies from the given URL.
     */
    public void getHistoryReplies(String url,
                                  final NetHelper.ResultCallback callback) {
        // Same request shape as getHistoryFeedback, but the success body is decoded as
        // HistoryReplyFeedbackModel.
        HttpUtils.requestWithAuthOnly(HttpUtils.METHOD_GET, url,
                null, AppPreferences.getInstance().getAccessToken(),
                new HttpUtils.ResultCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // No legality check is applied before decoding, so the result passed with
                        // NetCode_OK is whatever GsonUtils returns for this body.
                        HistoryReplyFeedbackModel response = GsonUtils.fromJson(
                                result, new TypeToken<HistoryReplyFeedbackModel>() {});
                        NetHelper.callbackOnMainThread(callback, NetHelper.NetCode_OK, response);
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        ErrorModel error = parseJson(errorMsg, new TypeToken<ErrorModel>() {});
                        NetHelper.callbackOnMainThread(callback, NetHelper.NetCode_Fail, error);
                    }

                    @Override
                    public void onTimeout() {
                        NetHelper.callbackOnMainThread(callback, NetHelper.NetCode_Timeout, null);
                    }
                });
    }
}
