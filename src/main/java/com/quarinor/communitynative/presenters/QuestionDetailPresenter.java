/*
 * Drives a question's detail screen. Each public method fires one request through
 * QuestionAndAnswerNetManager or ThreadDetailNetManager and forwards the result to
 * IQuestionDetailView. Only the detail load shows and hides the loading view; the follow,
 * answer-list, like, report and adopt actions run without it. On success the response object is
 * cast to the model for that request. On failure it is cast to ErrorModel and, except in the
 * detail load, routed through handleError, which picks a view callback from the error code.
 * Actions on a single answer pass that answer's list position so a failure can target its row.
 */
package com.quarinor.communitynative.presenters;

import android.support.annotation.NonNull;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.AdoptModel;
import com.quarinor.communitynative.model.AnswerListModel;
import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.FollowQuestionModel;
import com.quarinor.communitynative.model.FollowUserModel;
import com.quarinor.communitynative.model.LikeAnswerModel;
import com.quarinor.communitynative.model.QuestionDetailModel;
import com.quarinor.communitynative.model.ReportModel;
import com.quarinor.communitynative.net.BaseNetManager;
import com.quarinor.communitynative.net.QuestionAndAnswerNetManager;
import com.quarinor.communitynative.net.ThreadDetailNetManager;
import com.quarinor.communitynative.presenters.interfaces.ILoadingView;
import com.quarinor.communitynative.presenters.interfaces.IQuestionDetailView;

public class QuestionDetailPresenter {
    private ILoadingView mILoadingView;
    private IQuestionDetailView mIQuestionDetailView;

    public QuestionDetailPresenter(ILoadingView iLoadingView, IQuestionDetailView iQuestionDetailView) {
        this.mILoadingView = iLoadingView;
        this.mIQuestionDetailView = iQuestionDetailView;
    }

    /**
     * Loads the question behind the loading indicator and handles failures inline rather than
     * through handleError. Code 3000 opens the deleted-question layout, and any other code goes to
     * getQuestionDetailFail. A null error object becomes a fresh ErrorModel, so the view never
     * receives null here.
     */
    public void getQusetionDetail(int questionId) {
        mILoadingView.showLoading(R.string.loading);
        QuestionAndAnswerNetManager.getQuestionDetail(questionId, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                // Hiding first dismisses the indicator on both outcomes.
                mILoadingView.hideLoading();
                if (code == BaseNetManager.NetCode_OK) {
                    QuestionDetailModel questionDetailModel = (QuestionDetailModel) object;
                    mIQuestionDetailView.getQuestionDetailSuccess(questionDetailModel);
                } else {
                    ErrorModel errorModel = (ErrorModel) object;
                    if (errorModel != null) {
                        // Code 3000 calls goQuestionDeletedLayout, while code 4000 falls to
                        // getQuestionDetailFail, because this branch has no 4000 case, unlike
                        // handleError.
                        if (errorModel.getCode() == 3000) {
                            mIQuestionDetailView.goQuestionDeletedLayout(errorModel);
                        } else {
                            mIQuestionDetailView.getQuestionDetailFail(errorModel);
                        }
                    } else {
                        mIQuestionDetailView.getQuestionDetailFail(new ErrorModel());
                    }
                }
            }
        });
    }

    /**
     * Sends the follow request for the question and passes the isFollowed flag from the response,
     * rather than a locally flipped value, to the view.
     */
    public void followQuestion(int questionId){
        QuestionAndAnswerNetManager.followQuestion(questionId, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if(code == BaseNetManager.NetCode_OK){
                    FollowQuestionModel followModel = (FollowQuestionModel) object;
                    mIQuestionDetailView.followQuestionSuccess(followModel.isFollowed());
                }else{
                    ErrorModel errorModel = (ErrorModel) object;
                    // -1 means no list row, so handleError drops a 4000 code for this request
                    // without any view callback.
                    handleError(errorModel,-1);
                }
            }
        });
    }

    /**
     * Fetches answers for the given id string and hands the whole AnswerListModel to the view.
     */
    public void getAnswerList(String id) {
        QuestionAndAnswerNetManager.getAnswerList(id, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (code == BaseNetManager.NetCode_OK) {
                    AnswerListModel answerListModel = (AnswerListModel) object;
                    mIQuestionDetailView.getAnswerListSuccess(answerListModel);
                } else {
                    ErrorModel errorModel = (ErrorModel) object;
                    handleError(errorModel,-1);
                }
            }
        });
    }

    public void followUser(int userId) {
        ThreadDetailNetManager.followUser(userId, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (code == BaseNetManager.NetCode_OK) {
                    FollowUserModel followUserModel = (FollowUserModel) object;
                    mIQuestionDetailView.followUserSuccess(followUserModel);
                } else {
                    ErrorModel errorModel = (ErrorModel) object;
                    handleError(errorModel,-1);
                }
            }
        });
    }

    /**
     * The callback captures position, which is not sent to the server. On success it returns with
     * the isLiked state so the view can update that row. On failure it goes to handleError, where
     * a 4000 code reports that row as deleted.
     */
    public void likeAnswer(int position, int answerId) {
        QuestionAndAnswerNetManager.likeAnswer(answerId, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (code == BaseNetManager.NetCode_OK) {
                    LikeAnswerModel likeAnswerModel = (LikeAnswerModel) object;
                    mIQuestionDetailView.likeAnswerSuccess(position, likeAnswerModel.isLiked());
                } else {
                    ErrorModel errorModel = (ErrorModel) object;
                    handleError(errorModel,position);
                }
            }
        });
    }

    public void reportQuestion(int questionId, String reportMessage) {
        QuestionAndAnswerNetManager.reportQuestion(questionId, reportMessage, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (code == BaseNetManager.NetCode_OK) {
                    ReportModel reportModel = (ReportModel) object;
                    mIQuestionDetailView.reportQuestionSuccess(reportModel);
                } else {
                    ErrorModel errorModel = (ErrorModel) object;
                    handleError(errorModel,-1);
                }
            }
        });
    }

    /**
     * Works like likeAnswer: position travels into the callback both for adoptAnswerSuccess and,
     * on failure, for handleError.
     */
    public void adoptAnswer(int position, int answerId) {
        QuestionAndAnswerNetManager.adoptAnswer(answerId, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int code, Object object) {
                if (code == BaseNetManager.NetCode_OK) {
                    AdoptModel adoptModel = (AdoptModel) object;
                    mIQuestionDetailView.adoptAnswerSuccess(position, adoptModel);
                } else {
                    ErrorModel errorModel = (ErrorModel) object;
                    handleError(errorModel,position);
                }
            }
        });
    }

    /**
     * Maps a failure to one view callback: 3000 goes to goQuestionDeletedLayout, 4000 to
     * answerDeleted at the given position, and every other code to requestFail. A null error
     * object is replaced by a new ErrorModel and passed to requestFail.
     */
    private void handleError(@NonNull ErrorModel errorModel,int position){
        if(errorModel !=null) {
            switch (errorModel.getCode()) {
                case 3000:
                    mIQuestionDetailView.goQuestionDeletedLayout(errorModel);
                    break;
                case 4000:
                    // With position -1, as passed by followQuestion, getAnswerList, followUser and
                    // reportQuestion, a 4000 code produces no view callback at all.
                    if(position>=0) {
                        mIQuestionDetailView.answerDeleted(position);
                    }
                    break;
                default:
                    mIQuestionDetailView.requestFail(errorModel);
            }
        }else{
            mIQuestionDetailView.requestFail(new ErrorModel());
        }
    }

}
