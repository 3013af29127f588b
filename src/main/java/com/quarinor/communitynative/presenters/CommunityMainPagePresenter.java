/*
 * Loads the community main page data (plates, posts, banners and reward issues) and reports each
 * result to a CommunityMainPageListener. The four loaders share one pattern. A null result means
 * no connection and gives the localized no-internet message. An OK status casts the result to a
 * raw List or a model, and any other status casts it to the matching model to read its message.
 * The static getCurrentUserInfo works alone: it stores the user's profile through CookieUtils,
 * announces it with an IdolPostEvent on EventBus, and updates mNoResponse.
 */
package com.quarinor.communitynative.presenters;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.events.IdolPostEvent;
import com.quarinor.communitynative.model.BannerModel;
import com.quarinor.communitynative.model.CommunityUserInfoModel;
import com.quarinor.communitynative.model.IssueModel;
import com.quarinor.communitynative.model.MainPlateModel;
import com.quarinor.communitynative.model.PostModel;
import com.quarinor.communitynative.net.BaseNetManager;
import com.quarinor.communitynative.net.CommunityMainPageNetManager;
import com.quarinor.communitynative.net.CommunityUserCenterNetManager;
import com.quarinor.communitynative.presenters.interfaces.CommunityMainPageListener;
import com.quarinor.communitynative.utils.CommonUtils;
import com.quarinor.communitynative.utils.CookieUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CommunityMainPagePresenter {

    private CommunityMainPageListener mainPageListener;

    /**
     * Static, so every instance shares it. Each getCurrentUserInfo callback sets it to whether the
     * response object was null, so it reflects only the latest call.
     */
    public static boolean mNoResponse = false;
    public CommunityMainPagePresenter(CommunityMainPageListener resultCallBack){
        mainPageListener = resultCallBack;
    }

    /**
     * The status is passed with every failure, including the no-response case. The OK payload is
     * an unchecked raw List, which is why the warning is suppressed.
     */
    public void getPlateList(){

        CommunityMainPageNetManager.getPlateList(new BaseNetManager.OnNetResultCallback(){

            @SuppressWarnings("unchecked")
            @Override
            public void onNetResult(int status, Object obj) {
                if (obj != null) {
                    if (status == BaseNetManager.NetCode_OK) {
                        List bbsPlateModels = (List) obj;
                        if (mainPageListener != null) {
                            mainPageListener.getPlateListOk(bbsPlateModels);
                        }
                    } else {
                        MainPlateModel mainPlateModel = (MainPlateModel) obj;
                        if (mainPageListener != null) {
                            mainPageListener.getPlateListFail(status, mainPlateModel.getMsg());
                        }
                    }
                } else {
                    if (mainPageListener != null) {
                        mainPageListener.getPlateListFail(status, CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }

    /**
     * The result is cast to PostModel before the status is checked, so the same object type
     * carries both the posts and the error message.
     */
    public void getPostList(String plateID){
        CommunityMainPageNetManager.getPostList(plateID,new BaseNetManager.OnNetResultCallback(){

            @Override
            public void onNetResult(int status, Object obj) {
                if (obj != null) {
                    PostModel postModel = (PostModel) obj;
                    if (status == BaseNetManager.NetCode_OK) {
                        if (mainPageListener != null) {
                            mainPageListener.getPostListOk(postModel);
                        }
                    } else {
                        if (mainPageListener != null) {
                            mainPageListener.getPostListFail(status, postModel.getMsg());
                        }
                    }
                } else {
                    if (mainPageListener != null) {
                        mainPageListener.getPostListFail(status, CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }

    /**
     * On failure the cast to BannerModel happens only when a listener is present. The listener
     * methods for this loader are spelled getBanerListOk and getBanerListFail.
     */
    public void getBannerList(){
        CommunityMainPageNetManager.getBannerList(new BaseNetManager.OnNetResultCallback(){

            @SuppressWarnings("unchecked")
            @Override
            public void onNetResult(int status, Object obj) {

                if (obj != null) {
                    if (status == BaseNetManager.NetCode_OK) {
                        List bannerModels = (List) obj;
                        if (mainPageListener != null) {
                            mainPageListener.getBanerListOk(bannerModels);
                        }

                    } else {
                        if (mainPageListener != null) {
                            BannerModel bannerModel = (BannerModel) obj;
                            mainPageListener.getBanerListFail(status, bannerModel.getMsg());
                        }
                    }
                } else {
                    if (mainPageListener != null) {
                        mainPageListener.getBanerListFail(status, CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }

    /**
     * type is passed to the reward-issue request. Success gives a raw List, and failure gives an
     * IssueModel whose message is forwarded with the status.
     */
    public void getIssueList(String type){
        CommunityMainPageNetManager.getRewardIssueList(type, new BaseNetManager.OnNetResultCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onNetResult(int status, Object obj) {
                if (obj != null) {
                    if (status == BaseNetManager.NetCode_OK) {
                        List todayModel = (List) obj;
                        if (mainPageListener != null) {
                            mainPageListener.getIssueListOK(todayModel);
                        }
                    } else {
                        IssueModel todayModel1 = (IssueModel) obj;
                        if (mainPageListener != null) {
                            mainPageListener.getIssueListFail(status, todayModel1.getMsg());
                        }
                    }
                } else {
                    if (mainPageListener != null) {
                        mainPageListener.getIssueListFail(status, CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }

    /**
     * Static, so it needs no presenter; it reports only through CookieUtils, EventBus and
     * mNoResponse. On OK it stores the id, user name, avatar URL and admin flag. It then posts an
     * event from three values: whether the follow-notification count is above zero, whether the
     * new-answer count is above zero, and the follow count. For example, counts 2 and 0 give true
     * and false.
     */
    public static void getCurrentUserInfo() {
        CommunityUserCenterNetManager.getCurrentUserInfo(new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int status, Object obj) {
                // Set before the status check, so an OK status with no body still counts as no
                // response.
                mNoResponse = obj == null;
                if (status == BaseNetManager.NetCode_OK) {
                    CommunityUserInfoModel communityUserInfoModel = (CommunityUserInfoModel) obj;
                    CookieUtils.getInstance().saveCommunityUserId(communityUserInfoModel.getId());
                    CookieUtils.getInstance().setCommunityUserName(communityUserInfoModel.getUserName());
                    CookieUtils.getInstance().saveCommunityAvatarUrl(communityUserInfoModel.getAvatarUrl());
                    CookieUtils.getInstance().setCommunityIsAdmin(communityUserInfoModel.getAdmin());

                    EventBus.getDefault().post(new IdolPostEvent(communityUserInfoModel
                            .getNotificationFollowCount() > 0 ? true : false, communityUserInfoModel
                            .getFollowNewAnswerCount() > 0 ? true : false, communityUserInfoModel.getFollowCount()));
                } else {
                    // the server asks to link a community account first, so the stored name is stale
                    if (obj != null && "\u8bf7\u5148\u5173\u8054\u793e\u533a\u8d26\u53f7"
                            .equals(((CommunityUserInfoModel) obj).getMsg())) {
                        CookieUtils.getInstance().clearCommunityUserName();
                    }
                    // Every non-OK outcome, with or without a body, posts the two-argument
                    // IdolPostEvent with false and -1.
                    EventBus.getDefault().post(new IdolPostEvent(false, -1));
                }
            }
        });
    }

}
