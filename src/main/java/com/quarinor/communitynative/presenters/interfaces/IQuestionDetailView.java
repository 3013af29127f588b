/*
 * Callbacks for a question detail screen. Loading the detail and loading its answer list report
 * success separately. Per-answer actions such as liking, adopting and deletion pass the answer's
 * list position so the view can find that answer. Failures arrive as ErrorModel through
 * getQuestionDetailFail, requestFail or goQuestionDeletedLayout; the other actions declare only
 * success callbacks.
 */
package com.quarinor.communitynative.presenters.interfaces;

import com.quarinor.communitynative.model.AdoptModel;
import com.quarinor.communitynative.model.AnswerListModel;
import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.FollowUserModel;
import com.quarinor.communitynative.model.QuestionDetailModel;
import com.quarinor.communitynative.model.ReportModel;

/**
 * question detail
 *
 */

public interface IQuestionDetailView {

    /**
     * Carries only the resulting follow state, not a model.
     */
    void followQuestionSuccess(boolean isFollowed);

    void getAnswerListSuccess(AnswerListModel answerList);

    void likeAnswerSuccess(int position, boolean isLiked);

    void followUserSuccess(FollowUserModel followUser);

    void reportQuestionSuccess(ReportModel report);

    void adoptAnswerSuccess(int position, AdoptModel adopt);

    void answerDeleted(int position);

    /**
     * 跳转到问题已删除页面
     *
     * @param error 错误信息
     */
    void goQuestionDeletedLayout(ErrorModel error);

    /**
     * 获取问题详情成功
     *
     * @param questionDetail 问题详情
     */
    void getQuestionDetailSuccess(QuestionDetailModel questionDetail);

    /**
     * 获取问题详情失败
     *
     * @param error 错误信息
     */
    void getQuestionDetailFail(ErrorModel error);

    /**
     * 请求失败,可能是用户拥护或系统出错
     *
     * @param error 错误信息
     */
    void requestFail(ErrorModel error);
}
