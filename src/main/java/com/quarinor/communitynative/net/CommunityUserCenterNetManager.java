/*
 * Wraps the community user-center endpoints as static, callback-driven requests: each method hands
 * NetUtils.runForCommunity an HTTP verb, a URL, no body and the access token read from the
 * CookieUtils singleton, then turns the three NetCallback outcomes into one callback. Bodies on
 * the success or failure path are checked with isJsonLegal, parsed through HttpDataUtils.parse
 * into the model for that endpoint, and passed to callbackOnMainThread with NetCode_OK,
 * NetCode_Fail or NetCode_Timeout. Avatar upload works differently: it goes through
 * NetUtils.uploadAvatar and JsonUtils.parse and reports to its own RequestCallback through a
 * main-looper Handler shared by requestOK and requestFail. That Handler is the only state kept
 * between calls.
 */
package com.quarinor.communitynative.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.model.AnswerForQuestionModel;
import com.quarinor.communitynative.model.AvatarUpload;
import com.quarinor.communitynative.model.CommunityUserInfoModel;
import com.quarinor.communitynative.model.ErrorInfoModel;
import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.FansListModel;
import com.quarinor.communitynative.model.InviteExpertModel;
import com.quarinor.communitynative.model.MyCollectModel;
import com.quarinor.communitynative.model.MyFollowModel;
import com.quarinor.communitynative.model.MyPostModel;
import com.quarinor.communitynative.model.MyReplyModel;
import com.quarinor.communitynative.model.UserScoreModel;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.HttpDataUtils;
import com.quarinor.communitynative.utils.JsonUtils;
import com.quarinor.communitynative.utils.NetUtils;

import java.io.File;

public class CommunityUserCenterNetManager extends BaseNetManager {

    /**
     * In this class only uploadAvatar reports through this interface; unlike OnNetResultCallback
     * it carries no status code, so a timeout is told apart from other failures only by the
     * isTimeout flag.
     */
    public interface RequestCallback {
        /**
         * requestOK calls this only with a non-null parsed response; a null parse is routed to
         * onRequestFail instead.
         */
        void onRequestOK(Object object);
        /**
         * True only when the request timed out; a server failure and a response that parsed to
         * null both arrive as false.
         */
        void onRequestFail(boolean isTimeout);
    }

    /**
     * Built on the main Looper, so Runnables posted from network threads run on the UI thread;
     * because the Looper is given explicitly, creating it at class load works whichever thread
     * loads the class.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Fetches the signed-in user's profile from LOGIN_USER_INFO_URL; the callback gets a
     * CommunityUserInfoModel with NetCode_OK, or NetCode_Fail with either a model parsed from the
     * error body or null.
     */
    public static void getCurrentUserInfo(final OnNetResultCallback callback){
        // The null argument is the request body; the token is read when the call is made, so a
        // request sent before login or after logout goes out with whatever token CookieUtils holds
        // at that moment.
        NetUtils.runForCommunity(NetUtils.GET, URIConsts.LOGIN_USER_INFO_URL, null, CookieUtils.getInstance().getAccessToken(), new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String data) {
                // The body is parsed only if isJsonLegal accepts it, so in this method NetCode_OK
                // is only ever sent with a non-null model.
                if (isJsonLegal(data)) {
                    CommunityUserInfoModel result = HttpDataUtils.parse(data,
                            new TypeToken<CommunityUserInfoModel>() {});
                    if (result != null) {
                        callbackOnMainThread(callback, NetCode_OK, result);
                        // Returning here stops the fallback failure call below from also firing,
                        // which would notify the caller twice for one response.
                        return;
                    }
                }
                // Reached when isJsonLegal rejects the body or the parse yields null; the caller
                // sees both cases as the same NetCode_Fail with a null object.
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onFail(String data) {
                // Error bodies are parsed into the same model as success bodies, so a NetCode_Fail
                // result may still carry a non-null object; callers must check the code before
                // treating the object as valid data.
                if (isJsonLegal(data)) {
                    CommunityUserInfoModel result = HttpDataUtils.parse(data,
                            new TypeToken<CommunityUserInfoModel>() {});
                    if (result != null) {
                        callbackOnMainThread(callback, NetCode_Fail, result);
                        return;
                    }
                }
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onTimeout() {
                // A timeout has no body, so the object passed here is null.
                callbackOnMainThread(callback, NetCode_Timeout, null);
            }
        });
    }

