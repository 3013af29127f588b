/*
 * Serves a fans list. getFansList loads one list from a URL the caller builds, and follow sends a
 * follow request for a listed user. Results go to the public GetFansListListener, which every
 * callback checks for null. A null payload means no connection and is reported with the shared
 * no-internet string. A non-null error payload supplies the server message, read from the
 * FansListModel or from the map's "msg" entry. Successful follows report the user id along with
 * the "followed" value.
 */
package com.quarinor.communitynative.presenters;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.model.FansListModel;
import com.quarinor.communitynative.net.BaseNetManager;
import com.quarinor.communitynative.net.CommunityUserCenterNetManager;
import com.quarinor.communitynative.net.MainSearchNetManager;
import com.quarinor.communitynative.presenters.interfaces.GetFansListListener;
import com.quarinor.communitynative.utils.CommonUtils;

import java.util.Map;

public class FansListPresenter {
    /**
     * Public and allowed to be null, since each callback checks it before calling.
     */
    public GetFansListListener mGetFansListListener;

    public FansListPresenter(GetFansListListener getFansListListener){
        mGetFansListListener = getFansListListener;
    }

    /**
     * url is used exactly as given, so any paging or user selection must already be encoded in it
     * by the caller.
     */
    public void getFansList(String url) {
        CommunityUserCenterNetManager.getFansList(url, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int errorCode, Object data) {
                // Both success and error payloads are FansListModel. On error only getMsg is
                // passed on.
                if (data != null) {
                    if (errorCode == BaseNetManager.NetCode_OK) {
                        FansListModel postListModel = (FansListModel) data;
                        if (mGetFansListListener != null) {
                            mGetFansListListener.getFansListOk(postListModel);
                        }
                    } else {
                        FansListModel postListModel = (FansListModel) data;
                        if (mGetFansListListener != null) {
                            mGetFansListListener.getFansListFail(postListModel.getMsg());
                        }
                    }
                } else {
                    if (mGetFansListListener != null) {
                        mGetFansListListener.getFansListFail(CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }

    /**
     * userId is final because the callback passes it back to followUserOk. The request URL is
     * FOLLOW_USER with the id appended; for example, 7 gives FOLLOW_USER + "7".
     */
    public void follow(final int userId) {
        MainSearchNetManager.followUser(URIConsts.FOLLOW_USER + userId, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int errorCode, Object data) {
                if (data != null) {
                    if (errorCode == BaseNetManager.NetCode_OK) {
                        // The follow result is cast to a string map without a check, and a missing
                        // "followed" key reaches the listener as null.
                        Map<String, String> map = (Map<String, String>) data;
                        if (mGetFansListListener != null) {
                            mGetFansListListener.followUserOk(userId, map.get("followed"));
                        }
                    } else {
                        Map<String, String> map = (Map<String, String>) data;
                        if (mGetFansListListener != null) {
                            mGetFansListListener.followUserFail(map.get("msg"));
                        }
                    }
                } else {
                    if (mGetFansListListener != null) {
                        mGetFansListListener.followUserFail(CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }
}
