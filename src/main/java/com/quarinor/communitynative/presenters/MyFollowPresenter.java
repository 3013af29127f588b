/*
 * Loads the user's follow list and toggles follow on a user, reporting both through one
 * GetMyFollowListener. Results arrive asynchronously through net-manager callbacks. A null payload
 * becomes the localized no-internet failure, NetCode_OK passes the parsed result to the success
 * method, and other codes pass the server message. The two calls are independent of each other.
 */
package com.quarinor.communitynative.presenters;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.model.MyFollowModel;
import com.quarinor.communitynative.net.BaseNetManager;
import com.quarinor.communitynative.net.CommunityUserCenterNetManager;
import com.quarinor.communitynative.net.MainSearchNetManager;
import com.quarinor.communitynative.presenters.interfaces.GetMyFollowListener;
import com.quarinor.communitynative.utils.CommonUtils;

import java.util.Map;

public class MyFollowPresenter {
    /**
     * Public and read when each response arrives. Replacing or nulling it after a request changes
     * which listener hears that result, or suppresses it.
     */
    public GetMyFollowListener mGetMyFollowListener;

    public MyFollowPresenter(final GetMyFollowListener listener) {
        mGetMyFollowListener = listener;
    }

    /**
     * 获取用户关注列表
     *
     * @param url URL
     */
    public void getMyFollowList(String url) {
        // The URL is sent as given, so any query parameters must already be in it.
        CommunityUserCenterNetManager.getMyFollow(url, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (object != null) {
                    if (code == BaseNetManager.NetCode_OK) {
                        MyFollowModel myFollowModel = (MyFollowModel) object;
                        if (mGetMyFollowListener != null) {
                            mGetMyFollowListener.getMyFollowOk(myFollowModel);
                        }
                    } else {
                        MyFollowModel myFollowModel = (MyFollowModel) object;
                        if (mGetMyFollowListener != null) {
                            mGetMyFollowListener.getMyFollowFail(myFollowModel.getMsg());
                        }
                    }
                } else {
                    if (mGetMyFollowListener != null) {
                        mGetMyFollowListener.getMyFollowFail(CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }


    /**
     * 关注或取关用户
     *
     * @param id 关注用户id
     */
    public void follow(final int id) {
        // The id is concatenated onto FOLLOW_USER, so id 15 gives FOLLOW_USER followed by "15". It
        // is also captured so followUserOk can report which user changed, alongside the server's
        // "followed" value.
        MainSearchNetManager.followUser(URIConsts.FOLLOW_USER + id, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (object != null) {
                    if (code == BaseNetManager.NetCode_OK) {
                        Map<String, String> map = (Map<String, String>) object;
                        if (mGetMyFollowListener != null) {
                            mGetMyFollowListener.followUserOk(id, map.get("followed"));
                        }
                    } else {
                        // On error the map's "msg" entry is forwarded. If the server omitted that
                        // entry, the listener receives null.
                        Map<String, String> map = (Map<String, String>) object;
                        if (mGetMyFollowListener != null) {
                            mGetMyFollowListener.followUserFail(map.get("msg"));
                        }
                    }
                } else {
                    if (mGetMyFollowListener != null) {
                        mGetMyFollowListener.followUserFail(CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }
}
