/*
 * Loads the most-watched post and user lists and toggles user follows, reporting every outcome to
 * a single MostWatchedListener supplied at construction. Failures from all three requests go
 * through one getFailResult method, distinguished by an int tag: 1 for the post list, 2 for the
 * user list and 3 for follow. Each callback maps a null payload to the localized no-internet
 * message. The listener therefore sees the same failure path whether the server answered with an
 * error or nothing came back.
 */
package com.quarinor.communitynative.presenters;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.model.MostWatchedListModel;
import com.quarinor.communitynative.model.PostModel;
import com.quarinor.communitynative.net.BaseNetManager;
import com.quarinor.communitynative.net.CommunityMainPageNetManager;
import com.quarinor.communitynative.net.MainSearchNetManager;
import com.quarinor.communitynative.presenters.interfaces.MostWatchedListener;
import com.quarinor.communitynative.utils.CommonUtils;

import java.util.List;
import java.util.Map;

public class MostWatchedListPresenter {

    /**
     * May be null. Every callback checks it before use, so with a null listener the requests still
     * go out but their results are dropped.
     */
    private MostWatchedListener mMostWatchedListener;

    public MostWatchedListPresenter(final MostWatchedListener mostWatchedListener) {
        mMostWatchedListener = mostWatchedListener;
    }

    /**
     * 获取帖子列表
     *
     * @param uri 帖子列表uri地址
     */
    public void getPostList(String uri) {
        CommunityMainPageNetManager.getMostWatchedPostList(uri, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (object != null) {
                    if (code == BaseNetManager.NetCode_OK) {
                        if (mMostWatchedListener != null) {
                            // On success the payload is a raw List whose element type is decided
                            // by the net manager, and it is forwarded as is.
                            List list = (List) object;
                            mMostWatchedListener.getPostOk(list);
                        }
                    } else {
                        if (mMostWatchedListener != null) {
                            // On error the payload is read as a PostModel for its message, while
                            // getUserList reads a MostWatchedListModel instead. A payload of a
                            // different type here throws ClassCastException inside the callback.
                            PostModel postModel = (PostModel) object;
                            mMostWatchedListener.getFailResult(1, postModel.getMsg());
                        }
                    }
                } else {
                    if (mMostWatchedListener != null) {
                        mMostWatchedListener.getFailResult(1, CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }

    /**
     * 获取用户列表
     *
     * @param uri 用户列表uri地址
     */
    public void getUserList(String uri) {
        CommunityMainPageNetManager.getUserList(uri, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (object != null) {
                    if (code == BaseNetManager.NetCode_OK) {
                        List list = (List) object;
                        if (mMostWatchedListener != null) {
                            mMostWatchedListener.getUserOk(list);
                        }
                    } else {
                        if (mMostWatchedListener != null) {
                            // Tag 2 marks a user-list failure, which the listener can tell apart
                            // from post (1) and follow (3) failures.
                            MostWatchedListModel postModel = (MostWatchedListModel) object;
                            mMostWatchedListener.getFailResult(2, postModel.getMsg());
                        }
                    }
                } else {
                    if (mMostWatchedListener != null) {
                        mMostWatchedListener.getFailResult(2, CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }

    /**
     * 关注或取关用户
     */
    public void follow(final int userid) {
        // The user id is appended to FOLLOW_USER as text. Unlike the follow methods in
        // MainSearchPresenter and MyFollowPresenter, success reports only the "followed" value and
        // not the id, so the listener must track which user was toggled.
        MainSearchNetManager.followUser(URIConsts.FOLLOW_USER + userid, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (object != null) {
                    if (code == BaseNetManager.NetCode_OK) {
                        Map<String, String> map = (Map<String, String>) object;
                        if (mMostWatchedListener != null) {
                            mMostWatchedListener.followUserOk(map.get("followed"));
                        }
                    } else {
                        Map<String, String> map = (Map<String, String>) object;
                        if (mMostWatchedListener != null) {
                            mMostWatchedListener.getFailResult(3, map.get("msg"));
                        }
                    }
                } else {
                    if (mMostWatchedListener != null) {
                        mMostWatchedListener.getFailResult(3, CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }
}
