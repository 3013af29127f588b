/*
 * Drives an expert-invite screen. getExpertList loads candidates from a URL the caller builds, and
 * invite asks the server to invite one user to one question. Both report through the public
 * GetExpertListListener, which every callback checks for null, and both treat a null payload as a
 * network failure. Listing errors with code 3000 become questionDeleted instead of a failure
 * message. Invite results always carry the user id, so the listener can tell which invite
 * finished.
 */
package com.quarinor.communitynative.presenters;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.consts.URIConsts;
import com.quarinor.communitynative.model.ErrorInfoModel;
import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.InviteExpertModel;
import com.quarinor.communitynative.net.BaseNetManager;
import com.quarinor.communitynative.net.CommunityUserCenterNetManager;
import com.quarinor.communitynative.utils.CommonUtils;

public class GetExpertListPresenter {
    /**
     * Public and allowed to be null, since each callback checks it first.
     */
    public GetExpertListListener mGetExpertListListener;

    public GetExpertListPresenter(GetExpertListListener getFansListListener) {
        mGetExpertListListener = getFansListListener;
    }

    public void getExpertList(String url) {
        CommunityUserCenterNetManager.getExpertList(url, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int errorCode, Object data) {
                if (data != null) {
                    // The payload type depends on the outcome: InviteExpertModel on OK, ErrorModel
                    // otherwise.
                    if (errorCode == BaseNetManager.NetCode_OK) {
                        InviteExpertModel inviteExpertModel = (InviteExpertModel) data;
                        if (mGetExpertListListener != null) {
                            mGetExpertListListener.getExpertListOk(inviteExpertModel);
                        }
                    } else {
                        ErrorModel errorModel = (ErrorModel) data;
                        if (mGetExpertListListener != null) {
                            // Code 3000 returns early, so questionDeleted replaces
                            // getExpertListFail. Any other code passes the server message on.
                            if (errorModel != null && errorModel.getCode() == 3000) {
                                mGetExpertListListener.questionDeleted();
                                return;
                            }
                            mGetExpertListListener.getExpertListFail(errorModel.getMsg());
                        }
                    }
                } else {
                    if (mGetExpertListListener != null) {
                        mGetExpertListListener.getExpertListFail(CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }

    /**
     * The URL is INVITE_USER_URL formatted with userId first and questionId second, so the
     * template's placeholders must follow that order; for example, userId 5 and questionId 12 fill
     * the first and second slots. userId is final so the callback can report it.
     */
    public void invite(final int userId, int questionId) {
        CommunityUserCenterNetManager.invite(String.format(URIConsts.INVITE_USER_URL, userId, questionId), new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int errorCode, Object data) {
                if (data != null) {
                    if (errorCode == BaseNetManager.NetCode_OK) {
                        ErrorInfoModel model = (ErrorInfoModel) data;
                        if (mGetExpertListListener != null) {
                            mGetExpertListListener.inviteOk(userId);
                        }
                    } else {
                        ErrorInfoModel model = (ErrorInfoModel) data;
                        if (mGetExpertListListener != null) {
                            mGetExpertListListener.inviteFail(userId, model);
                        }
                    }
                } else {
                    if (mGetExpertListListener != null) {
                        // A null payload calls inviteFail with a null model, so the listener must
                        // cope with missing error detail.
                        mGetExpertListListener.inviteFail(userId, null);
                    }
                }
            }
        });
    }


    /**
     * questionDeleted takes no id because getExpertList only receives a URL and has no question id
     * to pass on.
     */
    public interface GetExpertListListener {
        void getExpertListOk(InviteExpertModel inviteExpertModel);

        void getExpertListFail(String msg);

        void inviteOk(int userId);

        void inviteFail(int userId, ErrorInfoModel errorInfoModel);

        void questionDeleted();
    }
}
