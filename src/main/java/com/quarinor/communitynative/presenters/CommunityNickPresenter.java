/*
 * Sets the user's community nickname on the server. On success it stores the returned id and user
 * name through CookieUtils and then notifies a CommunityNickListener; failures pass a message
 * string instead.
 */
package com.quarinor.communitynative.presenters;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.CommunityUserModel;
import com.quarinor.communitynative.net.BaseNetManager;
import com.quarinor.communitynative.net.CommunityNickNetManager;
import com.quarinor.communitynative.presenters.interfaces.CommunityNickListener;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CookieUtils;

import java.util.HashMap;
import java.util.Map;

public class CommunityNickPresenter {

    private CommunityNickListener mCommunityNickListener;
    public CommunityNickPresenter(CommunityNickListener resultCallBack){
        mCommunityNickListener = resultCallBack;
    }

    /**
     * The nickname is sent as a single parameter under the key username. A null result counts as
     * no connection and reports the localized no-internet message. A non-OK result with a body
     * reports that body's getMsg. The id and name are saved before setNickOk, so the values are
     * already stored when the listener runs.
     */
    public void setUserName(String nickname){
        Map<String, String> params = new HashMap<>();
        params.put("username", nickname);

        CommunityNickNetManager.setUserNick(params, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int status, Object obj) {
                if (obj != null) {
                    if (status == BaseNetManager.NetCode_OK) {
                        CommunityUserModel communityUserModel = (CommunityUserModel) obj;
                        CookieUtils.getInstance().saveCommunityUserId(communityUserModel.getId());
                        CookieUtils.getInstance().setCommunityUserName(communityUserModel.getUsername());
                        if (mCommunityNickListener != null) {
                            mCommunityNickListener.setNickOk();
                        }
                    } else {
                        CommunityUserModel bbsUserModel = (CommunityUserModel) obj;
                        if (mCommunityNickListener != null) {
                            mCommunityNickListener.setNickFail(bbsUserModel.getMsg());
                        }

                    }
                } else {
                    if (mCommunityNickListener != null) {
                        mCommunityNickListener.setNickFail(CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }

}
