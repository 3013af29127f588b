/*
 * Sends a nickname change to a fixed URL with the current access token. The parsed
 * CommunityUserModel is reported through callbackOnMainThread with NetCode_OK, NetCode_Fail or
 * NetCode_Timeout, and no state is kept between calls.
 */
package com.quarinor.communitynative.net;

import com.google.gson.reflect.TypeToken;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.model.CommunityUserModel;
import com.quarinor.communitynative.utils.CookieUtils;
import com.quarinor.communitynative.utils.HttpDataUtils;
import com.quarinor.communitynative.utils.NetUtils;

import java.util.Map;

/**
 * 社区网络请求管理类
 *
 */

public class CommunityNickNetManager extends BaseNetManager {
    /**
     * 设置用户昵称
     * @param callback
     */
    public static void setUserNick(Map<String, String> map, final OnNetResultCallback callback) {
        // Unlike the read requests, this is a POST and sends the caller's
        // map with the request. The map goes to runForCommunity unchanged.
        NetUtils.runForCommunity(NetUtils.POST,
                URIConsts.LOGIN_USER_NICK_SET_URL,
                map,
                CookieUtils.getInstance().getAccessToken(),
                new NetUtils.NetCallback() {
                    @Override
                    public void onSuccess(String response) {
                        if (isJsonLegal(response)) {
                            // Both the success and the error body are parsed as one
                            // CommunityUserModel, so the callback tells them apart only by the
                            // code.
                            CommunityUserModel communityUserModelList = HttpDataUtils.parse(response, new TypeToken<CommunityUserModel>() {
                            });
                            if (communityUserModelList != null) {
                                callbackOnMainThread(callback, NetCode_OK, communityUserModelList);
                                // The return keeps exactly one callback per response. A success
                                // body that cannot be read falls through to the Fail call below
                                // with null data.
                                return;
                            }
                        }
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }

                    @Override
                    public void onFail(String response) {
                        if (isJsonLegal(response)) {
                            CommunityUserModel communityUserModelList = HttpDataUtils.parse(response, new TypeToken<CommunityUserModel>() {
                            });
                            if (communityUserModelList != null) {
                                // A readable error body is still delivered, so the caller can
                                // inspect it alongside NetCode_Fail.
                                callbackOnMainThread(callback, NetCode_Fail, communityUserModelList);
                                return;
                            }
                        }
                        callbackOnMainThread(callback, NetCode_Fail, null);
                    }

                    @Override
                    public void onTimeout() {
                        // A timeout reports null data, so the caller gets no parsed result for the
                        // nickname change.
                        callbackOnMainThread(callback, NetCode_Timeout, null);
                    }
                });
    }
}
