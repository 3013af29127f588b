/*
 * Loads the full plate list or the followed-plate list, toggles following on a plate, and fetches
 * a plate's detail and post list, reporting everything to one PlateListener. Each request uses the
 * same callback shape. A null payload yields the localized no-internet message, NetCode_OK passes
 * the parsed result, and other codes pass the server message. The two plate-list loaders share
 * getMorePlatesOk and getMorePlatesError, so the listener cannot tell their results apart by
 * callback. Detail and post requests hand caller state back to the success callback unchanged.
 */
package com.quarinor.communitynative.presenters;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.model.PlateClassificationModel;
import com.quarinor.communitynative.model.PlateDetailModel;
import com.quarinor.communitynative.model.PostModel;
import com.quarinor.communitynative.net.BaseNetManager;
import com.quarinor.communitynative.net.CommunityMainPageNetManager;
import com.quarinor.communitynative.net.PlateNetManager;
import com.quarinor.communitynative.presenters.interfaces.PlateListener;
import com.quarinor.communitynative.utils.CommonUtils;

import java.util.List;
import java.util.Map;

public class PlatePresenter {
    /**
     * Checked for null before every callback, so with a null listener requests still go out but
     * their results are dropped.
     */
    private PlateListener mPlateListener;

    public PlatePresenter(final PlateListener plateListener) {
        mPlateListener = plateListener;
    }

    /**
     * 获取更多板块
     */
    public void getPlateList() {
        PlateNetManager.getPlateList(new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (object != null) {
                    if (code == BaseNetManager.NetCode_OK) {
                        // Success delivers a raw List built by the net manager. Errors arrive as a
                        // PlateClassificationModel that is used only for its message.
                        List moreData = (List) object;

                        if (mPlateListener != null) {
                            mPlateListener.getMorePlatesOk(moreData);
                        }
                    } else {
                        PlateClassificationModel platePostModel
                                = (PlateClassificationModel) object;
                        if (mPlateListener != null) {
                            mPlateListener.getMorePlatesError(platePostModel.getMsg());
                        }
                    }
                } else {
                    if (mPlateListener != null) {
                        mPlateListener.getMorePlatesError(CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }

    /**
     * 关注板块
     */
    public void follow(final int plateId) {
        // FOLLOW_PLATE is used as a String.format pattern with plateId as its only argument, so
        // its placeholder must accept an int. The reply map's "followed" value goes to
        // followPlateOk.
        PlateNetManager.followPlate(String.format(URIConsts.FOLLOW_PLATE, plateId), new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (object != null) {
                    if (code == BaseNetManager.NetCode_OK) {
                        Map<String, String> map = (Map<String, String>) object;
                        if (mPlateListener != null) {
                            mPlateListener.followPlateOk(map.get("followed"));
                        }
                    } else {
                        Map<String, String> map = (Map<String, String>) object;
                        if (mPlateListener != null) {
                            mPlateListener.followPlateFail(map.get("msg"));
                        }
                    }
                } else {
                    if (mPlateListener != null) {
                        mPlateListener.followPlateFail(CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }

    /**
     * 获取已经关注了的板块
     */
    public void getFollowedPlateList(final int plateId) {
        // The plate id is formatted into PLATE_MY_FOLLOWED_URL. Results go to the same callbacks
        // as getPlateList, so a listener that issues both must track which request is pending.
        PlateNetManager.getFollowedPlateList(String.format(URIConsts.PLATE_MY_FOLLOWED_URL, plateId),
                new BaseNetManager.OnNetResultCallback() {
                    @Override
                    public void onNetResult(int code, Object object) {
                        if (object != null) {
                            if (code == BaseNetManager.NetCode_OK) {
                                // Same payload shapes as getPlateList: a raw List on success and a
                                // PlateClassificationModel on error.
                                List moreData = (List) object;

                                if (mPlateListener != null) {
                                    mPlateListener.getMorePlatesOk(moreData);
                                }
                            } else {
                                PlateClassificationModel platePostModel
                                        = (PlateClassificationModel) object;
                                if (mPlateListener != null) {
                                    mPlateListener.getMorePlatesError(platePostModel.getMsg());
                                }
                            }
                        } else {
                            if (mPlateListener != null) {
                                mPlateListener.getMorePlatesError(CommonUtils.getString(R.string.community_no_internet));
                            }
                        }
                    }
                });
    }

    /**
     * 获取点击板块contrl接口
     */
    public void getPlateDetail(final boolean isRefreshing, final boolean flag,
                               final int subPlateIndex, String uri) {
        // isRefreshing, flag and subPlateIndex play no part in the request. They are captured and
        // handed back with the PlateDetailModel, so an index of 2 returns to getDetailOk as
        // subPlateIndex 2. Failures carry only the message and drop this context.
        PlateNetManager.getPlateDetail(uri, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (object != null) {
                    if (code == BaseNetManager.NetCode_OK) {
                        PlateDetailModel plateDetailModel = (PlateDetailModel) object;

                        if (mPlateListener != null) {
                            mPlateListener.getDetailOk(isRefreshing, flag, subPlateIndex,
                                    plateDetailModel);
                        }
                    } else {
                        PlateDetailModel plateDetailModel = (PlateDetailModel) object;
                        if (mPlateListener != null) {
                            mPlateListener.getDetailError(plateDetailModel.getMsg());
                        }
                    }
                } else {
                    if (mPlateListener != null) {
                        mPlateListener.getDetailError(CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }

    /**
     * 点击板块获取帖子列表
     */
    public void getPostList(final boolean isRefreshing, final boolean flag,
                            final int subPlateIndex, String uri) {
        // Passes isRefreshing, flag and subPlateIndex through to getMorePostOK the same way
        // getPlateDetail does, but loads the posts through CommunityMainPageNetManager rather than
        // PlateNetManager.
        CommunityMainPageNetManager.getPostList(uri, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (object != null) {
                    // The cast happens before the code check, so both success and error payloads
                    // must be PostModel instances. The error branch reads getMsg from that model.
                    PostModel postModel = (PostModel) object;
                    if (code == BaseNetManager.NetCode_OK) {
                        if (mPlateListener != null) {
                            mPlateListener.getMorePostOK(isRefreshing, flag, subPlateIndex, postModel);
                        }
                    } else {
                        if (mPlateListener != null) {
                            mPlateListener.getMorePostFail(postModel.getMsg());
                        }
                    }
                } else {
                    if (mPlateListener != null) {
                        mPlateListener.getMorePostFail(CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }
}