    /**
     * id is appended by plain string concatenation: with id 42 the URL is OTHER_USER_INFO_URL
     * followed directly by "42", so any separator has to be part of the constant. Success and
     * failure handling matches getCurrentUserInfo.
     */
    public static void getOterUserInfo(int id, final OnNetResultCallback callback){
        NetUtils.runForCommunity(NetUtils.GET, URIConsts.OTHER_USER_INFO_URL+id, null, CookieUtils.getInstance().getAccessToken(), new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String data) {
                if (isJsonLegal(data)) {
                    CommunityUserInfoModel result = HttpDataUtils.parse(data,
                            new TypeToken<CommunityUserInfoModel>() {});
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
                    CommunityUserInfoModel result = HttpDataUtils.parse(data,
                            new TypeToken<CommunityUserInfoModel>() {});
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
     * idAndCount is used unchanged as the whole request URL, so the caller builds the path and any
     * query parameters; bodies on both paths map to FansListModel.
     */
    public static void getFansList(String idAndCount, final OnNetResultCallback callback){
        NetUtils.runForCommunity(NetUtils.GET, idAndCount, null, CookieUtils.getInstance().getAccessToken(), new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String data) {
                if (isJsonLegal(data)) {
                    FansListModel result = HttpDataUtils.parse(data,
                            new TypeToken<FansListModel>() {});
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
                    FansListModel result = HttpDataUtils.parse(data,
                            new TypeToken<FansListModel>() {});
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
     * url is passed through unchanged and a success body is parsed as InviteExpertModel, but the
     * failure path below uses a different model.
     */
    public static void getExpertList(String url, final OnNetResultCallback callback){
        NetUtils.runForCommunity(NetUtils.GET, url, null, CookieUtils.getInstance().getAccessToken(), new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String data) {
                if (isJsonLegal(data)) {
                    InviteExpertModel result = HttpDataUtils.parse(data,
                            new TypeToken<InviteExpertModel>() {});
                    if (result != null) {
                        callbackOnMainThread(callback, NetCode_OK, result);
                        return;
                    }
                }
                callbackOnMainThread(callback, NetCode_Fail, null);
            }

            @Override
            public void onFail(String data) {
                // Failure bodies are parsed as ErrorModel rather than InviteExpertModel, and
                // without the isJsonLegal check used on the success path, so a NetCode_Fail object
                // here has a different type from a NetCode_OK one and callers must test its type
                // before casting.
                ErrorModel result = HttpDataUtils.parse(data,new TypeToken<ErrorModel>() {});
                if (result != null) {
                    callbackOnMainThread(callback, NetCode_Fail, result);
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
     * A POST, where the info and list requests are GETs. Both success and failure bodies are
     * parsed as ErrorInfoModel.
     */
    public static void invite(String url, final OnNetResultCallback callback){
        // The POST body is null, so all request data has to be carried in url.
        NetUtils.runForCommunity(NetUtils.POST, url, null, CookieUtils.getInstance().getAccessToken(), new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String data) {
                // A success reply counts as NetCode_OK as soon as it parses to a non-null
                // ErrorInfoModel; no field inside it is examined here, so any status it holds is
                // left for the caller to read.
                if (isJsonLegal(data)) {
                    ErrorInfoModel result = HttpDataUtils.parse(data,
                            new TypeToken<ErrorInfoModel>() {});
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
                    ErrorInfoModel result = HttpDataUtils.parse(data,
                            new TypeToken<ErrorInfoModel>() {});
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
     * Same flow as the profile requests, with bodies on both the success and failure paths mapped
     * to AnswerForQuestionModel.
     */
    public static void getAnswerList(String url, final OnNetResultCallback callback){
        NetUtils.runForCommunity(NetUtils.GET, url, null, CookieUtils.getInstance().getAccessToken(), new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String data) {
                if (isJsonLegal(data)) {
                    AnswerForQuestionModel result = HttpDataUtils.parse(data,
                            new TypeToken<AnswerForQuestionModel>() {});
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
                    AnswerForQuestionModel result = HttpDataUtils.parse(data,
                            new TypeToken<AnswerForQuestionModel>() {});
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
     * url is used as given; success and error bodies both map to MyCollectModel, so a NetCode_Fail
     * callback may still hold one.
     */
    public static void getMyCollect(String url, final OnNetResultCallback callback){
        NetUtils.runForCommunity(NetUtils.GET, url, null, CookieUtils.getInstance().getAccessToken(), new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String data) {
                if (isJsonLegal(data)) {
                    MyCollectModel result = HttpDataUtils.parse(data,
                            new TypeToken<MyCollectModel>() {});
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
                    MyCollectModel result = HttpDataUtils.parse(data,
                            new TypeToken<MyCollectModel>() {});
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
     * url is used as given; success and error bodies both map to MyFollowModel, and NetCode_OK is
     * sent only with a non-null model.
     */
    public static void getMyFollow(String url, final OnNetResultCallback callback){
        NetUtils.runForCommunity(NetUtils.GET, url, null, CookieUtils.getInstance().getAccessToken(), new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String data) {
                if (isJsonLegal(data)) {
                    MyFollowModel result = HttpDataUtils.parse(data,
                            new TypeToken<MyFollowModel>() {});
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
                    MyFollowModel result = HttpDataUtils.parse(data,
                            new TypeToken<MyFollowModel>() {});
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
     * Bodies map to UserScoreModel, so callers cast the result to that type; success and failure
     * handling matches the other list requests.
     */
    public static void getMyCredit(String url, final OnNetResultCallback callback){
        NetUtils.runForCommunity(NetUtils.GET, url, null, CookieUtils.getInstance().getAccessToken(), new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String data) {
                if (isJsonLegal(data)) {
                    UserScoreModel result = HttpDataUtils.parse(data,
                            new TypeToken<UserScoreModel>() {});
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
                    UserScoreModel result = HttpDataUtils.parse(data,
                            new TypeToken<UserScoreModel>() {});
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
     * url is used as given; success and error bodies both map to MyPostModel.
     */
    public static void getMyPost(String url, final OnNetResultCallback callback){
        NetUtils.runForCommunity(NetUtils.GET, url, null, CookieUtils.getInstance().getAccessToken(), new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String data) {
                if (isJsonLegal(data)) {
                    MyPostModel result = HttpDataUtils.parse(data,
                            new TypeToken<MyPostModel>() {});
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
                    MyPostModel result = HttpDataUtils.parse(data,
                            new TypeToken<MyPostModel>() {});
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
     * url is used as given; success and error bodies both map to MyReplyModel, and a timeout
     * always reports a null object.
     */
    public static void getMyReply(String url, final OnNetResultCallback callback){
        NetUtils.runForCommunity(NetUtils.GET, url, null, CookieUtils.getInstance().getAccessToken(), new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String data) {
                if (isJsonLegal(data)) {
                    MyReplyModel result = HttpDataUtils.parse(data,
                            new TypeToken<MyReplyModel>() {});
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
                    MyReplyModel result = HttpDataUtils.parse(data,
                            new TypeToken<MyReplyModel>() {});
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
     * Sends file and userId to UPLOAD_AVATAR through NetUtils.uploadAvatar and reports through
     * RequestCallback instead of OnNetResultCallback; every outcome reaches the callback through
     * mHandler on the main thread.
     */
    public static void uploadAvatar(File file, String userId, final RequestCallback callback){
        NetUtils.uploadAvatar(URIConsts.UPLOAD_AVATAR, file, userId, new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String result) {
                // Parsed with JsonUtils and with no isJsonLegal check; if the parse gives null,
                // requestOK turns it into onRequestFail(false), the same signal a server failure
                // produces.
                AvatarUpload.Response response = JsonUtils.parse(result,
                        new TypeToken<AvatarUpload.Response>(){});
                requestOK(response, callback);
            }

            @Override
            public void onFail(String data) {
                // The failure body is not read, so the caller gets only the false flag and none of
                // the server's error text.
                requestFail(callback, false);
            }

            @Override
            public void onTimeout() {
                // This is the only place in the class that reports a timeout as true.
                requestFail(callback, true);
            }
        });
    }

    /**
     * The choice is made inside the posted Runnable: a non-null obj goes to onRequestOK and a null
     * one to onRequestFail(false). With a null callback the Runnable still runs but calls nothing,
     * so callers may pass null when they do not need the result.
     */
    private static void requestOK(final Object obj, final RequestCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (obj != null) {
                        callback.onRequestOK(obj);
                    } else {
                        callback.onRequestFail(false);
                    }
                }
            }
        });
    }

    /**
     * Posts the failure to the main thread with isTimeout passed through unchanged; a null
     * callback makes the posted Runnable do nothing.
     */
    private static void requestFail(final RequestCallback callback, final boolean isTimeout) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onRequestFail(isTimeout);
                }
            }
        });
    }

}
