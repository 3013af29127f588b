/*
 * Drives the ask-question screen. uploadImage sends local files and gets back URL strings,
 * getTagTypes loads the tag choices, and uploadQuestion posts a title, tag id, content and an
 * images string. Each call reports to IAskQuestionView from its network callback. The presenter
 * keeps no state between calls and enforces no order among them.
 */
package com.quarinor.communitynative.presenters;

import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.model.PostQuestionModel;
import com.quarinor.communitynative.model.TagTypeModel;
import com.quarinor.communitynative.net.BaseNetManager;
import com.quarinor.communitynative.net.PostThreadNetManager;
import com.quarinor.communitynative.net.QuestionAndAnswerNetManager;
import com.quarinor.communitynative.presenters.interfaces.IAskQuestionView;
import com.quarinor.communitynative.presenters.interfaces.ILoadingView;

import java.util.ArrayList;
import java.util.List;

public class AskQuestionPresenter {

    private IAskQuestionView mIAskQuestionView;
    private ILoadingView mILoadingView;

    public AskQuestionPresenter(ILoadingView iLoadingView, IAskQuestionView iAskQuestionView) {
        this.mILoadingView = iLoadingView;
        this.mIAskQuestionView = iAskQuestionView;
    }

    /**
     * Any non-OK status becomes uploadImageFail with no detail. On success the result object is
     * cast to a String array of URLs.
     */
    public void uploadImage(List<String> filePaths) {
        PostThreadNetManager.uploadImage(filePaths, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int status, Object obj) {
                if (status == BaseNetManager.NetCode_OK) {
                    String[] urls = (String[]) obj;
                    mIAskQuestionView.uploadImageSuccess(urls);
                } else {
                    mIAskQuestionView.uploadImageFail();
                }
            }
        });

    }

    /**
     * Error code 9001 is singled out and sent to bannedToPost instead of uploadQuestionFail. A
     * null error becomes a blank ErrorModel, so uploadQuestionFail always gets a non-null
     * argument.
     */
    public void uploadQuestion(String title, int tagId, String content, String images) {
        QuestionAndAnswerNetManager.postQuestion(title, tagId, content, images, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int status, Object obj) {
                if (status == BaseNetManager.NetCode_OK) {
                    PostQuestionModel model = (PostQuestionModel) obj;
                    mIAskQuestionView.uploadQuestionSuccess(model);
                } else {
                    ErrorModel errorModel = (ErrorModel) obj;
                    if (errorModel != null) {
                        if (errorModel.getCode() == 9001) {
                            mIAskQuestionView.bannedToPost();
                        } else {
                            mIAskQuestionView.uploadQuestionFail(errorModel);
                        }
                    } else {
                        mIAskQuestionView.uploadQuestionFail(new ErrorModel());
                    }
                }
            }
        });
    }


    /**
     * The returned array is copied into an ArrayList one element at a time before the view gets
     * it, so an empty array gives an empty list. Failure always passes a non-null ErrorModel,
     * blank when the callback gave null.
     */
    public void getTagTypes() {
        QuestionAndAnswerNetManager.getTagTypes(new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int status, Object obj) {
                if (status == BaseNetManager.NetCode_OK) {
                    TagTypeModel[] models = (TagTypeModel[]) obj;
                    List<TagTypeModel> list = new ArrayList<>();
                    for (TagTypeModel model : models) {
                        list.add(model);
                    }
                    mIAskQuestionView.getTagTypesSuccess(list);
                } else {
                    ErrorModel errorModel = (ErrorModel) obj;
                    if (errorModel != null) {
                        mIAskQuestionView.getTagTypesFail(errorModel);
                    } else {
                        mIAskQuestionView.getTagTypesFail(new ErrorModel());
                    }
                }
            }
        });
    }
}
