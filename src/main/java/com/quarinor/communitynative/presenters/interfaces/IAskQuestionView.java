/*
 * Callbacks for posting a question, grouped into three request pairs (submitting the question,
 * uploading images and loading tag types), plus a separate bannedToPost signal.
 */
package com.quarinor.communitynative.presenters.interfaces;

import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.PostQuestionModel;
import com.quarinor.communitynative.model.TagTypeModel;

import java.util.List;

/**
 * ask question
 *
 */

public interface IAskQuestionView {
    void uploadQuestionSuccess(PostQuestionModel postQuestion);

    void uploadQuestionFail(ErrorModel error);

    /**
     * 上传图片成功, 如果图片不为空更新图片Url
     *
     * @param imageUrl 提交用的图片
     */
    void uploadImageSuccess(String[] imageUrl);

    /**
     * Unlike the other failure callbacks here, it takes no ErrorModel, so the view gets no error
     * detail for a failed upload.
     */
    void uploadImageFail();

    void getTagTypesSuccess(List<TagTypeModel> tagList);

    void getTagTypesFail(ErrorModel error);

    void bannedToPost();
}
