/*
 * Handles the answer editor. uploadImage sends the picked image paths and returns the server's
 * URLs, and uploadAnswer posts the answer text for a question, with both results going to the
 * IEditAnswerView given at construction. Only errorCode decides success. A failed post goes
 * through handleError, which treats code 3000 as a deleted question and reports every other case,
 * including a missing error body, as a general failure. The callbacks call the view without a null
 * check, so it must stay usable until each request returns.
 */
package com.quarinor.communitynative.presenters;

import com.quarinor.communitynative.model.AnswerListModel;
import com.quarinor.communitynative.model.ErrorModel;
import com.quarinor.communitynative.net.BaseNetManager;
import com.quarinor.communitynative.net.PostThreadNetManager;
import com.quarinor.communitynative.net.QuestionAndAnswerNetManager;
import com.quarinor.communitynative.presenters.interfaces.IEditAnswerView;

import java.util.List;

public class EditAnswerPresenter {
    /**
     * Set once in the constructor and then called directly by every callback.
     */
    private IEditAnswerView mIEditAnswerView;


    public EditAnswerPresenter(IEditAnswerView view){
        mIEditAnswerView = view;
    }


    /**
     * 上传图片
     * @param paths
     */
    public void uploadImage(List<String> paths){
        // On an OK code the payload is cast to a String array of uploaded image URLs. Any other
        // code calls uploadImageFail without a reason.
        PostThreadNetManager.uploadImage(paths, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int errorCode, Object data) {
                if (errorCode == BaseNetManager.NetCode_OK) {
                    String[] urls = (String[]) data;
                    mIEditAnswerView.uploadImageSuccess(urls);
                } else {
                    //上传图片失败
                    mIEditAnswerView.uploadImageFail();
                }
            }
        });
    }

    /**
     * 上传回答
     * @param questionId
     * @param content
     */
    public void uploadAnswer(final int questionId,String content){
        // questionId is final so the callback can pass it to handleError, which lets
        // questionDeleted report which question is gone. On OK the payload is the created Answer;
        // otherwise it is an ErrorModel or null.
        QuestionAndAnswerNetManager.uploadAnswer(questionId, content, new BaseNetManager.OnNetResultCallback() {
            @Override
            public void onNetResult(int errorCode, Object data) {
                if (errorCode == BaseNetManager.NetCode_OK) {
                    AnswerListModel.Answer answer = (AnswerListModel.Answer) data;
                    mIEditAnswerView.uploadAnswerSuccess(answer);
                } else {
                    ErrorModel errorModel = (ErrorModel) data;
                    handleError(errorModel, questionId);

                }
            }
        });
    }

    /**
     * Maps a failed answer post to a view call. Code 3000 goes to questionDeleted(questionId), and
     * any other code goes to uploadAnswerFail with the server's model. A null model is replaced by
     * a new ErrorModel, so uploadAnswerFail never receives null.
     */
    private void handleError(ErrorModel errorModel, int questionId) {
        if (errorModel != null) {
            switch (errorModel.getCode()) {
                case 3000:
                    //问题已被删除
                    mIEditAnswerView.questionDeleted(questionId);
                    break;
                default:
                    mIEditAnswerView.uploadAnswerFail(errorModel);
                    break;
            }
        } else {
            mIEditAnswerView.uploadAnswerFail(new ErrorModel());
        }
    }
}
