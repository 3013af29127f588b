/*
 * Loads one type of user-center answer list and reports it to a CenterAnswerListener, passing
 * either the model or a message string.
 */
package com.quarinor.communitynative.presenters;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.AnswerForQuestionModel;
import com.quarinor.communitynative.net.BaseNetManager;
import com.quarinor.communitynative.net.CommunityUserCenterNetManager;
import com.quarinor.communitynative.utils.CommonUtils;

public class CenterAnswerPresenter {
    CenterAnswerListener mCenterAnswerListener;
    public CenterAnswerPresenter(CenterAnswerListener centerAnswerListener){
        mCenterAnswerListener = centerAnswerListener;
    }

    /**
     * A non-null result is cast to AnswerForQuestionModel whatever the status. An OK status passes
     * the model; any other status passes its getMsg text as the failure message. A null result is
     * treated as no connection and reports the localized no-internet string. Every listener call
     * is null-checked, so the presenter works even when built with a null listener.
     */
    public void getIssueList(final String type){
        CommunityUserCenterNetManager.getAnswerList(type, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int status, Object obj) {
                if (obj != null) {
                    AnswerForQuestionModel todayModel = (AnswerForQuestionModel) obj;
                    if (status == BaseNetManager.NetCode_OK) {
                        if (mCenterAnswerListener != null) {
                            mCenterAnswerListener.getIssueListOk(todayModel);
                        }
                    } else {
                        if (mCenterAnswerListener != null) {
                            mCenterAnswerListener.getIssueListFail(todayModel.getMsg());
                        }
                    }
                } else {
                    if (mCenterAnswerListener != null) {
                        mCenterAnswerListener.getIssueListFail(
                                CommonUtils.getString(R.string.community_no_internet));
                    }
                }
            }
        });
    }

    public interface CenterAnswerListener{
        void getIssueListOk(AnswerForQuestionModel answerForQuestionModel);
        void getIssueListFail(String result);
    }

}
