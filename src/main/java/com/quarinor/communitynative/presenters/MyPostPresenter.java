/*
 * Fetches the current user's posts and replies from caller-supplied URLs and relays each outcome
 * to one MyPostListener. Both requests share the same callback shape. A null payload yields the
 * localized no-internet message, NetCode_OK passes the parsed model, and other codes pass that
 * model's message. Post and reply results go to separate listener methods, so both lists can load
 * concurrently without being confused.
 */
package com.quarinor.communitynative.presenters;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.MyPostModel;
import com.quarinor.communitynative.model.MyReplyModel;
import com.quarinor.communitynative.net.BaseNetManager;
import com.quarinor.communitynative.net.CommunityUserCenterNetManager;
import com.quarinor.communitynative.presenters.interfaces.MyPostListener;
import com.quarinor.communitynative.utils.CommonUtils;

public class MyPostPresenter {
    /**
     * Public and read at callback time. If it is null, results from requests already in flight are
     * dropped without notice.
     */
    public MyPostListener mMyPostListener;

    public MyPostPresenter(final MyPostListener listener) {
        mMyPostListener = listener;
    }

    /**
     * 获取我的发帖列表
     */
    public void getMyPostList(String url) {
        CommunityUserCenterNetManager.getMyPost(url, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (object != null) {
                    if (code == BaseNetManager.NetCode_OK) {
                        MyPostModel myPostModel = (MyPostModel) object;
                        if (mMyPostListener != null) {
                            mMyPostListener.getMyPostOk(myPostModel);
                        }
                    } else {
                        // Error responses are still parsed as MyPostModel, and only getMsg is
                        // used.
                        MyPostModel myPostModel = (MyPostModel) object;
                        if (mMyPostListener != null) {
                            mMyPostListener.getMyPostFail(myPostModel.getMsg());
                        }
                    }
                } else {
                    if (mMyPostListener != null) {
                        mMyPostListener.getMyPostFail(CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }

    /**
     * 获取我的回复列表
     */
    public void getMyReplyList(String url) {
        // Works like getMyPostList, but expects a MyReplyModel payload for both success and error.
        CommunityUserCenterNetManager.getMyReply(url, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (object != null) {
                    if (code == BaseNetManager.NetCode_OK) {
                        MyReplyModel model = (MyReplyModel) object;
                        if (mMyPostListener != null) {
                            mMyPostListener.getMyReplyOk(model);
                        }
                    } else {
                        MyReplyModel model = (MyReplyModel) object;
                        if (mMyPostListener != null) {
                            // Reply failures go to getMyReplayFail, which keeps them apart from
                            // getMyPostFail.
                            mMyPostListener.getMyReplayFail(model.getMsg());
                        }
                    }
                } else {
                    if (mMyPostListener != null) {
                        mMyPostListener.getMyReplayFail(CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }
}
