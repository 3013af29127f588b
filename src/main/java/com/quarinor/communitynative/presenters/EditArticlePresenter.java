/*
 * Backs the article editor with three independent requests: one loads the sections an article can
 * be posted to, one uploads chosen images to get their URLs, and one posts the finished title,
 * section id and content. Each request reports straight to the IEditArticleView. Success is
 * decided only by errorCode, and the payload is cast to the type that request returns. A failed
 * post delivers an ErrorModel, replaced by an empty one when the server sends none.
 */
package com.quarinor.communitynative.presenters;

import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.PostMessageModel;
import com.quarinor.communitynative.model.SectionModel;
import com.quarinor.communitynative.net.BaseNetManager;
import com.quarinor.communitynative.net.PostThreadNetManager;
import com.quarinor.communitynative.presenters.interfaces.IEditArticleView;
import com.quarinor.communitynative.presenters.interfaces.ILoadingView;

import java.util.List;

public class EditArticlePresenter {
    private ILoadingView mILoadingView;
    private IEditArticleView mIEditArticleView;

    public EditArticlePresenter(ILoadingView loadingView, IEditArticleView iEditArticleView) {
        mILoadingView = loadingView;
        mIEditArticleView = iEditArticleView;
    }

    /**
     * On an OK code the payload is a Section array, handed over as it is. Any other code calls
     * getSectionFail with no detail.
     */
    public void getSectionInfo() {
        PostThreadNetManager.getSectionInfo(new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int errorCode, Object data) {
                if (errorCode == BaseNetManager.NetCode_OK) {
                    SectionModel.Section[] sections = (SectionModel.Section[]) data;
                    mIEditArticleView.getSectionSuccess(sections);
                } else {
                    //获取分区信息失败
                    mIEditArticleView.getSectionFail();
                }
            }
        });
    }

    /**
     * On an OK code the payload is cast to a String array of image URLs. Every other code calls
     * uploadImageFail without a reason, and the payload is ignored.
     */
    public void uploadImage(List<String> paths) {
        PostThreadNetManager.uploadImage(paths, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int errorCode, Object data) {
                if (errorCode == BaseNetManager.NetCode_OK) {
                    String[] urls = (String[]) data;
                    mIEditArticleView.uploadImageSuccess(urls);
                } else {
                    //上传图片失败
                    mIEditArticleView.uploadImageFail();
                }
            }
        });
    }

    /**
     * Posts a new article. On OK the view gets the PostMessageModel returned by the server. On
     * failure it gets the ErrorModel payload, or a new empty ErrorModel when the payload is null,
     * so uploadArticleFail never receives null.
     */
    public void uploadArticle(String title, int sectionId, String content) {
        PostThreadNetManager.postMessage(title, sectionId, content, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int errorCode, Object data) {
                if (errorCode == BaseNetManager.NetCode_OK) {
                    PostMessageModel postMessageModel = (PostMessageModel) data;
                    mIEditArticleView.uploadArticleSuccess(postMessageModel);
                } else {
                    ErrorModel errorModel = (ErrorModel) data;
                    //上传帖子失败
                    if (errorModel != null) {
                        mIEditArticleView.uploadArticleFail(errorModel);
                    } else {
                        mIEditArticleView.uploadArticleFail(new ErrorModel());
                    }
                }
            }
        });
    }
}
