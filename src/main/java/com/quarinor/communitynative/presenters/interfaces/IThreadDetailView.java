package com.quarinor.communitynative.presenters.interfaces;

import com.quarinor.communitynative.model.CollectThreadModel;
import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.FollowUserModel;
import com.quarinor.communitynative.model.LikeReplyModel;
import com.quarinor.communitynative.model.LikeThreadModel;
import com.quarinor.communitynative.model.PostReplyModel;
import com.quarinor.communitynative.model.ReportModel;
import com.quarinor.communitynative.model.ThreadDetailModel;
import com.quarinor.communitynative.model.ThreadReplyModel;
import com.quarinor.communitynative.model.VoteModel;

/**
 * presenter method interface
 *
 */

public interface IThreadDetailView {
    /**
     * 获取楼层回复的结果回调
     */
    void getThreadReplySuccess(ThreadReplyModel reply);

    /**
     * 获取所有回复跳转指定位置失败
     *
     * @param error 错误信息
     */
    void getThreadReplyFail(ErrorModel error);

    /**
     * 指定位置帖子回复获取成功
     *
     * @param replyData 帖子详情
     */
    void getReplyDetailSuccess(ThreadReplyModel.ReplyData replyData);

    /**
     * 获取获取指定回复的位置失败
     *
     * @param error 错误提示
     */
    void getReplyDetailFail(ErrorModel error);

    /**
     * 获取帖子详情成功
     *
     * @param model 帖子详情
     */
    void getThreadDetailSuccess(ThreadDetailModel model, boolean isClear);

    /**
     * 获取帖子详情失败
     *
     * @param error 错误信息
     */
    void getThreadDetailFail(ErrorModel error);

    /**
     * 点赞回复成功回调
     *
     * @param position 点赞的回复所在的条目位置
     * @param model    点赞信息实例对象
     */
    void likeReplySuccess(LikeReplyModel model, int position);

    /**
     * This is the same like result as likeReplySuccess but without a list position, so the view
     * must update the reply directly rather than by row. likeReplyFail covers failure for both.
     */
    void likeCurrentReplySuccess(LikeReplyModel model);

    /**
     * 点赞帖子成功
     *
     * @param model 点赞结果
     */
    void likeThreadSuccess(LikeThreadModel model);

    /**
     * 点赞回复失败
     *
     * @param error 错误信息
     */
    void likeReplyFail(ErrorModel error);

    /**
     * 点赞帖子失败
     *
     * @param error 错误信息
     */
    void likeThreadFail(ErrorModel error);

    /**
     * 跳改秒为已删除的页面
     */
    void goDeletedLayout();

    /**
     * 回复楼层回调成功
     *
     * @param isClear 是否清空了现有列表
     * @param reply   实体
     */
    void replySuccess(boolean isClear, PostReplyModel reply);

    /**
     * @param error 错误头信息
     */
    void replyFail(ErrorModel error);

    /**
     * 收藏帖子成功回调
     */
    void collectThreadSuccess(CollectThreadModel model);

    /**
     * 收藏帖子失败回调
     *
     * @param error 错误信息
     */
    void collectThreadFail(ErrorModel error);

    /**
     * 上传图片回调成功
     *
     * @param imageUrl 上传后的图片的url地址
     * @param content  上报的文章主体内容
     */
    void uploadImageSuccess(String[] imageUrl, String content, boolean isFirst, int position);

    /**
     * 上传图片回调失败
     *
     * @param error 错误信息
     */
    void uploadImageFail(ErrorModel error);

    /**
     * 关注用户成功回调
     *
     * @param followUser 关注用户信息
     */
    void followUserSuccess(FollowUserModel followUser);

    /**
     * 关注用户回调失败
     *
     * @param error 错误信息
     */
    void followUserFail(ErrorModel error);

    /**
     * 举报帖子成功回调
     *
     * @param report 举报信息
     */
    void reportThreadSuccess(ReportModel report);

    /**
     * 举报帖子失败回调
     *
     * @param error 错误信息
     */
    void reportThreadFail(ErrorModel error);

    /**
     * 投票成功回调
     */
    void voteSuccess(VoteModel vote);

    /**
     * 投票失败回调
     *
     * @param error 错误信息实体
     */
    void voteFail(ErrorModel error);
}
