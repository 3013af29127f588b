/*
 * Loads a post list from a URL the caller supplies and reports it to a GetFollowStateListener. The
 * public getPostList only forwards to a private method that sends the request. A null payload is
 * reported with the shared no-internet string. Otherwise the payload is a PostModel: on an OK code
 * the whole model goes to getPostListOk, and on any other code its message goes to
 * getPostListFail.
 */
package com.quarinor.communitynative.presenters;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.PostModel;
import com.quarinor.communitynative.net.BaseNetManager;
import com.quarinor.communitynative.net.CommunityMainPageNetManager;
import com.quarinor.communitynative.presenters.interfaces.GetFollowStateListener;
import com.quarinor.communitynative.utils.CommonUtils;

/**
 * 关注状态Presenter
 */

public class FollowStatePresenter {
    /**
     * May be null; the callback checks it before every call.
     */
    private GetFollowStateListener mGetFollowStateListener;

    public FollowStatePresenter(GetFollowStateListener getPoPostInfoListener) {
        mGetFollowStateListener = getPoPostInfoListener;
    }

    public void getPostList(String postsUrl) {
        getExcellentPostList(postsUrl);
    }

    private void getExcellentPostList(String postsUrl) {
        CommunityMainPageNetManager.getPostList(postsUrl, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int errorCode, Object data) {
                if (data != null) {
                    // The cast happens before the code is checked, so both OK and error replies
                    // must be PostModel instances.
                    PostModel postListModel = (PostModel) data;
                    if (errorCode == BaseNetManager.NetCode_OK) {
                        if (mGetFollowStateListener != null) {
                            mGetFollowStateListener.getPostListOk(postListModel);
                        }
                    } else {
                        if (mGetFollowStateListener != null) {
                            mGetFollowStateListener.getPostListFail(postListModel.getMsg());
                        }
                    }
                } else {
                    if (mGetFollowStateListener != null) {
                        mGetFollowStateListener.getPostListFail(CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }
}
