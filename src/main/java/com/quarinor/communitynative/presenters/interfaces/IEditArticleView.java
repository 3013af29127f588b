package com.quarinor.communitynative.presenters.interfaces;

import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.PostMessageModel;
import com.quarinor.communitynative.model.SectionModel;

/**
 * the interface of edit article view
 *
 */

public interface IEditArticleView {
    /**
     * 帖子分类校验
     *
     * @param sections 分类信息
     */
    void getSectionSuccess(SectionModel.Section[] sections);

    /**
     * 获取分类失败
     */
    void getSectionFail();

    /**
     * 上传文章成功
     */
    void uploadArticleSuccess(PostMessageModel postMessage);

    /**
     * Article upload failure with the error from the request.
     */
    void uploadArticleFail(ErrorModel error);

    /**
     * 上传图片
     *
     * @param url 上传的图片
     */
    void uploadImageSuccess(String[] url);

    /**
     * Takes no arguments. Only the fact of failure reaches the view.
     */
    void uploadImageFail();
}
