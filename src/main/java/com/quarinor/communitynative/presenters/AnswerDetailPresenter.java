/*
 * Turns answer-detail actions into calls on IAnswerDetailView. Each public method starts one
 * request through a net manager. When the callback fires, it casts the result object to the model
 * for a success and hands it to the view. Failures mostly go through handleError, which turns
 * server error codes into deleted-question, deleted-answer or deleted-reply actions, or into a
 * generic requestFail. Only getAnswerDetail shows the loading view; its callback and those of
 * getAnswerReplyList and submitAnswerReply hide it.
 */
package com.quarinor.communitynative.presenters;

import android.support.annotation.Nullable;

import com.quarinor.communitynative.R;
import com.quarinor.communitynative.model.AdoptModel;
import com.quarinor.communitynative.model.AnswerDetailModel;
import com.quarinor.communitynative.model.AnswerReplyListModel;
import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.FollowUserModel;
import com.quarinor.communitynative.model.LikeAnswerModel;
import com.quarinor.communitynative.model.LikeReplyModel;
import com.quarinor.communitynative.model.ReportModel;
import com.quarinor.communitynative.net.BaseNetManager;
import com.quarinor.communitynative.net.QuestionAndAnswerNetManager;
import com.quarinor.communitynative.net.ThreadDetailNetManager;
import com.quarinor.communitynative.presenters.interfaces.IAnswerDetailView;
import com.quarinor.communitynative.presenters.interfaces.ILoadingView;

public class AnswerDetailPresenter {

    /**
     * Used without a null check in every callback, so a null passed to the constructor fails only
     * when the first result arrives.
     */
    private IAnswerDetailView mIAnswerDetailView;
    private ILoadingView mILoadingView;

    public AnswerDetailPresenter(ILoadingView iLoadingView, IAnswerDetailView iAnswerDetailViewView) {
        this.mILoadingView = iLoadingView;
        this.mIAnswerDetailView = iAnswerDetailViewView;
    }

