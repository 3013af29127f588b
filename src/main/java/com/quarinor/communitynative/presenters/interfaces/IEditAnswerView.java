package com.quarinor.communitynative.presenters.interfaces;

import com.quarinor.communitynative.model.AnswerListModel;
import com.quarinor.communitynative.model.ErrorModel;

/**
 * 回答编辑页面IView
 *
 */

public interface IEditAnswerView {
    /**
     * 上传回答消息成功
     *
     * @param answer 回答数据
     */
    void uploadAnswerSuccess(AnswerListModel.Answer answer);

    /**
     * 上传回答消息失败
     *
     * @param error 错误提示信息
     */
    void uploadAnswerFail(ErrorModel error);

    /**
     * @param answerUid 回答的uid,用于找到回答
     */
    void questionDeleted(int answerUid);

    /**
     * 上传图片成功, 如果图片不为空更新图片Url
     *
     * @param imageUrl 提交用的图片
     */
    void uploadImageSuccess(String[] imageUrl);

    /**
     * Unlike uploadAnswerFail, this carries no ErrorModel. The view learns only that the image
     * upload failed.
     */
    void uploadImageFail();
}
