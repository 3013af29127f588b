/*
 * Runs the main-page search and follow requests: each static method sends the caller's URL through
 * NetUtils.runForCommunity with no body and the CookieUtils access token, then maps the
 * NetCallback outcome to callbackOnMainThread. A body accepted by isJsonLegal is parsed with
 * HttpDataUtils.parse into the endpoint's type and reported as NetCode_OK on success or
 * NetCode_Fail on failure. A rejected body or a null parse gives NetCode_Fail with null, and a
 * timeout gives NetCode_Timeout with null. No state is shared between calls.
 */
package com.quarinor.communitynative.net;

import com.google.gson.reflect.TypeToken;
import com.quarinor.communitynative.model.MainPageSearchIssueModel;
import com.quarinor.communitynative.model.SearchPostModel;
import com.quarinor.communitynative.model.SearchUserModel;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.HttpDataUtils;
import com.quarinor.communitynative.utils.NetUtils;

import java.util.Map;

public class MainSearchNetManager extends BaseNetManager {

    /**
     * Url is the full request address built by the caller, query included; bodies on both paths
     * map to SearchPostModel.
     */
    public static void searchPost(String Url, final OnNetResultCallback callback) {
        NetUtils.runForCommunity(NetUtils.GET, Url, null, CookieUtils.getInstance().getAccessToken(), new NetUtils.NetCallback() {

            @Override
            public void onSuccess(String data) {
                if (isJsonLegal(data)) {
                    SearchPostModel result = HttpDataUtils.parse(data, new TypeToken<SearchPostModel>() {
                    });
                    if (result != null) {
                        callbackOnMainThread(callback, NetCode_OK, result);
                        // Returning here keeps the fallback failure call below from also reaching
                        // the caller, so each response produces exactly one callback.
                        return;
                    }
                }
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onFail(String data) {
                // Failure bodies use the same model as success bodies, so a NetCode_Fail callback
                // can carry a non-null SearchPostModel; callers should check the code before using
                // the object.
                if (isJsonLegal(data)) {
                    SearchPostModel result = HttpDataUtils.parse(data, new TypeToken<SearchPostModel>() {
                    });
                    if (result != null) {
                        callbackOnMainThread(callback, NetCode_Fail, result);
                        return;
                    }
                }
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Timeout, null);
            }
        });
    }

    /**
     * Url is used unchanged; bodies map to MainPageSearchIssueModel and are handled the same way
     * as in searchPost.
     */
    public static void getIssues(String Url, final OnNetResultCallback callback) {
        NetUtils.runForCommunity(NetUtils.GET, Url, null, CookieUtils.getInstance().getAccessToken(), new NetUtils.NetCallback() {

            @Override
            public void onSuccess(String data) {
                if (isJsonLegal(data)) {
                    MainPageSearchIssueModel result = HttpDataUtils.parse(data, new TypeToken<MainPageSearchIssueModel>() {
                    });
                    if (result != null) {
                        callbackOnMainThread(callback, NetCode_OK, result);
                        return;
                    }
                }
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onFail(String data) {
                if (isJsonLegal(data)) {
                    MainPageSearchIssueModel result = HttpDataUtils.parse(data, new TypeToken<MainPageSearchIssueModel>() {
                    });
                    if (result != null) {
                        callbackOnMainThread(callback, NetCode_Fail, result);
                        return;
                    }
                }
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Timeout, null);
            }
        });
    }

    /**
     * Url is used unchanged; bodies map to SearchUserModel and are handled the same way as in
     * searchPost.
     */
    public static void searchUser(String Url, final OnNetResultCallback callback) {
        NetUtils.runForCommunity(NetUtils.GET, Url, null, CookieUtils.getInstance().getAccessToken(), new NetUtils.NetCallback() {

            @Override
            public void onSuccess(String data) {
                if (isJsonLegal(data)) {
                    SearchUserModel result = HttpDataUtils.parse(data, new TypeToken<SearchUserModel>() {
                    });
                    if (result != null) {
                        callbackOnMainThread(callback, NetCode_OK, result);
                        return;
                    }
                }
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onFail(String data) {
                if (isJsonLegal(data)) {
                    SearchUserModel result = HttpDataUtils.parse(data, new TypeToken<SearchUserModel>() {
                    });
                    if (result != null) {
                        callbackOnMainThread(callback, NetCode_Fail, result);
                        return;
                    }
                }
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Timeout, null);
            }
        });
    }

    /**
     * A POST, where the search calls are GETs.
     */
    public static void followUser(String Url, final OnNetResultCallback callback) {
        // The POST body is null, so the target user and any other data must be encoded in Url.
        NetUtils.runForCommunity(NetUtils.POST, Url, null, CookieUtils.getInstance().getAccessToken(), new NetUtils.NetCallback() {

            @Override
            public void onSuccess(String data) {
                if (isJsonLegal(data)) {
                    // The body is parsed into a generic Map<String, Object> rather than a model
                    // class, so callers read fields by key and cast the values themselves.
                    Map<String, Object> result = HttpDataUtils.parse(data, new TypeToken<Map<String, Object>>() {
                    });
                    if (result != null) {
                        callbackOnMainThread(callback, NetCode_OK, result);
                        return;
                    }
                }
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onFail(String data) {
                if (isJsonLegal(data)) {
                    // A failure body is parsed into a map as well and delivered with NetCode_Fail,
                    // so the caller can read any error fields from it by key.
                    Map<String, Object> result = HttpDataUtils.parse(data, new TypeToken<Map<String, Object>>() {
                    });
                    if (result != null) {
                        callbackOnMainThread(callback, NetCode_Fail, result);
                        return;
                    }
                }
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onTimeout() {
                // A timeout carries no body, so the object passed here is null.
                callbackOnMainThread(callback, NetCode_Timeout, null);
            }
        });
    }
}
