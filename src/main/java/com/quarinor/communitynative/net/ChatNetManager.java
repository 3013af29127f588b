/*
 * Sends chat requests through NetUtils.runForCommunity with the current access token and turns
 * each outcome into a main-thread OnNetResultCallback call. On success, the body goes to
 * BaseNetManager.doSuccessInfo without decryption. If it passes the one-argument isJsonLegal check
 * and parses to PostChatModel or ChatRecordModel, it is reported as NetCode_OK; otherwise the
 * result is NetCode_Fail with null. Failures and timeouts both report NetCode_Fail, with failures
 * carrying an ErrorModel when the body parses. NetCode_Timeout is never sent from here.
 */
package com.quarinor.communitynative.net;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.model.ChatRecordModel;
import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.PostChatModel;
import com.quarinor.communitynative.utils.HttpDataUtils;
import com.quarinor.communitynative.utils.NetUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 论坛模块聊天相关网络请求操作
 */

public class ChatNetManager extends BaseNetManager {
    /**
     * 聊天
     *
     * @param postId   聊天对象id，拼接在请求地址后
     * @param imageUrl 图片地址 二选一
     * @param message  要发送的信息 二选一
     * @param callback 成功时通知给界面执行的操作
     */
    public static void postChat(int postId, String imageUrl, String message, final OnNetResultCallback callback) {
        // A new map is created for each call, so concurrent sends share no parameter state.
        Map<String, String> params = new HashMap<>();


        // Only one key is sent: a non-empty imageUrl wins and message is dropped. For imageUrl ""
        // and message "hi" the map is {message=hi}; for imageUrl "a.png" it is {imageUrl=a.png},
        // whatever message holds.
        if (TextUtils.isEmpty(imageUrl)) {
            // With an empty imageUrl, a null message still goes into the map as a null value.
            params.put("message", message);
        } else {
            params.put("imageUrl", imageUrl);
        }
        // 11: POST 请求
        NetUtils.runForCommunity(NetUtils.POST, URIConsts.POST_CHAT_URL + postId, params,
                CommunityConfig.mCommunityConfigListener.getAccessToken(), new NetUtils.NetCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // false means no decryption. A body starting with "[" is checked as a JSON
                        // array, and anything else is checked as an object.
                        doSuccessInfo(result, false, new TypeToken<PostChatModel>() {
                        }, callback);

                    }

                    @Override
                    public void onFail(String result) {
                        // The error body is parsed here rather than in doSuccessInfo. The UI
                        // receives either an ErrorModel or null under the same NetCode_Fail, so it
                        // must test the object's type.
                        ErrorModel errorModel = HttpDataUtils.parse(result, new TypeToken<ErrorModel>() {
                        });
                        if (null == errorModel) {
                            callbackOnMainThread(callback, NetCode_Fail, null);
                        } else {
                            callbackOnMainThread(callback, NetCode_Fail, errorModel);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        // Timeouts share NetCode_Fail and a null object, so the UI cannot tell
                        // them apart from an unparseable error.
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }
                });
    }

    /**
     * 获取与你相关的私信聊天列表。
     *
     * @param callback 成功时通知给界面执行的操作
     */
    public static void getChatList(final OnNetResultCallback callback) {
        // 10: GET 请求
        NetUtils.runForCommunity(NetUtils.GET, URIConsts.CHAT_LIST_URL, null,
                CommunityConfig.mCommunityConfigListener.getAccessToken(), new NetUtils.NetCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // The chat list also parses into ChatRecordModel, the same type that
                        // getChatRecord uses.
                        doSuccessInfo(result, false, new TypeToken<ChatRecordModel>() {
                        }, callback);

                    }

                    @Override
                    public void onFail(String result) {
                        ErrorModel errorModel = HttpDataUtils.parse(result, new TypeToken<ErrorModel>() {
                        });
                        if (null == errorModel) {
                            callbackOnMainThread(callback, NetCode_Fail, null);
                        } else {
                            callbackOnMainThread(callback, NetCode_Fail, errorModel);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }
                });
    }

    /**
     * 获取和指定用户的私信聊天记录。
     *
     * @param userId   用户id
     * @param callback 成功时通知给界面执行的操作
     */
    public static void getChatRecord(int userId, String cursor, @Nullable String from, final OnNetResultCallback callback) {
        // userId, cursor and from fill CHAT_RECORD_URL's placeholders in that order, and a null
        // from is passed straight to String.format.
        NetUtils.runForCommunity(NetUtils.GET, String.format(URIConsts.CHAT_RECORD_URL, userId, cursor, from), null,
                CommunityConfig.mCommunityConfigListener.getAccessToken(), new NetUtils.NetCallback() {
                    @Override
                    public void onSuccess(String result) {
                        doSuccessInfo(result, false, new TypeToken<ChatRecordModel>() {
                        }, callback);

                    }

                    @Override
                    public void onFail(String result) {
                        ErrorModel errorModel = HttpDataUtils.parse(result, new TypeToken<ErrorModel>() {
                        });
                        if (null == errorModel) {
                            callbackOnMainThread(callback, NetCode_Fail, null);
                        } else {
                            callbackOnMainThread(callback, NetCode_Fail, errorModel);
                        }
                    }

                    @Override
                    public void onTimeout() {
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }
                });
    }

}
