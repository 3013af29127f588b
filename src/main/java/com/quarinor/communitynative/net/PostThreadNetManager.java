/*
 * Fetches section types, uploads images and publishes a thread through NetUtils. Each call takes
 * its access token from CommunityConfig.mCommunityConfigListener, so that listener must be set
 * before any call or the token lookup throws. Success bodies for sections and posts go through
 * doSuccessInfo with a TypeToken. Timeouts report NetCode_Fail, so callers of these methods never
 * see NetCode_Timeout.
 */
package com.quarinor.communitynative.net;

import com.google.gson.reflect.TypeToken;
import com.quarinor.communitynative.consts.CommunityConfig;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.PostMessageModel;
import com.quarinor.communitynative.model.SectionModel;
import com.quarinor.communitynative.utils.HttpDataUtils;
import com.quarinor.communitynative.utils.NetUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostThreadNetManager extends BaseNetManager {

    public static void getSectionInfo(final OnNetResultCallback callback) {
        // The success body is parsed as a SectionModel.Section array, not a list.
        NetUtils.runForCommunity(NetUtils.GET, URIConsts.SECTION_TYPE, null,
                CommunityConfig.mCommunityConfigListener.getAccessToken(), new NetUtils.NetCallback() {
                    @Override
                    public void onSuccess(String result) {
                        doSuccessInfo(result, false,
                                new TypeToken<SectionModel.Section[]>() {
                                }, callback);
                    }

                    @Override
                    public void onFail(String result) {
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }

                    @Override
                    public void onTimeout() {
                        // A timeout is reported as NetCode_Fail, the same as a failed response.
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }
                }
        );
    }

    /**
     * Sends the local file paths to URIConsts.UPLOAD_PHOTO through NetUtils.uploadPhotos. On
     * success the caller receives a String array, which the parse below is meant to hold as the
     * uploaded image URLs.
     */
    public static void uploadImage(List<String> paths, final OnNetResultCallback callback) {
        NetUtils.uploadPhotos(URIConsts.UPLOAD_PHOTO,
                paths, CommunityConfig.mCommunityConfigListener.getAccessToken(), new NetUtils.NetCallback() {
                    @Override
                    public void onSuccess(String result) {
                        //FIXME: 这里怎么处理要再次确定
                        if (result.contains("msg")) {
                            // Any success body that contains the text "msg" anywhere is treated as
                            // a failure, and the body itself is dropped.
                            callbackOnMainThread(callback, NetCode_Fail, null);
                        } else {
                            // Whatever the parse returns, even null, is sent with NetCode_OK.
                            // Callers receiving NetCode_OK here must handle a null array.
                            String[] urls = HttpDataUtils.parse(result, new TypeToken<String[]>() {
                            });
                            callbackOnMainThread(callback, NetCode_OK, urls);
                        }
                    }

                    @Override
                    public void onFail(String result) {
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }

                    @Override
                    public void onTimeout() {
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }
                }
        );
    }

    /**
     * 发布消息
     * @param body
     * @param nodeId
     * @param title
     * @param callback
     * @return void
     */
    public static void postMessage(String body, int nodeId, String title, final OnNetResultCallback callback) {
        // The keys use the bracketed thread[...] form, so the server receives body, sub_node_id
        // and title grouped under one thread object.
        Map<String, String> params = new HashMap<String, String>();
        params.put("thread[body]", body);
        // The int is turned into text by concatenation, so nodeId 12 becomes "12".
        params.put("thread[sub_node_id]", "" + nodeId);
        params.put("thread[title]", title);

        NetUtils.runForCommunity(NetUtils.POST, URIConsts.POST_MESSAGE, params, CommunityConfig.mCommunityConfigListener.getAccessToken(), new NetUtils.NetCallback() {
            @Override
            public void onSuccess(String result) {
                doSuccessInfo(result, false, new TypeToken<PostMessageModel>() {
                }, callback);
            }

            @Override
            public void onFail(String result) {
                // The failure body is parsed as an ErrorModel without the isJsonLegal check used
                // elsewhere.
                ErrorModel errModel = HttpDataUtils.parse(result, new TypeToken<ErrorModel>() {
                });
                // Both branches report NetCode_Fail. The caller gets the ErrorModel when one
                // parsed, and null otherwise.
                if (errModel == null) {
                    callbackOnMainThread(callback, NetCode_Fail, null);
                } else {
                    callbackOnMainThread(callback, NetCode_Fail, errModel);
                }
            }

            @Override
            public void onTimeout() {
                callbackOnMainThread(callback, NetCode_Fail, null);
            }
        });
    }

}