    /**
     * The indicator is shown before the request and hidden first thing in the callback, so it goes
     * away on success and on failure alike. A non-null error goes through handleError rather than
     * getAnswerDetailFail; only a null error reaches getAnswerDetailFail, with a blank ErrorModel.
     */
    public void getAnswerDetail(int answerId) {
        mILoadingView.showLoading(R.string.loading);
        QuestionAndAnswerNetManager.getAnswerDetail(answerId, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int status, Object obj) {
                mILoadingView.hideLoading();
                if (status == BaseNetManager.NetCode_OK) {
                    AnswerDetailModel model = (AnswerDetailModel) obj;
                    mIAnswerDetailView.getAnswerDetailSuccess(model);
                } else {
                    ErrorModel errorModel = (ErrorModel) obj;
                    if (errorModel != null) {
                        handleError(errorModel, -1);
                    } else {
                        mIAnswerDetailView.getAnswerDetailFail(new ErrorModel());
                    }
                }
            }
        });
    }

    /**
     * On failure the view hears twice: getAnswerReplyListFail always gets a non-null model, a
     * blank one if the callback passed null. handleError then maps the same object, which gives
     * requestFail with a blank model when it was null. Passing -1 means a 5000 code adds nothing
     * further.
     */
    public void getAnswerReplyList(String answerId) {
        QuestionAndAnswerNetManager.getAnswerReplyList(answerId, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int status, Object obj) {
                mILoadingView.hideLoading();

                if (status == BaseNetManager.NetCode_OK) {
                    AnswerReplyListModel model = (AnswerReplyListModel) obj;
                    mIAnswerDetailView.getAnswerReplyListSuccess(model);
                } else {
                    ErrorModel errorModel = (ErrorModel) obj;
                    mIAnswerDetailView.getAnswerReplyListFail(errorModel != null ? errorModel : new ErrorModel());
                    handleError(errorModel, -1);
                }
            }
        });
    }

    public void reportAnswer(int answerId, String reportContent) {
        QuestionAndAnswerNetManager.reportAnswer(answerId, reportContent, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int status, Object obj) {
                if (status == BaseNetManager.NetCode_OK) {
                    ReportModel model = (ReportModel) obj;
                    mIAnswerDetailView.reportAnswerSuccess(model);
                } else {
                    ErrorModel errorModel = (ErrorModel) obj;
                    handleError(errorModel, -1);
                }
            }
        });
    }

    /**
     * The reported commentId is passed on so that a 5000 code lets the view drop that reply
     * through replyDeleted. The answer-level calls pass -1, which the commentId >= 0 check in
     * handleError turns into no action for 5000.
     */
    public void reportAnswerReply(int commentId, String reportContent) {
        QuestionAndAnswerNetManager.reportAnswerReply(commentId, reportContent, new BaseNetManager.OnNetResultCallback
                () {
            @Override
            public void onNetResult(int status, Object obj) {
                if (status == BaseNetManager.NetCode_OK) {
                    ReportModel model = (ReportModel) obj;
                    mIAnswerDetailView.reportAnswerReplySuccess(model);
                } else {
                    ErrorModel errorModel = (ErrorModel) obj;
                    handleError(errorModel, commentId);
                }
            }
        });
    }

    /**
     * position only tells the view which row to update on success; the request itself is keyed by
     * commentId.
     */
    public void likeAnswerReply(int position, int commentId) {
        QuestionAndAnswerNetManager.likeAnswerReply(commentId, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int status, Object obj) {
                if (status == BaseNetManager.NetCode_OK) {
                    LikeReplyModel model = (LikeReplyModel) obj;
                    mIAnswerDetailView.likeAnswerReplySuccess(model, position);
                } else {
                    ErrorModel errorModel = (ErrorModel) obj;
                    handleError(errorModel, commentId);
                }
            }
        });
    }

    public void likeAnswer(int answerId) {
        QuestionAndAnswerNetManager.likeAnswer(answerId, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int status, Object obj) {
                if (status == BaseNetManager.NetCode_OK) {
                    LikeAnswerModel model = (LikeAnswerModel) obj;
                    mIAnswerDetailView.likeAnswerSuccess(model);
                } else {
                    ErrorModel errorModel = (ErrorModel) obj;
                    handleError(errorModel, -1);
                }
            }
        });
    }

    /**
     * isReply is sent with the request and also decides how errors are routed. When false,
     * commentId reaches handleError, so a 5000 code marks that comment deleted. When true, -1 is
     * used and a 5000 code is ignored. The callback hides the loading view, but this method does
     * not show it.
     */
    public void submitAnswerReply(final boolean isReply, int answerId, String content, final int
            commentId) {
        QuestionAndAnswerNetManager.submitAnswerReply(isReply, answerId, content, commentId, new BaseNetManager
                .OnNetResultCallback() {
            @Override
            public void onNetResult(int status, Object obj) {
                mILoadingView.hideLoading();
                if (status == BaseNetManager.NetCode_OK) {
                    AnswerReplyListModel.AnswerReply model = (AnswerReplyListModel.AnswerReply) obj;
                    mIAnswerDetailView.submitAnswerReplySuccess(isReply, model);
                } else {
                    ErrorModel errorModel = (ErrorModel) obj;
                    if (!isReply) {
                        handleError(errorModel, commentId);
                    } else {
                        handleError(errorModel, -1);
                    }
                }
            }
        });
    }

    /**
     * Goes through ThreadDetailNetManager rather than the question-and-answer manager, but reports
     * into the same view and the same error mapping.
     */
    public void followUser(int userId) {
        ThreadDetailNetManager.followUser(userId, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int status, Object obj) {
                if (status == BaseNetManager.NetCode_OK) {
                    FollowUserModel followUserModel = (FollowUserModel) obj;
                    mIAnswerDetailView.followUserSuccess(followUserModel);
                } else {
                    ErrorModel errorModel = (ErrorModel) obj;
                    handleError(errorModel, -1);
                }
            }
        });
    }

    public void adoptAnswer(int answerId) {
        QuestionAndAnswerNetManager.adoptAnswer(answerId, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int status, Object obj) {
                if (status == BaseNetManager.NetCode_OK) {
                    AdoptModel adoptModel = (AdoptModel) obj;
                    mIAnswerDetailView.adoptAnswerSuccess(adoptModel);
                } else {
                    ErrorModel errorModel = (ErrorModel) obj;
                    handleError(errorModel, -1);
                }
            }
        });
    }

    /**
     * Maps by code: 3000 goes to questionDeleted, 4000 to goAnswerDeletedLayout, and any other
     * code to requestFail. 5000 goes to replyDeleted only when commentId is zero or more: code
     * 5000 with commentId 17 calls replyDeleted(17), while with -1 nothing is shown. A null model
     * counts as a generic failure and sends a blank ErrorModel.
     */
    private void handleError(@Nullable ErrorModel errorModel, int commentId) {
        if (errorModel != null) {
            switch (errorModel.getCode()) {
                case 3000:
                    mIAnswerDetailView.questionDeleted(errorModel);
                    break;
                case 4000:
                    mIAnswerDetailView.goAnswerDeletedLayout(errorModel);
                    break;
                case 5000:
                    if (commentId >= 0) {
                        mIAnswerDetailView.replyDeleted(commentId);
                    }
                    break;
                default:
                    mIAnswerDetailView.requestFail(errorModel);
                    break;
            }
        } else {
            mIAnswerDetailView.requestFail(new ErrorModel());
        }
    }
}
