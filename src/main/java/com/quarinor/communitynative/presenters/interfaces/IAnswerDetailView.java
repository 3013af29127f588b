package com.quarinor.communitynative.presenters.interfaces;

import com.quarinor.communitynative.model.AdoptModel;
import com.quarinor.communitynative.model.AnswerDetailModel;
import com.quarinor.communitynative.model.AnswerReplyListModel;
import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.FollowUserModel;
import com.quarinor.communitynative.model.LikeAnswerModel;
import com.quarinor.communitynative.model.LikeReplyModel;
import com.quarinor.communitynative.model.ReportModel;

/**
 * 问答回复详情IView
 *
 */

public interface IAnswerDetailView {
    /**
     * 获取问答回复详情成功
     *
     * @param answerDetail 问答回复详情
     */
    void getAnswerDetailSuccess(AnswerDetailModel answerDetail);

    /**
     * 获取问答回复详情失败
     *
     * @param error 错误提示消息
     */
    void getAnswerDetailFail(ErrorModel error);

    /**
     * 获取问答回复列表成功
     *
     * @param answerReplyList 回复列表
     */
    void getAnswerReplyListSuccess(AnswerReplyListModel answerReplyList);

    /**
     * 获取问答回复列表失败
     *
     * @param error 错误提示消息
     */
    void getAnswerReplyListFail(ErrorModel error);

    /**
     * 点赞问答回复成功
     *
     * @param likeReply 回复的点赞信息
     * @param position  当前的回复所在的Position
     */
    void likeAnswerReplySuccess(LikeReplyModel likeReply, int position);

    /**
     * 回复问答成功
     *
     * @param isLast      true表示当前回复是最后一条,false表示当前回复不是最后一条
     * @param answerReply 回复的具体信息
     */
    void submitAnswerReplySuccess(boolean isLast, AnswerReplyListModel.AnswerReply answerReply);

    /**
     * 关注用户偶信息成功
     *
     * @param followUser 用户关注偶信息
     */
    void followUserSuccess(FollowUserModel followUser);

    /**
     * 点赞回答
     *
     * @param likeAnswer 点赞回答信息
     */
    void likeAnswerSuccess(LikeAnswerModel likeAnswer);

    /**
     * 举报问答回复成功
     *
     * @param report 举报信息
     */
    void reportAnswerReplySuccess(ReportModel report);

    /**
     * 举报问答成功
     *
     * @param report 举报信息
     */
    void reportAnswerSuccess(ReportModel report);

    /**
     * 回复被删/问题被删
     */
    void replyDeleted(int replyId);

    /**
     * This is the deleted-question case of the note above. It receives the ErrorModel rather than
     * an id, so the view can show the message the request returned. It is separate from
     * goAnswerDeletedLayout, which also takes an ErrorModel.
     */
    void questionDeleted(ErrorModel error);

    /**
     * 前往问题被删的布局
     *
     * @param error 提示错误信息
     */
    void goAnswerDeletedLayout(ErrorModel error);

    /**
     * 采纳最佳答案
     *
     * @param adopt 采纳最佳答案
     */
    void adoptAnswerSuccess(AdoptModel adopt);

    /**
     * 网络或系统错误
     *
     * @param error 错误信息
     */
    void requestFail(ErrorModel error);

}
